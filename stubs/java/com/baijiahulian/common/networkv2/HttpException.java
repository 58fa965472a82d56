// Stand-in for the Baijiayun SDK's network error (not served by any registry).
package com.baijiahulian.common.networkv2;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
