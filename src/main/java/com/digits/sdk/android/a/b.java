/*
 * Retry limit: a(attempts) is true while attempts is below maxAttempts; the no-argument
 * constructor uses 0, so it is then never true.
 */
package com.digits.sdk.android.a;

public final class b implements f {

    private final int a;

    public b() {
        this(0);
    }

    public b(int maxAttempts) {
        this.a = maxAttempts;
    }

    @Override
    public final boolean a(int attempts) {
        return attempts < a;
    }
}
