/*
 * Keeps one shared player for a list of song Uris, building a new MediaPlayer for each song.
 * playAt records the request, connects the new player to this object's callbacks and starts a
 * SourceLoader thread. That thread sets sourcePath and posts message 1024, and PlayerHandler then
 * prepares and starts playback. onPrepared informs listeners, and onCompletion moves on through
 * playNext according to the shuffle and repeat settings. The loading flag drops new requests until
 * SourceLoader clears it.
 */
package com.beltevia.mobilelite.music;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public final class AudioPlayer implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener,
		OnSeekCompleteListener {

	/**
	 * ProgressTask fires at once and then every 500 ms, each time posting a progress tick through
	 * handler.
	 */
	private AudioPlayer() {
		Timer timer = new Timer();
		timer.schedule(new ProgressTask(), 0, 500);
	}

	/**
	 * Created lazily by the first caller, whose thread also owns the handler's looper (see the
	 * handler field).
	 */
	public final static AudioPlayer getInstance() {
		if (AudioPlayer.instance == null)
			AudioPlayer.instance = new AudioPlayer();
		return AudioPlayer.instance;
	}

	private void notifyStateChanged() {
		if (listeners.size() == 0)
			return;
		if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					PlaybackListener listener = listeners.get(i);
					listener.refreshPlayButton();
				}
			}
		}
	}

	public final List<Uri> getPlaylist() {
		return this.playlist;
	}

	/**
	 * Ignored while a source is still loading, or when the index is outside the playlist, e.g.
	 * index 3 of a three-song list.
	 */
	public final void playAt(int requestIndex) {
		if (loading)
			return;
		if (requestIndex < 0 || requestIndex >= playlist.size())
			return;

		currentIndex = requestIndex;
		// Stays true until SourceLoader.run ends, so taps made during a download are dropped
		// rather than queued.
		loading = true;
		state = PlaybackState.LOADING;

		Uri uri = this.playlist.get(requestIndex);

		if (this.shuffle)
			this.playedQueue.add(uri);

		this.songTitle = "";
		this.artist = "";
		this.album = "";

		this.songTitle = uri.getLastPathSegment();
		// Strips the extension: "track.mp3" becomes "track", while ".hidden" (dot at index 0)
		// keeps its full name.
		int dotIndex = songTitle.lastIndexOf(".");
		if (dotIndex > 0)
			songTitle = songTitle.substring(0, dotIndex);

		if (!stopped) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setVolume(volume, volume);
		}
		Thread sourceLoader = new Thread(new SourceLoader(this, uri));
		sourceLoader.start();
	}

	public final void addListener(PlaybackListener listener) {
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	public final void playList(List<Uri> playlist, int position) {
		this.playlist = playlist;
		playedQueue.clear();
		this.playAt(position);
	}

	public final void playNext(boolean isSystem) {
		Log.d(TAG, "nextSong");
		int requestIndex = currentIndex + 1;
		// Shuffle picks at random among the songs not yet in playedQueue. With four songs and
		// three played, the last one is chosen and the queue is cleared, so playAt starts the next
		// round with just that song counted.
		if (shuffle && playlist.size() != playedQueue.size()) {
			List<Uri> unplayed = new ArrayList<Uri>();
			unplayed.addAll(playlist);
			unplayed.removeAll(playedQueue);
			int rand = new Random().nextInt(unplayed.size());
			Uri uri = unplayed.get(rand);
			requestIndex = playlist.indexOf(uri);
			if (playedQueue.size() == playlist.size() - 1)
				playedQueue.clear();
		} else {
			// onCompletion passes false, so under SINGLE a finished song replays; a caller passing
			// true moves on to the next index.
			if (!isSystem && this.repeatMode == RepeatMode.SINGLE)
				requestIndex = currentIndex;
			// ALL wraps past the end: with five songs and current index 4, request 5 becomes 0.
			if (requestIndex > playlist.size() - 1
					&& this.repeatMode == RepeatMode.ALL)
				requestIndex = 0;
		}

		// Past the end without wrapping, playback pauses on the last song instead of loading
		// another.
		if (requestIndex >= playlist.size()) {
			state = PlaybackState.PAUSED;
			mediaPlayer.pause();
			notifyStateChanged();
		} else
			playAt(requestIndex);

	}

	/**
	 * Steps back one song without wrapping; at the first song nothing is played.
	 */
	public final void prevSong(boolean isSystem) {
		if (currentIndex > 0)
			playAt(currentIndex - 1);
	}

	/**
	 * Halts the music before a video plays: a playing song pauses.
	 */
	public final void stop() {
		if (state == PlaybackState.PLAYING)
			togglePlayPause();
	}

	public final float getVolume() {
		return volume;
	}

	/**
	 * Sets the song's volume, from 0 (silent) to 1 (full); later songs keep it.
	 */
	public final void setVolumne(float volume) {
		this.volume = volume;
		if (mediaPlayer != null)
			mediaPlayer.setVolume(volume, volume);
	}

	public final void removeListener(PlaybackListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}

	public final void setRepeatMode(int mode) {
		this.repeatMode = mode;
	}

	/**
	 * Restarts shuffle history with the current song already counted, so playNext won't choose it
	 * next; the bounds check skips seeding for an empty or shorter playlist.
	 */
	public final void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
		this.playedQueue.clear();
		if (playlist != null && shuffle && currentIndex < playlist.size()) {
			playedQueue.add(playlist.get(currentIndex));
		}
	}

	public final int getDuration() {
		if (this.mediaPlayer == null)
			return 0;
		return this.mediaPlayer.getDuration();
	}

	public final void seekTo(int position) {
		if (this.state == PlaybackState.PLAYING
				|| this.state == PlaybackState.PAUSED)
			this.mediaPlayer.seekTo(position);
	}

	public final int getPosition() {
		if (mediaPlayer == null)
			return 0;

		return mediaPlayer.getCurrentPosition();
	}

	public final String getTitle() {
		return this.songTitle;
	}

	public final String getArtist() {
		return this.artist;
	}

	public final String getAlbum() {
		return this.album;
	}

	public final int getState() {
		return this.state;
	}

	public final boolean isShuffle() {
		return this.shuffle;
	}

	public final int getRepeatMode() {
		return this.repeatMode;
	}

	/**
	 * Only PLAYING and PAUSED toggle; LOADING and the initial state are left as they are. State
	 * changes before the MediaPlayer call so listeners read the new value.
	 */
	public final void togglePlayPause() {
		if (this.mediaPlayer == null)
			return;
		if (state == PlaybackState.PLAYING) {
			state = PlaybackState.PAUSED;
			mediaPlayer.pause();
			notifyStateChanged();
		} else if (state == PlaybackState.PAUSED) {
			state = PlaybackState.PLAYING;
			mediaPlayer.start();
			notifyStateChanged();
		}

	}

	static AudioPlayer instance;
	final static String TAG = "AudioPlayer";
	final static String TEMP_AUDIO_PREFIX = "widrive_tempAudio";

	boolean stopped = false;
	MediaPlayer mediaPlayer;
	public int currentIndex;

	private List<Uri> playlist;
	private String songTitle;
	private String artist;
	private String album;
	private boolean shuffle = false;
	private int repeatMode = RepeatMode.ALL;
	private int state;
	private float volume = 1f;

	boolean loading = false;
	boolean cancelDownload;

	/**
	 * Serves as the lock around listener changes and iteration, both here and in PlayerHandler.
	 */
	List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
	/**
	 * PlayerHandler uses Handler's no-argument constructor, which binds to the looper of the
	 * thread that first calls getInstance; messages 1024 and 2048 run there.
	 */
	Handler handler = new PlayerHandler(this);
	private List<Uri> playedQueue = new ArrayList<Uri>();

	String sourcePath;

	@Override
	public final void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "onBufferingUpdate " + percent + "%");
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		playNext(false);
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError what:" + what + " extra:" + extra);
		// Returning false makes MediaPlayer call onCompletion, so a failed song moves on to the
		// next one.
		return false;
	}

	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo what:" + what + " extra:" + extra);
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		if (listeners.size() != 0) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					PlaybackListener listener = listeners.get(i);
					listener.refreshSongInfo();
				}
			}
		}

		// State must be PLAYING before notifyStateChanged, which ignores other states; song info
		// is refreshed first.
		state = PlaybackState.PLAYING;
		notifyStateChanged();
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
	}

}
