/*
 * Tests moving saved work schedules to another calendar model through wtbd_changemodel. STORED
 * saves the two batch schedules, and OPEN passes their ids and org 100 to the form, which lists
 * them one per grid row. Save asks for confirmation, then rewrites the schedules' days, writes a
 * wtbd_calchangerecord per schedule and closes. A forced write failure must leave the schedules as
 * they were.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class ChangeModelEditTest {
    /** Two schedules, 1021 and 1029, generated under calendar model A (21). */
    public static final String STORED = BatchWorkScheduleEditTest.DATA + BatchWorkScheduleEditTest.TWO_ROWS + "op batch_save\n";
    /**
     * ids:= passes a JSON list as a form parameter, while org=100 passes a plain value.
     */
    private static final String OPEN = "open wtbd_changemodel ids:=[1021,1029] org=100\n";

    @Test
    public void schedulesMoveToTheNewModel() {
        // The relation list is opened first so the success message can land on it.
        String out = FormConsole.run(STORED + "list wtbd_relaworkschedule\n" + OPEN + "show\nset calendarmodel 22\nop save\nconfirm yes\n"
                + "open wtbd_workschedule 1021\nshow\nlist wtbd_calchangerecord\nedit 1\nshow");
        assertTrue(out, out.contains("entryentity[0]: workschedule=1021\nwtbd_changemodel: entryentity[1]: workschedule=1029"));
        assertTrue(out, out.contains("confirm PAGE_CALL_BACK_FROM_CHANGEMODAL: 变更后将同步更新所选工作日程表，是否继续？"));
        assertTrue(out, out.contains("wtbd_relaworkschedule: success: 变更成功。"));
        assertTrue(out, out.contains("wtbd_changemodel: closed"));
        // After the change, both the header and calendarmodelfid of 1021 read 22.
        assertTrue(out, out.contains("calendarmodel = 22\nwtbd_workschedule: calendarmodelfid = 22"));
        // Under model 22, 2025-01-04 is a workday with all four type values at 11 or 1.
        assertTrue(out, out.contains("workdate=2025-01-04 weekday=6 etimezoneid=1 shiftid=32 datetype=11 oridatetype=11 datepropertyid=1 oridatepropertyid=1"));
        // 2025-01-01 keeps holiday type 13, because 1021 still has its holiday portfolio.
        assertTrue(out, out.contains("workdate=2025-01-01 weekday=3 etimezoneid=1 shiftid=31 datetype=13"));
        assertTrue(out, out.contains("row 1: pk=1038 number=WS2 name=日程二"));
        // Change record row 1 (pk 1038) belongs to WS2 and stores the model names before and
        // after.
        assertTrue(out, out.contains("workschedule = 1029\n") && out.contains("precalname = 周末双休\n") && out.contains("aftercalname = 周六上班\n"));
    }

    @Test
    public void dayWhoseTypesAllChangeIsRewritten() {
        // 1021 drops its holiday portfolio: its stored New Year's Day differs in all five values from the new model's
        String out = FormConsole.run(STORED + "open wtbd_workschedule 1021\nset holidayportfolios null\nop save\nclose\n"
                + "list wtbd_relaworkschedule\n" + OPEN + "set calendarmodel 22\nop save\nconfirm yes\nopen wtbd_workschedule 1021\nshow");
        // Once the portfolio is gone, the new model's plain workday replaces the holiday, and
        // holidayid is emptied.
        assertTrue(out, out.contains("workdate=2025-01-01 weekday=3 etimezoneid=1 shiftid=31 datetype=11 oridatetype=11 datepropertyid=1 oridatepropertyid=1 holidayid= "));
    }

    @Test
    public void gridAndModelAreChecked() {
        String same = FormConsole.run(STORED + OPEN + "set calendarmodel 21\nop save");
        // Choosing the current model 21 is refused, and the message names the first schedule.
        assertTrue(same, same.endsWith("error: 待分配的日历生成规则与“日程一”日历生成规则相同，请重新选择。\nwtbd_changemodel: op save cancelled"));
        String empty = FormConsole.run(STORED + "open wtbd_changemodel\nshow\nset calendarmodel 22\nop save");
        assertTrue(empty, empty.contains("entryentity[0]: workschedule=\n"));
        // Opened without ids, the grid starts with one empty row, which counts as no data.
        assertTrue(empty, empty.endsWith("tip: 已选工作日程表中至少需要录入一行数据。\nwtbd_changemodel: op save cancelled"));
    }

    @Test
    public void pickerHidesChosenSchedules() {
        String out = FormConsole.run(STORED + "open wtbd_changemodel ids:=[1021]\nf7 workschedule 0\npick 1029\nshow\naddrow entryentity\nf7 workschedule 1");
        // Row 0 already holds 1021, so its picker offers only 1029.
        assertTrue(out, out.contains("f7 workschedule: 1029 WS2 日程二\n"));
        assertTrue(out, out.contains("entryentity[0]: workschedule=1029\n"));
        // After 1029 replaces 1021 in row 0, the new row's picker offers only 1021.
        assertTrue(out, out.endsWith("f7 workschedule: 1021 WS1 日程一"));
    }

    @Test
    public void failedWriteRollsEverythingBack() {
        // Writes to wtbd_calchangerecord are made to fail, so the schedule updates in the same
        // change must roll back too.
        System.setProperty("kd.store.failOn", "wtbd_calchangerecord");
        try {
            String out = FormConsole.run(STORED + OPEN + "set calendarmodel 22\nop save\nconfirm yes\nopen wtbd_workschedule 1021\nshow");
            assertTrue(out, out.contains("wtbd_changemodel: error: 变更失败，请重试"));
            // On failure the form stays open for another try.
            assertFalse(out, out.contains("wtbd_changemodel: closed"));
            // Schedule 1021 still reads model 21, and its 2025-01-04 keeps the original type 12.
            assertTrue(out, out.contains("calendarmodel = 21\n"));
            assertTrue(out, out.contains("workdate=2025-01-04 weekday=6 etimezoneid=1 shiftid=32 datetype=11 oridatetype=12"));
        } finally {
            System.clearProperty("kd.store.failOn");
        }
    }
}
