/*
 * Drains a RecyclingImageView's pendingRequests list on a background thread, decoding only the
 * newest request on each pass until no new request arrived during a decode. It then clears the
 * view's loading flag. On the main thread it sets the resulting RecyclingBitmapDrawable and scale
 * type on the view.
 */
package com.beltevia.mobilelite.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;

final class PendingImageLoadTask extends AsyncTask {

    final RecyclingImageView owner;


    PendingImageLoadTask(RecyclingImageView owner) {
        super();
        this.owner = owner;
    }


    private ImageRequest loadPendingImages() {

        Bitmap bitmap = null;
        RecyclingBitmapDrawable drawable = null;
        ImageRequest request = null;

        while (owner.pendingRequests.size() > 0) {

            // A bitmap from an earlier pass has been superseded by a newer request, so it is
            // recycled before the next decode.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }

            // Only the most recent request is loaded
            synchronized (owner.pendingRequests) {
                // Reading the last entry and clearing under the same lock loadImage adds under
                // means no request slips in between the two steps.
                request = owner.pendingRequests.get(owner.pendingRequests.size() - 1);
                owner.pendingRequests.clear();
            }

            try {
                File assetFile = new File(request.path);
                if (assetFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inTempStorage = new byte[32*1024];
                    FileInputStream bitmapStream = new FileInputStream(assetFile);
                    try {
                        bitmap = BitmapFactory.decodeFileDescriptor(bitmapStream.getFD(), null, options);
                    } finally {
                        bitmapStream.close();
                    }
                }
            }
            catch (Exception ex) { }
        }

        // Clearing loading lets a later loadImage call start a new task.
        owner.loading = false;

        if (bitmap != null) {
            drawable = new RecyclingBitmapDrawable(owner.getResources(), bitmap);
        }
        // A missing or undecodable file leaves drawable null, so onPostExecute clears the view's
        // image.
        request.drawable = drawable;

        return request;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadPendingImages();
    }

    @Override
    protected final void onPostExecute(Object result) {
        ImageRequest request = (ImageRequest) result;
        super.onPostExecute(request);

        if (request != null) {
            owner.setImageDrawable(request.drawable);
            owner.setScaleType(request.scaleType);
        }
    }
}
