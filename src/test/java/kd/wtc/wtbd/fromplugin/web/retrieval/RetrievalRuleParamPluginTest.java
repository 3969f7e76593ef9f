/*
 * Tests the parameter form wtbd_sceneparamsinput, reached from rule 90's first parameter link or
 * from op addparam on a new rule. It covers unique display names, the input-object picker,
 * confirmation before switching the object, two items drawn from one source field, and row
 * deletion. op ok writes the parameter back to the rule only when these checks pass.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalRuleParamPluginTest {
    /**
     * The link on row 0's inputnumber opens the parameter form for rule 90's first parameter.
     */
    private static final String EDIT = RetrievalRuleEditTest.DATA + "open wtbd_scenerulecfg 90\nlink inputnumber 0\n";

    @Test
    public void parameterEditedWithUniqueDisplayNames() {
        String out = FormConsole.run(EDIT + "show\nset fielddisplayname 迟到 0\nop ok\nset fielddisplayname 加班 0\nop ok\nshow");
        assertTrue(out, out.contains("wtbd_sceneparamsinput: entryentity[1]: fielddisplayname= fieldid=83 fieldissyspreset=true"));
        // Field 83 is system preset, so row 1 is shown locked.
        assertTrue(out, out.contains("locked: entryentity#1"));
        // 迟到 is already a display name in this rule, so the first ok is refused with this tip.
        assertTrue(out, out.contains("tip: 显示名称“迟到”已存在，请修改。"));
        // The second name 加班 passes and reaches the rule's first subentry.
        assertTrue(out, out.contains("wtbd_scenerulecfg: entryentity[0].subentryentity[0]: fielddisplayname=加班 fieldid=81"));
    }

    @Test
    public void inputObjectPickerLeavesOutObjectsInUse() {
        String fresh = FormConsole.run(RetrievalRuleEditTest.NEW + "op addparam\nf7 inputobject");
        // A new rule uses no objects yet, so the picker offers all three: 71, 72 and 73.
        assertTrue(fresh, fresh.endsWith("f7 inputobject: 71 emp 员工信息\nwtbd_sceneparamsinput: f7 inputobject: 72 att 出勤\n"
                + "wtbd_sceneparamsinput: f7 inputobject: 73 src 来源"));
        String stored = FormConsole.run(RetrievalRuleEditTest.DATA + "open wtbd_scenerulecfg 90\nop addparam\nf7 inputobject\nop importfield");
        // Rule 90 already uses 71 and 72, so only 73 is offered; importfield with no object chosen
        // stops with a tip.
        assertTrue(stored, stored.contains("f7 inputobject: 73 src 来源\nwtbd_sceneparamsinput: tip: 请先选择输入对象。"));
    }

    @Test
    public void changingObjectWithCustomItemsAsksFirst() {
        // Field 82 is added by hand, and switching the object to 72 then triggers the confirm.
        String rows = RetrievalRuleEditTest.NEW + "op addparam\nset inputobject 71\nop importfield\ncheck leftfieldtree 82\n"
                + "click moveright\nclick btnok\nset inputobject 72\n";
        String no = FormConsole.run(rows + "confirm no\nshow");
        assertTrue(no, no.contains("confirm PAGE_CALL_BACK_FROM_CONFIRMCHANGEGROUP: 当前项目分组包含自定义取数项目"));
        // Answering no keeps object 71 and the row for 82.
        assertTrue(no, no.contains("inputobject = 71\n") && no.contains("entryentity[0]: fielddisplayname= fieldid=82"));
        String yes = FormConsole.run(rows + "confirm yes\nshow");
        // Answering yes switches the object to att and clears the field rows.
        assertTrue(yes, yes.contains("inputnumber = att\n") && !yes.contains("entryentity[0]"));
    }

    @Test
    public void sameFieldOfOneObjectIsRefused() {
        String out = FormConsole.run(RetrievalRuleEditTest.NEW + "op addparam\nset inputobject 73\nop importfield\n"
                + "check leftfieldtree 85,86\nclick moveright\nclick btnok\nop ok");
        // Fields 85 and 86 of object 73 read the same field of one entity, so ok is refused and
        // the form stays open.
        assertTrue(out, out.contains("tip: 取数项目“gt1 类型一”与“gt2 类型二”取自同一实体的同一字段，请修改。"));
        assertFalse(out, out.contains("wtbd_sceneparamsinput: closed"));
    }

    @Test
    public void presetAndUsedFieldRowsStay() {
        String out = FormConsole.run(EDIT + "select entryentity 1\nop deleteentry\nselect entryentity 0\nop deleteentry");
        // Row 1 is preset and gets a tip; row 0 holds the used item 加班时长, whose error cancels the
        // delete.
        assertTrue(out, out.contains("tip: 预置数据禁止删除。"));
        assertTrue(out, out.endsWith("error: 不允许删除已被使用的取数项目：“加班时长”。\nwtbd_sceneparamsinput: op deleteentry cancelled"));
    }
}
