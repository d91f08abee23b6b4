/*
 * Shows the photos of one server as a grid: a ListView whose rows each hold as many fixed-size
 * thumbnails as fit the current width. refresh loads the photo list for the base URL's host, and
 * GalleryListAdapter slices that list into rows. Each thumbnail is built from a cached file, or a
 * download is queued for it. onMediaProcessed later finds the matching visible ImageView and
 * redraws it through the handler. Taps go to the PhotoNotification as an index into the list,
 * unless the parent activity has locked the file list.
 */
package com.beltevia.mobilelite.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.file.FileExplorerActivity;
import com.beltevia.mobilelite.media.MediaCenter;
import com.beltevia.mobilelite.media.MediaMetadata;
import com.beltevia.mobilelite.media.MediaNotification;

import java.io.File;
import java.util.List;

public class PhotoGalleryView extends RelativeLayout implements MediaNotification
{
	float screenDensity = 1.0f;
	private ListView lstGallery;
	private PhotoNotification notificator;
	private Uri baseURL;
	/**
	 * Photo metadata for the current server, filled by refresh; every thumbnail tag and click
	 * index points into this list.
	 */
	private List<MediaMetadata> metadataItems;
	FileExplorerActivity parentActivity;
	/**
	 * Last drawing rect seen by globalLayoutListener; created in onFinishInflate before the
	 * listener is registered.
	 */
	Rect oldRect;
	private GalleryListAdapter adapter;
	
	private static final int MSG_REFRESH_THUMBNAIL = 0x100;
    /**
     * Runs on the looper of the thread that built this view, so a thumbnail swap requested from
     * onMediaProcessed reaches the ImageView on that thread. getImage is called again here to read
     * the freshly cached file, and a null result leaves the placeholder in place.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_THUMBNAIL) {
                ImageView imageView = (ImageView) msg.obj;
                int index = msg.arg1;
                Bitmap bmp = adapter.getImage(index);
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                }
            }
        }
    };
	
	/**
	 * The host context is cast to FileExplorerActivity, so this view can only be created inside
	 * that activity; its lockingFileList flag gates touches and clicks.
	 */
	public PhotoGalleryView(Context context)
	{
		super(context);
		parentActivity = (FileExplorerActivity)context;
	}
	
	public PhotoGalleryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parentActivity = (FileExplorerActivity)context;
	}
	
	/**
	 * The column count depends on the view's width, so a change of bounds makes the adapter
	 * recompute its rows before the children are laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed && adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onLayout(changed, l, t, r, b);
	}
	/**
	 * Only records the new drawing rect when width or height differ; nothing else reacts to the
	 * change.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() { 
        public void onGlobalLayout() { 
        	
        	Rect rect = new Rect();
    		getDrawingRect(rect);
    		if(rect.width() != oldRect.width() || rect.height() != oldRect.height()) {
    			// screen dimension is changed
    			oldRect = rect;
    		}        	
        }
    };
	
	 protected void onFinishInflate()
	 {
		 super.onFinishInflate();
		 
		 // oldRect must exist before the listener is added, since onGlobalLayout reads its size.
		 oldRect = new Rect();
		 ViewTreeObserver vto = getViewTreeObserver(); 
		 vto.addOnGlobalLayoutListener(globalLayoutListener);
		 
		 screenDensity = Setting.sharedInstance().getScreenDensity();
		 
		 lstGallery = (ListView)findViewById(R.id.lstGallery);
		 lstGallery.setDividerHeight(0);
		 adapter = new GalleryListAdapter(this);
		 lstGallery.setAdapter(adapter);
		 // While the activity locks the file list, events go to the activity instead of the list;
		 // the listener always returns true, so the list never handles an event by itself.
		 lstGallery.setOnTouchListener(new OnTouchListener() {
				
				boolean onTouch(MotionEvent event) 
				{
					if(!parentActivity.lockingFileList)
						lstGallery.onTouchEvent(event);
					else
						parentActivity.onTouchEvent(event);
					
					return true;
				}

				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					return onTouch(event);
				}
			});
	 }
	 
	
	public void showPhotoAt(int index)
	{
		// Passes the whole list along with the index, so the receiver can page through the
		// server's photos; without a notificator the tap is dropped.
		if(notificator != null) notificator.onShowPhotoAt(index, metadataItems);
	}
	
	/**
	 * Each list row is one grid row; getItem and getItemId return placeholders because rows are
	 * built directly from metadataItems by position.
	 */
	public class GalleryListAdapter extends BaseAdapter
	{
		PhotoGalleryView galleryView;
		private OnClickListener onClickListener = new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if(parentActivity.lockingFileList) 
				{
					parentActivity.hideOverlayViews();
				}
				else
				{
					// The tag is the absolute photo index set in getView, not the row position.
					int index = Integer.valueOf(v.getTag().toString());
					galleryView.showPhotoAt(index);
				}
			}
		};
		
		public GalleryListAdapter(PhotoGalleryView photoGalleryView)
		{
			galleryView = photoGalleryView;
		}

		@Override
		public int getCount() 
		{
			Rect rect = new Rect();
			galleryView.getDrawingRect(rect);
			int imgWidth = Setting.getScreenPixel(100);
			int margin = Setting.getScreenPixel(20);
			
			int h = 0;
			// Rows are the item count divided by columns, rounded up. With a 500-pixel width,
			// imgWidth 100 and margin 20, there are (500-20)/100 = 4 columns, and 10 photos give
			// 10/4 = 2 rows plus one for the remainder of 2, so 3 rows.
			int numOfColumn = (rect.width() - margin)/imgWidth;
			// A view narrower than one thumbnail plus margin, such as one not yet laid out, has no
			// columns and shows no rows.
			if(numOfColumn == 0) return 0;
			h = galleryView.metadataItems.size() / numOfColumn;
			if (galleryView.metadataItems.size() % numOfColumn > 0) h++;
			
			return h;
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		
		/**
		 * Builds an imgWidth square from the background drawable, with the cached thumbnail drawn
		 * over its centred thumbnailSize area. If the cache file is missing or loading fails, the
		 * URI is queued for download and null is returned, so the caller shows the placeholder
		 * until onMediaProcessed reports the file.
		 */
		private Bitmap getImage(int index) {
			MediaMetadata metadata = galleryView.metadataItems.get(index);
            Uri uri = Setting.urlWithFullPath(galleryView.baseURL, metadata.getPath());
            String thumbnailPath = Setting.sharedInstance().getImageThumbnailPath(uri);
            int imgWidth = Setting.getScreenPixel(100);
            Bitmap bmp = null;
            try {
	            // check thumbnail file is existing
	            File file = new File(thumbnailPath);
	            if (file.exists()) {
	            	bmp = Bitmap.createBitmap(imgWidth, imgWidth, Bitmap.Config.ARGB_8888);
	                Canvas canvas = new Canvas(bmp);
	                Bitmap backgroundThumb = BitmapFactory.decodeResource(galleryView.getResources(), R.drawable.photo_thumbnail);
	                
	                Paint paint = new Paint();
	                Rect src = new Rect(0, 0, backgroundThumb.getWidth(), backgroundThumb.getHeight());
	                Rect dst = new Rect(0, 0, imgWidth, imgWidth);
	                canvas.drawBitmap(backgroundThumb, src, dst, paint);
	                backgroundThumb.recycle();
	                
	                Bitmap thumbnail = BitmapFactory.decodeFile(thumbnailPath);
	            	Rect thumbRect = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
	            	
	            	int thumbnailSize = Setting.getScreenPixel(90);
	                // Scale fits the shorter side to thumbnailSize, and the clip crops the longer
	                // side. A 180x120 thumbnail with imgWidth 100 and thumbnailSize 90 gives scale
	                // 120/90 = 1.33 and a 135x90 target starting at (5,5), clipped to the square
	                // from 5 to 95, so the image is anchored at the clip's top-left and its right
	                // part is cut.
	                float scale = (float) Math.min(thumbRect.width(), thumbRect.height()) / thumbnailSize;
	                Rect thumbnailRect = new Rect(
	                    (imgWidth - thumbnailSize)/2,
	                    (imgWidth - thumbnailSize)/2,
	                    (imgWidth + thumbnailSize)/2,
	                    (imgWidth + thumbnailSize)/2
	                );
	                canvas.clipRect(thumbnailRect);
	                // A zero-sized thumbnail gives scale 0; the target then stays the clip square
	                // instead of dividing by zero.
	                if (scale > 0) {
	                    thumbnailRect.right = (int)(thumbRect.width()/scale) + thumbnailRect.left;
	                    thumbnailRect.bottom = (int)(thumbRect.height()/scale) + thumbnailRect.top;
	                }
	                canvas.drawBitmap(thumbnail, thumbRect, thumbnailRect, paint);
	                thumbnail.recycle();
	                
	                return bmp;
	            }
            } catch (Exception e) {
                // Catch image load exception
            	if (bmp != null) {
            		// The partly drawn bitmap is freed and control falls through to queue the
            		// download.
            		bmp.recycle();
            	}
            }
            
            MediaCenter mediaCenter = MediaCenter.instance();
            mediaCenter.addMediaURLToDownloadQueue(uri);
            return null;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			RelativeLayout contentView = null;
			if(convertView == null)
				contentView = new RelativeLayout(galleryView.getContext());
			else
				contentView = (RelativeLayout)convertView;
			
			// The row tag holds the row position; removeAllViews clears image views left from a
			// recycled row before new ones are added.
			contentView.setTag(position);
			contentView.removeAllViews();
			contentView.setBackgroundResource(R.color.color_list_view_background);

			Rect rect = new Rect();
			galleryView.getDrawingRect(rect);
			int imgWidth = Setting.getScreenPixel(100);
			int margin = Setting.getScreenPixel(20);
			
			int numOfColumn = (rect.width() - margin)/imgWidth;
			// Leftover width is split into equal gaps around and between columns: (500 - 4*100)/5
			// = 20 pixels in the example from getCount.
			int space = (rect.width() - numOfColumn*imgWidth)/(numOfColumn+1);
			
			// With 10 photos in 4 columns, the last row at position 2 gets 10%4 = 2 images.
			int max = numOfColumn;
			// the last row holds the remainder, unless the items fill it completely
			if(position == getCount()-1 && galleryView.metadataItems.size()%numOfColumn > 0) max = galleryView.metadataItems.size()%numOfColumn;
			contentView.setMinimumHeight(imgWidth + space);
			
			for(int i = 0; i < max; i++)
			{
				ImageView imgView = new ImageView(galleryView.getContext());
				imgView.setScaleType(ImageView.ScaleType.CENTER);
				
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
				layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Images are placed by left margin: column i starts at space + i*(imgWidth+space),
				// so with a space of 20 the columns begin at 20, 140, 260 and 380.
				layout.setMargins((imgWidth+space)*i + space, space, 0, 0);
				contentView.addView(imgView, layout);
				imgView.setOnClickListener(onClickListener);
				
				// Absolute photo index; in the example, row 2 column 1 is 4*2+1 = 9.
				int index = numOfColumn*position+i;
				imgView.setTag(index);
				
				Bitmap bmp = getImage(index);
				// getImage may also queue a download, so building a row can start a fetch for each
				// missing thumbnail.
				if(bmp == null) imgView.setImageResource(R.drawable.photo_thumbnail);
				else {
					imgView.setImageBitmap(bmp);
				}
			}
			
			return contentView;
		}
		
	}

	public Uri getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(Uri baseURL) {
		this.baseURL = baseURL;
	}
	
	public void refresh()
	{
		MediaCenter mediaCenter = MediaCenter.instance();
		// Requires baseURL to be set; the adapter sees the new list only after
		// notifyDataSetChanged.
		metadataItems = mediaCenter.allPhotosForServer(baseURL.getHost());
		adapter.notifyDataSetChanged();
	}

	public PhotoNotification getNotificator() {
		return notificator;
	}

	public void setNotificator(PhotoNotification notificator) {
		this.notificator = notificator;
	}
    
    /**
     * Only pictures on the same scheme and host as baseURL qualify, with a file scheme counted as
     * host localhost on either side. It then searches only the list's current child rows and
     * compares each ImageView's tagged photo path case-insensitively. It posts a refresh for the
     * first match; a photo not on screen is picked up when getView next builds its row.
     */
    @Override
    public void onMediaProcessed(Uri uri) {
        Setting.FileType fileType = Setting.detectFileType(uri.getPath());
        if (fileType==Setting.FileType.Picture) {
            String thumbnailHost = uri.getHost();
            String baseURLHost = baseURL.getHost();
            // A file URI's host is replaced so that local files on both sides compare as equal
            // hosts.
            if ("file".equals(uri.getScheme())) {
                thumbnailHost = "localhost";
            }
            if ("file".equals(baseURL.getScheme())) {
                baseURLHost = "localhost";
            }
            if (uri.getScheme().equals(baseURL.getScheme()) &&
                    (thumbnailHost.equals(baseURLHost)))
            {
                String imagePath = uri.getPath();
                Rect rect = new Rect();
                lstGallery.getDrawingRect(rect);
                int imgWidth = Setting.getScreenPixel(100);
                int margin = Setting.getScreenPixel(20);
                int numOfColumn = (rect.width() - margin) / imgWidth;
                int space = (rect.width() - numOfColumn * imgWidth) / (numOfColumn + 1);
                // Find ImageView according to passed imagePath
                int listViewCount = lstGallery.getChildCount();
                for (int i = 0; i < listViewCount; i++) {
                    RelativeLayout layout = (RelativeLayout)lstGallery.getChildAt(i);
                    if (layout != null) {
                        int imageViewCount = layout.getChildCount();
                        for (int j = 0; j < imageViewCount; j++) {
                            ImageView imageView = (ImageView)layout.getChildAt(j);
                            if (imageView != null) {
                                // Check tag of ImageView
                                int imageIndex = Integer.valueOf(imageView.getTag().toString());
                                // Tags can outlive a shorter list after refresh, so indexes past
                                // its end are skipped.
                                if (imageIndex < metadataItems.size()) {
                                    MediaMetadata metadata = metadataItems.get(imageIndex);
                                    if (imagePath.equalsIgnoreCase(metadata.getPath())) {
                                        // Refresh ImageView with the new downloaded thumbnail
                                        // use handler to refresh UI
                                        Message msg = new Message(); 
                                        msg.obj = imageView; 
                                        msg.arg1 = imageIndex;
                                        msg.what = MSG_REFRESH_THUMBNAIL; 
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
