/*
 * Callbacks that LoginRequest posts to the main thread; the two dialog hooks are optional and have
 * empty defaults.
 */
package com.ixvalix.movie.baseservice.auth;

/**
 * Told on the main thread how a third-party sign-in of a LoginRequest ended.
 */
public interface LoginListener {

    void onThirdPartyLoginSuccess(LoginRequest loginRequest);

    void onThirdPartyLoginError(LoginRequest loginRequest);

    default void onDialogDismissed() {
    }

    default void onDialogCancelled() {
    }
}
