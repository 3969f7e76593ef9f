/*
 * Checks the date-type adjustment list's specialdate_name column: it opens the row's special date
 * read-only, opens nothing for a row that has none, and leaves other columns to the list's own
 * edit link.
 */
package kd.wtc.wtbd.fromplugin.web.workschedule.datetypeadj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class DateTypeAdjListTest {
    private static final String LIST = "load src/test/resources/datetypeadj.json\nlist wtbd_datetypeadj\n";

    @Test
    public void specialDateLinkOpensItReadOnly() {
        String out = FormConsole.run(LIST + "link specialdate_name 0");
        assertTrue(out, out.contains("wtbd_datetypeadj: row 1: pk=12 number=A2 name=调整二"));
        assertTrue(out, out.endsWith("wtbd_specialdate: opened wtbd_specialdate (VIEW) pk=5"));
    }

    @Test
    public void rowWithoutSpecialDateOpensNothing() {
        String out = FormConsole.run(LIST + "link specialdate_name 1");
        // Only the list output remains, the opened line plus two rows, so no form opened.
        assertEquals(out, 3, out.split("\n").length);
    }

    @Test
    public void otherColumnKeepsTheListsOwnLink() {
        String out = FormConsole.run(LIST + "link number 0");
        // The number column opens the adjustment itself, in EDIT.
        assertTrue(out, out.endsWith("wtbd_datetypeadj: opened wtbd_datetypeadj (EDIT) pk=11"));
    }
}
