/*
 * Static sound front end with two paths: one shared MediaPlayer streams long tracks one at a time,
 * while WAV assets are loaded into memory, cached by file name and by identity hash, and each
 * played on a pool thread through PlayWavRunnable. init must run before load or play, since both
 * read assets through the stored Context; uninit releases the player and shuts the pool, and a
 * later init replaces both. Volume, mute, pause and fade flags are shared static state, and most
 * public methods hold the class lock. A fade only moves forward when the caller passes elapsed
 * time to fadeOgg.
 */
package com.fendetra.jni.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JniSound {

	static native void initJni();

	static int wavId = 1;
	// 存放所有wav从文件名到wav信息的映射
	static Map<String, WavInfo> filename_Wavs = new HashMap<String, WavInfo>();
	// 存放所有注册过的wav的信息，从hashid到wav信息的映射
	static Map<Integer, WavInfo> id_wavs = new HashMap<Integer, WavInfo>();

	/**
	 * Set by init; load and play open assets through it.
	 */
	private static Context context = null;

	public static final int TYPE_MEDIAPLAYER = 0;
	public static final int TYPE_SOUNDPOOL = 1;

	// 剩余的播放次数
	private static int mediaLoop;
	/**
	 * Every TYPE_MEDIAPLAYER request uses this one player, so starting a new track stops the old
	 * one.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	// 当前播放的音乐文件
	private static String musicFile = "";
	/**
	 * Eight fixed threads behind a SynchronousQueue with AbortPolicy: a task goes straight to an
	 * idle thread, so a ninth WAV playing at the same time makes execute throw, and play then
	 * returns -1.
	 */
	static ThreadPoolExecutor poolService = new ThreadPoolExecutor(8, 8, 0L, TimeUnit.MILLISECONDS,
			new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());

	public static void init(final Context ctx) {
		context = ctx;
		isMute = false;
		// Only true after uninit has shut the pool down.
		if (poolService.isShutdown()) {
			// uninit 之后再次 init：换上新的播放器和线程池
			mediaPlayer = new MediaPlayer();
			poolService = new ThreadPoolExecutor(8, 8, 0L, TimeUnit.MILLISECONDS,
					new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());
		}
		initJni();
	}

	public static void uninit() {
		mediaPlayer.release();
		poolService.shutdown();
	}

	// 返回值是hashcode这就是wav辨别唯一身份
	public static synchronized int load(final String file_name) {

		// Only names ending in .wav, in any letter case, are loaded; anything else returns -1
		// without touching the maps.
		if (file_name.toLowerCase().endsWith(".wav")) {
			// 读取wav文件 初始化 声音缓冲 采样率 通道配置 编码方式等等(只读PCM)

			InputStream in = null;
			try {
				in = context.getAssets().open(file_name);
				if (in == null)
					return -1;
				final WavInfo wavInfo = WavTools.loadWav(in);
				int hashcode = -1;
				try {
					in.close();
				} catch (IOException e) {
				}
				// The key is the identity hash of the new WavInfo, so loading the same name again
				// adds a second id entry and points the name map at the newest object.
				if (wavInfo != null) {

					id_wavs.put(wavInfo.hashCode(), wavInfo);
					filename_Wavs.put(file_name, wavInfo);
					hashcode = wavInfo.hashCode();
				}
				return hashcode;

			} catch (final Exception e) {
				return -1;
			}

		} else
			return -1;
	}

	/**
	 * Returns 0 when the MediaPlayer starts, the runnable's identity hash for a WAV, and -1
	 * otherwise. A negative LoopCount loops forever; otherwise the track plays LoopCount times in
	 * total: with 3, completions leave 2 and then 1 (both restart) and then 0 (stop); 0 or 1 plays
	 * once.
	 */
	public static synchronized int play(final String snd_file, int LoopCount, final int soundtype) {

		Log.i("JniSound", "Play:" + snd_file);
		if (soundtype == TYPE_MEDIAPLAYER) {

			if (mediaPlayer.isPlaying()) {
				// A request for the track that is already playing leaves it running and returns
				// -1.
				if (musicFile.equals(snd_file))
					return -1;

				mediaPlayer.stop();
			}
			// setDataSource is only valid in the Idle state, which reset restores whether the
			// player was stopped, finished or never used.
			mediaPlayer.reset();
			try {
				final AssetFileDescriptor afd = context.getAssets().openFd(snd_file);// 初始化AssetFileDescriptor对象
				// An asset is stored inside the package, so the player gets the shared descriptor
				// plus this asset's offset and length.
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				mediaPlayer.prepare();// 准备播放
				// 新的音乐不受之前的淡出影响
				isFadeOut = false;
				// Uses the current track volume, which is 0 while muted.
				mediaPlayer.setVolume(ogg_volume, ogg_volume);
				if (LoopCount < 0) {
					mediaPlayer.setLooping(true);
				} else {
					mediaLoop = LoopCount;
					mediaPlayer.setLooping(false);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(final MediaPlayer mp) {
							if (--mediaLoop > 0) {
								mediaPlayer.seekTo(0);
								mediaPlayer.start();
							}
						}
					});
				}
				mediaPlayer.start();
				// Set only on success, so the duplicate check compares against the last track that
				// actually started.
				musicFile = snd_file;
				return 0;
			} catch (final Exception e) {
				e.printStackTrace();
			}

		} else {
			// First play of an unloaded WAV loads it here; a failed load returns -1.
			WavInfo wavInfo = filename_Wavs.get(snd_file);
			if (wavInfo == null) {
				load(snd_file);
				wavInfo = filename_Wavs.get(snd_file);
				if (wavInfo == null)
					return -1;
			}
			// The volume is captured now, so a later setWavVolume does not change a clip that is
			// already playing.
			final PlayWavRunnable playWavRunnable = new PlayWavRunnable(wavInfo, wav_volume);

			try {
				poolService.execute(playWavRunnable);
				return playWavRunnable.hashCode();
			} catch (final Exception e) {

			}
		}

		return -1;
	}

	// 每嗝一段时间调用来降低ogg的声音

	private static float fadeStartValue;
	private static float fadeEndValue;
	private static int fadeDuration;
	private static int fadeTick;
	private static boolean isFadeOut;

	/**
	 * Linear fade from fadeStartValue to fadeEndValue as fadeTick counts down. With
	 * setOggFade(true, 1, 0, 1000), fadeOgg(250) leaves a tick of 750 and alpha 0.75, giving a
	 * volume of 0.75; after four such calls the tick is 0, the volume is 0 and playback stops. An
	 * elapse larger than what remains clamps the tick to 0.
	 */
	public static synchronized void fadeOgg(final int elapse) {
		// While muted the fade does not advance, but isFadeOut stays set, so it resumes after
		// unmuting.
		if (isMute || !isFadeOut)
			return;
		if (fadeTick > elapse)
			fadeTick -= elapse;
		else
			fadeTick = 0;
		final float alpha = (float) fadeTick / fadeDuration;
		final float vol = (fadeEndValue + alpha * (fadeStartValue - fadeEndValue));
		mediaPlayer.setVolume(vol, vol);
		// 淡出结束时停止播放
		if (fadeTick == 0) {
			isFadeOut = false;
			mediaPlayer.stop();
			// Cleared so that resumeAll does not restart a track the fade has stopped.
			mplayer_paused = false;
		}
	}

	// 暂未实现
	public static synchronized void stop(final int sound_id) {
	}

	public static synchronized void stop(final String file_name) {
		// 根据filename来停止播放类型为ogg 的音频，如果在播的类型不是ogg 则不会有任何反应
		if (file_name.toLowerCase().endsWith(".ogg")) {
			mediaPlayer.stop();
			mplayer_paused = false;
		}
	}

	// stop 所有播放的ogg
	public static synchronized void stop_all_ogg(final int fadeoutTimeMs) {
		// fadeoutTimeMs为0时立即停止，否则开始淡出
		if (fadeoutTimeMs == 0) {
			mediaPlayer.stop();
			mplayer_paused = false;
		} else
			setOggFade(true, 1f, 0f, fadeoutTimeMs);
	}

	// 暂未实现
	public static synchronized void stop_all_wav() {
	}

	public static synchronized void unloadwavs() {
		stop_all_wav();
		// Runnables already playing keep their own WavInfo reference, so clearing the maps does
		// not cut off those clips.
		id_wavs.clear();
		filename_Wavs.clear();
	}

	// 暂停所有声音
	public static synchronized void pauseAll() {
		try {
			// Only the MediaPlayer is paused; WAV clips on pool threads keep playing. Exceptions
			// are swallowed.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mplayer_paused = true;
			}
		} catch (final Exception e) {

		}
	}

	/**
	 * True only between pauseAll pausing a playing track and the next resume, stop or fade end.
	 */
	static boolean mplayer_paused = false;

	// 恢复播放
	public static synchronized void resumeAll() {
		try {
			// Restarts only a track that pauseAll paused, so a stopped track stays stopped.
			if (mplayer_paused)
				mediaPlayer.start();
			mplayer_paused = false;
		} catch (final Exception e) {

		}
	}

	// 停止所有声音
	public static synchronized void stopAll() {
		// 并不释放mediaplayer实例
		stop_all_wav();
		stop_all_ogg(0);
	}

	public static synchronized void releaseAll() {
		// 停止所有声音，并且把文件名与声音的映射的两个map清空
		stopAll();
		unloadwavs();
	}

	// 设置所有ogg的默认音量

	public static synchronized void setOggVolume(final float vol) {
		// Ignored while muted; unmuting sets both volumes back to 1, which discards earlier
		// settings.
		if (isMute)
			return;
		ogg_volume = vol;
		mediaPlayer.setVolume(ogg_volume, ogg_volume);
	}

	private static float ogg_volume = 1;// mediaPlayer的音量
	private static float wav_volume = 1;// 用在直接streammode播放

	// 设置所有wav的默认音量
	public static synchronized void setWavVolume(final float vol) {
		if (isMute)
			return;
		// Affects only clips started after this call.
		wav_volume = vol;
	}

	private static boolean isMute = false;

	// 设置静音
	public static synchronized void setMute(final boolean ismute) {
		isMute = ismute;
		if (ismute) {
			wav_volume = 0;
			ogg_volume = 0;
		} else {
			wav_volume = 1;
			ogg_volume = 1;
		}

		mediaPlayer.setVolume(ogg_volume, ogg_volume);
	}

	/**
	 * fadeTick counts down the remaining milliseconds, while fadeDuration stays fixed as the
	 * divisor in fadeOgg.
	 */
	private static void setOggFade(final boolean fadeOut, final float startVolume, final float endVolume,
			final int fadeoutTimeMs) {
		isFadeOut = fadeOut;
		fadeStartValue = startVolume;
		fadeEndValue = endVolume;
		fadeTick = fadeoutTimeMs;
		fadeDuration = fadeoutTimeMs;
	}
}
