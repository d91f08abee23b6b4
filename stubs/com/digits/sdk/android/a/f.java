/*
 * Stand-in for the Digits kit's retry policy (obfuscated com.digits.sdk.android.a.f): a plain stand-in, called
 * members only.
 */
package com.digits.sdk.android.a;

public interface f {
    /** Whether a task that failed this many times may run again. */
    boolean a(int attempts);
}
