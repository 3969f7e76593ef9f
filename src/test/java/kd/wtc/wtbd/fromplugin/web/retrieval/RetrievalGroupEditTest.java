/*
 * Exercises the retrieval group form against data loaded from a JSON fixture. The tests cover
 * saving under a parent, the numberx character check, the parent rules enforced on save, the
 * parent picker's filter, field locking when a group has children, and the global retrieval switch
 * that blocks opening.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalGroupEditTest {
    /**
     * This fixture is shared with RetrievalItemEditTest, which prefixes its own scripts with it.
     */
    static final String DATA = "load src/test/resources/retrieval.json\n";
    private static final String NEW = DATA + "open wtbd_retrievalgroup\nset name 新组\n";

    @Test
    public void groupSavedUnderItsParent() {
        // A new record gets pk 1000 and shows as the fifth list row.
        String out = FormConsole.run(NEW + "set numberx ab_1\nset parent 12\nset calctype 1\nop save\nlist wtbd_retrievalgroup\nopen wtbd_retrievalgroup 1000\nshow");
        assertTrue(out, out.contains("op save ok"));
        assertTrue(out, out.contains("row 5: pk=1000 number=ab_1 name=新组"));
        // The group type is inherited from parent 12, which is of type 2.
        assertTrue(out, out.contains("grouptype = 2\n"));
        // Multi-select calctype is stored wrapped in commas, so a single choice of 1 is saved as
        // ",1,".
        assertTrue(out, out.contains("calctype = ,1,\n"));
    }

    @Test
    public void numberxTakesLettersDigitsAndUnderscoreOnly() {
        String out = FormConsole.run(NEW + "set numberx ab-1\nshow");
        assertTrue(out, out.contains("tip: 编码仅支持输入字母、数字、下划线，请调整。"));
        // A rejected code clears both numberx and number, not just the field typed into.
        assertTrue(out, out.contains("number = \n") && out.contains("numberx = \n"));
    }

    @Test
    public void parentChecksOnSave() {
        // Group 13 is an attendance-item group, and such groups cannot be parents.
        String att = FormConsole.run(NEW + "set parent 13\nop save");
        assertTrue(att, att.endsWith("tip: 分组类型为考勤项目的分组不能作为上级分组，请重新选择。\nwtbd_retrievalgroup: op save cancelled"));
        // Calc types 2 and 3 are not both within parent 12's calc types.
        String calc = FormConsole.run(NEW + "set parent 12\nset calctype 2,3\nop save");
        assertTrue(calc, calc.endsWith("tip: 计算类型须在上级分组的计算类型范围内，请修改。\nwtbd_retrievalgroup: op save cancelled"));
        // Group type 1 differs from parent 12's type 2.
        String type = FormConsole.run(NEW + "set parent 12\nset grouptype 1\nop save");
        assertTrue(type, type.endsWith("tip: 分组类型与上级分组的分组类型不一致，请修改。\nwtbd_retrievalgroup: op save cancelled"));
    }

    @Test
    public void parentPickerOffersOtherGroupsOfTheSameType() {
        // For group 14, the picker offers only group 12, the other group of the same type.
        String out = FormConsole.run(DATA + "open wtbd_retrievalgroup 14\nf7 parent");
        assertTrue(out, out.endsWith("f7 parent: 12 g2 加班"));
    }

    @Test
    public void groupWithChildGroupLocksItsKeyFields() {
        String out = FormConsole.run(DATA + "open wtbd_retrievalgroup 12\nshow\nopen wtbd_retrievalgroup 14\nshow");
        assertTrue(out, out.contains("disabled: number, numberx, grouptype, calctype, parent, index, description"));
        // Exactly one form is locked. Group 12 has a child and is locked; group 14, the child,
        // stays editable.
        assertEquals(out, 1, out.split("disabled:").length - 1);
    }

    @Test
    public void closedRetrievalSwitchKeepsBothFormsShut() {
        // The switch is read from this system property. The finally block clears it so later tests
        // run with retrieval open.
        System.setProperty("wtc.retrieval.open", "false");
        try {
            String out = FormConsole.run("open wtbd_retrievalgroup\nopen wtbd_scenefieldcfg");
            assertEquals("wtbd_retrievalgroup: open cancelled: 取数功能未开启，请联系管理员。\n"
                    + "wtbd_scenefieldcfg: open cancelled: 取数功能未开启，请联系管理员。", out);
        } finally {
            System.clearProperty("wtc.retrieval.open");
        }
    }
}
