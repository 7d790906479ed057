package cn.com.allalia.netlib.http;

/**
 * Fixed paths, relative to the base URL.
 */
public class ApiPath {
    public static final String INIT_URL = "sdk/init";
    public static final String COLLECTION_URL = "sdk/event";
}
