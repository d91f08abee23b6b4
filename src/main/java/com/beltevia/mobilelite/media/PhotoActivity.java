/*
 * Full-screen photo viewer that pages through the URIs passed in the intent, starting at the given
 * index and optionally running a slideshow. Each page selection retitles the screen, and each
 * scroll re-queues the list for MediaCache starting at the current page. A timer advances the
 * slideshow every five seconds while a screen wake lock is held, and any touch stops it. After a
 * delete, onDone drops the URI and repositions the pager; while resumed, MediaCache callbacks
 * reload the photo on screen.
 */
package com.beltevia.mobilelite.media;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.file.DoneCallback;
import com.beltevia.mobilelite.file.FileOpener;
import com.beltevia.mobilelite.photo.ImagePager;
import com.beltevia.mobilelite.photo.PhotoListener;
import com.beltevia.mobilelite.photo.PhotoView;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class PhotoActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, DoneCallback, UriCallback, PhotoListener {
    private TextView titleLabel;
    private View topPanel;
    private View bottomPanel;

    /**
     * Non-null only while a slideshow runs; stopSlideshow cancels and clears it.
     */
    private Timer slideshowTimer;
    ViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    List<Uri> uris;

    /**
     * Set in onDestroy so a late cache callback does nothing.
     */
    private boolean destroyed = false;

    PowerManager.WakeLock wakeLock = null;

    Handler handler = new SlideshowHandler(this);

    final void showInfo() {
        Uri uri = uris.get(pager.getCurrentItem());
        FileOpener.getInstance();
        FileOpener.openFileInfo(uri, this);
    }

    /**
     * Passing true hides both panels and false shows them, so a slideshow, which passes true, gets
     * the whole screen.
     */
    private void setPanelsVisible(boolean visible) {
        if (visible) {
            this.topPanel.setVisibility(View.GONE);
            this.bottomPanel.setVisibility(View.GONE);
        } else {
            this.topPanel.setVisibility(View.VISIBLE);
            this.bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    final void copyPhoto() {
        Uri uri = uris.get(pager.getCurrentItem());
        FileOpener.getInstance().showActions(uri, this);
        setResult(512);
    }

    final void startSlideshow() {
        // Any running slideshow is stopped first, so a second start never leaves an extra timer or
        // an unreleased wake lock.
        stopSlideshow();
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock
                (PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PhotoActivity");
        wakeLock.acquire();
        this.setPanelsVisible(true);
        this.slideshowTimer = new Timer();
        // The first tick comes five seconds after the start and then every five seconds.
        this.slideshowTimer.schedule(new SlideshowTimerTask(this), 5000, 5000);
    }

    final void sharePhoto() {
        Uri uri = uris.get(pager.getCurrentItem());
        FileOpener.getInstance().showImageDialog(uri, this);
    }

    private void stopSlideshow() {
        if (this.slideshowTimer != null) {
            // Both steps check for null, so calling this when no slideshow runs does nothing;
            // purge drops the cancelled tasks from the timer's queue.
            this.slideshowTimer.cancel();
            this.slideshowTimer.purge();
            this.slideshowTimer = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    final void deletePhoto() {
        Uri uri = uris.get(pager.getCurrentItem());
        // The observer is set before the delete starts so the result can reach this activity.
        FileOpener.getInstance().setObserver(this);
        FileOpener.getInstance().deleteFile(uri, this);
        setResult(512);
    }

    @Override
    public final void onNextPage() {
        int nextIndex = this.pager.getCurrentItem() + 1;
        // Stops on the last page instead of wrapping back to the first.
        if (nextIndex < this.uris.size()) {
            this.pager.setCurrentItem(nextIndex);
        }
    }

    @Override
    public final void onTouchUp(MotionEvent event) {
        // Any touch ends a slideshow, then the panels toggle: shown panels are hidden and hidden
        // ones shown.
        stopSlideshow();
        if (this.topPanel.getVisibility() == View.VISIBLE) {
            this.setPanelsVisible(true);
        } else {
            this.setPanelsVisible(false);
        }
    }

    @Override
    public final void onDone() {
        // The index is read before the removal. For example deleting the third of three photos
        // leaves two, so index 2 is no longer valid and the pager moves to index 1; deleting the
        // only photo closes the viewer.
        int originIndex = this.pager.getCurrentItem();
        this.uris.remove(pager.getCurrentItem());
        // The pager must hear of the removal before it is moved, or it throws.
        this.pagerAdapter.notifyDataSetChanged();
        if (this.uris.size() == 0) {
            this.finish();
        } else {
            if (originIndex >= this.uris.size()) {
                int pageIndex = this.uris.size() - 1;
                this.pager.setCurrentItem(pageIndex);
            }
            this.pager.postDelayed(new AdapterRefreshRunnable(this), 100);
            // The title names the photo now shown, also when the index stays the same.
            this.onPageSelected(this.pager.getCurrentItem());
        }
    }

    @Override
    public final void onUriChanged(Uri uri) {
        // Ignored after onDestroy. Only a change to the photo now shown reloads anything, and a
        // page the adapter holds no view for is skipped.
        if (!this.destroyed) {
            int currentIndex = this.pager.getCurrentItem();
            String currentUri = this.uris.get(currentIndex)
                    .toString();
            if (TextUtils.equals(currentUri, uri.toString())) {
                PhotoView
                        photo =
                        pagerAdapter.pages.get(PhotoPagerAdapter.tagForPosition(currentIndex));
                if (photo != null) {
                    photo.loadBitmap();
                }
            }
        }
    }

    @Override
    public final void onTouchDown(MotionEvent event) {
    }

    @Override
    public final void onPreviousPage() {
        int preIndex = this.pager.getCurrentItem() - 1;
        if (preIndex >= 0) {
            this.pager.setCurrentItem(preIndex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Rebuilds the list starting at the current page and wrapping to the front, so the cache
        // gets nearby photos first. For example five photos at position 3 queue as 3, 4, 0, 1, 2.
        // This runs on every scroll callback.
        int currentIndex = position;
        List<Uri> uris = new ArrayList<Uri>();
        for (int i = currentIndex; i < this.uris.size(); i++) {
            uris.add(this.uris.get(i));
        }
        for (int i = 0; i < currentIndex; i++) {
            uris.add(this.uris.get(i));
        }
        MediaCache.getInstance()
                .enqueueUris(uris);
    }

    @Override
    public void onPageSelected(int position) {
        // The name comes from the pager's current item, and the counter from the given position.
        String path = this.uris.get(this.pager.getCurrentItem())
                .getPath();
        String filename = StorageManager.getFileName(path);
        String extension = StorageManager.getExtension(filename);
        if (!TextUtils.isEmpty(extension)) {
            // The extension is cut along with the dot before it: beach.jpg with extension jpg
            // keeps 9 - 3 - 1 = 5 characters, beach, and the title reads beach(2/7) at position 1
            // of 7.
            filename = filename.substring(0, filename.length() - extension.length() - 1);
        }
        this.titleLabel.setText(String.format("%s(%d/%d)", filename, position + 1, this.uris.size()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The pager refresh is delayed 100 ms rather than run inside the configuration callback.
        this.pager.postDelayed(new PagerRefreshRunnable(this), 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The extras must hold the list under urls; a missing index reads as 0 and a missing
        // slideshow flag as false.
        this.uris = (List<Uri>) this.getIntent()
                .getExtras()
                .get("urls");
        int index = this.getIntent()
                .getExtras()
                .getInt("index");
        Boolean slideshow = this.getIntent()
                .getExtras()
                .getBoolean("slideshow");
        boolean slideshowOn = slideshow != null ? slideshow : false;

        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout contentView = (RelativeLayout) this.findViewById(R.id.contentView);

        this.titleLabel = (TextView) this.findViewById(R.id.label_title);
        this.topPanel = this.findViewById(R.id.top_panel);
        this.bottomPanel = this.findViewById(R.id.bottom_panel);

        // The whole list is queued once in its original order before the pager exists; scrolling
        // later re-queues it from the current page.
        MediaCache.getInstance()
                .enqueueUris(this.uris);

        this.pagerAdapter = new PhotoPagerAdapter(PhotoActivity.this, getSupportFragmentManager());

        this.pager = new ImagePager(this);
        // Keeps two pages on each side of the current one alive in the pager.
        this.pager.setOffscreenPageLimit(2);
        this.pager.setAdapter(this.pagerAdapter);
        // A pager made in code has no id until this fixed one is set.
        this.pager.setId(9527);
        this.pager.setOnPageChangeListener(this);
        contentView.addView(this.pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.findViewById(R.id.button_back)
                .setOnClickListener(new PhotoCloseClickListener(this));

        this.findViewById(R.id.button_info)
                .setOnClickListener(new PhotoInfoClickListener(this));

        this.findViewById(R.id.button_copy)
                .setOnClickListener(new PhotoSetClickListener(this));

        this.findViewById(R.id.button_slide_show)
                .setOnClickListener(new PhotoDialogClickListener(this));

        this.findViewById(R.id.button_share)
                .setOnClickListener(new PhotoShareClickListener(this));

        this.findViewById(R.id.button_trash)
                .setOnClickListener(new PhotoDeleteClickListener(this));

        this.pager.setCurrentItem(index);
        // At index 0 the pager reports no page change, so the title is set here.
        this.onPageSelected(index);
        if (slideshowOn) {
            this.startSlideshow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any slideshow so the timer stops and the wake lock is released along with the
        // activity.
        stopSlideshow();
        this.destroyed = true;
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaCache.getInstance()
                .removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StorageManager.getApp()
                .setCurrentActivity(this);
        MediaCache.getInstance()
                .addListener(this);
    }
}
