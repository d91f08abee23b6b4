/*
 * Horizontal tab strip built on a ScrollView: a FrameLayout holds one TextView per tab plus a
 * colored indicator bar drawn under the selected tab. Titles, checked flags and views are kept in
 * three parallel lists that must stay the same length and order. Tabs share the width equally but
 * never go below a minimum width, so many tabs make the content wider than the view; a
 * GestureDetector then scrolls it sideways and turns taps into tab indexes. Selection only moves
 * the indicator and notifies the listener; the checked flag alone decides whether a tab's text is
 * bright or dim. needsLayout forces onLayout to redo positions after tabs or selection change.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabBar extends ScrollView implements GestureDetector.OnGestureListener {

    /**
     * Text size in sp for every tab.
     */
    private int tabTextSize;
    private List<String> tabTitles = new ArrayList<String>();
    private List<Boolean> tabChecked = new ArrayList<Boolean>();
    private List<TextView> tabViews = new ArrayList<TextView>();
    private FrameLayout tabContainer;
    private View indicator = null;
    private int selectedIndex = 0;
    private TabSelectListener tabSelectListener;
    private Handler handler;
    private GestureDetector gestureDetector;
    /**
     * Minimum width per tab in pixels, set in initTabBar from 90 scaled by the display's
     * scaledDensity.
     */
    private int minTabWidth;
    /**
     * Set whenever tabs or selection change so onLayout redoes positions even if the bounds are
     * the same.
     */
    private boolean needsLayout;

    public TabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTabBar();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabBar();
    }

    public TabBar(Context context) {
        super(context);
        initTabBar();
    }

    /**
     * Four-argument ScrollView constructor, which exists only on newer API levels; the class-level
     * NewApi suppression covers it.
     */
    public TabBar(Context context, AttributeSet attrs, int defStyle, int oomPopLevel) {
        super(context, attrs, defStyle, oomPopLevel);
        initTabBar();
    }

    private void initTabBar() {
        tabTextSize = 14;
        needsLayout = false;

        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // The detector posts its messages through this handler.
        handler = new TabBarHandler(this);
        gestureDetector = new GestureDetector(getContext(), this, handler);

        // Example: with scaledDensity 3.0 each tab is at least 270 pixels wide.
        minTabWidth = (int) (90 * getResources().getDisplayMetrics().scaledDensity);
        tabContainer = new FrameLayout(getContext());
        addView(tabContainer);
        indicator = new View(getContext());
        indicator.setBackgroundColor(0xFF68A2E5);
        // The indicator is added before any tab, so each add brings it back to the front to keep
        // it drawn above the tab text.
        tabContainer.addView(indicator);

        // In the layout editor preview fixed titles are used instead of resource lookups through
        // StorageManager.
        if (isInEditMode()) {
            String dummy[] = { "USB Drive",
                    "SD Card", "Offline"
            };
            addTabs(dummy);
        } else {
            String oldDeviceStr[] = { StorageManager.getResourceString(R.string.usb_drive),
                    StorageManager.getResourceString(R.string.sd_card), StorageManager.getResourceString(R.string.offline)
            };
            addTabs(oldDeviceStr);
        }
    }

    /**
     * Only tab views are removed; the indicator stays in the container and selectedIndex is not
     * reset.
     */
    public final void clearTabs() {
        for (TextView tab : tabViews) {
            tabContainer.removeView(tab);
        }
        tabTitles.clear();
        tabViews.clear();
        tabChecked.clear();
    }

    public final void addTab(String title) {
        // Empty or null titles are ignored, which keeps the three lists in step.
        if (TextUtils.isEmpty(title))
            return;

        TextView tab = new TextView(getContext());
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tab.setText(title.toUpperCase());
        tab.setTextColor(0xFFFFFFFF);
        tab.getPaint().setFakeBoldText(true);
        tabContainer.addView(tab);
        tabTitles.add(title);
        tabChecked.add(false);
        tabViews.add(tab);
        needsLayout = true;
        // The new tab becomes selected, then its checked flag is set false, which also recolors
        // every tab.
        selectTab(tabTitles.size() - 1);
        setTabChecked(tabTitles.size() - 1, false);
        tabContainer.bringChildToFront(indicator);
        forceLayout();
    }

    /**
     * Same per-tab steps as addTab, but titles are not checked for empty and the first tab is
     * selected at the end.
     */
    public final void addTabs(String[] titles) {
        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            tab.setText(title.toUpperCase());
            tab.setTextColor(0xFFFFFFFF);
            tab.getPaint().setFakeBoldText(true);
            tabContainer.addView(tab);
            tabTitles.add(title);
            tabChecked.add(false);
            tabViews.add(tab);
            needsLayout = true;
            selectTab(tabTitles.size() - 1);
            setTabChecked(tabTitles.size() - 1, false);
            tabContainer.bringChildToFront(indicator);
        }
        selectTab(0);
        forceLayout();
    }

    /**
     * Stores the index, clamps it to the existing tabs and moves the indicator at once using the
     * current size; onLayout repositions it again later.
     */
    public final void selectTab(int index) {
        selectedIndex = index;
        needsLayout = true;

        // Boundary limit
        int maxTabCount = tabViews.size();
        // Clamping: with 3 tabs, 5 becomes 2 and -1 becomes 0.
        if (selectedIndex >= maxTabCount)
            selectedIndex = maxTabCount - 1;
        if (selectedIndex < 0)
            selectedIndex = 0;

        // With no tabs selectedIndex ends at 0 and the indicator is left in place.
        if (maxTabCount == 0) {
            return;
        }

        // Calculate the width of every tab
        int horizontalWidth = getWidth();
        int horizontalHeight = getHeight();
        int contentMinWidth = minTabWidth * maxTabCount;
        // Example: 3 tabs, minTabWidth 270, view 1080 wide gives 810 < 1080, so tabs are 360 wide
        // and index 1 spans 360 to 720. Before the first layout getWidth is 0, so the minimum
        // width is used.
        int tabWidth = ((contentMinWidth >= horizontalWidth) ? contentMinWidth : horizontalWidth) / maxTabCount;

        // The bar is 4 density-scaled units tall and sits at the bottom edge.
        indicator.layout(tabWidth * selectedIndex, horizontalHeight - StorageManager.scaleForDensity(4), tabWidth * (selectedIndex + 1), horizontalHeight);
    }

    /**
     * Replaces the flag at index (ArrayList throws if it is out of range) and then recolors all
     * tabs: checked ones opaque white, the rest translucent white.
     */
    public final void setTabChecked(int index, boolean checked) {
        int maxTabCount = tabTitles.size();
        tabChecked.remove(index);
        tabChecked.add(index, checked);

        for (int i = 0; i < maxTabCount; i++) {
            TextView tab = tabViews.get(i);
            if (tabChecked.get(i)) {
                tab.setTextColor(0xFFFFFFFF);
            } else {
                tab.setTextColor(0x47FFFFFF);
            }
        }
    }

    public final void setOnTabSelectListener(TabSelectListener listener) {
        tabSelectListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * distanceX from the detector scrolls the strip sideways; vertical movement is ignored.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {

        if (e1.getAction() == MotionEvent.ACTION_CANCEL)
            return false;

        Log.d("TabBar", "x:" + x + "   y:" + y);
        scrollBy((int) x, 0);

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Converts the tap to content coordinates by adding the scroll offset, then divides by the
     * equal tab width. Example: container 810 wide with 3 tabs gives 270; a tap at x 300 with
     * scroll 300 is 600, index 2.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int x = (int) e.getX();
        x += this.getScrollX();
        int y = (int) e.getY();

        int containerWidth = tabContainer.getWidth();
        int containerHeight = getHeight();
        if (tabViews.isEmpty()) {
            return false;
        }
        int tabWidth = containerWidth / tabViews.size();
        int index = x / tabWidth;
        // Taps past the last slot map to the last tab.
        if (index >= tabViews.size() - 1) {
            index = tabViews.size() - 1;
        }

        // Tapping the tab that is already selected neither reselects nor notifies.
        if (index != selectedIndex) {
            selectTab(index);
            if (tabSelectListener != null) {
                tabSelectListener.onTabSelected(index);
            }
        }

        // Returning false leaves the event to the rest of the touch handling.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL)
            return false;

        // The detector sees every event first; ScrollView still gets it afterwards.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || needsLayout) {
            // Cleared before the empty check, so an empty bar does not keep asking for layout.
            needsLayout = false;

            int width = r - l;
            int height = b - t;
            int maxTabCount = tabViews.size();
            if (maxTabCount == 0) {
                return;
            }
            int tabHeight = height;
            int contentMinWidth = minTabWidth * maxTabCount;
            // Same width rule as selectTab: the container is widened to the minimum total when the
            // view is narrower.
            if (contentMinWidth >= width) {
                width = contentMinWidth;
            }
            int horizontalWidth = width / maxTabCount;

            tabContainer.layout(0, 0, width, height);
            for (int index = 0; index < maxTabCount; index++) {
                TextView tab = tabViews.get(index);
                // Each tab is measured unconstrained so it can be centered in its slot.
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);
                tab.measure(childWidthMeasureSpec, childHeightMeasureSpec);

                int tabWidth = tab.getMeasuredWidth();
                int tabHeightVar = tab.getMeasuredHeight();

                // Example: slot 360, tab 120 wide gives offset 120, so tab 1 spans 480 to 600; the
                // height is centered the same way.
                int horizontalOffset = (horizontalWidth - tabWidth) / 2;
                int verticalOffset = (tabHeight - tabHeightVar) / 2;
                tab.layout(horizontalOffset + horizontalWidth * index, verticalOffset, tabWidth + horizontalOffset + horizontalWidth * index, tabHeightVar + verticalOffset);

                // The indicator is placed under the selected slot here as well, so it follows size
                // changes.
                if (index == selectedIndex) {
                    indicator.layout(horizontalWidth * index, tabHeight - StorageManager.scaleForDensity(4), horizontalWidth * (index + 1), tabHeight);
                }
            }
        }
    }
}
