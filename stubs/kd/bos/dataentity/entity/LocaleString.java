// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** Language -> text; the current language is zh_CN. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        setLocaleValue(text);
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT);
    }

    public void setLocaleValue(String text) {
        put(CURRENT, text);
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}
