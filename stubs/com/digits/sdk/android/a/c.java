/*
 * Stand-in for the Digits kit's retry delay (a.c of the scheduler com.digits.sdk.android.a.d; its type's name
 * is not in the callers, c is this stand-in's): a plain stand-in, called members only.
 */
package com.digits.sdk.android.a;

public interface c {
    /** The delay in milliseconds before a task that failed this many times runs again. */
    long a(int attempts);
}
