/*
 * Exercises the retrieval item form (wtbd_scenefieldcfg) on the shared fixture. The tests cover
 * source entity and field requirements for enum and object items, how the unique code is built
 * from the parent group's type, duplicate drop-down titles, round-tripping the drop-down rows as
 * JSON, and locking an item that a formula uses.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalItemEditTest {
    /**
     * Each script starts a new item named 项目 on top of the shared fixture data.
     */
    private static final String NEW = RetrievalGroupEditTest.DATA + "open wtbd_scenefieldcfg\nset name 项目\n";
    /**
     * Adds two drop-down rows that share the title 甲 but have different values (a and b), so the
     * titles clash, matching EnumInfo's title-only equality.
     */
    private static final String ENUM_ROWS = "set parentf7 12\nset numberx st\nset type enum\naddrow comboentryentity\n"
            + "set combotitle 甲 0\nset combovalue a 0\naddrow comboentryentity\nset combotitle 甲 1\nset combovalue b 1\n";

    @Test
    public void enumItemTakesItsFieldFromTheSourceEntity() {
        String out = FormConsole.run(NEW + "f7 parentf7\npick 11\nset type enum\nset belongobj wtbd_retrievalgroup\nshow\nop save\n"
                + "set fieldlist grouptype\nop save\nopen wtbd_scenefieldcfg 1000\nshow");
        // Choosing enum with a source entity makes the source entity and source field mandatory.
        assertTrue(out, out.contains("must-input: belongobj, fieldlist"));
        assertTrue(out, out.contains("combo fieldlist: grouptype\n"));
        // The first save fails because no source field is set. Once one is set, the second save
        // succeeds and the item's number becomes that field's name.
        assertTrue(out, out.contains("tip: 请按要求填写“来源字段”。\nwtbd_scenefieldcfg: op save cancelled"));
        assertTrue(out, out.contains("op save ok"));
        assertTrue(out, out.contains("number = grouptype\n"));
    }

    @Test
    public void missingSourceFieldsAreNamedTogether() {
        String out = FormConsole.run(NEW + "set parentf7 11\nset type dynamicObject\nop save");
        // When both source entity and source field are missing, one tip names them together.
        assertTrue(out, out.contains("tip: 请按要求填写“来源实体”、“来源字段”。"));
    }

    @Test
    public void uniqueCodeFollowsTheGroupType() {
        String formula = FormConsole.run(NEW + "set parentf7 12\nset way 2\nset numberx ot_hours\nshow");
        // An item in group 12 with way 2 gets the FM prefix, and the unique code becomes
        // mandatory.
        assertTrue(formula, formula.contains("uniquecode = FM$A$A$ot_hours\n"));
        assertTrue(formula, formula.contains("must-input: uniquecode"));
        String condition = FormConsole.run(NEW + "set parentf7 11\nset numberx ot_hours\nshow");
        // An item in group 11 gets the CT prefix, ahead of the same A$A$ part and the code.
        assertTrue(condition, condition.contains("uniquecode = CT$A$A$ot_hours\n"));
        String bad = FormConsole.run(NEW + "set numberx a-b\nshow");
        assertTrue(bad, bad.contains("tip: 编码仅支持输入字母、数字、下划线，请调整。") && bad.contains("numberx = \n"));
    }

    @Test
    public void dropDownTitlesMustDiffer() {
        String out = FormConsole.run(NEW + ENUM_ROWS + "op save");
        // The clash from ENUM_ROWS blocks the save.
        assertTrue(out, out.endsWith("tip: 下拉标题重复，请修改后再操作。\nwtbd_scenefieldcfg: op save cancelled"));
    }

    @Test
    public void dropDownRowsSavedAsJsonComeBackAsRows() {
        // Retitling the second row to 乙 removes the clash, so the save succeeds.
        String out = FormConsole.run(NEW + ENUM_ROWS + "set combotitle 乙 1\nop save\nopen wtbd_scenefieldcfg 1000\nshow");
        // The rows are saved into combofield as a JSON array of name and value pairs, and rebuilt
        // into entry rows when the item is reopened.
        assertTrue(out, out.contains("combofield = [{\"name\":\"甲\",\"value\":\"a\"},{\"name\":\"乙\",\"value\":\"b\"}]"));
        assertTrue(out, out.contains("comboentryentity[1]: combotitle=乙 combovalue=b"));
    }

    @Test
    public void itemUsedByFormulaLocksItsKeyFields() {
        String used = FormConsole.run(RetrievalGroupEditTest.DATA + "open wtbd_scenefieldcfg 21\nshow");
        // Item 21, which a formula uses, opens with its key fields and save button disabled.
        assertTrue(used, used.contains("disabled: btnsave, numberx, parentf7, way, type, belongobj, fieldlist, scale"));
        // After formula 31 is changed and saved, item 21 keeps only the save button disabled.
        String free = FormConsole.run(RetrievalGroupEditTest.DATA + "open wtbd_formulaset 31\nset formula 1\nop save\nopen wtbd_scenefieldcfg 21\nshow");
        assertTrue(free, free.contains("disabled: btnsave\n"));
    }
}
