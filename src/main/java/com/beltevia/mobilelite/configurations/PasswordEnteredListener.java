/*
 * Callback interface that receives the password text a user enters.
 */
package com.beltevia.mobilelite.configurations;

public interface PasswordEnteredListener {
    void onPasswordEntered(String password);
}
