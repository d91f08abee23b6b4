package com.beltevia.mobilelite.view;

/**
 * Callbacks for the panel's buttons: play (Photo mode), add files and add folder.
 */
public interface FABPanelListener {

    void onPlay();

    void onAddFiles();

    void onAddFolder();
}
