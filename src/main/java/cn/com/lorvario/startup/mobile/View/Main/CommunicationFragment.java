/*
 * Shows contacts and chat-history entries that open the messaging activity for the current user.
 * Each tap first checks the messaging SDK's static login flag. When it is false, a setup dialog
 * fed with the stored user ID and signature appears instead. Otherwise the matching launch type is
 * passed to MessagerMainActivity.login with the same credentials.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;

public class CommunicationFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_communication, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.comm_contacts).setOnClickListener(this);
		view.findViewById(R.id.comm_chat_history).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The numeric user ID is sent as a string both to the login call and to the setup dialog.
		final int id = AppData.getUserID(getActivity());

		if (!SDKHelper.isLogin) {
			showInitDialog();
		} else {
			switch (v.getId()) {
				case R.id.comm_contacts:
					MessagerMainActivity.login(getActivity(), String.valueOf(id), AppData.getUserSign(getActivity()), MessagerMainActivity.LAUNCH_TYPE_CONTACT);
					break;
				case R.id.comm_chat_history:
					MessagerMainActivity.login(getActivity(), String.valueOf(id), AppData.getUserSign(getActivity()), MessagerMainActivity.LAUNCH_TYPE_RECENT);
					break;
			}
		}
	}

	private void showInitDialog() {
		SDKHelper.showInitSDKDialog(getActivity(), String.valueOf(AppData.getUserID(getActivity())), AppData.getUserSign(getActivity()));
	}
}
