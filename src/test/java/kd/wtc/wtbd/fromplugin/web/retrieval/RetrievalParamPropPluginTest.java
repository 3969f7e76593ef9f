/*
 * Tests the two-tree field picker wtbd_sceneparamprop, opened for entity 71 on top of the rule
 * fixture. Fields are checked in one tree and moved across with moveright or moveleft, and btnok
 * returns the right tree as a JSON refProps list. USED opens it as if it came from rule 90's
 * parameter emp, with field 83 preset and fields 81 and 83 already on the right.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalParamPropPluginTest {
    private static final String OPEN = RetrievalRuleEditTest.DATA + "open wtbd_sceneparamprop entityId=71";
    /**
     * value:= seeds the right tree; field 81 also carries the display name 加班, which must survive
     * into the returned JSON.
     */
    private static final String USED = OPEN + " ruleId=90 paramInputNumber=emp presetFieldIdList=[\"83\"] "
            + "value:=[{\"id\":\"81\",\"fDName\":\"加班\"},{\"id\":\"83\"}]\n";

    @Test
    public void fieldsMovedRightComeBack() {
        String out = FormConsole.run(OPEN + "\nshow\ncheck leftfieldtree 81,83\nclick moveright\nshow\nclick btnok");
        // Before any move, all three fields sit on the left and the right tree holds only the
        // entity node.
        assertTrue(out, out.contains("tree leftfieldtree: 71(员工信息){81(加班时长), 82(请假时长), 83(司龄)}\n"
                + "wtbd_sceneparamprop: tree rightfieldtree: 71(员工信息)\n"));
        assertTrue(out, out.contains("tree leftfieldtree: 71(员工信息){82(请假时长)}\nwtbd_sceneparamprop: tree rightfieldtree: 71(员工信息){81(加班时长), 83(司龄)}"));
        // btnok returns the moved fields in tree order, each with its parent entity id.
        assertTrue(out, out.contains("return: \"{\\\"refProps\\\":[{\\\"parentId\\\":\\\"71\\\",\\\"fieldid\\\":\\\"81\\\"},"
                + "{\\\"parentId\\\":\\\"71\\\",\\\"fieldid\\\":\\\"83\\\"}]}\""));
    }

    @Test
    public void presetAndUsedFieldsCannotMoveLeft() {
        String out = FormConsole.run(USED + "check rightfieldtree 83\nclick moveleft\ncheck rightfieldtree 81\nclick moveleft\nshow\nclick btnok");
        // Field 83 is preset and gets a tip, while 81 is used by rule 90 and gets an error; both
        // stay on the right.
        assertTrue(out, out.contains("tip: 预置数据禁止删除。\nwtbd_sceneparamprop: error: 不允许删除已被使用的取数项目：“加班时长”。"));
        assertTrue(out, out.contains("tree rightfieldtree: 71(员工信息){81(加班时长), 83(司龄)}"));
        assertTrue(out, out.contains("{\\\"fielddisplayname\\\":\\\"加班\\\",\\\"parentId\\\":\\\"71\\\",\\\"fieldid\\\":\\\"81\\\"}"));
    }

    @Test
    public void freeFieldMovesBackLeft() {
        // Field 82 is neither preset nor used, so it moves back and the left tree again shows all
        // three fields.
        String out = FormConsole.run(OPEN + " value:=[{\"id\":\"82\"}]\ncheck rightfieldtree 82\nclick moveleft\nshow");
        assertTrue(out, out.contains("tree leftfieldtree: 71(员工信息){81(加班时长), 82(请假时长), 83(司龄)}\nwtbd_sceneparamprop: tree rightfieldtree: 71(员工信息)"));
    }

    @Test
    public void searchFocusesTheNextMatch() {
        String out = FormConsole.run(USED + "search leftsearchap 时长\nshow\nsearch rightsearchap 司龄\nshow");
        // The left search for 时长 shows only 82, because 81 is on the right, and puts the focus on
        // it; the right search focuses 83.
        assertTrue(out, out.contains("tree leftfieldtree: 71(员工信息){82(请假时长)}, focus: 82\n"));
        assertTrue(out, out.endsWith("tree rightfieldtree: 71(员工信息){81(加班时长), 83(司龄)}, focus: 83"));
    }
}
