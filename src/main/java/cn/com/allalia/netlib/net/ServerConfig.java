/*
 * Constants computed once, when the interface is initialized, from the app config's base URL and
 * the environment's eventUrl.
 */
package cn.com.allalia.netlib.net;

import cn.com.allalia.netlib.app.AllaLia;
import cn.com.allalia.netlib.app.AppConfig;

public interface ServerConfig {

    String baseUrl = AppConfig.getBaseUrl();
    String baseUrlText = "" + baseUrl;
    String sdkKey = baseUrl + "sdk";
    String fallbackUrl = AllaLia.getInstance().getEnv().eventUrl;
}
