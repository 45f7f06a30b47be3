/*
 * Shows a compose screen for posting a captured image with a short message. A static bitmap handed
 * in through setBitmap is watermarked with a logo and displayed, and the edit box is prefilled
 * with default text built from string resources and the app's WYX_APPNAME metadata. onCreate runs
 * setWidth, then initData (strings, handler, starting count), then initView; the watcher must
 * exist before the edit box is wired, and the edit box before its editor-action listener. Sending
 * compresses the bitmap to PNG and posts it through Wyx.sendFeed, whose callback posts a message
 * code to the handler to show the outcome.
 */
package com.telrifen.android.sdk.ui.capture;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrifen.android.R;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class CaptureWeiboAct extends WyxBaseActivity implements View.OnClickListener {

    private Button sendBtn;
    private Button backButton;
    private EditText messageEt;
    private TextView characters_remain;
    /**
     * Characters left, counted as gb2312 bytes halved; first set from the prefilled text in
     * initVariables, then recomputed on every edit, and it goes negative once the text exceeds the
     * limit.
     */
    private int remain = 0;
    /**
     * 480 in portrait, 320 otherwise; used only as the divisor in the watermark's vertical offset,
     * so setWidth must run before initImageView.
     */
    int width;

    private String thi_share_default1 = "";
    private String thi_share_default2 = "";
    private String thi_share_no_content = "";
    private String thi_share_too_more = "";
    private String thi_share_send_success = "";
    private String thi_share_send_repeated = "";
    private String thi_share_send_fail = "";
    private String sec_share_please_input = "";

    private TextWatcher mTextEditorWatcher;
    private Handler handler;
    /**
     * Limit in units of gb2312 bytes divided by two with integer division, so a two-byte character
     * counts as one and each single-byte character as a half.
     */
    private final int WEIBO_LENGTH = 80;
    /**
     * Message codes exchanged between the send callback and the handler; their values only need to
     * be distinct.
     */
    private final int WEIBO_SEND_REPEATED_INDEX = 1;
    private final int WEIBO_SEND_SUCCESS_INDEX = 2;
    private final int WEIBO_SEND_FAIL_INDEX = 3;
    private final int TOAST_FINISH_INDEX = 4;
    private String initialEditTextContent = "";

    /**
     * Shared by every instance: setBitmap must store it before the activity is created,
     * initImageView replaces it with the watermarked copy, and sendPostWeiboMessage uploads that
     * copy.
     */
    private static Bitmap bmp;

    private void initHandler() {
        // Built with the no-argument constructor, so it binds to the looper of the thread running
        // onCreate; toasts and finish() therefore run there whatever thread posts the code.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case WEIBO_SEND_REPEATED_INDEX:
                    showTost(thi_share_send_repeated, null);
                    break;
                case WEIBO_SEND_SUCCESS_INDEX:
                    showTost(thi_share_send_success, null);
                    // The finish is delayed 1500 ms through a second message so the success toast
                    // is visible before the screen closes.
                    handler.sendEmptyMessageDelayed(TOAST_FINISH_INDEX, 1500);
                    break;
                case TOAST_FINISH_INDEX:
                    finish();
                    break;
                case WEIBO_SEND_FAIL_INDEX:
                    showTost(thi_share_send_fail, null);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wyx_capture_layout);
        // Must come before initView, because addWaterMarkToImage divides by width and would divide
        // by zero if it were still unset.
        setWidth();
        initData();
        this.initView();

    }

    private void setWidth() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 480;
        } else {
            width = 320;
        }
    }

    public void initData() {
        initString();
        initHandler();
        initVariables();
    }

    public void initView() {
        initTextWatcher();
        initMessageEt();
        initTextView();
        initOnEditorActionListener();
        initButton();
        initImageView();
    }

    FrameLayout gameimageLayout;
    ImageView gameView;

    public void initVariables() {
        // Default text is default1 + app name metadata + default2, a newline, then default7; it is
        // both the prefill and the basis for the first remaining count.
        initialEditTextContent = thi_share_default1 + WyxUtil.getApplicationMetaData(this, "WYX_APPNAME") + thi_share_default2 + "\n"
                + getString(R.string.sec_share_default7);

        try {
            // Example: text encoding to 20 gb2312 bytes gives 80 - 20/2 = 70; if the encoding is
            // unsupported, remain keeps its previous value.
            remain = WEIBO_LENGTH - (initialEditTextContent.getBytes("gb2312").length) / 2;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void initString() {
        thi_share_default1 = getString(R.string.thi_share_default1);
        thi_share_default2 = getString(R.string.thi_share_default2);
        thi_share_send_repeated = getString(R.string.sec_share_send_repeated);
        thi_share_no_content = getString(R.string.sec_share_no_content);
        thi_share_send_success = getString(R.string.sec_share_send_success);
        thi_share_send_fail = getString(R.string.sec_share_send_fail);
        thi_share_too_more = getString(R.string.sec_share_too_more);
        sec_share_please_input = getString(R.string.sec_share_please_input);
    }

    public void initButton() {
        sendBtn = (Button) CaptureWeiboAct.this.findViewById(R.id.thi_share_capture_sendbtn);
        sendBtn.setOnClickListener(this);

        backButton = (Button) CaptureWeiboAct.this.findViewById(R.id.common_thi_header_layout1_button_backbtn);
        backButton.setOnClickListener(this);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int extra) {
        // The bitmap is 3*extra wider and extra taller than the drawable, which is drawn at its
        // intrinsic size from the top-left, leaving an empty right and bottom margin. Example: a
        // 100x40 drawable with extra 20 gives a 160x60 bitmap. A non-opaque drawable gets
        // ARGB_8888 so transparency survives; an opaque one gets RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() + extra * 3, drawable.getIntrinsicHeight() + extra, drawable
                .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap addWaterMarkToImage(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }

        // This local width is the source image's width and shadows the field; the watermark offset
        // below uses this.width explicitly.
        int width = src.getWidth();
        int height = src.getHeight();
        // 创建一个新的和SRC长度宽度一样的位图
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        // 在 0，0坐标开始画入src
        cv.drawBitmap(src, 0, 0, null);
        // 在src的底部画水印
        cv.drawBitmap(watermark, 8f - 2, height - screenHeight * 20 / this.width, null);
        // 封存
        cv.save(Canvas.ALL_SAVE_FLAG);
        // 恢复
        cv.restore();

        return newb;
    }

    public void initImageView() {

        gameimageLayout = (FrameLayout) CaptureWeiboAct.this.findViewById(R.id.thi_capture_share_gameimage_imageview);
        ImageView imageView;
        // Layout sizes are fixed pixel values: 175x262 in portrait, 175x135 otherwise.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageView = new ImageView(CaptureWeiboAct.this);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(175, 262));
        } else {
            imageView = new ImageView(CaptureWeiboAct.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(175, 135));
        }
        gameimageLayout.addView(imageView);
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.wyx_logo_watermark);

        // The source is copied with no margin, while the logo is given 60 extra pixels of width
        // and 20 of height before being drawn onto the copy. Reassigning bmp means the later
        // upload carries the watermark.
        Bitmap bmpCp = drawableToBitmap(new BitmapDrawable(getResources(), bmp), 0);
        Bitmap bmpWaterMap = drawableToBitmap(getResources().getDrawable(R.drawable.wyx_logo_watermark), 20);
        bmp = addWaterMarkToImage(bmpCp, bmpWaterMap);

        imageView.setImageBitmap(bmp);
    }

    public void initTextView() {

        characters_remain = (TextView) CaptureWeiboAct.this.findViewById(R.id.thi_capture_share_charactersremain_textview);
        characters_remain.setText(String.valueOf(remain));
    }

    public void initTextWatcher() {
        mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Recounts the whole text on every change rather than applying the delta, turning the
            // counter red below zero and black otherwise.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    remain = WEIBO_LENGTH - (s.toString().getBytes("gb2312").length) / 2;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (remain < 0) {
                    characters_remain.setTextColor(Color.RED);
                } else {
                    characters_remain.setTextColor(Color.BLACK);
                }
                characters_remain.setText(String.valueOf(remain));
                // The hint is restored only when the box becomes completely empty.
                if (s.length() == 0) {
                    messageEt.setHint(sec_share_please_input);
                }
            }

            public void afterTextChanged(Editable s) {
            }

        };
    }

    public static void setBitmap(Bitmap bitmap) {
        bmp = bitmap;
    }

    private void initMessageEt() {
        messageEt = (EditText) CaptureWeiboAct.this.findViewById(R.id.thi_capture_share_content_edittext);
        // The prefill is set before the watcher is attached, so it does not trigger onTextChanged;
        // initTextView shows the count computed in initVariables instead.
        messageEt.setText(initialEditTextContent);
        messageEt.addTextChangedListener(mTextEditorWatcher);
    }

    private void initOnEditorActionListener() {
        messageEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the IME send action triggers a send and is reported as handled; every other
                // action returns false so the system processes it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendWeibo();
                    handled = true;
                }

                return handled;
            }

        });
    }

    private void sendPostWeiboMessage(final String message) {
        showToast(getString(R.string.sec_share_sending_text), Integer.MAX_VALUE);

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the encoded bytes are
        // sent as the image payload.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] tempBytes = output.toByteArray();

        final Wyx wyx = Wyx.getInstance();
        wyx.sendFeed(message, tempBytes, 0, new WyxAsyncRunner.ResponseListener() {
            @Override
            public void onComplete(String response) {
                // An empty or missing error code means success; the code "20019" selects the
                // repeated-post message; any other code shows the failure message.
                JSONObject json = WyxUtil.parseToJSON(response);
                String errorcode = json.optString(WyxConfig.ERRORCODE);
                if (TextUtils.isEmpty(errorcode)) {
                    handler.sendEmptyMessage(WEIBO_SEND_SUCCESS_INDEX);
                } else if (errorcode.equals("20019")) {
                    handler.sendEmptyMessage(WEIBO_SEND_REPEATED_INDEX);
                } else {
                    handler.sendEmptyMessage(WEIBO_SEND_FAIL_INDEX);
                }
            }

            @Override
            public void onFail(Exception e) {
                handler.sendEmptyMessage(WEIBO_SEND_FAIL_INDEX);
            }
        });
    }

    /**
     * Validates before sending. Example: empty text gives length 0 and shows the no-content toast;
     * 170 ASCII characters give 170/2 = 85 > 80 and show the too-long toast with the limit
     * appended. If the encoding is unsupported, length stays 0, so any non-empty text is sent.
     */
    private void sendWeibo() {
        String message = messageEt.getText().toString();
        int length = 0;
        try {
            length = message.getBytes("gb2312").length / 2;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (message.length() > 0 && length <= this.WEIBO_LENGTH) {
            sendPostWeiboMessage(message);
        } else if (length > this.WEIBO_LENGTH) {
            showToast(thi_share_too_more + this.WEIBO_LENGTH, null);
        } else {
            showToast(thi_share_no_content, null);
        }
    }

    /**
     * A null time leaves the toast's current duration unchanged; every message is centred on
     * screen.
     */
    private void showTost(String content, Integer time) {
        if (time != null) {
            mToast.setDuration(time);
        }
        mToast.setText(content);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_thi_header_layout1_button_backbtn) {
            finish();
        } else if (id == R.id.thi_share_capture_sendbtn) {
            sendWeibo();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
}
