/*
 * Click handler that passes each click to FABPanel.onAddButtonClick for the panel given at
 * construction.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class FABPanelFirstClickListener implements View.OnClickListener {
    final FABPanel panel;

    FABPanelFirstClickListener(FABPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View v) {
        FABPanel.onAddButtonClick(panel);
    }
}
