// Stand-in for the KJFrame library (not served by any registry): request settings.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** How long a response may be reused; this stand-in keeps no cache. */
    public int cacheTime;
}
