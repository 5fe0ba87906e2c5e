/*
 * The two calls a login screen implements to show and hide a loading state.
 */
package com.ixvalix.movie.ui.login;

/**
 * The login screen that LoginRouter tells when its automatic registration starts and ends.
 */
public interface LoginCallback {

    void showLoading();

    void hideLoading();
}
