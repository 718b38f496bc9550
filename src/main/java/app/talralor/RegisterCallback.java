/*
 * Receives the parsed result of a registration request.
 */
package app.talralor;

public interface RegisterCallback {

    void onResult(RegisterResponse response);
}
