/*
 * A fragment that shows one photo. It inflates a ZoomableImageView and a progress bar, and once
 * its activity exists it starts a PhotoBitmapTask for the cached copy of imageUri. imageUri must
 * be set before that. Paging and touch callbacks from the image view are passed on to the hosting
 * activity when that activity implements PhotoListener.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

public class PhotoView extends Fragment implements PhotoListener {

    ZoomableImageView imageView;
    ProgressBar progressBar;

    public Uri imageUri;
    boolean bitmapRequested = false;
    int pageIndex = 0;

    /**
     * Each forwarded callback is dropped if the activity is absent or does not implement
     * PhotoListener, since instanceof is false for null.
     */
    @Override
    public final void onNextPage() {
        if (getActivity() instanceof PhotoListener)
            ((PhotoListener)getActivity()).onNextPage();
    }
    @Override
    public final void onPreviousPage() {
        if (getActivity() instanceof PhotoListener)
            ((PhotoListener)getActivity()).onPreviousPage();
    }

    @Override
    public final void onTouchUp(MotionEvent ev) {
        if (getActivity() instanceof PhotoListener)
            ((PhotoListener)getActivity()).onTouchUp(ev);
    }
    @Override
    public final void onTouchDown(MotionEvent ev) {
        if (getActivity() instanceof PhotoListener)
            ((PhotoListener)getActivity()).onTouchDown(ev);
    }

    public final void setPageIndex(int index) {
        pageIndex = index;
    }

    /**
     * Keeps at most one decode in flight, because bitmapRequested stays true until PhotoBitmapTask
     * finishes. If the cached file does not exist yet, nothing starts and the call can be repeated
     * later.
     */
    public final void loadBitmap() {
        if (bitmapRequested)
            return;
        StorageManager.getInstance();
        String imagePath = StorageManager.getCachePath(imageUri);
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            bitmapRequested = true;
            PhotoBitmapTask bitmapTask = new PhotoBitmapTask(this);
            bitmapTask.execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so imageView is already assigned when the task delivers
        // its result.
        loadBitmap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = inflater.inflate(R.layout.view_photo, container, false);
        imageView = (ZoomableImageView) v.findViewById(R.id.imageView);
        imageView.setPageListener(this);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_loading);
        v.setTag(imageUri);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Passing null only clears hasBitmap. setBitmap leaves the bitmap field set, and the
            // view recycles it when detached.
            imageView.setBitmap((Bitmap) null);
        }
    }
}
