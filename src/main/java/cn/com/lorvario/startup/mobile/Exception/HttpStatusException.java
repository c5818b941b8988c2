/*
 * Checked exception carrying an optional HTTP status code; getHttpStatus returns -1 whenever the
 * int constructor was not used.
 */
package cn.com.lorvario.startup.mobile.Exception;

public class HttpStatusException extends Exception {
    private int mHttpStatus = -1;

    public HttpStatusException() {
    }

    public HttpStatusException(int httpStatus) {
        this.mHttpStatus = httpStatus;
    }

    public HttpStatusException(String msg) {
        super(msg);
    }

    public int getHttpStatus() {
        return mHttpStatus;
    }
}
