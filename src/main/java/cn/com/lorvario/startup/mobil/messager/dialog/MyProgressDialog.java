/*
 * Loading dialog that adds my_progress_dialog to the CommonFitDialog container and clears both
 * container backgrounds so only the indicator shows. It displays the given message, or the
 * on_loading string when the message is null or empty. By default it cannot be cancelled.
 */
package cn.com.lorvario.startup.mobil.messager.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;

public class MyProgressDialog extends CommonFitDialog {
	private TextView define_progress_msg;
	private String message;

	public MyProgressDialog(Context context, String msg) {
		super(context);
		setMainView(R.layout.my_progress_dialog);
		findViewById(R.id.fit_dialog_RL).setBackgroundColor(
				android.graphics.Color.TRANSPARENT);
		findViewById(R.id.mainlayout).setBackgroundColor(
				android.graphics.Color.TRANSPARENT);

		message = context.getResources().getString(
				R.string.on_loading);
		// TextUtils.isEmpty treats null and "" alike, so either one keeps the default text.
		if (!TextUtils.isEmpty(msg))
			message = msg;
		define_progress_msg = (TextView) findViewById(R.id.my_progress_msg);
		define_progress_msg.setText(message);
		// The back key and outside touches are both disabled here; the two setters below can turn
		// them back on.
		getCommonDialog().setCanceledOnTouchOutside(false);
		getCommonDialog().setCancelable(false);
	}

	public void setCanceledOnTouchOutside(boolean b){
		getCommonDialog().setCanceledOnTouchOutside(b);
	}
	
	public void setCancelable(boolean b){
		getCommonDialog().setCancelable(b );
	}
}
