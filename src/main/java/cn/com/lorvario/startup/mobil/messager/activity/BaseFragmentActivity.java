/*
 * Base for fragment-hosting screens. onCreate loads a shared layout with a title bar, finds the
 * back image, the right image button, the right text button and the title, and sends back and
 * right-image clicks to hooks that subclasses can override. Subclasses put their content into the
 * mainlayout container through setMainView and must implement changeFrament. onResume finishes the
 * screen whenever SDKHelper.isLogin is false.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {
	public ImageView mBack;
	public ImageButton mRightImage;
	public Button mRightBtn;
	public TextView mTitle;
	private final String TAG = getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls. Until onCreate runs, these fields
		// are null, so setTitle and the visibility setters cannot be used before then.
		setContentView(R.layout.base_activity);
		mBack = (ImageView) findViewById(R.id.back);
		mRightImage = (ImageButton) findViewById(R.id.action_bar_imgbtn_right);
		mRightBtn = (Button) findViewById(R.id.action_bar_btn_right);
		mTitle = (TextView) findViewById(R.id.title);

		// 返回按钮
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackClicked();
			}
		});
		
		// 右侧图标
		mRightImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				LOG.d(TAG, "mRightImage onClick ");
				onRightImageClicked();
			}
		});

		// 标题栏
		mTitle.setOnClickListener(new View.OnClickListener() {

			// The title takes clicks but does nothing with them.
			@Override
			public void onClick(View v) {
			}
		});
	}

	public abstract void changeFrament(Fragment fragment, Bundle args,
			String backStackName, int anim);

	protected void setMainView(int view_id) {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		// With no parent given, inflate drops the root's XML layout params, so match-parent params
		// are set by hand below.
		View view = LayoutInflater.from(this).inflate(view_id, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// addView appends, so calling setMainView more than once stacks the views inside
		// mainlayout.
		mainLayout.addView(view);
	}

	protected void setMainView(View view) {
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.addView(view);
	}


	/**
	 * The title goes to the title-bar TextView, not to the window title.
	 */
	@Override
	public void setTitle(CharSequence title){
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int title){
		mTitle.setText(title);
	}

	protected void onBackClicked() {
		onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every subclass screen closes the next time it comes to the foreground once the login
		// flag is false.
		if (!SDKHelper.isLogin){
			finish();
		}
	}

	public  void onRightImageClicked() {}

	public ImageButton getRightImage(){
		return  mRightImage;
	}

	public void setBackVisibility(int visibility){
		mBack.setVisibility(visibility);
	}

	public void setRightImageVisibility(int visibility){
		mRightImage.setVisibility(visibility);
	}

	public void setRightImageRes(int imageRes){
		// This sets the button background, not its image source.
		mRightImage.setBackgroundResource(imageRes);
	}

}
