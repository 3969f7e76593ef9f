/*
 * Tests the batch work-schedule form wtbd_batchworkschedule, where one header (org, time zone,
 * calendar model, generation range) plus a grid of schedule rows creates several wtbd_workschedule
 * records at once. HEADER fills the header for 2024-12-30 to 2025-01-05, row builds the commands
 * for one grid row, and TWO_ROWS adds WS1 and WS2. ChangeModelEditTest and the batch adjustment
 * tests build their saved schedules from these constants.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class BatchWorkScheduleEditTest {
    static final String DATA = "load src/test/resources/workschedule.json\n";
    private static final String HEADER = "open wtbd_batchworkschedule\nset createorg 100\nset timezoneid 1\nset calendarmodel 21\n"
            + "set genstarttime 2024-12-30\nset genendtime 2025-01-05\nset creator 1\n";

    /**
     * Each set command ends with the row index; e.g. row(1, "WS2", ...) starts with addrow
     * entryentity and sets row 1, while row 0 reuses the existing row.
     */
    static String row(int row, String number, String name, int shiftMode, String baseDate) {
        // the grid starts with one row
        return (row > 0 ? "addrow entryentity\n" : "") + "set worknumber " + number + " " + row + "\nset workname " + name + " " + row
                + "\nset shiftmode " + shiftMode + " " + row + "\nset basedate " + baseDate + " " + row + "\n";
    }

    /**
     * Both rows use shift mode 41; only WS1 gets holiday portfolio 62, and WS2's base date is one
     * day earlier, so its rotation runs one step ahead.
     */
    static final String TWO_ROWS = HEADER + row(0, "WS1", "日程一", 41, "2024-12-30") + "set holidayportfolios 62 0\n"
            + row(1, "WS2", "日程二", 41, "2024-12-29");

    @Test
    public void previewThenSaveBothSchedules() {
        // The list is opened first so a successful batch save can refresh it; the preview covers
        // only the selected row 0.
        String out = FormConsole.run(DATA + "list wtbd_workschedule\n" + TWO_ROWS
                + "select entryentity 0\nop preview\nshow\nclose\nop batch_save\nopen wtbd_workschedule 1029\nshow");
        // The preview is an unsaved schedule opened in VIEW with pk 0.
        assertTrue(out, out.contains("opened wtbd_workschedule (VIEW) pk=0"));
        assertTrue(out, out.contains("{\"id\":0,\"workdate\":\"2024-12-30\",\"weekday\":1,\"etimezoneid\":1,\"shiftid\":31,\"datetype\":11"));
        assertTrue(out, out.contains("\"workdate\":\"2024-12-31\",\"weekday\":2,\"etimezoneid\":1,\"shiftid\":32,"));
        // Because WS1 has portfolio 62, 2025-01-01 is a holiday: datetype 13 with holiday 61.
        assertTrue(out, out.contains("\"workdate\":\"2025-01-01\",\"weekday\":3,\"etimezoneid\":1,\"shiftid\":31,\"datetype\":13,"
                + "\"oridatetype\":13,\"datepropertyid\":3,\"oridatepropertyid\":3,\"holidayid\":\"61\""));
        // On 2025-01-04 the current type 11 differs from the original type 12, so both values are
        // kept per day.
        assertTrue(out, out.contains("\"workdate\":\"2025-01-04\",\"weekday\":6,\"etimezoneid\":1,\"shiftid\":32,\"datetype\":11,"
                + "\"oridatetype\":12,\"datepropertyid\":1,\"oridatepropertyid\":2"));
        assertTrue(out, out.contains("\"workdate\":\"2025-01-05\",\"weekday\":7,\"etimezoneid\":1,\"shiftid\":31,\"datetype\":12,"));
        // On success the list shows the message and both new records (pks 1021 and 1029),
        // refreshes, and the batch form closes.
        assertTrue(out, out.contains("wtbd_batchworkschedule: op batch_save ok\nwtbd_workschedule: success: 保存成功。\n"
                + "wtbd_workschedule: row 0: pk=1021 number=WS1 name=日程一\nwtbd_workschedule: row 1: pk=1029 number=WS2 name=日程二\n"
                + "wtbd_workschedule: op refresh ok\nwtbd_batchworkschedule: closed"));
        // Seven entry lines, one per day from 2024-12-30 to 2025-01-05.
        assertEquals(out, 7, out.split("wtbd_workscheduleentry\\[").length - 1);
        // Schedule 1029 (WS2) has shift 32 on 2024-12-30, where WS1's preview had 31, which shows
        // the one-day offset.
        assertTrue(out, out.contains("wtbd_workscheduleentry[0]: workdate=2024-12-30 weekday=1 etimezoneid=1 shiftid=32 datetype=11"));
    }

    @Test
    public void namesAndNumbersMustBeNew() {
        // The same number WS1 twice in one batch breaks the number-plus-org uniqueness.
        String twice = FormConsole.run(DATA + HEADER + row(0, "WS1", "日程一", 41, "2024-12-30") + row(1, "WS1", "日程二", 41, "2024-12-30") + "op batch_save");
        assertTrue(twice, twice.endsWith("tip: WS1: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。\nwtbd_batchworkschedule: op batch_save cancelled"));
        // After TWO_ROWS is saved, a batch reusing the name 日程一 gets a name tip, and one reusing
        // number WS2 gets the uniqueness tip.
        String stored = FormConsole.run(DATA + TWO_ROWS + "op batch_save\n" + HEADER + row(0, "WS3", "日程一", 41, "2024-12-30") + "op batch_save\n"
                + HEADER + row(0, "WS2", "日程三", 41, "2024-12-30") + "op batch_save");
        assertTrue(stored, stored.contains("tip: 日程一: “名称” 已存在。"));
        assertTrue(stored, stored.endsWith("tip: WS2: “编码”、“创建组织” 的组合值与其他表单重复，请至少修改一项。\nwtbd_batchworkschedule: op batch_save cancelled"));
    }

    @Test
    public void emptyMustInputFieldsStopTheSave() {
        String empty = FormConsole.run(DATA + HEADER + "op batch_save\nlist wtbd_workschedule");
        // With an empty grid, save fails on the number, and the list still opens afterwards.
        assertTrue(empty, empty.endsWith("op batch_save failed: 请填写“编码”。\nwtbd_workschedule: opened wtbd_workschedule (LIST)"));
        String noOrg = FormConsole.run(DATA + HEADER + "set createorg null\n" + row(0, "WS1", "日程一", 41, "2024-12-30") + "op bar_saveandnew");
        // bar_saveandnew is checked as well, and an emptied create org fails it.
        assertTrue(noOrg, noOrg.endsWith("op bar_saveandnew failed: 请填写“创建组织”。"));
        String preview = FormConsole.run(DATA + "open wtbd_batchworkschedule\nop preview");
        // Preview on an empty form names every required field in the message.
        assertTrue(preview, preview.endsWith("error: 请先填写必填字段“地区/时区”、“日历生成规则”、“生成开始日期”、“生成结束日期”、“名称”、“编码”、“轮班规则”、“基准日期”，"
                + "再点击“预览”按钮。\nwtbd_batchworkschedule: op preview cancelled"));
    }

    @Test
    public void datesMustLieInOrderAndWithinTheLimit() {
        String base = FormConsole.run(DATA + HEADER + row(0, "WS1", "日程一", 41, "2025-01-02") + "op batch_save");
        // The base date 2025-01-02 falls after the start 2024-12-30.
        assertTrue(base, base.contains("error: 生成开始日期不能早于基准日期。"));
        // An end date before the start is refused and cancels the save.
        String order = FormConsole.run(DATA + TWO_ROWS + "set genendtime 2024-12-01\nop batch_save");
        assertTrue(order, order.contains("error: 生成结束日期不能早于生成开始日期。\nwtbd_batchworkschedule: op batch_save cancelled"));
        // A limit of 1 rejects the range from 2024-12-30 to 2026-01-01; the limit value appears in
        // the message.
        System.setProperty("wtbd.workschedule.lengthLimit", "1");
        try {
            String limit = FormConsole.run(DATA + TWO_ROWS + "set genendtime 2026-01-01\nop batch_save");
            assertTrue(limit, limit.contains("error: 最早生成日期至最晚结束日期默认设置不可超过1年，可在系统参数中修改该设置。"));
        } finally {
            // Cleared so that other tests get the default range limit.
            System.clearProperty("wtbd.workschedule.lengthLimit");
        }
    }

    @Test
    public void previewNamesTheMissingFields() {
        String out = FormConsole.run(DATA + "open wtbd_batchworkschedule\nset calendarmodel 21\nset genstarttime 2024-12-30\n"
                + "set genendtime 2025-01-05\nset worknumber WS1 0\nset basedate 2024-12-30 0\nop preview");
        // Only time zone, name and shift mode are left empty, so the message names just those, in
        // the same fixed order.
        assertTrue(out, out.endsWith("error: 请先填写必填字段“地区/时区”、“名称”、“轮班规则”，再点击“预览”按钮。\n"
                + "wtbd_batchworkschedule: op preview cancelled"));
    }

    @Test
    public void rowsWithShiftProblemsAreReportedAndOthersStored() {
        // Rows 3 and 4 use shift modes 42 and 43, which give a shift that is not yet in effect and
        // two overlapping shift days.
        String out = FormConsole.run(DATA + TWO_ROWS + row(2, "WS3", "日程三", 42, "2024-12-30") + row(3, "WS4", "日程四", 43, "2024-12-30")
                + "op batch_save\nlist wtbd_workschedule");
        // Per-row failures are reported in a wtc_operationresult form instead of cancelling the
        // batch.
        assertTrue(out, out.contains("form wtc_operationresult {"));
        assertTrue(out, out.contains("\"message\":\"2024-12-30：班次“新班”在该日期尚未生效。\""));
        assertTrue(out, out.contains("\"message\":\"2024-12-30与2024-12-31的班次时间重叠。\""));
        // The result counts 10 failures and 2 successes.
        assertTrue(out, out.contains("\"failnum\":\"10\"") && out.contains("\"oknum\":\"2\""));
        // The two valid rows are still stored: the list shows only WS1 and WS2.
        assertTrue(out, out.endsWith("row 0: pk=1021 number=WS1 name=日程一\nwtbd_workschedule: row 1: pk=1029 number=WS2 name=日程二"));
    }

    @Test
    public void conflictDatesKeepTheirDateType() throws IOException, java.text.ParseException {
        Map<java.util.Date, java.util.List<Long>> revise = new HashMap<>();
        // revise maps the date 2025-01-02 to the ids 11 and 12.
        revise.put(new SimpleDateFormat("yyyy-MM-dd").parse("2025-01-02"), Arrays.asList(11L, 12L));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(revise);
        }
        // Java serialization plus Base64 turns the map into text that can be typed into the
        // revisedata field of row 0.
        String reviseData = Base64.getEncoder().encodeToString(bytes.toByteArray());
        String out = FormConsole.run(DATA + TWO_ROWS + "set revisedata " + reviseData + " 0\nselect entryentity 0\nop preview\nshow");
        // With the revise data, the preview keeps 2025-01-02 at type 12 both as current and as
        // original type.
        assertTrue(out, out.contains("\"workdate\":\"2025-01-02\",\"weekday\":4,\"etimezoneid\":1,\"shiftid\":32,\"datetype\":12,\"oridatetype\":12,\"datepropertyid\":2"));
    }
}
