/*
 * Add-friend screen. It shows the current user's QR code and id, and offers entries to search for
 * friends, scan a QR code, and open the full QR code page. initView wires these up once the view
 * exists. The title is set in onActivityCreated, after BaseFragment has stored the host activity
 * that it needs.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.TLSHelper;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.activity.MyQrCodeActivity;
import cn.com.lorvario.startup.mobil.messager.activity.ScanQRCodeActivity;
import cn.com.lorvario.startup.mobil.messager.utils.PermissionReq;

/**
 * 添加朋友
 */
public class AddMainFragment extends BaseFragment{

	private static final String TAG = ContactsFragment.class.getSimpleName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity.setTitle(R.string.message_add_friend);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_add_friend, container, false);
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}
	
	private void initView(View v) {
		// Hands SearchFriendFragment to the host activity's changeFrament with the search-friend
		// launch type.
		v.findViewById(R.id.rl_invite_friend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 邀请好友
                activity.changeFrament(new SearchFriendFragment(),null,"searchfragment", MessagerMainActivity.LAUNCH_TYPE_SEARCH_FRIEND);
			}
		});
		
		v.findViewById(R.id.ll_scan_qrcode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scanner opens only when PermissionReq.requestCamera returns true; otherwise
				// this click does nothing further.
				if (PermissionReq.requestCamera(getActivity())) {
					startActivity(new Intent(getActivity(),
							ScanQRCodeActivity.class));
				}
			}
		});

		ImageView qRcodeImageView = (ImageView) v.findViewById(R.id.iv_qr_coed);

		// The QR bitmap is generated synchronously during view setup, with 300 passed as the size
		// to MyQrCodeActivity.getMyQRCode.
		Bitmap bitmap = MyQrCodeActivity.getMyQRCode(300);
		qRcodeImageView.setImageBitmap(bitmap);

		TextView userIdTextView = (TextView) v.findViewById(R.id.tv_my_id);
		// TLSHelper.userID is appended directly after the my_id string, and no separator is added
		// here.
		userIdTextView.setText(getString(R.string.my_id)+TLSHelper.userID);

		v.findViewById(R.id.ll_qr_coed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						MyQrCodeActivity.class));

			}
		});


	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
