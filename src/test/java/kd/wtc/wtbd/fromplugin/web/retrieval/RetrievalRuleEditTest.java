/*
 * Exercises the scene rule form wtbd_scenerulecfg: adding parameters through the nested parameter
 * and field-picker dialogs, copying, opening from the list, deleting rows and scopes, scope checks
 * on save, and preview. DATA loads the rule fixture and is reused by the other retrieval tests.
 * NEW fills a fresh rule's header, and ADD_PARAM walks the dialogs to add object 71 with fields 81
 * and 82.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalRuleEditTest {
    static final String DATA = "load src/test/resources/retrievalrule.json\n";
    static final String NEW = DATA + "open wtbd_scenerulecfg\nset number R2\nset name 规则二\nset createorg 100\nset grouptype 1\n";
    /**
     * Order matters here: importfield needs inputobject set first, btnok hands the moved fields
     * back to the parameter form, and op ok then writes the parameter row into the rule.
     */
    private static final String ADD_PARAM = "op addparam\nset inputobject 71\nop importfield\ncheck leftfieldtree 81,82\n"
            + "click moveright\nclick btnok\nop ok\n";

    @Test
    public void parameterAddedThroughTheDialogs() {
        String out = FormConsole.run(NEW + ADD_PARAM + "show");
        // The new row takes its number and name from object 71 and is not preset; its subentries
        // hold the chosen fields with empty display names.
        assertTrue(out, out.contains("entryentity[0]: inputnumber=emp inputname=员工信息 inputparamstype= inputobject=71 entryispreset=false\n"
                + "wtbd_scenerulecfg: entryentity[0].subentryentity[0]: fielddisplayname= fieldid=81"));
        assertTrue(out, out.contains("entryentity[0].subentryentity[1]: fielddisplayname= fieldid=82"));
        // Exactly one parameter row may come from one pass through the dialogs.
        assertFalse(out, out.contains(": entryentity[1]:"));
    }

    @Test
    public void copyKeepsItsRowsWhenTheOrgChanges() {
        String out = FormConsole.run(DATA + "copy wtbd_scenerulecfg 90\nset useorg 100\nset useorg 101\nshow");
        // Changing the use org twice on a copy of rule 90 must keep both its emp and att rows.
        assertTrue(out, out.contains("entryentity[0]: inputnumber=emp") && out.contains("entryentity[1]: inputnumber=att"));
    }

    @Test
    public void rulesOpenedFromTheListCanBeSaved() {
        String out = FormConsole.run(DATA + "list wtbd_scenerulecfg\nedit 0\nshow\nclose\nnew\nshow");
        assertTrue(out, out.contains("opened wtbd_scenerulecfg (EDIT) pk=90"));
        // When the rule is opened through the list's edit, bar_save stays enabled; opened directly
        // by pk, it is disabled.
        assertFalse(out, out.contains("disabled: bar_save"));
        String direct = FormConsole.run(DATA + "open wtbd_scenerulecfg 90\nshow");
        assertTrue(direct, direct.contains("disabled: bar_save"));
    }

    @Test
    public void customWayItemsAskBeforeDelete() {
        String out = FormConsole.run(NEW + ADD_PARAM + "select entryentity 0\nop deleteentry\nconfirm yes\nshow");
        // Rows holding hand-added items ask first under this callback id; answering yes removes
        // the row, so no entryentity line is left.
        assertTrue(out, out.contains("confirm PAGE_CALL_BACK_FROM_CONFIRMDELETE: 选择的数据中包含自定义取数项目"));
        assertFalse(out, out.contains("entryentity[0]"));
    }

    @Test
    public void scopeOrgsPickedOnceAndCheckedOnSave() {
        // The script adds org 103 to rule 90 and saves, reopens and shows it, then builds a new
        // rule with assigntype 2 that is saved once with no scope and once with orgs 100 and 102.
        String out = FormConsole.run(DATA + "open wtbd_scenerulecfg 90\nop addscope\npick 103\nop addscope\nop save\n"
                + "open wtbd_scenerulecfg 90\nshow\n" + NEW.substring(DATA.length()) + "set assigntype 2\nop save\nop addscope\npick 100,102\nop save");
        // The first picker offers 100 and 103; after 103 is picked, the second offers only 100, so
        // orgs already in the grid are left out.
        assertTrue(out, out.contains("f7 applyorgf7: 100 HQ 总部\nwtbd_scenerulecfg: f7 applyorgf7: 103 N 华北\nwtbd_scenerulecfg: op addscope ok\n"
                + "wtbd_scenerulecfg: f7 applyorgf7: 100 HQ 总部\nwtbd_scenerulecfg: op addscope ok\nwtbd_scenerulecfg: op save ok"));
        // The reopened rule shows the added org as its third scope row.
        assertTrue(out, out.contains("applyscope[2]: applyorg=103"));
        // With assigntype 2, saving without any scope org stops with this tip.
        assertTrue(out, out.contains("tip: 请填写“适用组织”。"));
        // One of the picked orgs already has a retrieval scene configured, so the save is
        // cancelled and ends the transcript.
        assertTrue(out, out.endsWith("error: 适用组织中的考勤管理组织“华南”已配置取数应用场景。\nwtbd_scenerulecfg: op save cancelled"));
    }

    @Test
    public void scopeCountIsLimited() {
        // Rule 90 already holds two scope rows, so a limit of 1 makes its save fail with the count
        // error.
        System.setProperty("wtbd.retrieval.maxApplyGroupSize", "1");
        try {
            String out = FormConsole.run(DATA + "open wtbd_scenerulecfg 90\nop save");
            assertTrue(out, out.contains("error: 超出数量限制，适用组织最多可添加1个。"));
        } finally {
            System.clearProperty("wtbd.retrieval.maxApplyGroupSize");
        }
    }

    @Test
    public void rowsInUseOrPresetStay() {
        // The script deletes with nothing selected, then parameter row 0 (used), row 1 (preset),
        // scope 0 (in use by another record) and scope 1.
        String out = FormConsole.run(DATA + "open wtbd_scenerulecfg 90\nop deleteentry\nselect entryentity 0\nop deleteentry\n"
                + "select entryentity 1\nop deleteentry\nselect applyscope 0\nop deletescope\nselect applyscope 1\nop deletescope\nshow");
        assertTrue(out, out.contains("tip: 请选择要执行的数据。"));
        assertTrue(out, out.contains("error: 不允许删除已被使用的取数项目：“加班时长”。"));
        assertTrue(out, out.contains("tip: 预置数据禁止删除。"));
        assertTrue(out, out.contains("error: “华东”已使用当前场景，无法删除。使用的基础资料编码为：“CR1”。"));
        // Only one scope row is left, org 101, followed directly by the hidden line.
        assertTrue(out, out.contains("applyscope[0]: applyorg=101\nwtbd_scenerulecfg: hidden"));
        // Both parameter rows survive, so row 1 is still att.
        assertTrue(out, out.contains("entryentity[1]: inputnumber=att"));
    }

    @Test
    public void previewShowsParametersAndFields() {
        String out = FormConsole.run(DATA + "open wtbd_scenerulecfg 90\nop preview");
        // Preview opens wtbd_scenerulepreview with a treenodes JSON, where each leaf id is the
        // parameter number, a dot and the field id, as in emp.81.
        assertTrue(out, out.contains("form wtbd_scenerulepreview {\"treenodes\":\"[{\\\"children\\\":[{\\\"children\\\":[],\\\"id\\\":\\\"emp.81\\\""));
        assertTrue(out, out.contains("\\\"text\\\":\\\"加班时长\\\"}") && out.contains("\\\"text\\\":\\\"迟到\\\"}"));
    }
}
