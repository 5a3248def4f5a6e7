package cn.sytalor.south.wind.lib.basic.consts;

/**
 * The app's main screen, which system-message notifications open. This library cannot name the
 * app's class, so it is found by name; an app with another main screen sets CURRENT_MAIN.
 */
public class MainPage {

    public static Class<?> CURRENT_MAIN = find("cn.sytalor.pharmacist.feature.main.MainActivity");

    private static Class<?> find(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
