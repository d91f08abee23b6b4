/*
 * Click handler that passes each click to FABPanel.onFilesButtonClick for the panel given at
 * construction.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class FABPanelSecondClickListener implements View.OnClickListener {
    final FABPanel panel;

    FABPanelSecondClickListener(FABPanel fabpanel) {
        panel = fabpanel;
    }

    @Override
    public final void onClick(View v) {
        FABPanel.onFilesButtonClick(panel);
    }
}
