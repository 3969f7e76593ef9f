/*
 * Tests the punch configuration form wtbd_takecardconfig. The number of work periods
 * (classtimenum) decides which punch counts (classgetnum) the combo offers and how many entry rows
 * exist. The cardsetpoint control edits the rows, and save checks the punch total, a maximum
 * period count from a system property, and references from rules.
 */
package kd.wtc.wtbd.fromplugin.web.takeconfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class TakeCardConfigEditTest {
    private static final String NEW = "open wtbd_takecardconfig\nset number TC1\nset classtimenum 3\n";
    /**
     * Fixture holding stored configs 50 and the one behind list row 0, which a rule references.
     */
    private static final String STORED = "load src/test/resources/takecard.json\n";

    @Test
    public void configureThreePeriodsAndSave() {
        String out = FormConsole.run(NEW + "show\nset classgetnum 6\nop save\nopen wtbd_takecardconfig 1000\nshow");
        // Three periods offer punch counts 2, 4 and 6; one period offers only 2, as in the next
        // test.
        assertTrue(out, out.contains("combo classgetnum: 2,4,6"));
        // With six punches, row 4 belongs to 工作时段3 and is flagged as a work-time end.
        assertTrue(out, out.contains("entryentity[4]: time=工作时段3 classtimetype=1 isworktimestart=false isworktimeend=true"));
        // The rows are pushed to the cardsetpoint custom control as cardData JSON.
        assertTrue(out, out.contains("custom cardsetpoint: {\"cardData\":[{"));
        assertTrue(out, out.contains("op save ok"));
        assertTrue(out, out.contains("opened wtbd_takecardconfig (EDIT) pk=1000"));
        // The saved shape draws one ●──● line per period, three here, each ended by CRLF.
        assertTrue(out, out.contains("takecardshape = ●──●\\r\\n●──●\\r\\n●──●\\r\\n"));
        assertTrue(out, out.contains("entryentity[3]: time=2 classtimetype=2 isworktimestart=false isworktimeend=false"));
    }

    @Test
    public void fewerPeriodsResetThePunchCount() {
        // Going from 3 periods to 1 after choosing 6 punches resets the count to 2, the only
        // option left, and leaves a single row.
        String out = FormConsole.run(NEW + "set classgetnum 6\nset classtimenum 1\nshow");
        assertTrue(out, out.contains("classgetnum = 2"));
        assertTrue(out, out.endsWith("combo classgetnum: 2"));
        assertFalse(out, out.contains("entryentity[1]"));
    }

    @Test
    public void clickedEndSwitchesNextStartOffAndPunchCountMustMatch() {
        String out = FormConsole.run(NEW + "set classgetnum 6\ncustom cardsetpoint btnClick {\"index\":2,\"value\":\"2\"}\nshow\nop save");
        // After the click at index 2, row 0 is still the start of period 1 and row 2 becomes the
        // end of period 2.
        assertTrue(out, out.contains("entryentity[0]: time=工作时段1 classtimetype=1 isworktimestart=true isworktimeend=false"));
        assertTrue(out, out.contains("entryentity[2]: time=工作时段2 classtimetype=1 isworktimestart=false isworktimeend=true"));
        // The flags no longer add up to the chosen 6 punches, so save stops with this tip.
        assertTrue(out, out.endsWith("tip: 设置的打卡数必须是6次，请修改。\nwtbd_takecardconfig: op save cancelled"));
    }

    @Test
    public void periodCountPastTheMaximumIsRefused() {
        // A maximum of 2 limits the combo to 1 and 2, and stored config 50 exceeds it, so its save
        // is cancelled.
        System.setProperty("wtc.punch.maxnum", "2");
        try {
            String out = FormConsole.run(STORED + "open wtbd_takecardconfig 50\nshow\nop save");
            assertTrue(out, out.contains("combo classtimenum: 1,2\n"));
            // The maximum also goes into the tip text.
            assertTrue(out, out.endsWith("tip: 应出勤时段最大为2，请修改。\nwtbd_takecardconfig: op save cancelled"));
        } finally {
            System.clearProperty("wtc.punch.maxnum");
        }
    }

    @Test
    public void configReferencedByRuleKeepsItsCounts() {
        String open = STORED + "list wtbd_takecardconfig\nedit 0\n";
        String changed = FormConsole.run(open + "set classtimenum 2\nop save");
        // Changing the period count of a config referenced by 规则一 cancels the save.
        assertTrue(changed, changed.contains("error: 已被“规则一”取卡规则引用，不能调整班次时段数与取卡数。\nwtbd_takecardconfig: op save cancelled"));
        // Changing only the name of the same config still saves.
        String same = FormConsole.run(open + "set name 改名\nop save");
        assertTrue(same, same.contains("op save ok"));
    }
}
