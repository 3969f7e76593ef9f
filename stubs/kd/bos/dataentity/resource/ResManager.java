// Stand-in for the host platform API, written for this project.
package kd.bos.dataentity.resource;

/** Texts shown to users: the text itself, formatted only when arguments are given. */
public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadResFormat(String text, String key, String bundle, Object... args) {
        return loadKDString(text, key, bundle, args);
    }
}
