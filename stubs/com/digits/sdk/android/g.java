/*
 * Stand-in for the Digits kit's bundle helper (obfuscated com.digits.sdk.android.g): a plain stand-in, called
 * members only.
 */
package com.digits.sdk.android;

import android.os.Bundle;

final class g {
    private g() {
    }

    /** Whether the bundle holds every key. */
    static boolean a(Bundle bundle, String... keys) {
        if (bundle == null) {
            return false;
        }
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
}
