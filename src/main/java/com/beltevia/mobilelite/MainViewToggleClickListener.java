package com.beltevia.mobilelite;

import android.view.View;

final class MainViewToggleClickListener implements View.OnClickListener {
    final MainView view;

    MainViewToggleClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (view.selectionMode)
            MainView.access$4100(view);
        else
            MainView.access$4200(view);
    }
}
