/*
 * Base activity that gives screens a shared frame: a title bar with a back image, title, and
 * right-side image and text, plus a content area. onCreate inflates the frame, looks up the bar
 * views and wires the back image to onBackClicked. Subclasses must call super.onCreate before
 * setMainView or any setter, because those use the views looked up there. Subclasses put their
 * layout into the content area with setMainView and adjust the bar through the setters and
 * listener hooks.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.R;

/**
 * MyFragmentActivity基类
 */
public class MyFragmentActivity extends FragmentActivity {
	private ImageView mBack;
	private ImageView mRightImage;
	private TextView mRightText;
	private TextView mTitle;
	private RelativeLayout mTitleLayout;
	private LinearLayout mRightArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses should add content with setMainView rather than setContentView. Replacing
		// this layout would leave the title bar fields pointing at views that are no longer shown.
		setContentView(R.layout.common_activity);
		mTitleLayout = (RelativeLayout) findViewById(R.id.common_dialog_title_layout);
		mRightArea = (LinearLayout) findViewById(R.id.action_bar_right_area);
		mBack = (ImageView) findViewById(R.id.back);
		mRightImage = (ImageView) findViewById(R.id.action_bar_right);
		mRightText = (TextView) findViewById(R.id.action_bar_right_text);
		mTitle = (TextView) findViewById(R.id.title);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackClicked();
			}
		});
	}

	// 传入Layout id
	protected void setMainView(int view_id) {
		LinearLayout mainLayout = (LinearLayout) this
				.findViewById(R.id.mainlayout);
		// Inflating with a null parent drops the root's XML layout params, which is why
		// MATCH_PARENT is set on the view below.
		View view = LayoutInflater.from(this).inflate(view_id, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		// Each call appends; views added earlier stay in mainlayout.
		mainLayout.addView(view);
	}

	// 传入View
	protected void setMainView(View view) {
		LinearLayout mainLayout = (LinearLayout) this
				.findViewById(R.id.mainlayout);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		mainLayout.addView(view);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Overridden so the title goes to the custom title TextView instead of the window title.
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int title) {
		mTitle.setText(title);
	}

	// 返回键点击事件，需要则覆盖
	protected void onBackClicked() {
		finish();
	}

	// 设置返回键视图是否可见
	public void setBackVisibility(int visibility) {
		mBack.setVisibility(visibility);
	}

	// 设置右侧键图标是否可见
	public void setRightImageVisibility(int visibility) {
		mRightImage.setVisibility(visibility);
	}

	// 设置右侧键文字是否可见
	public void setRightTextVisibility(int visibility) {
		mRightText.setVisibility(visibility);
	}

	// 设置右侧键文字背景图片
	public void setRightTextBackgrointRes(int imageRes) {
		mRightText.setBackgroundResource(imageRes);
	}

	// 设置右侧图片
	public void setRightImageRes(int imageRes) {
		mRightImage.setImageResource(imageRes);
	}

	// 设置右侧字体
	public void setRightText(int textId) {
		mRightText.setText(textId);
	}

	public void setRightText(String textId) {
		mRightText.setText(textId);
	}

	// 设置右侧字体颜色
	public void setRightTextColor(int color) {
		mRightText.setTextColor(color);
	}

	public RelativeLayout getTitleLayout() {
		return mTitleLayout;
	}

	// 需要则重载
	public void setOnRightImageClickListener(View.OnClickListener listener) {
		mRightImage.setOnClickListener(listener);
	}

	public ImageView getRightImage() {
		return mRightImage;
	}

	// 需要则重载
	public void setOnRightTextClickListener(View.OnClickListener listener) {
		mRightText.setOnClickListener(listener);
	}

	// 需要则重载
	public void setOnRightAreaClickListerner(View.OnClickListener listener) {
		mRightArea.setOnClickListener(listener);
	}

	public LinearLayout getRightArea() {
		return mRightArea;
	}

	public TextView getRightText() {
		return mRightText;
	}
}
