/*
 * A full-screen overlay that shows MenuItemData entries in a ListView card anchored by margins to
 * chosen sides. Clicks on the overlay go to MenuCancelClickListener and item clicks go to
 * MenuItemClickListener. setItems builds a fresh MenuAdapter each time. The layout follows
 * itemWidth and four margins, where a negative margin leaves that side unanchored, and both
 * setItemWidth and setMargins rebuild the list's layout params from these values.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltevia.mobilelite.R;

import java.util.List;

@SuppressLint("NewApi")
public class Menu extends RelativeLayout {
	private Context context;
	List<MenuItemData> items;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;
	private MenuItemSelectListener listener;

	MenuAdapter adapter;
	int itemHeight;
	private int itemWidth;

	/**
	 * Margins are in pixels; -1 means the list is not aligned to that side of the parent.
	 */
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;

	public Menu(Context c) {
		super(c);
		this.itemClickListener = new MenuItemClickListener(this);
		// The click listener and margins are set before init. init registers the listener on the
		// list and calls setItemWidth, which reads the margins; the default 0 would anchor all
		// four sides.
		this.leftMargin = -1;
		this.topMargin = -1;
		this.rightMargin = -1;
		this.bottomMargin = -1;
		this.init();
	}

	public Menu(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.itemClickListener = new MenuItemClickListener(this);
		this.leftMargin = -1;
		this.topMargin = -1;
		this.rightMargin = -1;
		this.bottomMargin = -1;
		this.init();
	}

	public Menu(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
		this.itemClickListener = new MenuItemClickListener(this);
		this.leftMargin = -1;
		this.topMargin = -1;
		this.rightMargin = -1;
		this.bottomMargin = -1;
		this.init();
	}

	// Removes the menu from its parent view.
	static void dismiss(Menu menu) {
		((ViewGroup) menu.getParent()).removeView(menu);
	}

	private void init() {
		// Sizes scale with scaledDensity and fractions are truncated; at 2.0 the items are 104 px
		// tall, and the list is 320 px wide and inset 32 px from the left and top.
		float pixel = this.getResources().getDisplayMetrics().scaledDensity;
		// Black at alpha 0x10, a faint tint over whatever lies behind the menu.
		this.setBackgroundColor(0x10000000);
		this.context = this.getContext();
		this.listView = new ListView(this.getContext());
		this.listView.setBackgroundResource(R.drawable.dialog_bg);
		this.listView.setFadingEdgeLength(0);
		this.listView.setDividerHeight(0);
		this.listView.setCacheColorHint(0);
		this.listView.setOnItemClickListener(this.itemClickListener);
		this.itemHeight = ((int) (pixel * 52f));
		// The list has no layout params yet, so setItemWidth creates them; setMargins then
		// replaces them with left and top anchoring.
		this.setItemWidth(((int) (160f * pixel)));
		this.setMargins(((int) (pixel * 16f)), ((int) (pixel * 16f)), -1, -1);
		this.addView(this.listView);
		this.setOnClickListener(new MenuCancelClickListener(this));
	}

	public final MenuItemSelectListener getListener() {
		return this.listener;
	}

	public final void setItemWidth(int width) {
		this.itemWidth = width;
		// Reuses the current params, clears all four alignments, then re-applies only those whose
		// margin is set, keeping the anchoring in step with the margins.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.listView
				.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		params.width = width;
		// A rule subject of 0 removes the rule, while RelativeLayout.TRUE sets it.
		params.addRule(ALIGN_PARENT_LEFT, 0);
		params.addRule(ALIGN_PARENT_RIGHT, 0);
		params.addRule(ALIGN_PARENT_TOP, 0);
		params.addRule(ALIGN_PARENT_BOTTOM, 0);
		if (this.leftMargin >= 0) {
			params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.leftMargin = this.leftMargin;
		}
		if (this.topMargin >= 0) {
			params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.topMargin = this.topMargin;
		}
		if (this.rightMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.rightMargin = this.rightMargin;
		}
		if (this.bottomMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.bottomMargin = this.bottomMargin;
		}
		this.listView.setLayoutParams(params);
	}

	public final void setMargins(int left, int top, int right, int bottom) {
		this.leftMargin = left;
		this.topMargin = top;
		this.rightMargin = right;
		this.bottomMargin = bottom;
		// Uses fresh params, so anchoring from an earlier call is dropped; for example
		// setMargins(-1, -1, 16, 16) pins the list to the bottom-right corner only.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				this.itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (this.leftMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = this.leftMargin;
		}
		if (this.topMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = this.topMargin;
		}
		if (this.rightMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = this.rightMargin;
		}
		if (this.bottomMargin >= 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = this.bottomMargin;
		}
		this.listView.setLayoutParams(params);
	}

	public final void setListener(MenuItemSelectListener l) {
		this.listener = l;
	}

	public final void setItems(List<MenuItemData> l) {
		this.items = l;
		this.adapter = new MenuAdapter(this, this);
		this.listView.setAdapter(this.adapter);
	}

	public final void setItemHeight(int height) {
		// Only stores the value; the adapter already set is not replaced here.
		this.itemHeight = height;
	}
}
