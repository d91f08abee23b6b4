package com.beltevia.mobilelite.configurations;

/**
 * Called with the password string the user entered.
 */
public interface PasswordCallback2 {
    void onPasswordEntered(String str);
}
