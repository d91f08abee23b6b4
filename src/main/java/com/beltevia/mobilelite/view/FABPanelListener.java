package com.beltevia.mobilelite.view;

/**
 * Callbacks for the panel opening, closing or toggling.
 */
public interface FABPanelListener {

    void onOpen();

    void onClose();

    void onToggle();
}
