/*
 * Lists the server environments, each pairing a numeric code with an API base URL and an event
 * base URL, and resolves a stored code back to its environment.
 */
package cn.com.allalia.netlib.app;

public enum Env {

    /**
     * 测试环境
     */
    TEST_ENV(0, "https://appt1.platform.example/", "https://appt1.platform.example/sdk/event"),
    /**
     * 模拟环境
     */
    TEMP_ENV(2, "https://appt1.platform.example/simu/","https://appt1.platform.example/sdk/event"),
    /**
     * 生产环境
     */
    PRODUCTION_ENV(1, "https://app.platform.example:8443/", "https://m.portal.example/event"),;



    /**环境编码*/
    public int code;

    /**
     * API Base地址
     */
    public String apiUrl;

    /**
     * 埋点事件基址
     */
    public String eventUrl;

    Env(int code, String apiUrl, String eventUrl) {
        this.code = code;
        this.apiUrl = apiUrl;
        this.eventUrl = eventUrl;
    }

    /**
     * 匹配环境，未匹配时返回生产环境
     *
     * @param envCode 编码
     * @return {@link Env}
     */
    public static Env fromCode(int envCode) {
        // Matches on code, not on declaration order: code 2 gives TEMP_ENV, whose ordinal is 1.
        for (Env env : Env.values()) {
            if (env.code == envCode) {
                return env;
            }
        }
        // Any code without a match, such as -1, falls back to production.
        return PRODUCTION_ENV;
    }
}
