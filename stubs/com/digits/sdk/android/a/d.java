/*
 * Stand-in for the Digits kit's retrying scheduler (obfuscated com.digits.sdk.android.a.d): a plain stand-in,
 * called members only: the queue of delayed tasks, the retry policy and the retry delay. It runs no task.
 */
package com.digits.sdk.android.a;

import java.util.concurrent.DelayQueue;

public class d {
    final DelayQueue<e> a = new DelayQueue<e>();
    final f b;
    final c c;

    public d(f retryPolicy, c retryDelay) {
        this.b = retryPolicy;
        this.c = retryDelay;
    }
}
