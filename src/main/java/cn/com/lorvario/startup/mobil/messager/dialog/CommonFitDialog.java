/*
 * Wraps an Android Dialog that has a transparent background, no title and pan-on-keyboard input
 * mode. Its layout contains a LinearLayout with id mainlayout, and callers add their own content
 * to it through setMainView. The wrapper owns the Dialog, and subclasses reach it through
 * getCommonDialog and findViewById, which searches the dialog's content view. The constructor
 * registers show and dismiss listeners that forward to the empty onShowing and OnDismiss hooks, so
 * a subclass overrides those to react.
 */
package cn.com.lorvario.startup.mobil.messager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.lorvario.startup.mobil.messager.R;

/**
 * 为了适应不同的设备，一些弹出框的宽度需要适应屏幕不同
 */
public class CommonFitDialog {

	private Dialog commonDialog;
	public Context mContext;

	public CommonFitDialog(Context mContext) {
		super();
		this.mContext = mContext;

		commonDialog = new Dialog(mContext, R.style.Base_Theme_AppCompat_Dialog);
		// Requested before setContentView, because Android requires window features to be set
		// before content is added.
		commonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commonDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Must run before any findViewById or setMainView call, since those look up mainlayout
		// inside this layout.
		commonDialog.setContentView(R.layout.common_fit_dialog);
		commonDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		setDismissListener();
		setOnShowListener();
	}

	public Dialog getCommonDialog() {
		return commonDialog;
	}

	/**
	 * 显示界面
	 */
	public void show() {
		commonDialog.show();

	}

	/**
	 * 关闭界面
	 */
	public void dismiss() {
		commonDialog.dismiss();

	}

	/**
	 * Inflates with no parent, so the root's own layout params are dropped and replaced by
	 * wrap-content width and match-parent height. Each call appends another child to mainlayout
	 * rather than replacing the previous one.
	 */
	public void setMainView(int view_id) {
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		View mainView = LayoutInflater.from(mContext).inflate(view_id, null);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainlayout.addView(mainView);
	}

	/**
	 * Unlike the layout-id overload, this one makes the view fill mainlayout in both directions;
	 * it is also appended, not swapped in.
	 */
	public void setMainView(View view) {
		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainlayout.addView(view);
	}

	public View findViewById(int id) {
		return commonDialog.findViewById(id);
	}

	protected Context getContext() {
		return mContext;
	}

	protected void onShowing() {

	}

	protected void OnDismiss() {

	}

	private void setDismissListener() {
		// Dismissal by any route, including back key or outside touch when those are allowed,
		// reaches the OnDismiss hook.
		commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				OnDismiss();
			}
		});
	}

	private void setOnShowListener() {
		commonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				onShowing();
			}
		});

	}

}
