/*
 * A full-screen photo viewer that shows one entry at a time from the shared photo list, with its
 * file details and a fading ImageSwitcher. showAnimatedPhoto shows the cached image if the file
 * exists; otherwise it shows a placeholder and queues downloads. MediaCenter later reports
 * finished media through onMediaProcessed. That posts a message to the handler, and updatePhoto
 * then swaps in the image on the UI thread. A Timer-driven slideshow sends ticks to the same
 * handler. selectedIndex, hasPicture and slideshowEnd are the state shared by navigation, the
 * handler and the slideshow.
 */
package com.beltevia.mobilelite.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import android.widget.ZoomControls;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.media.MediaCenter;
import com.beltevia.mobilelite.media.MediaMetadata;
import com.beltevia.mobilelite.media.MediaNotification;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Photo Activity
 */
public class PhotoActivity extends Activity implements AdapterView.OnItemSelectedListener,
		ViewSwitcher.ViewFactory, MediaNotification, ZoomingImageViewListener {
	
	/**
	 * Runs on the Timer thread and only posts a message, so photo changes happen on the UI thread.
	 * Once the end is reached the handler resets the index to 0, so the next step shows the first
	 * item.
	 */
	class SlideshowTimerTask extends TimerTask {
		@Override
		public void run() {
			activity.handler.sendEmptyMessage(MSG_SLIDE_SHOW);
		}
	}

	private static final String TAG = "PhotoActivity";

	/**
	 * Entries are either MediaMetadata or Uri objects; getUrlAt turns either kind into a Uri.
	 */
	private List items;
	/**
	 * Index into items of the photo on screen.
	 */
	private int selectedIndex;
	private Uri baseURL;
	protected PhotoScrollView scrollView;
	private PhotoActivity activity;
	/**
	 * Whether the current photo's cached file existed when last checked; slideshow ticks do
	 * nothing while it is false, so the show waits for the download.
	 */
	private boolean hasPicture;
	/**
	 * Set by nextPhoto when it is called on the last item; the next slideshow tick restarts from
	 * index 0.
	 */
	private boolean slideshowEnd;
	
	private ImageAdapter imageAdapter;
	private ImageSwitcher imgSwitcher;
	private TextView label_title;
	private TextView label_dimension;
	private TextView label_modifiedDate;
	private TextView label_fileSize;
	private TextView label_number;
	private View panel_top;
	private View panel_bottom;
	private ImageButton button_play;
	private ZoomControls zoomControls;
	
	/**
	 * Sent with arg1 set to the index whose image finished, so updatePhoto can ignore it if the
	 * user has moved on.
	 */
	static final int MSG_UPDATE_PHOTO = 1024;
	static final int MSG_SLIDE_SHOW = 100;

	private Timer timer;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = Setting.sharedInstance().getPhotoItems();
		baseURL = Setting.sharedInstance().getPhotoBaseURL();
		// The starting index comes from the "index" extra, which showAnimatedPhoto keeps updated
		// in the same intent.
		selectedIndex = getIntent().getExtras().getInt("index");
		setTitle("");
		activity = this;
		int type = 1;
		if (type == 1) {
			setContentView(R.layout.view_photo_switcher);
			zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
			
			zoomControls.setOnZoomInClickListener(onZoomIn);
			zoomControls.setOnZoomOutClickListener(onZoomOut);

			imgSwitcher = (ImageSwitcher) findViewById(R.id.imgSwitcher);
			imgSwitcher.setFactory(this);
			imgSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			imgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			
			label_title = (TextView) findViewById(R.id.label_title);
			label_fileSize = (TextView) findViewById(R.id.label_file_size);
			label_dimension = (TextView) findViewById(R.id.label_dimension);
			label_modifiedDate = (TextView) findViewById(R.id.label_modified_date);
			label_number = (TextView) findViewById(R.id.label_number);
			button_play = (ImageButton) findViewById(R.id.button_play);
			panel_top = findViewById(R.id.panel_top);
			panel_bottom = findViewById(R.id.panel_bottom);
			
			button_play.setOnClickListener(onClickListener);
			
			// Runs only after every label and the switcher are found, because showAnimatedPhoto
			// writes to all of them.
			showAnimatedPhoto();
		}
	}
	
	private void showThumbnail() {
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startSlideshow();
		}
	};
	
	private View.OnClickListener onZoomIn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZoomingImageView view = (ZoomingImageView) imgSwitcher.getCurrentView();
			// Each tap multiplies the current view's zoom by 1.2; zoom out multiplies by 0.8, so
			// one tap of each gives 0.96 rather than 1.
			view.zoomBy(1.2f);
		}
	};
	
	private View.OnClickListener onZoomOut = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZoomingImageView view = (ZoomingImageView) imgSwitcher.getCurrentView();
			view.zoomBy(0.8f);
		}
	};

	/**
	 * Created on the activity's thread, so timer ticks and media notifications from other threads
	 * change views only here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_PHOTO) {
				activity.updatePhoto(msg.arg1);
			}
			if (msg.what == MSG_SLIDE_SHOW) {
				if (activity.hasPicture) {
					if (activity.slideshowEnd) {
						activity.slideshowEnd = false;
						activity.selectedIndex = 0;
						activity.showAnimatedPhoto();
					} else {
						activity.nextPhoto();
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries the chosen index under "SelectedIndex", defaulting to 0.
		if (resultCode == 2) {
			selectedIndex = data.getIntExtra("SelectedIndex", 0);
			showAnimatedPhoto();
		}
	}

	/**
	 * stop slide show
	 */
	public void stopSlideshow() {
		if (timer != null) {
			// A cancelled Timer cannot schedule again, so the field is cleared and startSlideshow
			// builds a new one.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	/**
	 * start slide show
	 */
	public void startSlideshow() {
		// Visible zoom controls mean the overlays are showing; showOrHideThumbnail hides them, and
		// it stops any running timer first.
		boolean isShowingThumbnail = (zoomControls.getVisibility() == View.VISIBLE);
		if (isShowingThumbnail) {
			showOrHideThumbnail();
		}
		if (timer == null) {
			timer = new Timer();
		}
		// Zero delay makes the first tick run at once, so the next photo appears immediately.
		timer.schedule(new SlideshowTimerTask(), 0, 7000); // every 7 seconds
	}
	
	/**
	 * get file size text
	 */
	private String getFileSizeText(long size) {
		String s;
		// Thresholds are strict: 1024 bytes gives "1024 B", while 1536 gives "1.5 KB" with "#.##"
		// dropping trailing zeros.
		if (size > 1073741824L) {
			double s1 = (double) size	/ 1073741824L;
			DecimalFormat df = new DecimalFormat("#.##");
			s = String.valueOf(df.format(s1));
			s = s + " " + "GB";
		} else if (size > 1048576L) {
			double s1 = (double) size / 1048576L;
			DecimalFormat df = new DecimalFormat("#.##");
			s = String.valueOf(df.format(s1));
			s = s + " " + "MB";
		} else if (size > 1024) {
			double s1 = (double) size / 1024d;
			DecimalFormat df = new DecimalFormat("#.##");
			s = String.valueOf(df.format(s1));
			s = s + " " + "KB";
		} else {
			s = "" + size;
			s = s + " " + "B";
		}
		return s;
	}

	private Uri getUrlAt(int index) {
		// An index past the end gives null; a negative index is not checked here.
		if (index >= items.size()) {
			return null;
		}
		Object item = items.get(index);
		// The exact class is compared, so a MediaMetadata subclass would go to the Uri cast below.
		if (item.getClass() == MediaMetadata.class) {
			MediaMetadata metadata = (MediaMetadata) item;
			// Metadata holds a relative path that is resolved against the base URL.
			Uri url = Setting.urlWithFullPath(baseURL, metadata.getPath());
			return url;
		}
		return (Uri) item;
	}

	private void showAnimatedPhoto() {
		int position = selectedIndex;
		// Writes the index back into the launch intent, so a re-created activity starts on the
		// same photo.
		getIntent().putExtra("index", selectedIndex);
		Uri uri = getUrlAt(position);
		label_title.setText(uri.getLastPathSegment());
		label_number.setText((position + 1) + "/" + items.size());
		label_fileSize.setText("");
		label_dimension.setText("");
		label_modifiedDate.setText("");
		MediaCenter center = MediaCenter.instance();
		MediaMetadata mm = center.metadataForURL(uri);
		// A size of zero or less leaves the label blank; dimensions show only once the metadata
		// has been updated.
		if (mm.getFileSize() > 0) {
			label_fileSize.setText(getFileSizeText(mm.getFileSize()));
		}
		if (mm.isUpdated()) {
			label_dimension.setText(mm.getWidth() + "×" + mm.getHeight());
		}
		mm.getModifiedDate();
		String path = Setting.sharedInstance().getImageCachePath(uri);
		File fd = new File(path);
		hasPicture = fd.exists();
		if (!hasPicture) {
			imgSwitcher.setImageResource(R.drawable.image_default_photo);
			List<Uri> temp = new ArrayList<Uri>();
			// Queues the current item and up to two after it; at position 5 of 7 only items 5 and
			// 6 are added.
			for (int i = position; i < (position + 3); i++) {
				if (i < items.size()) {
					Uri newUri = getUrlAt(i);
					temp.add(newUri);
				}
			}
			center.addMediaURLsToDownloadQueue(temp);
			// Leaves the placeholder on screen; onMediaProcessed later triggers updatePhoto once
			// the file is cached.
			return;
		}
		imgSwitcher.setImageURI(Uri.fromFile(fd));
	}
	
	private boolean isSlideshowEnd() {
		return slideshowEnd;
	}

	@Override
	public void nextPhoto() {
		// At the last item the index stays put and the flag is set, and the slideshow handler uses it to
		// wrap. With an empty list size-1 is -1, so the flag is always set.
		slideshowEnd = (selectedIndex >= (items.size() - 1));
		if (!slideshowEnd) {
			selectedIndex++;
			showAnimatedPhoto();
		}
	}
	
	@Override
	public void prevPhoto() {
		slideshowEnd = false;
		// At index 0 nothing changes, but the end flag is still cleared.
		if (selectedIndex >= 1) {
			selectedIndex--;
			showAnimatedPhoto();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		MediaCenter center = MediaCenter.instance();
		// Registered only while started; onStop unregisters and stops the slideshow so no ticks
		// arrive while stopped.
		center.addMediaNotification(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopSlideshow();
		MediaCenter center = MediaCenter.instance();
		center.removeMediaNotification(this);
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	private void updatePhoto(int index) {
		Log.d(TAG, "update photo at " + index);
		try {
			// Applies only if the finished index is still the one shown; otherwise only the
			// adapter is refreshed.
			if (selectedIndex == index) {
				Uri uri = getUrlAt(index);
				String path = Setting.sharedInstance().getImageCachePath(uri);
				File fd = new File(path);
				hasPicture = fd.exists();
				if (hasPicture) {
					imgSwitcher.setImageURI(Uri.fromFile(fd));
					MediaCenter center = MediaCenter.instance();
					MediaMetadata mm = center.metadataForURL(uri);
					if (mm.getFileSize() > 0) {
						label_fileSize.setText(getFileSizeText(mm.getFileSize()));
					}
					if (mm.isUpdated()) {
						label_dimension.setText(mm.getWidth() + "×" + mm.getHeight());
					}
				}
			}
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, "update photo failed at " + index, e);
		}
	}

	@Override
	public View makeView() {
		// The switcher calls this for each child it holds; each gets a black full-size background
		// and this activity via setFactory.
		ZoomingImageView imageView = new ZoomingImageView(this);
		imageView.setBackgroundColor(0xFF000000);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		imageView.setFactory(this);
		return imageView;
	}

	class PhotoGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			float diff = x2 - x1;
			// Only horizontal travel over 200 pixels counts: a rightward fling shows the previous
			// photo and a leftward one the next.
			if (Math.abs(diff) > 200) {
				if (diff > 0) {
					activity.prevPhoto();
				} else {
					activity.nextPhoto();
				}
			}
			// Returns false so the fling is never reported as consumed.
			return false;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onMediaProcessed(Uri uri) {
		Setting.FileType type = Setting.detectFileType(uri.getPath());
		if (type == Setting.FileType.Picture) {
			Uri currentUri = getUrlAt(selectedIndex);
			if (currentUri == null) {
				return;
			}
			String path1 = uri.getPath();
			String path2 = currentUri.getPath();
			String host1 = uri.getHost();
			String host2 = currentUri.getHost();
			// File URIs have no host, so both sides are given the same host to let two local paths
			// match.
			if ("file".equals(uri.getScheme())) {
				host1 = "localhost";
			}
			if ("file".equals(currentUri.getScheme())) {
				host2 = "localhost";
			}
			// Path and host are both compared without case; the scheme itself is not compared.
			if (path1.equalsIgnoreCase(path2) && host1.equalsIgnoreCase(host2)) {
				Message msg = new Message();
				msg.what = MSG_UPDATE_PHOTO;
				msg.arg1 = selectedIndex;
				handler.sendMessage(msg);
			}
		}
	}

	public class GridAdapter extends BaseAdapter {
		private Context mContext;

		public GridAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZoomingImageView imageView;
			// Recycled views keep their earlier settings; only the image is replaced below.
			if (convertView == null) {
				// if it's not recycled, initialize some attributes
				imageView = new ZoomingImageView(mContext);
				imageView.setFactory(activity);
				
				try {
					imageView.setLayoutParams(new AbsListView.LayoutParams(320,
							480));
				} catch (Exception e) {
					e.printStackTrace();
				}

				imageView.setAdjustViewBounds(false);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (ZoomingImageView) convertView;
			}

			PhotoActivity activity = (PhotoActivity) mContext;
			Uri uri = activity.getUrlAt(position);
			// Grid cells use the thumbnail cache, not the full image cache used by the switcher.
			String path = Setting.sharedInstance().getImageThumbnailPath(uri);
			File fd = new File(path);
			boolean hasPicture = fd.exists();
			if (!hasPicture) {
				imageView.setImageResource(R.drawable.image_default_photo);
			} else {
				imageView.setImageURI(Uri.fromFile(fd));
			}
			return imageView;
		}
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
				// A new view is built on every call; convertView is not reused.
				imageView = new ImageView(mContext);

			PhotoActivity activity = (PhotoActivity) mContext;
			Uri uri = activity.getUrlAt(position);
			String path = Setting.sharedInstance().getImageThumbnailPath(uri);
			File fd = new File(path);
			boolean hasPicture = fd.exists();
			if (!hasPicture) {
				imageView
						.setImageResource(R.drawable.image_default_photo_thumbnail);
			} else {
				imageView.setImageURI(Uri.fromFile(fd));
			}
			imageView.setAdjustViewBounds(true);
			imageView
					.setLayoutParams(new Gallery.LayoutParams(
							Gallery.LayoutParams.WRAP_CONTENT,
							Gallery.LayoutParams.WRAP_CONTENT));

			return imageView;
		}
	}
	
	@Override
	public void showOrHideThumbnail() {
		stopSlideshow();
		// Visibility of the zoom controls is the only record of whether the overlays are shown;
		// both panels follow it.
		boolean show = zoomControls.getVisibility() != View.VISIBLE;
		if (show) { // show
			zoomControls.setVisibility(View.VISIBLE);
			panel_top.setVisibility(View.VISIBLE);
			panel_bottom.setVisibility(View.VISIBLE);
		} else { // hide
			// INVISIBLE keeps the controls' layout space, so the photo area does not resize when
			// they toggle.
			zoomControls.setVisibility(View.INVISIBLE);
			panel_top.setVisibility(View.INVISIBLE);
			panel_bottom.setVisibility(View.INVISIBLE);
		}
	}

}
