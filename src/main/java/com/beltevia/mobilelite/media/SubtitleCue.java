/*
 * One timed subtitle line with start and duration in milliseconds and its text, ordered by start
 * time alone.
 */
package com.beltevia.mobilelite.media;

public final class SubtitleCue implements Comparable {
	public long startMs;
	public long durationMs;
	public String text;

	@Override
	public final int compareTo(Object another) {
		SubtitleCue cue = (SubtitleCue)another;
		
		// Equal start times compare as 0, so a sort keeps such cues in their original order.
		int c = 0;
		if (startMs < cue.startMs) {
			c = -1;
		} else if (startMs > cue.startMs) {
			c = 1;
		}
		
		return c;
	}
}
