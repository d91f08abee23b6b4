/*
 * Shows the song that the shared AudioPlayer is on and drives it with playback, shuffle and repeat
 * buttons and a seek bar. Between onStart and onStop the activity is registered with the player
 * through addListener. The player's callbacks redraw the song text, the play icon, the seek bar
 * and the elapsed and remaining times, all from the player's getters. The shuffle and repeat
 * handlers change the player and then redraw their own icons at once. Every callback uses views
 * that onCreate finds, so onCreate must run first.
 */
package com.beltevia.mobilelite.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

import java.text.DecimalFormat;

public class MusicPlayerActivity extends Activity implements AudioPlayerHandler
{
	private ImageButton buttonPrev, buttonPlay, buttonNext, buttonShuffle, buttonRepeat;
	private TextView title, artist, album, currentTime, remainTime;
	private SeekBar seekBar;
	/**
	 * True from the moment the user grabs the seek bar until release, so progress callbacks don't
	 * move the thumb under the finger.
	 */
	private boolean seeking;
	private ImageView imageCover;
	private RelativeLayout topPanel, bottomPanel;
	/**
	 * Toggles full screen, but only for touches whose y lies between the top panel's bottom edge
	 * and the bottom panel's top edge.
	 */
	private OnTouchListener  onShowFullscreen=new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int y=(int)event.getY();
			int y1=topPanel.getBottom();
			int y2=bottomPanel.getTop();
			if(y>=y1&&y<=y2)
			{
				boolean fullscreen;
				// The top panel's visibility decides for both panels, so they always hide or show
				// together.
				if(topPanel.getVisibility()==View.VISIBLE)
				{
					fullscreen=true;
				}
				else
				{
					fullscreen=false;
				}
				if(fullscreen)
				{
					topPanel.setVisibility(View.INVISIBLE);
					bottomPanel.setVisibility(View.INVISIBLE);
				}
				else
				{
					topPanel.setVisibility(View.VISIBLE);
					bottomPanel.setVisibility(View.VISIBLE);
				}
			}
			// Returning false leaves the touch event unconsumed.
			return false;
		}
	};
	private OnClickListener onNextSong=new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AudioPlayer.getInstance().playNext(true);
		}
	};
	private OnClickListener onPrevSong=new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AudioPlayer.getInstance().prevSong(true);
		}
	};
	private OnClickListener onPlayOrPause=new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AudioPlayer.getInstance().togglePlayPause();
		}
	};
	private OnSeekBarChangeListener onSeek=new OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Seeks only on release, using the seek bar's progress, which shares the scale of the
			// max set from getDuration.
			int position=seekBar.getProgress();
			AudioPlayer.getInstance().seekTo(position);
			seeking=false;
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			seeking=true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
		}
	};
	private OnClickListener onShuffle=new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AudioPlayer player=AudioPlayer.getInstance();
			player.setShuffle(!player.isShuffle());
			updateShuffleState();
		}
	};
	private OnClickListener onRepeat=new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			AudioPlayer player=AudioPlayer.getInstance();
			int repeat=player.getRepeatMode();
			// Cycles OFF to ALL to SINGLE to OFF; each test reads the original value, so only one
			// branch applies.
			int newRepeat=RepeatMode.OFF;
			if(repeat==RepeatMode.OFF)
			{
				newRepeat=RepeatMode.ALL;
			}
			if(repeat==RepeatMode.ALL)
			{
				newRepeat=RepeatMode.SINGLE;
			}
			if(repeat==RepeatMode.SINGLE)
			{
				newRepeat=RepeatMode.OFF;
			}
			player.setRepeatMode(newRepeat);
			updateRepeatState();
		}
	};
	private DecimalFormat df;
	/**
	 * The "00" pattern pads to two digits, so 5 prints as "05"; the texts set here stay blank or
	 * zero until onStart fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		df=new DecimalFormat("00");
		this.setContentView(R.layout.musicplayer);
		buttonNext=(ImageButton) findViewById(R.id.musicplayer_button_next);
		buttonNext.setOnClickListener(onNextSong);
		buttonPlay=(ImageButton) findViewById(R.id.musicplayer_button_play);
		buttonPlay.setOnClickListener(onPlayOrPause);
		buttonPrev=(ImageButton) findViewById(R.id.musicplayer_button_prev);
		buttonPrev.setOnClickListener(onPrevSong);
		buttonShuffle=(ImageButton) findViewById(R.id.musicplayer_button_shuffle);
		buttonShuffle.setOnClickListener(onShuffle);
		buttonRepeat=(ImageButton) findViewById(R.id.musicplayer_button_repeat);
		buttonRepeat.setOnClickListener(onRepeat);
		title=(TextView)findViewById(R.id.musicplayer_title);
		artist=(TextView)findViewById(R.id.musicplayer_artist);
		album=(TextView)findViewById(R.id.musicplayer_album);
		currentTime=(TextView)findViewById(R.id.musicplayer_currentTime);
		remainTime=(TextView)findViewById(R.id.musicplayer_remainTime);
		imageCover=(ImageView)findViewById(R.id.imageCover);
		this.imageCover.setImageResource(R.drawable.default_music_album_cover);
		this.imageCover.setOnTouchListener(onShowFullscreen);
		title.setText("");
		artist.setText("");
		album.setText("");
		currentTime.setText("00:00");
		remainTime.setText("-00:00");
		seekBar=(SeekBar)findViewById(R.id.musicplayer_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeek);
		seeking=false;
		topPanel = (RelativeLayout) this.findViewById(R.id.musicplayer_toppanel);
		bottomPanel = (RelativeLayout) this.findViewById(R.id.musicplayer_bottompanel);
		this.setTitle("");
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Registers, then refreshes everything at once, because nothing that changed while the
		// activity was stopped reached it.
		AudioPlayer.getInstance().addListener(this);
		this.audioPlayerUpdateMetaInfo();
		this.audioPlayerStateChanged();
		updateShuffleState();
		updateRepeatState();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Undoes the addListener from onStart.
		AudioPlayer.getInstance().removeListener(this);
	}
	private void updateShuffleState()
	{
		if(AudioPlayer.getInstance().isShuffle())
		{
			this.buttonShuffle.setImageResource(R.drawable.icon_music_shuffle_on);
		}
		else
		{
			this.buttonShuffle.setImageResource(R.drawable.icon_music_shuffle_off);
		}
	}
	/**
	 * A repeat value other than these three leaves the icon as it was.
	 */
	private void updateRepeatState()
	{
		AudioPlayer player=AudioPlayer.getInstance();
		int repeat=player.getRepeatMode();
		if(repeat==RepeatMode.OFF)
		{
			this.buttonRepeat.setImageResource(R.drawable.icon_music_repeat_off);
		}
		if(repeat==RepeatMode.ALL)
		{
			this.buttonRepeat.setImageResource(R.drawable.icon_music_repeat_on);
		}
		if(repeat==RepeatMode.SINGLE)
		{
			this.buttonRepeat.setImageResource(R.drawable.icon_music_repeat_one);
		}
	}
	@Override
	public void audioPlayerUpdateMetaInfo()
	{
		AudioPlayer player=AudioPlayer.getInstance();
		title.setText(player.getTitle());
		artist.setText(player.getArtist());
		album.setText(player.getAlbum());
		// A new song starts the time labels from zero; the next progress callback fills them.
		currentTime.setText("00:00");
		remainTime.setText("-00:00");
		seekBar.setMax(player.getDuration());
		// currentIndex counts from zero, so index 2 in a 12-song playlist shows "3/12".
		setTitle((player.currentIndex+1)+"/"+player.getPlaylist().size());
	}
	@Override
	public void audioPlayerStateChanged()
	{
		AudioPlayer player=AudioPlayer.getInstance();
		if(player.getState()==PlaybackState.PLAYING)
		{
			buttonPlay.setImageResource(R.drawable.icon_player_pause);
		}
		else
		{
			buttonPlay.setImageResource(R.drawable.icon_player_play);
		}
	}
	@Override
	public void audioPlayerUpdateProgress()
	{
		AudioPlayer player=AudioPlayer.getInstance();
		// Holds milliseconds at first, despite its name, because it is divided by 1000 below; for
		// example 125000 gives 125 s, which prints as "02:05".
		int sec=player.getPosition();
		if(!seeking)
		{
			seekBar.setProgress(sec);
		}
		sec=sec/1000;
		int min=sec/60;
		sec=sec%60;
		currentTime.setText(df.format(min)+":"+df.format(sec));
		
		// Integer division rounds down: a duration of 200000 at position 125000 leaves 75 s, which
		// prints as "-01:15". Minutes past 99 print three digits.
		sec=(player.getDuration()-player.getPosition())/1000;
		min=sec/60;
		sec=sec%60;
		remainTime.setText("-"+df.format(min)+":"+df.format(sec));
	}
}
