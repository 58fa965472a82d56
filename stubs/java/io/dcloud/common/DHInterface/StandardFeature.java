// Stand-in for the uni-app (DCloud) host's plug-in base class; the host runtime itself is not served.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/** The host builds a feature, calls onStart once, then calls its methods from JavaScript. */
public abstract class StandardFeature {
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }
}
