/*
 * Lets the user look up another user by user ID or mobile number, shows the result in a card, and
 * from that card adds the user as a friend, opens a one-to-one chat or shares the profile. A tap
 * on the search box's right-hand icon runs onSearchFriend, which picks a Retrofit lookup from the
 * radio choice; its asynchronous callback switches the card between found and not-found and fills
 * it through SearchContent. The SearchContent instance keeps the last found Friend, which the
 * title-bar confirm button, the card's buttons and the share popup all read. onViewCreated must
 * build the card wrapper and the service before any search can run.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.activity.ShareActivity;
import cn.com.lorvario.startup.mobil.messager.api.Friend;
import cn.com.lorvario.startup.mobil.messager.api.GetService;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageUserProfile;
import cn.com.lorvario.startup.mobil.messager.data.MessageType;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.Callback;
import retrofit.Response;

/**
 * Relies on the inherited activity field for the title bar, its right-hand button, string lookups
 * and the application object.
 */
public class SearchFriendFragment extends BaseFragment {
    private static final String TAG = SearchFriendFragment.class.getSimpleName();

    /**
     * Its visibility also gates processAddFriend: adding is allowed only while the card is shown.
     */
    private LinearLayout mSearchContent;

    private RadioGroup mRadioGroup;
    private EditText mEtSearch;


    private InputMethodManager inputKeyBoard;

    /**
     * Created in onViewCreated; both search methods go through it.
     */
    private GetService mGetService;

    /**
     * Also holds the last found Friend, or null after a not-found result.
     */
    private SearchContent mSearchContentGroup;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.add_friend_search_friend);
        // The title bar's right-hand button acts as the confirm action for adding the found user.
        activity.mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the last search result. With no result yet, or after a search that
                // found nobody, the null ID makes processAddFriend prompt for a search.
                Friend friend = mSearchContentGroup.mFriend;
                processAddFriend(friend != null ? friend.userId : null);
            }
        });

        activity.mRightBtn.setText(getText(R.string.confirm));
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_search_friend, container,
				false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		initView(view);
        mGetService = new GetService(getActivity());
	}
	
	/**
	 * Finds the card, radio group and search box, and wires the icon tap and text-clear behaviour.
	 */
	private void initView(View v) {
        mSearchContent = (LinearLayout) v.findViewById(R.id.ll_search_content);
        mSearchContentGroup = new SearchContent(getActivity(), mSearchContent);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.rg_search);
        mEtSearch = (EditText)v.findViewById(R.id.et_search);
        mEtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so the tap
                    // counts when its raw X reaches within twice that icon's width of the box's
                    // right edge; with a right edge of 1000 and a 48-pixel icon, any X of 904 or
                    // more searches. Returning true consumes that release.
                    if(event.getRawX() >= (mEtSearch.getRight() - mEtSearch.getCompoundDrawables()[2].getBounds().width()*2)) {
                        onSearchFriend();
                        return true;
                    }
                }
                return false;
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text hides the card but leaves the stored Friend as it was.
                if(s.toString().length() <= 0) {
                    mSearchContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Used by hideMsgIputKeyboard.
        inputKeyBoard = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
    }

    public void onSearchFriend() {
        hideMsgIputKeyboard();
        // Trimming means input made only of spaces counts as empty and only shows the prompt
        // toast.
        String strTmp = mEtSearch.getText().toString().trim();
        if(strTmp.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.please_enter_search_user), Toast.LENGTH_SHORT).show();;
        } else {
            // Only the by-ID button selects an ID lookup; any other checked state, including none,
            // searches by mobile.
            if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_search_by_id) {
                searchByUserId(strTmp);
            } else {
                searchByMobile(strTmp);
            }
        }
    }

    private void hideMsgIputKeyboard() {
        // A window token is needed to hide the keyboard, so this step runs only when some view has
        // focus and the window's input mode is not already the hidden state.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && getActivity().getCurrentFocus() != null) {
            inputKeyBoard.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), 0);
        }
        // Drops focus from the search box even when the keyboard was not hidden.
        mEtSearch.clearFocus();
    }

    private void searchByMobile(String mobile) {
        // The caller's own ID is parsed as an integer for the request, so it must be numeric text;
        // a NumberFormatException would be thrown here before anything is sent.
        mGetService.getFriendService().getFriendByMobile(Integer.valueOf(UserInfoManagerNew.getInstance().getmMyID()), mobile).enqueue(new Callback<Friend>() {
            @Override
            public void onResponse(Response<Friend> response) {
                LOG.d(TAG, "searchByMobile onResponse " + response.body());
                LOG.d(TAG, "searchByMobile status code " + response.code());
                LOG.d(TAG, "searchByMobile onResponse " + response.message());
                // 200 shows the found state and fills the card; 401 hands over to the
                // application's expired-token handling and leaves the card unchanged; any other
                // code shows not-found and a toast.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    setSearchContent(true);
                    mSearchContentGroup.setFriendToView(response.body());
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ((MyApplication)(activity.getApplication())).onApiTokenExpired(activity);
                } else {
                    setSearchContent(false);
                    showSearchError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On a transport failure the card switches to the not-found state, and only a log
                // line is written.
                setSearchContent(false);
                LOG.d(TAG, "searchByMobile onFailure " + t);
            }
        });
    }

    private void searchByUserId(String userId) {
        // Same request shape and response handling as searchByMobile, keyed by the typed user ID.
        mGetService.getFriendService().getFriendByUserId(Integer.valueOf(UserInfoManagerNew.getInstance().getmMyID()),userId).enqueue(new Callback<Friend>() {
            @Override
            public void onResponse(Response<Friend> response) {
                LOG.d(TAG, "searchByUserId onResponse " + response);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    setSearchContent(true);
                    mSearchContentGroup.setFriendToView(response.body());
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ((MyApplication)(activity.getApplication())).onApiTokenExpired(activity);
                } else {
                    setSearchContent(false);
                    showSearchError();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LOG.d(TAG, "searchByUserId onFailure " + t);
                // Unlike the mobile search, a transport failure here also shows the search-failed
                // toast.
                setSearchContent(false);
                showSearchError();
            }
        });
    }

    /**
     * Makes the card visible first, then switches it; the not-found state also clears the stored
     * Friend.
     */
    private void setSearchContent(boolean isFindFriend) {
        mSearchContent.setVisibility(View.VISIBLE);
        mSearchContentGroup.showIsFindFriend(isFindFriend);
    }

    private void showSearchError() {
        Toast.makeText(activity, activity.getString(R.string.search_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Shows the three share options just above the anchor button.
     */
    private void showSharePop(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_profile_share,
                null);
        TextView publicShare = ((TextView) view.findViewById(R.id.tv_pop_share_per));
        // The popup's size is not known before it is shown, so its height is estimated as the top
        // padding plus three rows of the first option's layout height; with 10 pixels of padding
        // and 40-pixel rows it sits 130 pixels above the anchor's top.
        final int popHeight = view.getPaddingTop() + 3 * publicShare.getLayoutParams().height;

        final PopupWindow popupWindow = new PopupWindow(
                view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with the background drawable below lets a touch outside close the
        // popup.
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - popHeight);// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量

        // One listener serves all three options and closes the popup after any of them.
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_pop_share_per:
                        openShareActivity(ShareActivity.TYPE_C2C);
                        break;
                    case R.id.tv_pop_share_group:
                        openShareActivity(ShareActivity.TYPE_GROUP);
                        break;
                    case R.id.tv_pop_share_public:
                        // Public sharing passes the found user's ID parsed as an integer.
                        MyApplication.getInstance().publicShare(getActivity(), MessageType.USER_PROFILE, Integer.valueOf(mSearchContentGroup.mFriend.userId), "");
                        break;
                }
                popupWindow.dismiss();
            }
        };
        publicShare.setOnClickListener(onClick);
        view.findViewById(R.id.tv_pop_share_group).setOnClickListener(onClick);
        view.findViewById(R.id.tv_pop_share_public).setOnClickListener(onClick);
    }


    /**
     * Builds the JSON profile card sent when sharing: the user ID fills both the content ID and
     * the subtitle, and the display name is the title.
     */
    private String getUserProfileMessager()
    {
        CustomMessageUserProfile CMUP = new CustomMessageUserProfile();
        CMUP.setContentID(mSearchContentGroup.mFriend.userId);
        CMUP.setTitle(mSearchContentGroup.mFriend.getDisplayName());
        CMUP.setSubTitle(mSearchContentGroup.mFriend.userId);

        return new Gson().toJson(CMUP);
    }

    /**
     * Picasso's get() loads synchronously, so this must run off the main thread, which
     * openShareActivity arranges. The image is scaled to 60 by 60 and encoded as PNG, which
     * ignores the quality value. Returns null when there is no avatar URL or loading throws an
     * IOException.
     */
    private byte[] getUserAvatar()
    {
        byte[] byteArray = null;
        if(!TextUtils.isEmpty(mSearchContentGroup.mFriend.avatarUrl)) {
            try {
                Bitmap bitmap = Picasso.with(getActivity()).load(mSearchContentGroup.mFriend.avatarUrl).get();
                bitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                byteArray = stream.toByteArray();
                LOG.d(TAG, "avatar byteArray size : " + byteArray.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return byteArray;
    }

    private void openShareActivity(final int type) {
        // A new thread is used because getUserAvatar blocks while downloading; the share screen is
        // then opened from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareActivity.openShareActivity(getActivity(),
                        type,
                        getUserProfileMessager(),
                        getUserAvatar(),
                        ShareActivity.TYPE_MESSAGE_CUSTOM);
            }
        }).start();
    }

    /**
     * Needs the result card visible and a non-null ID, otherwise it only prompts for a search.
     */
    private void processAddFriend(String UserId)
    {
        if(mSearchContent.getVisibility() != View.VISIBLE || UserId == null) {
            Toast.makeText(activity, getString(R.string.add_friend_please_search), Toast.LENGTH_SHORT).show();
            return;
        }
        SDKHelper.processAddFriend(UserId, getActivity(), new OnFinishCallback() {
            @Override
            public void OnSuccess() {
                // Both outcomes hide the card, so adding again needs a new search.
                mSearchContent.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.add_friend_add), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnFail() {
                mSearchContent.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.add_friend_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps the views of the result card and remembers which user it currently shows.
     */
    private class SearchContent {

        public SearchContent(Activity activity, ViewGroup vg) {
            mActivity = activity;
            ViewGroup = vg;
            init();
        }

        private void init() {
            UserNameTv = (TextView) ViewGroup
                    .findViewById(R.id.tv_search_cotent_name);
            UserStatusTv = (TextView) ViewGroup
                    .findViewById(R.id.tv_search_cotent_status);
            mAvatarIv = (ImageView)ViewGroup
                    .findViewById(R.id.img_avatar_search_content);

            NotFriendVg = (ViewGroup) ViewGroup
                    .findViewById(R.id.ll_not_friend_btns);

            // One listener handles all three card buttons, told apart by view ID.
            View.OnClickListener OnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_add_friend:
                        {
                            // mSearchContentGroup is this same instance, so this reads the same
                            // mFriend as the chat case.
                            processAddFriend(mSearchContentGroup.mFriend.userId);
                        }
                        break;
                        case R.id.btn_share:
                            showSharePop(v);
                            break;
                        case R.id.btn_chat:
                            SDKHelper.openC2CChatActivity(getActivity(), mFriend.userId);
                            break;
                    }
                }
            };
            AddFriendBtn = (Button) ViewGroup
                    .findViewById(R.id.btn_add_friend);

            ViewGroup.findViewById(R.id.btn_share).setOnClickListener(OnClick);
            ViewGroup.findViewById(R.id.btn_chat).setOnClickListener(OnClick);
            AddFriendBtn.setOnClickListener(OnClick);
        }

        private TextView UserNameTv;
        private TextView UserStatusTv;
        private Button AddFriendBtn;
        private ImageView mAvatarIv;

        private ViewGroup NotFriendVg;

        private Activity mActivity;
        private ViewGroup ViewGroup;

        /**
         * Set by setFriendToView and cleared by showIsFindFriend(false); the fragment reads it for
         * adding, chatting and sharing.
         */
        private Friend mFriend;

        public void setFriendToView(Friend f) {
            // A user counts as already added when their ID is in the contact list or in the list
            // of pending outgoing friend requests, so someone already asked is treated like a
            // friend.
            boolean isFriend = ((UserInfoManagerNew.getInstance()
                    .getAllContactsList().get(f.userId)) != null || UserInfoManagerNew
                    .getInstance().getmListPendingOutFriend().get(f.userId) != null);
            mFriend = f;

            setUserName(f);
            // With no avatar URL, the bundled placeholder image is loaded instead.
            if(!TextUtils.isEmpty(f.avatarUrl)) {
                Picasso.with(mActivity).load(f.avatarUrl).into(mAvatarIv);
            } else {
                Picasso.with(mActivity).load(R.drawable.img_ctn_person_photo).into(mAvatarIv);
            }
            // The status line and the buttons both follow the same isFriend value.
            UserStatusTv
                    .setText(activity.getString(isFriend ? R.string.add_friend_status_add_already
                            : R.string.add_friend_status_add_not));

            setButtonContent(isFriend);
        }

        /**
         * Exactly one of the two areas stays visible: the add button for a non-friend, the other
         * group for a friend.
         */
        private void setButtonContent(boolean isFriend) {
            AddFriendBtn.setVisibility(isFriend ? View.GONE : View.VISIBLE);
            NotFriendVg.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        }

        private void setUserName(Friend f) {
            UserNameTv.setText(f.getDisplayName());
        }

        /**
         * The not-found state hides the buttons and the status, keeps the avatar's space by making
         * it INVISIBLE, replaces the name with a not-found message and forgets the last user. The
         * found state shows both button areas until setButtonContent picks one.
         */
        public void showIsFindFriend(boolean isFindFriend) {
            AddFriendBtn.setVisibility(isFindFriend ? View.VISIBLE
                    : View.GONE);
            NotFriendVg.setVisibility(isFindFriend ? View.VISIBLE
                    : View.GONE);
            mAvatarIv.setVisibility(isFindFriend ? View.VISIBLE
                    : View.INVISIBLE);
            UserStatusTv.setVisibility(isFindFriend ? View.VISIBLE
                    : View.GONE);
            if (!isFindFriend) {
                mFriend = null;
                UserNameTv
                        .setText(activity.getString(R.string.add_friend_search_not_friend));
            }
        }
    }
}
