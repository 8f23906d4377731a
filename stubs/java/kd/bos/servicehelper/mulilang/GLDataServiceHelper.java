/* Stand-in for the host platform's class: the default language is the setting locale.default. */
package kd.bos.servicehelper.mulilang;

public class GLDataServiceHelper {

    public static String getDefaultLocaleId() {
        return System.getProperty("locale.default", "zh_CN");
    }
}
