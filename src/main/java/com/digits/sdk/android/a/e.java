/*
 * Wraps a task with a due time and attempt count for delayed retry through the scheduler d, and
 * instances order by remaining delay, earliest first. run executes the task. When the task throws
 * and a.b.a approves the attempt number, a new e for the same task is offered to a.a, with delay
 * a.c.a(attempt) and the attempt plus one. Otherwise the throwable escapes.
 */
package com.digits.sdk.android.a;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

final class e implements Runnable, Delayed {
    final d a;
    private final long c;
    private final Runnable b;
    private final int d_3;

    public e(d scheduler, Runnable task) {
        this(scheduler, task, (byte) 0);
    }

    private e(d scheduler, Runnable task, byte unused) {
        // The public constructor ends here: zero delay, so the task is due at once, at attempt 0.
        this(scheduler, task, 0L, 0);
    }

    private e(d scheduler, Runnable task, long delay, int attempt) {
        this.a = scheduler;
        this.b = task;
        // The due time is absolute, so getDelay shrinks as time passes and goes negative once the
        // task is due.
        this.c = System.currentTimeMillis() + delay;
        this.d_3 = attempt;
    }

    @Override
    public final int compareTo(Delayed other) {
        final long ownDelay = getDelay(TimeUnit.MILLISECONDS);
        final long otherDelay = (((Delayed) other).getDelay(TimeUnit.MILLISECONDS));
        if (ownDelay < otherDelay) {
            return -1;
        } else if (ownDelay > otherDelay) {
            return 1;
        }
        return 0;
    }

    @Override
    public final long getDelay(TimeUnit unit) {
        final long currentTime = System.currentTimeMillis();
        return unit.convert(c - currentTime, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void run() {
        try {
            this.b.run();
        } catch (Throwable throwable) {
            if (a.b.a(d_3)) {
                final long delay = a.c.a(d_3);
                a.a.offer(new e(a, b, delay, d_3 + 1));
            } else if (throwable instanceof RuntimeException) {
                throw (RuntimeException) throwable;
            } else if (throwable instanceof Error) {
                throw (Error) throwable;
            } else {
                throw new RuntimeException(throwable);
            }
        }
    }
}
