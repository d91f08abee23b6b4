/*
 * Looks up the cached file for a PhotoView's image URI through StorageManager and decodes it on a
 * background thread. On the main thread it hands the bitmap to the fragment's ZoomableImageView
 * and hides the progress bar.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;

public final class PhotoBitmapTask extends AsyncTask {

    final PhotoView photoView;

    public PhotoBitmapTask(PhotoView view) {
        super();
        this.photoView = view;
    }


    private Bitmap decodeBitmap() {

        Bitmap ret = null;

        try {
            StorageManager.getInstance();
            String filePath = StorageManager.getCachePath(photoView.imageUri);
            File assetFile = new File(filePath);
            if (assetFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[32*1024];
                // The bitmap is decoded from the stream's file descriptor, and the finally block
                // closes the stream whether or not decoding throws.
                FileInputStream bitmapStream = new FileInputStream(assetFile);
                try {
                    ret = BitmapFactory.decodeFileDescriptor(bitmapStream.getFD(), null, options);
                } finally {
                    bitmapStream.close();
                }
            }
        }
        catch (Exception ex) { }

        return ret;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return decodeBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap returnBmp = (Bitmap)result;
        // The flag is cleared even when decoding failed, so loadBitmap can start a retry.
        photoView.bitmapRequested = false;
        // imageView is null until onCreateView runs. On a null result the progress bar stays
        // visible.
        if (returnBmp != null && photoView.imageView != null) {
            photoView.imageView.setBitmap(returnBmp);
            photoView.progressBar.setVisibility(View.GONE);
        }
    }
}
