/*
 * Drives the wtbd_combovalueinput form through FormConsole scripts. Each script opens the form
 * with parameters, optionally sets fields and clicks, then asserts on the combo options listed in
 * the output or the JSON returned on OK. The tests cover operator lists per field type, value-kind
 * narrowing by operator and group type, parameter pickers, enum values from a source field, and
 * value formatting.
 */
package kd.wtc.wtbd.fromplugin.web.retrieval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.host.FormConsole;

public class ComboValueInputEditTest {
    /**
     * The trailing space lets the parameters be appended directly after the form id.
     */
    private static final String OPEN = "open wtbd_combovalueinput ";

    /**
     * Takes the output from the last "combo " label and returns what follows the first ": ". For
     * example, "combo combofield: 1,2" yields "1,2".
     */
    private static String combo(String params) {
        String out = FormConsole.run(OPEN + params + "\nshow");
        return out.substring(out.lastIndexOf("combo ")).split(": ", 2)[1];
    }

    @Test
    public void pickedOperatorGoesBackWithItsName() {
        String out = FormConsole.run(OPEN + "field=comparetype fieldType=BigDecimal\nshow\nset combofield greater\nclick btnok");
        assertTrue(out, out.contains("combo combofield: equals,not_equals,greater,greater_equals,less,less_equals,is_null,is_not_null"));
        // On OK the form returns the chosen code together with its localised name and an ok
        // clickStatus.
        assertTrue(out, out.endsWith("return: {\"name\":\"大于\",\"clickStatus\":\"ok\",\"value\":\"greater\"}\nwtbd_combovalueinput: closed"));
    }

    @Test
    public void optionsFollowTheFieldKind() {
        assertEquals("equals,not_equals,in,not_in,is_null,is_not_null", combo("field=comparetype fieldType=Enum"));
        // For an Id field with equals, all four value kinds remain, because equals does not narrow
        // them.
        assertEquals("1,2,3,4", combo("field=comparevaluetype fieldType=Id compareType=equals"));
        // groupType=1 drops kind 4, the other-parameters choice.
        assertEquals("1,2,3", combo("field=comparevaluetype fieldType=Id compareType=equals groupType=1"));
        // in allows only fixed values, whatever the field type.
        assertEquals("1", combo("field=comparevaluetype fieldType=Id compareType=in"));
        assertEquals("", combo("field=comparevaluetype fieldType=Id compareType=is_null"));
        assertEquals("person,attfile", combo("field=person"));
        assertEquals("adminorg,company", combo("field=affiliation"));
        assertEquals("periodstartdate,periodenddate", combo("field=other fieldType=Date"));
        // Enum values come from the source field's stored options, here 0 and 1. An unknown field
        // path yields none.
        assertEquals("0,1", combo("field=comparevaluetext fieldType=Enum fetchSource=wtbd_scenefieldcfg fieldCode=parent.issyspreset"));
        assertEquals("", combo("field=comparevaluetext fieldType=Enum fetchSource=wtbd_scenefieldcfg fieldCode=nothing.grouptype"));
    }

    @Test
    public void listOperatorsTakeSeveralEnumValues() {
        String out = FormConsole.run(OPEN + "field=comparevaluetext fieldType=Enum compareType=in fetchSource=wtbd_scenefieldcfg "
                + "fieldCode=parent.grouptype compareValue=1;3\nshow\nclick btnok");
        // The multi-select holds the picked codes wrapped in commas, as in ",1,3,".
        assertTrue(out, out.contains("mulcombofield = ,1,3,"));
        assertTrue(out, out.contains("combo mulcombofield: 1,2,3"));
        // The picked titles and codes are each joined with ";" in the returned JSON.
        assertTrue(out, out.contains("return: {\"name\":\"条件取数;考勤项目\",\"clickStatus\":\"ok\",\"value\":\"1;3\"}"));
    }

    @Test
    public void numbersAndDatesAreFormatted() {
        String number = FormConsole.run(OPEN + "field=comparevaluetext fieldType=BigDecimal compareValue=12.500\nclick btnok");
        // Trailing zeros are stripped, so 12.500 comes back as 12.5.
        assertTrue(number, number.contains("\"value\":\"12.5\""));
        String date = FormConsole.run(OPEN + "field=comparevaluetext fieldType=Date compareValue=2024-05-01\nclick btnok");
        // A bare date gains a midnight time part.
        assertTrue(date, date.contains("\"value\":\"2024-05-01 00:00:00\""));
        String text = FormConsole.run(OPEN + "field=comparevaluetext fieldType=String compareValue=a,b\nclick btnok");
        // Commas in text input are turned into semicolons, the same separator used for list
        // values.
        assertTrue(text, text.contains("\"value\":\"a;b\""));
    }

    @Test
    public void closingWithoutOkReturnsNothing() {
        String out = FormConsole.run(OPEN + "field=comparetype fieldType=String\nset combofield like\nclose");
        // Closing without OK sends no return value, even after a choice was made.
        assertFalse(out, out.contains("return:"));
        assertTrue(out, out.endsWith("closed"));
    }
}
