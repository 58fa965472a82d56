// Stand-in for the KJFrame library (not served by any registry): a request's answer, on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
