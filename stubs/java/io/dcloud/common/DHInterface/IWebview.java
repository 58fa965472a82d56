// Stand-in for the uni-app (DCloud) host's web view, handed to a plug-in's methods by the host.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IWebview {
    Context getContext();

    /** Runs a script in the page. */
    void evalJS(String script);
}
