package cn.com.allalia.netlib.net;

import cn.com.allalia.netlib.app.AllaLia;

public interface ServerConfig {

    /**
     * Read once, on first use of ServerConfig. Later changes to the environment are not seen.
     */
    String baseUrl = AllaLia.getInstance().getEnv().baseUrl;
    String baseUrlText = "" + baseUrl;
    String sdkKey = baseUrl + "sdk";
    String fallbackUrl = AllaLia.getInstance().getEnv().fallbackUrl;
}
