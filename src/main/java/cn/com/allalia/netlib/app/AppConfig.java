package cn.com.allalia.netlib.app;

import android.app.Application;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * URLs and terminal type of the requests. Client calls go to a path under the base URL; trade
 * calls go to the app url that the init reply names.
 */
public class AppConfig {
    private static String appUrl;
    private static String termType;

    /**
     * The base URL: {@code allalia_base_url} in the app's assets/appconfig.properties when it is set
     * there, else the API address of the current environment.
     */
    public static String getBaseUrl() {
        Application app = AllaLia.getInstance().getApplication();
        if (app != null) {
            try (InputStream in = app.getAssets().open("appconfig.properties")) {
                Properties config = new Properties();
                config.load(in);
                String url = config.getProperty("allalia_base_url");
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            } catch (Exception e) {
                // no setting: the environment decides
            }
        }
        return AllaLia.getInstance().getEnv().apiUrl;
    }

    public static String getServerUrl() {
        return "app/client";
    }

    public static String getAppUrl() {
        return appUrl;
    }

    public static void setAppUrl(String url) {
        appUrl = url;
    }

    public static String getTermType() {
        return termType;
    }

    public static void setTermType(String type) {
        termType = type;
    }
}
