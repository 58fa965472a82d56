// Stand-in for the uni-app (DCloud) host's callback helper.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    /** Hands the page the call of its callback: id, status, message and whether to keep it. */
    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        webview.evalJS("callback(" + JSONObject.quote(callbackId) + "," + status + "," + message + "," + keepCallback + ");");
    }
}
