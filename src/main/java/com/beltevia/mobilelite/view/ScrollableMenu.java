/*
 * A ViewGroup that lays out the views in its children list as a strip of equal-sized cells,
 * horizontal when wider than tall and vertical otherwise. The cell at centerIndex is centred, and
 * two ShadeView panels cover the ends. The strip is positioned only in onLayout and only when the
 * bounds change, while onAnimationEnd settles a child after a TranslateAnim. Every touch event is
 * consumed.
 */
package com.beltevia.mobilelite.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class ScrollableMenu extends ViewGroup implements
		Animation.AnimationListener {

	/**
	 * Cells to lay out; the two shade panels are view children but are not in this list, so
	 * onLayout places them separately.
	 */
	public List<View> children;
	private boolean dragging;
	private Point downPoint;
	private boolean horizontal;
	private int itemSize;
	private Point lastPoint;
	private Point movePoint;
	private ShadeView topPanel;
	private ShadeView bottomPanel;
	/**
	 * Index of the centred cell; earlier cells sit to its left, or below it when vertical.
	 */
	private int centerIndex;

	public ScrollableMenu(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.children = new ArrayList<View>();
		this.itemSize = 0;
		this.centerIndex = 0;
		this.dragging = false;
		this.downPoint = new Point();
		this.lastPoint = new Point();
		this.movePoint = new Point();
		this.horizontal = true;
		this.initPanels();
	}

	public ScrollableMenu(Context c, AttributeSet attrs, int defStile) {
		super(c, attrs, defStile);
		this.children = new ArrayList<View>();
		this.itemSize = 0;
		this.centerIndex = 0;
		this.dragging = false;
		this.downPoint = new Point();
		this.lastPoint = new Point();
		this.movePoint = new Point();
		this.horizontal = true;
		this.initPanels();
	}

	private void initPanels() {
		this.topPanel = new ShadeView(this, this.getContext());
		this.bottomPanel = new ShadeView(this, this.getContext());
		this.bottomPanel.setHighlighted();
		this.addView(this.topPanel);
		this.addView(this.bottomPanel);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		for (View child : this.children) {
			// Finds the child running this animation and gives it real bounds at the animation's
			// end coordinates, because a finished view animation does not move the view itself.
			// Other animation types stay on the child, and the search stops at the first match.
			if (child.getAnimation() == animation) {
				if (animation instanceof TranslateAnim) {
					TranslateAnim anim = ((TranslateAnim) animation);
					child.clearAnimation();
					child.layout(anim.startX, anim.startY, anim.endX, anim.endY);
				}
				break;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			int height = bottom - top;
			int width = right - left;
			int i;
			// A square view takes the vertical branch.
			if (width > height) {
				this.horizontal = true;
				// Example: width 1000, height 200 and itemSize 200 give offset 440 and center 500.
				// With centerIndex 0, cell 0 spans 400 to 600, and each panel overlaps it by
				// itemSize / 5 = 40.
				int offset = (width - this.itemSize) / 2
						+ (this.itemSize / 5);
				int center = width / 2;
				this.topPanel.measure(offset, height);
				this.bottomPanel.measure(offset, height);
				this.topPanel.layout(0, 0, offset, height);
				this.bottomPanel.layout(width - offset, 0, width, height);
				for (i = 0; i < this.children.size(); i++) {
					View child = this.children.get(i);
					child.measure(MeasureSpec.makeMeasureSpec(this.itemSize,
									MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
									MeasureSpec.EXACTLY));
					left = center - (this.itemSize / 2)
							+ ((i - this.centerIndex) * this.itemSize);
					child.layout(left, 0, left + this.itemSize, height);
				}
			} else {
				this.horizontal = false;
				int offset = (height - this.itemSize) / 2
						+ (this.itemSize / 5);
				int center = height / 2;
				this.topPanel.measure(width, offset);
				this.bottomPanel.measure(width, offset);
				this.topPanel.layout(0, 0, width, offset);
				this.bottomPanel.layout(0, height - offset, width, height);
				for (i = 0; i < this.children.size(); i++) {
					View child = this.children.get(i);
					child.measure(MeasureSpec.makeMeasureSpec(width,
									MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
									this.itemSize, MeasureSpec.EXACTLY));
					// Cells after centerIndex get smaller top values, so the index order runs
					// upward.
					top = center - (this.itemSize / 2)
							- ((i - this.centerIndex) * this.itemSize);
					child.layout(0, top, width, this.itemSize + top);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps this view receiving the rest of each gesture.
		event.getAction();
		return true;
	}
}
