/*
 * Shows a single-line text input dialog for native code and reports the outcome through onEvent.
 * popupTextInput parses newline-separated key:value settings into static fields, then posts the
 * dialog's construction to the handler so it runs on that handler's thread. The Enter or Back key,
 * or the OK or Cancel buttons, send a return or cancel event followed by a hide event, each tagged
 * with the current controlId. init must be called first to store the context the dialog uses.
 */
package com.fendetra.jni.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class JniInput
{
	/**
	 * Bound to the looper of the thread that loads this class; the dialog is built there.
	 */
	static Handler handler = new Handler();

	// 事件类型

	static final int EVENT_HIDE = 0;// Dialog隐藏
	static final int EVENT_RETURN = 1;// 回车事件
	static final int EVENT_CANCEL = 2;// 取消事件

	// 键盘类型
	static final int _KEYBOARD_DEFAULT = 0;// 默认键盘
	static final int _KEYBOARD_ASCIICAPABLE = 1;// 英文键盘
	static final int _KEYBOARD_NUMBER_AND_PUNCTUATION = 2;// 数字标点键盘
	static final int _KEYBOARD_URL = 3;// URL键盘
	static final int _KEYBOARD_NUMBERPAD = 4;// 数字键盘
	static final int _KEYBOARD_PHONEPAD = 5;// 电话键盘
	static final int _KEYBOARD_NAMEPHONEPAD = 6;// 名字电话键盘
	static final int _KEYBOARD_EMAILADDRESS = 7;// EmailAddress键盘

	// 控件ID
	static int controlId = Integer.MIN_VALUE;

	// 初始文本
	static String text;

	// 是否输入密码
	static boolean isPassword;

	// 是否有ok按钮
	static boolean haveOkButton;

	// 是否有Cancel按钮
	static boolean haveCancelButton;

	// 键盘类型
	static int keyboardType;

	/**
	 * The last dialog shown; the key handler dismisses it.
	 */
	static AlertDialog inputDialog;

	/**
	 * Each line is matched by prefix, and its value is the text after it, so each substring offset
	 * equals its prefix length, for example 10 for controlID:. Boolean flags are true only for the
	 * value 1. Unknown lines are ignored, and keys absent from this call keep their values from an
	 * earlier call.
	 */
	public static void popupTextInput(String param)// 执行分行命令
	{
		Log.i("JniInput.popupTextInput", param);
		String[] params = param.split("\n");
		for (String p : params)
		{
			if (p.startsWith("controlID:")) {
				controlId = Integer.parseInt(p.substring(10));
			} else if (p.startsWith("text:")) {
				text = p.substring(5);
			} else if (p.startsWith("isPassword:")) {
				isPassword = (Integer.parseInt(p.substring(11)) == 1);
			} else if (p.startsWith("haveOkButton:")) {
				haveOkButton = (Integer.parseInt(p.substring(13)) == 1);
			} else if (p.startsWith("haveCancelButton:")) {
				haveCancelButton = (Integer.parseInt(p.substring(17)) == 1);
			} else if (p.startsWith("keyboardType:")) {
				keyboardType = Integer.parseInt(p.substring(13));
			}
		}

		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				final EditText input = new EditText(context)
				{
					@Override
					public boolean onKeyUp(int keyCode, KeyEvent event)
					{
						Log.i("input.onKeyUp", "keyCode:" + keyCode);
						// Enter reports the typed text and then hides; Back reports a cancel with
						// an empty value and then hides. Both dismiss the dialog themselves.
						if (keyCode == KeyEvent.KEYCODE_ENTER)
						{
							onEvent(controlId, EVENT_RETURN, getText().toString());
							onEvent(controlId, EVENT_HIDE, "");
							inputDialog.dismiss();
						} else if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							onEvent(controlId, EVENT_CANCEL, "");
							onEvent(controlId, EVENT_HIDE, "");
							inputDialog.dismiss();
						}
						return super.onKeyUp(keyCode, event);
					}
				};

				input.setSingleLine();

				input.setText(text);

				if (isPassword) {
					// Set before the keyboard switch, which may replace it with another input
					// type.
					input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// Types 0, 1, 2 and 5 keep the default input type.
				switch (keyboardType)
				{
					case _KEYBOARD_DEFAULT:
						break;

					case _KEYBOARD_ASCIICAPABLE :
						break;

					case _KEYBOARD_NUMBER_AND_PUNCTUATION :
						break;

					case _KEYBOARD_URL :
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
						break;

					case _KEYBOARD_NUMBERPAD :
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						break;

					case _KEYBOARD_PHONEPAD :
						break;

					case _KEYBOARD_NAMEPHONEPAD :
						input.setInputType(InputType.TYPE_CLASS_PHONE);
						break;

					case _KEYBOARD_EMAILADDRESS :
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						break;
				}

				// 键盘类型会替换输入类型，密码框仍需遮住输入内容
				if (isPassword) {
					input.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

				AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(context);

				inputDialogBuilder.setView(input);

				if (haveOkButton)
				{
					// The dialog closes itself when a button is clicked, so these handlers only
					// send events.
					inputDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Log.i("", "Dialog OK Clicked");
							onEvent(controlId, EVENT_RETURN, input.getText().toString());
							onEvent(controlId, EVENT_HIDE, "");
						}
					});
				}

				if (haveCancelButton)
				{
					inputDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							Log.i("", "Dialog Cancel Clicked");
							// Cancel still passes the current text, while the Back key sends an
							// empty value.
							onEvent(controlId, EVENT_CANCEL, input.getText().toString());
							onEvent(controlId, EVENT_HIDE, "");
						}
					});
				}

				inputDialog = inputDialogBuilder.show();
			}
		});
	}

	/**
	 * Stores the context used for every dialog, then runs native initialization.
	 */
	public static void init(Context ctx) throws Exception
	{
		context = ctx;
		initJni();
	}

	private static Context context;

	// native方法声明
	protected static native void initJni();

	/**
	 * Receives the control id, one of the EVENT_ constants, and either the text or an empty
	 * string.
	 */
	protected static native void onEvent(int controlId, int eventType, String value);
}
