/*
 * Opens the field-tree picker with a fixed tree of a root and two children, then checks what OK
 * and cancel return in multi-select and single-select modes.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class ItemDefineFieldTreePluginTest {
    /**
     * Node a and node b both sit under root; tests append ismulti or commands after this text.
     */
    private static final String TREE = "open wtbd_itemdefinefieldtree treenodes={\"id\":\"root\",\"text\":\"R\",\"children\":["
            + "{\"id\":\"a\",\"parentid\":\"root\",\"text\":\"A\"},{\"id\":\"b\",\"parentid\":\"root\",\"text\":\"B\"}]}";

    @Test
    public void checkedNodesComeBackAsJsonList() {
        String out = FormConsole.run(TREE + " ismulti=true\ncheck tv_fields a,b\nclick btnok");
        // In multi mode the checked nodes return as one JSON array string holding each node's id,
        // text and parentid, which is why the quotes appear escaped.
        assertTrue(out, out.contains("return: \"[{\\\"id\\\":\\\"a\\\",\\\"text\\\":\\\"A\\\",\\\"parentid\\\":\\\"root\\\"},"
                + "{\\\"id\\\":\\\"b\\\",\\\"text\\\":\\\"B\\\",\\\"parentid\\\":\\\"root\\\"}]\""));
        assertTrue(out, out.endsWith("wtbd_itemdefinefieldtree: closed"));
    }

    @Test
    public void clickedNodeComesBackAsItsId() {
        // In single mode the clicked node returns as its bare id.
        String out = FormConsole.run(TREE + "\nnode tv_fields b\nclick btnok");
        assertTrue(out, out.contains("return: \"b\"\nwtbd_itemdefinefieldtree: closed"));
    }

    @Test
    public void cancelClosesAndReturnsNothing() {
        String out = FormConsole.run(TREE + "\nnode tv_fields b\nclick btncancel");
        assertFalse(out, out.contains("return:"));
        assertTrue(out, out.endsWith("closed"));
    }

    @Test
    public void multiSelectOnlyForTrueOrOne() {
        // ismulti=1 also turns on multi-select, so b is included.
        String one = FormConsole.run(TREE + " ismulti=1\ncheck tv_fields a,b\nclick btnok");
        assertTrue(one, one.contains("\\\"id\\\":\\\"b\\\""));
        // Any other value, such as yes, keeps single mode, so only a comes back.
        String other = FormConsole.run(TREE + " ismulti=yes\ncheck tv_fields a,b\nclick btnok");
        assertTrue(other, other.contains("\\\"id\\\":\\\"a\\\""));
        assertFalse(other, other.contains("\\\"id\\\":\\\"b\\\""));
    }

    @Test
    public void okWithNothingChosenReturnsEmptyText() {
        // OK with nothing chosen still returns a value: an empty string.
        String out = FormConsole.run(TREE + "\nclick btnok");
        assertTrue(out, out.contains("return: \"\""));
    }
}
