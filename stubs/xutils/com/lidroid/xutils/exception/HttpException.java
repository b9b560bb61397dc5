// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed request: the connection error or the HTTP status as cause/message. */
public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
