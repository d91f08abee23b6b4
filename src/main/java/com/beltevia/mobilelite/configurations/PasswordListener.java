/*
 * Receives the password confirmed in a SetPasswordDialog.
 */
package com.beltevia.mobilelite.configurations;

public interface PasswordListener {
    void onPasswordSet(String password);
}
