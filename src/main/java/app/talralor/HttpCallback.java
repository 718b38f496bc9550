/*
 * Receives the outcome of an HTTP request, either a response body or an error result.
 */
package app.talralor;

public interface HttpCallback {

    void onError(ErrorResult error);

    void onSuccess(String response);
}
