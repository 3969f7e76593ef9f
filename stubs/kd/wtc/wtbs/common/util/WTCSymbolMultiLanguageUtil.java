// Replacement of the attendance base services, written for this project.
package kd.wtc.wtbs.common.util;

public final class WTCSymbolMultiLanguageUtil {
    private WTCSymbolMultiLanguageUtil() {
    }

    public static String getCaesuraSymbol() {
        return "、";
    }

    public static String getCommonSymbol() {
        return "，";
    }
}
