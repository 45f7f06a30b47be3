/*
 * Adapts the SDK's four dialog callbacks into two: success passes on the returned Bundle, while
 * cancel, dialog errors and SDK exceptions all become failures.
 */
package com.fendetra.SinaWyxClient;

import android.os.Bundle;

import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

public abstract class MoWeiboDialogListener implements WeiboDialogListener {
	public abstract void on_Complete(Bundle values);

	public abstract void on_Failed(Object reason);

	@Override
	public void onCancel() {
		// Cancel carries no error object, so the failure reason is null.
		on_Failed(null);
	}

	@Override
	public void onComplete(Bundle values) {
		on_Complete(values);
	}

	@Override
	public void onError(DialogError e) {
		on_Failed(e);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		on_Failed(e);
	}

}
