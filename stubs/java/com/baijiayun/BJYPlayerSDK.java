// Stand-in for the Baijiayun player SDK (not served by any registry): its set-up.
package com.baijiayun;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class BJYPlayerSDK {
    private static Application builtFor;

    /** Whether build() ran for the application of this context. */
    public static boolean isBuiltFor(Context context) {
        return builtFor != null && builtFor == context.getApplicationContext();
    }

    public static class Builder {
        private final Application application;
        private boolean developMode;
        private boolean encrypt;

        public Builder(Application application) {
            if (application == null) {
                throw new IllegalArgumentException("application is null");
            }
            this.application = application;
        }

        public Builder setDevelopMode(boolean developMode) {
            this.developMode = developMode;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public void build() {
            builtFor = application;
            Log.i("BJYPlayerSDK", "built: developMode=" + developMode + " encrypt=" + encrypt);
        }
    }
}
