/*
 * Answers WebView requests on the sjcgls scheme with files from the current activity's assets,
 * served as UTF-8 JavaScript; other schemes and unreadable assets get null.
 */
package com.calrenor.hexin.android.webschema;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;

import java.io.IOException;

public class SchemeResponses {
    public static WebResourceResponse buildSchemeResponse(String url){
        Uri uri = Uri.parse(url);
        if (uri.getScheme().equals("sjcgls")){
            // 协议的第一节为hostname，后面紧跟的都算为pathname
            String path = uri.getHost() + uri.getPath();
            Logger.log("WEBVIEW_SCHEMA", "result path: " + path);
            try {
                return new WebResourceResponse("text/javascript","utf-8",
                        MiddlewareProxy.getCurrentActivity().getAssets().open(path));
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
