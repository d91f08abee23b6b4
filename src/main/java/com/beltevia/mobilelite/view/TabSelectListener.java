/*
 * Callback receiving the index of a tab newly picked by tapping.
 */
package com.beltevia.mobilelite.view;

public interface TabSelectListener {
    public void onTabSelected(int index);
}
