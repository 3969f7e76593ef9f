/*
 * Tests the two-step batch adjustment wizard wtbd_workschbatchadj. Page one holds the schedules to
 * adjust (entryentity) and the adjustment rows with date range, shift and date type
 * (entryentity1); nextstep checks page one, and btnok applies the rows. WIZARD opens it from the
 * schedule list with both saved schedules selected, which fills the schedule grid. count tallies
 * matches in the transcript.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;
import kd.wtc.wtbd.fromplugin.web.workschedule.ChangeModelEditTest;

public class WorkSchBatchAdjPluginTest {
    /** Two schedules, 1021 and 1029. */
    private static final String STORED = ChangeModelEditTest.STORED;
    /**
     * Selecting list rows 0 and 1 before opening fills entryentity with 1021 and 1029.
     */
    private static final String WIZARD = STORED + "list wtbd_relaworkschedule\nselect list 0,1\nopen wtbd_workschbatchadj\n";
    /**
     * Adjustment row 0 covers 2025-01-02 to 2025-01-03; each test then sets a shift or a date type
     * on it.
     */
    private static final String ADJ_ROW = "addrow entryentity1\nset startdate 2025-01-02 0\nset enddate 2025-01-03 0\n";

    @Test
    public void selectedSchedulesAdjustedThroughTheWizard() {
        // The script goes forward, back and forward again before btnok, then views both schedules.
        String out = FormConsole.run(WIZARD + "show\n" + ADJ_ROW + "set shift 34 0\nop nextstep\nshow\nop prestep\nop nextstep\nop btnok\n"
                + "open wtbd_workschedule 1021 view\nshow\nclose\nopen wtbd_workschedule 1029 view\nshow");
        assertTrue(out, out.contains("entryentity[0]: worksch=1021\nwtbd_workschbatchadj: entryentity[1]: worksch=1029"));
        assertTrue(out, out.contains("wizard wizardap: {\"currentStatus\":\"process\",\"currentStep\":1}"));
        // At step 1, page one's panel and the next button are hidden.
        assertTrue(out, out.contains("hidden: flexpanelap2, nextstep"));
        assertTrue(out, out.contains("op prestep ok\nwtbd_workschbatchadj: wizard wizardap: {\"currentStatus\":\"process\",\"currentStep\":0}"));
        // With an opener, the success message shows on the list and the wizard closes.
        assertTrue(out, out.contains("op btnok ok\nwtbd_relaworkschedule: success: 批量调整成功。\nwtbd_workschbatchadj: closed"));
        // both schedules: the shift changes on the two days of the row, the date type stays, the next day is untouched
        for (String day : new String[] {"2025-01-02 weekday=4", "2025-01-03 weekday=5"}) {
            assertEquals(out, 2, count(out, day + " etimezoneid=1 shiftid=34 datetype=11 oridatetype=11 datepropertyid=1 oridatepropertyid=1 holidayid= selfset=1"));
        }
        // The prefix shiftid=3 matches any shift 3x, so this counts the 2025-01-04 lines of both
        // schedules; the next check rules out 34.
        assertEquals(out, 2, count(out, "2025-01-04 weekday=6 etimezoneid=1 shiftid=3"));
        assertEquals(out, 0, count(out, "2025-01-04 weekday=6 etimezoneid=1 shiftid=34"));
    }

    private static int count(String out, String text) {
        // The split uses limit -1 so trailing matches still count; e.g. "a-b-" split on "-" gives
        // 3 pieces, so 2 matches.
        return out.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void firstPageProblemsKeepTheWizardThere() {
        // Each nextstep stops at the next problem in turn: no schedule row, an empty schedule, no
        // adjustment row, no dates, start after end, and finally neither shift nor date type.
        String out = FormConsole.run(STORED + "open wtbd_workschbatchadj\nop nextstep\naddrow entryentity\nop nextstep\nset worksch 1021 0\n"
                + "op nextstep\naddrow entryentity1\nop nextstep\nset startdate 2025-01-03 0\nset enddate 2025-01-02 0\nop nextstep\n"
                + "set enddate 2025-01-03 0\nop nextstep");
        assertTrue(out, out.contains("tip: 请至少选择一个工作日程表。\n"));
        assertTrue(out, out.contains("tip: 请填写第1行的“工作日程表”。\n"));
        assertTrue(out, out.contains("tip: 请至少录入一行调整内容。\n"));
        assertTrue(out, out.contains("tip: 请填写第1行调整内容的“开始日期”和“结束日期”。\n"));
        assertTrue(out, out.contains("tip: 第1行调整内容的“开始日期”不能晚于“结束日期”。\n"));
        assertTrue(out, out.endsWith("tip: 第1行调整内容请至少填写“班次”或“日期类型”。"));
        // No check passed, so the wizard never advanced.
        assertFalse(out, out.contains("wizard wizardap"));
    }

    @Test
    public void pickersFollowTheRows() {
        String out = FormConsole.run(WIZARD + "addrow entryentity1\nf7 shift 0\nset startdate 2025-01-02 0\nf7 shift 0\nf7 datetype 0\nf7 worksch 1");
        // The shift picker needs a start date first.
        assertTrue(out, out.contains("tip: 请先填写“开始日期”。\nwtbd_workschbatchadj: f7 shift cancelled"));
        // Once a start date is set, the shift picker lists shifts and the date-type picker lists
        // types.
        assertTrue(out, out.contains("f7 shift: 31 S1 早班\nwtbd_workschbatchadj: f7 shift: 32 S2 中班\nwtbd_workschbatchadj: f7 shift: 34 S4 夜班\n"
                + "wtbd_workschbatchadj: f7 datetype: 11 W 工作日\nwtbd_workschbatchadj: f7 datetype: 12 R 休息日\n"));
        // The picker for schedule row 1 leaves out 1021, already in row 0.
        assertTrue(out, out.endsWith("f7 worksch: 1029 WS2 日程二"));
    }

    @Test
    public void withoutOpenerTheResultStaysOnTheWizard() {
        // Opened without the list, the grid holds only 1021; row 0 sets type 12 for 2 and 3
        // January, and row 1 sets shift 34 with type 11 on 3 January.
        String out = FormConsole.run(STORED + "open wtbd_workschbatchadj\naddrow entryentity\nset worksch 1021 0\n" + ADJ_ROW
                + "set datetype 12 0\naddrow entryentity1\nset startdate 2025-01-03 1\nset enddate 2025-01-03 1\nset shift 34 1\n"
                + "set datetype 11 1\nop nextstep\nop btnok\nopen wtbd_workschedule 1021 view\nshow\nclose\nopen wtbd_workschedule 1029 view\nshow");
        // With no opener, the success message stays on the wizard.
        assertTrue(out, out.contains("wtbd_workschbatchadj: op btnok ok\nwtbd_workschbatchadj: success: 批量调整成功。"));
        // a row with only a date type keeps the shift; the later row wins on the day both cover
        assertTrue(out, out.contains("2025-01-02 weekday=4 etimezoneid=1 shiftid=32 datetype=12 oridatetype=11 datepropertyid=2 oridatepropertyid=1 holidayid= selfset=1"));
        assertTrue(out, out.contains("2025-01-03 weekday=5 etimezoneid=1 shiftid=34 datetype=11 oridatetype=11 datepropertyid=1 oridatepropertyid=1 holidayid= selfset=1"));
        // 1029 is not in the grid
        assertTrue(out, out.contains("2025-01-02 weekday=4 etimezoneid=1 shiftid=31 datetype=11 oridatetype=11 datepropertyid=1 oridatepropertyid=1 holidayid= selfset=0"));
        // Only two days were adjusted in all, both in 1021.
        assertEquals(out, 2, count(out, "selfset=1"));
    }
}
