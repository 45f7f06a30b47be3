/*
 * Plays one in-memory PCM clip on a worker thread. It builds a streaming AudioTrack that matches
 * the clip's format, writes the whole buffer, then stops the track and waits for the buffer to
 * drain before releasing it.
 */
package com.fendetra.jni.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class PlayWavRunnable implements Runnable {
    private final float volume;
    WavInfo info = null;

    public PlayWavRunnable(final WavInfo info, final float volume) {
        this.info = info;
        this.volume = volume;
    }

    @Override
    public void run() {
        // The buffer is twice the platform minimum for this rate, channel layout and encoding; any
        // bit depth other than 16 is treated as 8-bit.
        final int bufferSize = AudioTrack.getMinBufferSize(info.getFormatSpec().getRate(),
                info.getFormatSpec().isStereo() ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                info.getFormatSpec().getBits() == 16 ? AudioFormat.ENCODING_PCM_16BIT
                        : AudioFormat.ENCODING_PCM_8BIT)
                * 2;
        final AudioTrack trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, info.getFormatSpec().getRate(),
                info.getFormatSpec().isStereo() ? AudioFormat.CHANNEL_OUT_STEREO
                        : AudioFormat.CHANNEL_OUT_MONO,
                info.getFormatSpec().getBits() == 16 ? AudioFormat.ENCODING_PCM_16BIT
                        : AudioFormat.ENCODING_PCM_8BIT,
                bufferSize,AudioTrack.MODE_STREAM);
        trackplayer.setStereoVolume(volume, volume);
		trackplayer.play();// 开始播放
		// In stream mode write blocks until every byte is queued, so at most one buffer of audio
		// is left to play when it returns.
		trackplayer.write(info.pcms, 0, info.pcms.length);
		// 流模式下 stop 会把缓冲里已写入的数据播完：等缓冲时长后再释放
		trackplayer.stop();
		try {
			// Waits for the length of one buffer: bytes divided by bytes per second. For example,
			// 44100 Hz stereo 16-bit with a 14112-byte buffer gives 14112*1000/176400 = 80 ms.
			Thread.sleep(bufferSize * 1000L / (info.getFormatSpec().getRate()
					* (info.getFormatSpec().isStereo() ? 2 : 1) * (info.getFormatSpec().getBits() / 8)));
		} catch (final InterruptedException e) {
		}
		trackplayer.release();
	}
}
