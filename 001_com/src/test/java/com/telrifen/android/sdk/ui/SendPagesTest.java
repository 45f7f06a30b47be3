/*
 * Robolectric tests of the customer-service and screenshot-sharing pages, both opened from the
 * signed-in demo's menu bar. Each send types into the page's edit field, taps the shared send
 * button and takes the toast that follows "正在发送...". Successes are also checked in the request log
 * through SignedInDemo.sent, which matches the URL prefix, this session's session_key and each
 * field.
 */
package com.telrifen.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.fendetra.MixFarm.TestSupport;
import com.telrifen.android.R;
import com.telrifen.android.demo.Example;
import com.telrifen.android.sdk.ui.capture.CaptureWeiboAct;
import com.telrifen.android.sdk.ui.customservice.CServiceAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer-service and screenshot pages as the menu bar opens them: a text and the send button. */
@RunWith(RobolectricTestRunner.class)
public class SendPagesTest {

	/**
	 * Each prefix is a logged request's method and full URL, ending in the space that comes before
	 * the first logged field.
	 */
	private static final String MESSAGE = "POST http://game.weibo.com/api/2/Message/sendDirectMessage ";
	private static final String FEED = "POST http://game.weibo.com/api/1/statuses/upload.json ";

	private static String send(Activity page, int edit, String text) throws Exception {
		((EditText) page.findViewById(edit)).setText(text);
		page.findViewById(R.id.thi_share_capture_sendbtn).performClick();
		// The supplier yields null while the latest toast is still the sending notice. So the text
		// handed back through await is the verdict toast shown after it.
		return TestSupport.await(() -> "正在发送...".equals(ShadowToast.getTextOfLatestToast()) ? null : ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customServiceSendsTheMessage() throws Exception {
		CServiceAct page = SignedInDemo.open(SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER), "customservice", CServiceAct.class);
		String text = "充值没到账 " + System.nanoTime();
		assertEquals("发送成功", send(page, R.id.customservice_sendcontent_et, text));
		assertTrue(SignedInDemo.sent(MESSAGE, "text=" + text));
		// The page is expected to be finishing only after 1.5 s of main-looper time has run past
		// the success toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(page.isFinishing());
	}

	@Test
	public void screenshotIsSharedAndARepeatIsToldApart() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER);
		CaptureWeiboAct page = SignedInDemo.open(demo, "capture", CaptureWeiboAct.class);
		EditText edit = (EditText) page.findViewById(R.id.thi_capture_share_content_edittext);
		assertEquals("我正在玩《MixFarm》，快来和我一起玩吧！\n（来自游戏截屏分享）", edit.getText().toString());
		// nanoTime makes the text new on each run. The first share therefore succeeds, and the
		// reopened page's identical text meets the server's repeated-text error for the same uid.
		String text = "截屏 " + System.nanoTime();
		assertEquals("发送成功", send(page, R.id.thi_capture_share_content_edittext, text));
		assertTrue(SignedInDemo.sent(FEED, "status=" + text, "pic=<"));
		CaptureWeiboAct again = SignedInDemo.open(demo, "capture", CaptureWeiboAct.class);
		assertEquals("不能重复发送相同的内容", send(again, R.id.thi_capture_share_content_edittext, text));
	}

	@Test
	public void emptyAndOverlongTextsAreRefused() throws Exception {
		Example demo = SignedInDemo.signIn(SignedInDemo.start(), TestSupport.USER);
		// This always gives exactly eight digits. For a nanoTime ending in 00012345 the sum is
		// 100012345, and dropping the leading 1 keeps "00012345", zeros included.
		String number = String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
		CServiceAct service = SignedInDemo.open(demo, "customservice", CServiceAct.class);
		CaptureWeiboAct capture = SignedInDemo.open(demo, "capture", CaptureWeiboAct.class);
		for (Activity page : new Activity[] { service, capture }) {
			int edit = page == service ? R.id.customservice_sendcontent_et : R.id.thi_capture_share_content_edittext;
			assertEquals("内容不能为空", send(page, edit, ""));
			// 77 Chinese characters plus 8 digits count 77 + 8/2 = 81, one over the limit. The 76
			// used further down make exactly 80.
			assertEquals("字数不能超过80", send(page, edit, "长".repeat(77) + number));
		}
		// Both refused overlong texts carry number, so if no logged request contains it, neither
		// refused send reached the server.
		assertTrue(TestSupport.requests().stream().noneMatch(line -> line.contains(number)));
		// 80 characters (a Chinese one counts 1, a digit half) still go
		assertEquals("发送成功", send(service, R.id.customservice_sendcontent_et, "长".repeat(76) + number));
		assertTrue(SignedInDemo.sent(MESSAGE, "text=" + "长".repeat(76) + number));
	}
}
