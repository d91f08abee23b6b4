/*
 * Loads subtitle cues for a Uri off the UI thread, then has the activity refresh its subtitles and
 * sets subtitlesShown true only when at least one cue was parsed.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.os.AsyncTask;

final class SubtitleLoadTask extends AsyncTask<Uri, Integer, Void> {
	final VideoActivity activity;
	
	SubtitleLoadTask(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Uri[] params) {
		// Only the first Uri passed to execute is used.
		Uri uri = params[0];
		SubtitleLoader.getInstance().load(uri);
		
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		this.activity.refreshSubtitles();
		
		this.activity.subtitlesShown = SubtitleLoader.getInstance().cues.size() > 0;
	}
}
