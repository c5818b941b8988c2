/*
 * Base for the messaging fragments. Once the host activity exists, it is cast to
 * BaseFragmentActivity and stored in activity, and the title bar shows the right image instead of
 * the right button.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.lorvario.startup.mobil.messager.activity.BaseFragmentActivity;

public class BaseFragment extends Fragment {

	protected BaseFragmentActivity activity;
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity = (BaseFragmentActivity)getActivity();
		activity.mRightBtn.setVisibility(View.GONE);
		activity.mRightImage.setVisibility(View.VISIBLE);
	}
	
}
