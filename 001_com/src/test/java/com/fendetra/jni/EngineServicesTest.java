/*
 * Tests the Java services the native engine calls through com.fendetra.jni. JniFile reads assets
 * and app files by integer handle. JniSound plays WAV effects through AudioTrack and music through
 * one MediaPlayer, and WavTools parses PCM WAV headers. JniInput shows a text-input popup whose
 * result is written to the engine log. Each test resets SDK state and builds a MixFarmActivity,
 * and tells MediaPlayer's shadow that every source lasts 1000 ms, so completion and looping can be
 * driven by advancing the looper clock. Expected bytes are read from the packed test game data
 * directory on disk.
 */
package com.fendetra.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;

import com.fendetra.MixFarm.MixFarmActivity;
import com.fendetra.MixFarm.TestSupport;
import com.fendetra.jni.file.JniFile;
import com.fendetra.jni.input.JniInput;
import com.fendetra.jni.sound.DecoderException;
import com.fendetra.jni.sound.JniSound;
import com.fendetra.jni.sound.WavInfo;
import com.fendetra.jni.sound.WavTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

	// 测试构建用 NDKBuildTask 打包的目录（含 2.4 MB 的 big/large.bin）
	private static final File GAMEDATA = new File("target/test-gamedata");

	private MixFarmActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Every data source gets a 1000 ms duration and no preparation delay, so each
		// idleFor(1100) below covers exactly one playthrough.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(MixFarmActivity.class).setup().get();
	}

	private static byte[] read(int handle, long offset, long length) {
		// The returned buffer is sized to the bytes actually read, which can be fewer than length
		// near the end of the file; rewind moves the position back before all capacity bytes are
		// copied out.
		ByteBuffer buffer = JniFile.read(handle, offset, length);
		byte[] bytes = new byte[buffer.capacity()];
		buffer.rewind();
		buffer.get(bytes);
		return bytes;
	}

	private static byte[] slice(byte[] all, int from, int length) {
		return Arrays.copyOfRange(all, from, from + length);
	}

	@Test
	public void assetFile() throws Exception {
		byte[] wav = Files.readAllBytes(new File(GAMEDATA, "sound/tone.wav").toPath());
		assertTrue(JniFile.hasFile("sound/tone.wav"));
		int h = JniFile.open("sound/tone.wav", false);
		// A usable handle is positive; 0 means the file could not be opened, as the refusal test
		// shows.
		assertTrue(h > 0);
		assertEquals(wav.length, JniFile.getLength(h));
		// Reading bytes 36 to 43 before bytes 0 to 11 proves that an explicit offset seeks in
		// either direction.
		assertArrayEquals(slice(wav, 36, 8), read(h, 36, 8));
		assertArrayEquals(slice(wav, 0, 12), read(h, 0, 12));
		// -1: 接着上次读到的位置
		assertArrayEquals(slice(wav, 12, 24), read(h, -1, 24));
		// Asking for 100 bytes starting 10 before the end yields only the 10 that remain.
		assertArrayEquals(slice(wav, wav.length - 10, 10), read(h, wav.length - 10, 100));
		JniFile.close(h);
	}

	@Test
	public void chunkedAssetReadsBackByteForByte() throws Exception {
		byte[] big = Files.readAllBytes(new File(GAMEDATA, "big/large.bin").toPath());
		// The file spans more than two 1024000-byte chunks, so the reads below cross chunk
		// boundaries. They take 7 bytes before the first boundary plus 13 after it, then a read
		// longer than a whole chunk, then the last 3 bytes of the second chunk. Offset -1 must
		// then continue exactly at 2048000.
		assertTrue(big.length > 2 * 1024000);
		int h = JniFile.open("big/large.bin", false);
		assertEquals(big.length, JniFile.getLength(h));
		assertArrayEquals(big, read(h, 0, big.length));
		assertArrayEquals(slice(big, 1024000 - 7, 20), read(h, 1024000 - 7, 20));
		assertArrayEquals(slice(big, 1024000 - 5, 1024000 + 10), read(h, 1024000 - 5, 1024000 + 10));
		assertArrayEquals(slice(big, 2048000 - 3, 3), read(h, 2048000 - 3, 3));
		assertArrayEquals(slice(big, 2048000, 6), read(h, -1, 6));
		assertArrayEquals(slice(big, big.length - 4, 4), read(h, big.length - 4, 50));
		JniFile.close(h);
	}

	@Test
	public void localFileWriteAppendAndReadBack() throws Exception {
		File file = new File(activity.getFilesDir(), "save.dat");
		assertFalse(JniFile.hasFile(file.getPath()));
		int w = JniFile.open(file.getPath(), true);
		// append returns the number of bytes written, here 6 and then 5.
		assertEquals(6, JniFile.append(w, ByteBuffer.wrap("hello ".getBytes())));
		assertEquals(5, JniFile.append(w, ByteBuffer.wrap("farm!".getBytes())));
		JniFile.close(w);
		assertTrue(JniFile.hasFile(file.getPath()));
		int r = JniFile.open(file.getPath(), false);
		assertEquals(11, JniFile.getLength(r));
		assertEquals("farm!", new String(read(r, 6, 5)));
		assertEquals("hello farm!", new String(read(r, 0, 11)));
		JniFile.close(r);
		// 再次打开已有的文件来写：追加在末尾
		w = JniFile.open(file.getPath(), true);
		JniFile.append(w, ByteBuffer.wrap("!!".getBytes()));
		// The reopened file keeps its 11 bytes and gains 2 at the end; getLength works on a write
		// handle too, giving 13.
		assertEquals(13, JniFile.getLength(w));
		JniFile.close(w);
		assertEquals("hello farm!!!", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void jniFileRefusesUnknownAndReadOnlyFiles() throws Exception {
		assertFalse(JniFile.hasFile("sound/none.wav"));
		// Each refusal returns handle 0: a missing asset, an asset opened for writing, and a
		// missing local file opened for reading.
		assertEquals(0, JniFile.open("sound/none.wav", false));
		assertEquals(0, JniFile.open("sound/tone.wav", true));
		assertEquals(0, JniFile.open(new File(activity.getFilesDir(), "none.dat").getPath(), false));
	}

	@Test
	public void wavLoadsAndPlaysThroughAudioTrack() throws Exception {
		byte[] wav = Files.readAllBytes(new File(GAMEDATA, "sound/tone.wav").toPath());
		List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
		List<AudioFormat> formats = new CopyOnWriteArrayList<AudioFormat>();
		// The listener records every buffer and format written to any AudioTrack; copy-on-write
		// lists are used because the listener may run on another thread while the test thread
		// reads.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			written.add(data);
			formats.add(format);
		});
		assertNotEquals(-1, JniSound.load("sound/tone.wav"));
		// The WAV file is accepted, but load returns -1 for the .ogg file, which plays only as
		// music.
		assertEquals(-1, JniSound.load("sound/music.ogg"));
		assertNotEquals(-1, JniSound.play("sound/tone.wav", 0, 1));
		TestSupport.await(() -> !written.isEmpty());
		// tone.wav: 8000 Hz，单声道，16 位，data 块从 44 字节起
		assertEquals(8000, formats.get(0).getSampleRate());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, formats.get(0).getChannelMask());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, formats.get(0).getEncoding());
		// The first write must be the whole data chunk, which is the file without its 44-byte
		// header.
		assertArrayEquals(slice(wav, 44, wav.length - 44), written.get(0));
	}

	@Test
	public void wavToolsRefusesWhatIsNotPcmWav() throws Exception {
		byte[] ogg = Files.readAllBytes(new File(GAMEDATA, "sound/music.ogg").toPath());
		byte[] wav = Files.readAllBytes(new File(GAMEDATA, "sound/tone.wav").toPath());
		// Byte 20 is the fmt chunk's audio-format field and byte 34 is its bits-per-sample field.
		// Each bad input must throw DecoderException: an Ogg file, empty input, float samples,
		// 24-bit samples, and a WAV cut off at 100 bytes.
		byte[] floatWav = wav.clone();
		floatWav[20] = 3; // IEEE float
		byte[] bits24 = wav.clone();
		bits24[34] = 24;
		for (byte[] bad : new byte[][] {ogg, new byte[0], floatWav, bits24, slice(wav, 0, 100)}) {
			try {
				WavTools.loadWav(new ByteArrayInputStream(bad));
				fail("accepted " + bad.length + " bytes");
			} catch (DecoderException expected) {
			}
		}
		// 8 位立体声，fmt 后有一个奇数长度的块（补一个字节）
		ByteBuffer b = ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		// A hand-built 60-byte RIFF file. The RIFF size is 52 (60 minus 8). The 16-byte fmt chunk
		// gives 2 channels, 11025 Hz, a byte rate of 22050 (11025 × 2 channels × 1 byte), block
		// align 2 and 8 bits. A LIST chunk of odd length 3 follows with its pad byte, then a
		// 4-byte data chunk. The parser must skip the pad byte to find "data".
		b.put("RIFF".getBytes()).putInt(52).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(11025).putInt(22050).putShort((short) 2).putShort((short) 8)
				.put("LIST".getBytes()).putInt(3).put(new byte[] {1, 2, 3, 0}).put("data".getBytes()).putInt(4).put(new byte[] {9, 8, 7, 6});
		WavInfo info = WavTools.loadWav(new ByteArrayInputStream(b.array()));
		assertEquals(11025, info.getFormatSpec().getRate());
		assertTrue(info.getFormatSpec().isStereo());
		assertEquals(8, info.getFormatSpec().getBits());
		assertArrayEquals(new byte[] {9, 8, 7, 6}, info.getPcms());
	}

	@Test
	public void musicPlayLoopStopFadeMuteVolumesPauseResume() throws Exception {
		// The single music player is read from JniSound's private static field so that its shadow
		// state can be checked.
		MediaPlayer player = ReflectionHelpers.getStaticField(JniSound.class, "mediaPlayer");
		ShadowMediaPlayer music = shadowOf(player);
		// Music play returns 0, and playing the same track again while it runs returns -1. A loop
		// count of 2 means two playthroughs.
		assertEquals(0, JniSound.play("sound/music.ogg", 2, 0));
		assertEquals(State.STARTED, music.getState());
		assertEquals(-1, JniSound.play("sound/music.ogg", 2, 0));
		// 播两遍：第一遍完后从头再来，第二遍完后停下
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		assertEquals(State.STARTED, music.getState());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		assertEquals(State.PLAYBACK_COMPLETED, music.getState());
		// A loop count of -1 makes the player loop until it is stopped.
		JniSound.play("sound/music.ogg", -1, 0);
		assertTrue(player.isLooping());
		JniSound.stop("sound/music.ogg");
		assertEquals(State.STOPPED, music.getState());

		JniSound.play("sound/music.ogg", -1, 0);
		// stop_all_ogg(1000) starts a 1000 ms fade instead of stopping at once. Each fadeOgg(ms)
		// advances the fade by ms: 250 of 1000 leaves volume 0.75, and 1000 more brings it to 0
		// and stops the player.
		JniSound.stop_all_ogg(1000);
		JniSound.fadeOgg(250);
		assertEquals(0.75f, music.getLeftVolume(), 1e-6);
		JniSound.fadeOgg(1000);
		assertEquals(0f, music.getRightVolume(), 1e-6);
		// 淡出结束即停止，之后的音乐照常响
		assertEquals(State.STOPPED, music.getState());
		JniSound.play("sound/music.ogg", -1, 0);
		// After the finished fade, a new play is not faded: a 10 ms step leaves volume 1.
		// stop_all_ogg(0) then stops at once.
		JniSound.fadeOgg(10);
		assertEquals(1f, music.getLeftVolume(), 1e-6);
		JniSound.stop_all_ogg(0);
		assertEquals(State.STOPPED, music.getState());

		JniSound.play("sound/music.ogg", -1, 0);
		// setOggVolume sets the player's volume directly. While muted, the player stays at 0 after
		// a volume change and a fade step; unmuting here gives volume 1.
		JniSound.setOggVolume(0.5f);
		assertEquals(0.5f, music.getLeftVolume(), 1e-6);
		JniSound.setMute(true);
		JniSound.setOggVolume(0.8f);
		JniSound.fadeOgg(10);
		assertEquals(0f, music.getLeftVolume(), 1e-6);
		JniSound.setMute(false);
		assertEquals(1f, music.getLeftVolume(), 1e-6);

		JniSound.pauseAll();
		assertEquals(State.PAUSED, music.getState());
		JniSound.resumeAll();
		assertEquals(State.STARTED, music.getState());
		// A second resumeAll on a player that is already running leaves it STARTED.
		JniSound.resumeAll();
		assertEquals(State.STARTED, music.getState());

		// uninit 之后再 init：音乐和 wav 都能再播
		JniSound.uninit();
		// After uninit, init with the activity must rebuild both the music path and the WAV path.
		JniSound.init(activity);
		assertEquals(0, JniSound.play("sound/music.ogg", -1, 0));
		assertNotEquals(-1, JniSound.play("sound/tone.wav", 0, 1));
	}

	private AlertDialog popup(String param, String typed) {
		// The param is a block of "key:value" lines. The dialog appears only after the looper
		// runs. Typed text goes into the EditText, which is the dialog's own view.
		JniInput.popupTextInput(param);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null)
			((EditText) shadowOf(dialog).getView()).setText(typed);
		return dialog;
	}

	private static void key(AlertDialog dialog, int code) {
		EditText input = (EditText) shadowOf(dialog).getView();
		// The field is focused so that the key events dispatched to the dialog reach it, and both
		// DOWN and UP are sent, as a real key press would.
		input.requestFocus();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textInputSendsOkCancelEnterBackToTheEngine() throws Exception {
		// controlID tags every event written to the engine log; haveOkButton and haveCancelButton
		// choose which buttons the dialog gets.
		String both = "controlID:7\ntext:老王\nisPassword:0\nhaveOkButton:1\nhaveCancelButton:1\nkeyboardType:0";
		AlertDialog dialog = popup(both, null);
		assertEquals("老王", ((EditText) shadowOf(dialog).getView()).getText().toString());
		((EditText) shadowOf(dialog).getView()).setText("农场主");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		popup(both, "小李").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String none = "controlID:9\ntext:\nisPassword:0\nhaveOkButton:0\nhaveCancelButton:0\nkeyboardType:0";
		AlertDialog enter = popup(none, "abc");
		key(enter, KeyEvent.KEYCODE_ENTER);
		assertFalse(enter.isShowing());
		AlertDialog back = popup(none, "xyz");
		key(back, KeyEvent.KEYCODE_BACK);
		assertFalse(back.isShowing());
		List<String> log = TestSupport.engineLog();
		// Every close writes an event with a result code and the text, then a "0" event with empty
		// text. The codes seen are OK 1, Cancel 2 with the typed text, Enter 1, and Back 2 with no
		// text. Only the last 8 lines are compared because the log also holds earlier lines.
		assertEquals(Arrays.asList("onEvent 7 1 农场主", "onEvent 7 0 ", "onEvent 7 2 小李", "onEvent 7 0 ",
				"onEvent 9 1 abc", "onEvent 9 0 ", "onEvent 9 2 ", "onEvent 9 0 "), log.subList(log.size() - 8, log.size()));
	}

	@Test
	public void keyboardKindsSetTheInputType() throws Exception {
		// Each row is keyboardType, isPassword and the expected inputType: 4 is number, 6 phone, 3
		// URI and 7 email, while isPassword 1 with type 0 gives a text password.
		int[][] kinds = {
				{4, 0, InputType.TYPE_CLASS_NUMBER},
				{6, 0, InputType.TYPE_CLASS_PHONE},
				{3, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI},
				{7, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS},
				{0, 1, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD}};
		for (int[] kind : kinds) {
			AlertDialog dialog = popup("controlID:1\ntext:\nisPassword:" + kind[1] + "\nhaveOkButton:1\nhaveCancelButton:0\nkeyboardType:" + kind[0], null);
			assertEquals("keyboardType " + kind[0], kind[2], ((EditText) shadowOf(dialog).getView()).getInputType());
			dialog.dismiss();
		}
		// 密码框配数字键盘：输入内容仍被遮住
		AlertDialog pin = popup("controlID:1\ntext:\nisPassword:1\nhaveOkButton:1\nhaveCancelButton:0\nkeyboardType:4", null);
		// With the number keyboard only the transformation method is checked; it masks the text
		// whatever the input type is.
		assertTrue(((EditText) shadowOf(pin).getView()).getTransformationMethod() instanceof PasswordTransformationMethod);
	}
}
