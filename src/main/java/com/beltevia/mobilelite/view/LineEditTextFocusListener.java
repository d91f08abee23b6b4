/*
 * Focus handler for a LineEditText: it recolors the editor's title for the new focus state, then
 * forwards the change, with the editor as the view, to the editor's own focusListener if one is
 * set.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class LineEditTextFocusListener implements android.view.View.OnFocusChangeListener {
    final LineEditText editor;

    LineEditTextFocusListener(LineEditText lineedittext) {
        editor = lineedittext;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        editor.updateTitleColor(hasFocus);
        if (editor.focusListener != null)
            editor.focusListener.onFocusChange(editor, hasFocus);
    }
}
