package app.talralor;

/**
 * A failed HttpPoster request: the HTTP status code (-1 when none was received) and its message.
 */
public class ErrorResult {
    public final int code;
    public final String msg;

    /**
     * Both fields are final, so an instance never changes after it is built.
     */
    public ErrorResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
