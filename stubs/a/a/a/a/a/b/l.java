/*
 * Stand-in for the Fabric SDK's common helpers (obfuscated a.a.a.a.a.b.l): a plain stand-in, called members only.
 */
package a.a.a.a.a.b;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class l {
    private l() {
    }

    /** Shows the soft keyboard for the view. */
    public static void b(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
