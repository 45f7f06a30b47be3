/*
 * Pairs a loaded WAV clip with an AudioTrack and a start time in one holder.
 */
package com.fendetra.jni.sound;

import android.media.AudioTrack;

public class AudioTrackInfo {
	WavInfo info=null;
	AudioTrack audioTrack=null;
	long starttime;
	
	public AudioTrackInfo(WavInfo info,final AudioTrack audioTrack) {
		this.info=info;
		this.audioTrack=audioTrack;
	}
}
