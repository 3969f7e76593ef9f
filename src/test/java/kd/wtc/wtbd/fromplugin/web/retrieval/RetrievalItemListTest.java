/*
 * Drives the retrieval-item list form wtbd_scenefieldcfg through FormConsole scripts and checks
 * the text transcript each script prints. Every test starts from LIST, which loads the JSON
 * fixture and opens the list, then appends newline-separated commands and matches the returned
 * output with startsWith, contains or endsWith. Tests that set a system property clear it in a
 * finally block, so later tests see the default group tree.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class RetrievalItemListTest {
    /**
     * The load must come before list so the list reads the fixture rows; the trailing newline lets
     * each test append commands with no separator.
     */
    private static final String LIST = "load src/test/resources/retrievallist.json\nlist wtbd_scenefieldcfg\n";

    @Test
    public void itemsListedUnderTheGroupTree() {
        String out = FormConsole.run(LIST + "show\nopen wtbd_scenefieldcfg 54\nshow");
        // Rows print in the list's own order (53, 52, 51, 54), not by pk, and the row indexes used
        // by edit, copy and link in the other tests refer to this order, so row 1 is pk 52.
        assertTrue(out, out.startsWith("wtbd_scenefieldcfg: opened wtbd_scenefieldcfg (LIST)\n"
                + "wtbd_scenefieldcfg: row 0: pk=53 number=i3 name=配置项目\n"
                + "wtbd_scenefieldcfg: row 1: pk=52 number=grouptype name=预置项目\n"
                + "wtbd_scenefieldcfg: row 2: pk=51 number=i1 name=深层项目\n"
                + "wtbd_scenefieldcfg: row 3: pk=54 number=i4 name=未升级项目\n"));
        // The tree prints as id(name){children}: root 0, two branches, and groups nested under
        // them, so group 42 sits inside 41.
        assertTrue(out, out.contains("tree: 0(全部){2063148084245834752(条件规则){45(早建条件组), 41(条件组){42(条件子组)}}, "
                + "2063148356825263104(考勤公式){43(公式组){44(公式子组)}}}"));
        // The new button tblnew must stay enabled on the list.
        assertFalse(out, out.contains("disabled: tblnew"));
        // This line comes from the show after opening item 54, whose form must report control
        // strategy 5.
        assertTrue(out, out.contains("ctrlstrategy = 5\n"));
    }

    @Test
    public void nodeFiltersItsSubtreeOrItsBranch() {
        // Filtering by group 41 also takes in its subgroup 42, so two rows remain, pk 52 and pk
        // 51, renumbered from 0.
        String group = FormConsole.run(LIST + "node 41");
        assertTrue(group, group.endsWith("row 0: pk=52 number=grouptype name=预置项目\nwtbd_scenefieldcfg: row 1: pk=51 number=i1 name=深层项目"));
        // Filtering by a branch id takes in every group under it (43 and 44), leaving pk 53 and pk
        // 54.
        String branch = FormConsole.run(LIST + "node 2063148356825263104");
        assertTrue(branch, branch.endsWith("row 0: pk=53 number=i3 name=配置项目\nwtbd_scenefieldcfg: row 1: pk=54 number=i4 name=未升级项目"));
    }

    @Test
    public void presetItemOpensReadOnlyAndItsCopyCarriesItsNumber() {
        // Row 1 is pk 52, the preset item, so edit opens it in VIEW rather than EDIT.
        String edit = FormConsole.run(LIST + "edit 1");
        assertTrue(edit, edit.endsWith("opened wtbd_scenefieldcfg (VIEW) pk=52"));
        String copy = FormConsole.run(LIST + "copy 1\nshow");
        assertTrue(copy, copy.contains("opened wtbd_scenefieldcfg (ADDNEW) pk=0"));
        // The copy opens as ADDNEW with pk 0 and still carries the source number grouptype, both
        // as number and as fieldlist.
        assertTrue(copy, copy.contains("number = grouptype\n") && copy.contains("fieldlist = grouptype\n"));
    }

    @Test
    public void configLinkOpensTheConfigAndNotTheItem() {
        String out = FormConsole.run(LIST + "link config_name 0");
        // Row 0 (pk 53) has a config, so the click opens wtbd_retrievalconfig pk 61 straight after
        // the list rows and no item form opens.
        assertTrue(out, out.endsWith("row 3: pk=54 number=i4 name=未升级项目\nwtbd_retrievalconfig: opened wtbd_retrievalconfig (VIEW) pk=61"));
        String none = FormConsole.run(LIST + "link config_name 1");
        // Row 1 has no config, so the transcript ends at the last list row and nothing opens.
        assertTrue(none, none.endsWith("row 3: pk=54 number=i4 name=未升级项目"));
        String other = FormConsole.run(LIST + "link number 1");
        // A click on any other column falls through to the list's own link and opens the item,
        // here the preset pk 52 in VIEW.
        assertTrue(other, other.endsWith("opened wtbd_scenefieldcfg (VIEW) pk=52"));
    }

    @Test
    public void itemsAwaitingUpgradeStopTheBills() {
        // loading the data again brings back item 54 with a blank control strategy
        String out = FormConsole.run(LIST + "new\nset name 新项目\nop save\nclose\nedit 0\nclose\nload src/test/resources/retrievallist.json\nedit 0");
        // Before the reload, row 0 (pk 53) still opens in EDIT after a new item is saved.
        assertTrue(out, out.contains("wtbd_scenefieldcfg: opened wtbd_scenefieldcfg (EDIT) pk=53\n"));
        // Once the reload brings back item 54 with a blank strategy, the same edit is refused with
        // the upgrade-in-progress error, which ends the transcript.
        assertTrue(out, out.endsWith("wtbd_scenefieldcfg: error: 数据升级中，请稍后再试。"));
    }

    @Test
    public void groupUnderAHiddenParentIsTopLevel() {
        // Hiding group 41 lifts its child 42 up to the 条件规则 branch next to 45.
        System.setProperty("wtbd.retrieval.hiddenGroupIds", "41");
        try {
            String out = FormConsole.run(LIST + "show\nnode 42");
            assertTrue(out, out.contains("tree: 0(全部){2063148084245834752(条件规则){45(早建条件组), 42(条件子组)}, "));
            // Filtering by 42 still works under the hidden parent and leaves only pk 51.
            assertTrue(out, out.endsWith("row 0: pk=51 number=i1 name=深层项目"));
        } finally {
            // Cleared so that the other tests see group 41 again.
            System.clearProperty("wtbd.retrieval.hiddenGroupIds");
        }
    }

    @Test
    public void refreshKeepsTheSelectedGroup() {
        String out = FormConsole.run(LIST + "node 42\nop refresh\nshow");
        // After refresh both the current node and the focus stay on group 42.
        assertTrue(out, out.contains("current node: 42, focus: 42"));
        // With group 42 selected, iscontainnow and iscontainlower are listed as hidden, and that
        // is the last line printed.
        assertTrue(out, out.endsWith("hidden: iscontainnow, iscontainlower"));
    }
}
