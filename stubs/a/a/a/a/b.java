/*
 * Stand-in for the Fabric SDK's entry point (obfuscated a.a.a.a.b, the kits' start call): a plain stand-in,
 * called members only. The kits here reach no service, so there is nothing to start.
 */
package a.a.a.a;

import android.content.Context;

public final class b {
    private b() {
    }

    /** Starts the given kits; may be called again with more kits. */
    public static void a(Context context, Object... kits) {
    }
}
