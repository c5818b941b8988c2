/*
 * Shows a read-only profile card for one user, chosen by the USER_ID extra, or for the signed-in
 * account when that extra is absent. onCreate binds the views and hides every edit control and the
 * score block. It then takes one of two paths: it loads the stored profile of the signed-in
 * account, or it fetches another user's profile through the API and checks the friend list to
 * decide whether the add-friend button shows. Both paths copy the profile into newUserProfile and
 * call updateUserProfile, which fills the fields from that copy and loads the head photo. The chat
 * and add-friend buttons hand userId, as a string, to the messaging SDK helper.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonAsyncTask;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterItem;
import cn.com.lorvario.startup.mobile.View.Resources.PointActivity;

import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import retrofit.Call;
import retrofit.Response;

public class CardActivity extends MyFragmentActivity {
    private Button introEditButton;
    private Button locationEditButton;
    private ImageButton mapImageButton;
    private Button phoneEditButton;
    private Button emailEditButton;
    private Button eduEditButton;
    private Button careerEditButton;
    private Button skillEditButton;
    private Button skillLabelEditButton;
    private Button nameEditButton;
    private CircleImageView photoImageView;
    private ImageView photoEditImageView;
    private TextView scoreTextView;
    private TextView introTextView;
    private EditText locationEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText nameEditText;
    private EditText nickEditText;
    private TextView userTagsTextView;
    private RecyclerView eduRecyclerView;
    private RecyclerView experienceRecyclerView;
    private RecyclerView skillRecyclerView;
    private Button addFriendButton;
    private Button chatButton;

    private AdapterItem eduAdapter;
    private AdapterItem experienceAdapter;
    private AdapterItem skillAdapter;

    /**
     * Stays -1 only until onCreate replaces it with the extra or the account id; the profile
     * request, chat, friend request and friend lookup all read it after that.
     */
    private int userId = -1;

    /**
     * userProfile keeps the profile as received, while newUserProfile is a separate copy made by a
     * Gson round trip that updateUserProfile displays; comparing the two photo URLs decides
     * whether the photo is downloaded again.
     */
    private UserProfile userProfile;
    private UserProfile newUserProfile;
    /**
     * Cached head photo, filled by the download in updateUserProfile and reused while no new
     * download is needed.
     */
    private Drawable photoDrawable;


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.fragment_personal_mycard);

        setRightImageRes(R.drawable.iconnavsetting);

        // A missing extras bundle, or one without USER_ID, makes the card show the signed-in
        // account itself, and that later hides chat and add-friend.
        int accountId = AppData.getUserID(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) userId = bundle.getInt("USER_ID", accountId);
        else userId = accountId;

        nameEditText = (EditText) findViewById(R.id.fpm_name_edittext);
        nickEditText = (EditText) findViewById(R.id.fpm_nick_edittext);
        locationEditText = (EditText) findViewById(R.id.fpm_location_edittext);
        emailEditText = (EditText) findViewById(R.id.fpm_email_edittext);
        phoneEditText = (EditText) findViewById(R.id.fpm_phone_edittext);
        skillRecyclerView = (RecyclerView) findViewById(R.id.fpm_skill_recyclerview);
        userTagsTextView = (TextView) findViewById(R.id.fpm_skill_textview);
        scoreTextView = (TextView) findViewById(R.id.fpm_score_textview);
        introTextView = (TextView) findViewById(R.id.fpm_intro_textview);
        eduRecyclerView = (RecyclerView) findViewById(R.id.fpm_edu_recyclerview);
        mapImageButton = (ImageButton) findViewById(R.id.fpm_map_imagebutton);
        photoImageView = (CircleImageView) findViewById(R.id.fpm_photo_imageview);
        photoEditImageView = (ImageView) findViewById(R.id.fpm_photo_edit_imageview);
        eduEditButton = (Button) findViewById(R.id.fpm_education_edit_button);
        careerEditButton = (Button) findViewById(R.id.fpm_experience_edit_button);
        emailEditButton = (Button) findViewById(R.id.fpm_email_edit_button);
        introEditButton = (Button) findViewById(R.id.fpm_intro_edit_button);
        locationEditButton = (Button) findViewById(R.id.fpm_location_edit_button);
        phoneEditButton = (Button) findViewById(R.id.fpm_phone_edit_button);
        skillEditButton = (Button) findViewById(R.id.fpm_skill_edit_button);
        skillLabelEditButton = (Button) findViewById(R.id.fpm_skill_label_edit_button);
        nameEditButton = (Button) findViewById(R.id.fpm_name_edit_button);
        addFriendButton = (Button) findViewById(R.id.fpm_add_friend_button);
        chatButton = (Button) findViewById(R.id.fpm_chat_button);

        // The score layout is hidden, so scoreTextView is still filled by updateUserProfile but
        // never seen on this card.
        findViewById(R.id.fpm_score_layout).setVisibility(View.GONE);

        // The chat button is made visible here and made invisible again below when the card is the
        // user's own; every edit control is hidden because this screen only displays a profile.
        chatButton.setVisibility(View.VISIBLE);

        eduEditButton.setVisibility(View.GONE);
        careerEditButton.setVisibility(View.GONE);
        emailEditButton.setVisibility(View.GONE);
        introEditButton.setVisibility(View.GONE);
        locationEditButton.setVisibility(View.GONE);
        phoneEditButton.setVisibility(View.GONE);
        skillEditButton.setVisibility(View.GONE);
        skillLabelEditButton.setVisibility(View.GONE);
        nameEditButton.setVisibility(View.GONE);
        photoEditImageView.setVisibility(View.GONE);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh helper is initialised with this activity before the static SDK call, and
                // the peer is identified by userId converted to a string, for example 42 becomes
                // "42".
                SDKHelper helper = new SDKHelper();
                helper.init(CardActivity.this);
                SDKHelper.openC2CChatActivity(CardActivity.this, String.valueOf(userId));
            }
        });

        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKHelper helper = new SDKHelper();
                helper.init(CardActivity.this);
                // On success the button is hidden so the request cannot be sent again from this
                // screen; a failure leaves it visible.
                SDKHelper.processAddFriend(String.valueOf(userId), CardActivity.this, new OnFinishCallback() {
                    @Override
                    public void OnSuccess() {
                        addFriendButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void OnFail() {

                    }
                });

            }
        });

        eduAdapter = new AdapterItem(this);
        experienceRecyclerView = (RecyclerView) findViewById(R.id.fpm_career_recyclerview);
        experienceAdapter = new AdapterItem(this);
        skillAdapter = new AdapterItem(this);

        // Each RecyclerView gets its own layout manager, because one manager cannot be attached to
        // two lists.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager3.setOrientation(LinearLayoutManager.VERTICAL);

        eduRecyclerView.setAdapter(eduAdapter);
        eduRecyclerView.setLayoutManager(layoutManager1);
        experienceRecyclerView.setAdapter(experienceAdapter);
        experienceRecyclerView.setLayoutManager(layoutManager2);
        skillRecyclerView.setAdapter(skillAdapter);
        skillRecyclerView.setLayoutManager(layoutManager3);

        // Own card: the profile comes from local storage instead of the network, and the social
        // buttons are made invisible rather than gone, so the layout keeps their space.
        if (accountId == userId) {
            addFriendButton.setVisibility(View.INVISIBLE);
            chatButton.setVisibility(View.INVISIBLE);
            userProfile = AppData.getUserProfile(this);
            if (userProfile != null) {
                // Serialising and parsing back through Gson yields a separate object graph, so
                // later changes to newUserProfile do not reach userProfile; if no profile is
                // stored, the fields stay as the layout defines them.
                newUserProfile = new Gson().fromJson(new Gson().toJson(userProfile), UserProfile.class);
                updateUserProfile();
            }
        } else {
            // Another user's card: the profile request runs with a loading indicator, and
            // userProfileCallback fills the views when the answer arrives.
            Call<UserProfile> call = new GetService(this).usersService().getUserProfile(userId);
            CallApiWithLoading<UserProfile> callApiWithLoading = new CallApiWithLoading<>(call, userProfileCallback);
            callApiWithLoading.enqueue(this);

            Utils.getFriend(CardActivity.this, new Utils.FriendCallback() {
                @Override
                public void callback(ArrayList<Integer> data) {
                    // contains boxes userId to an Integer and compares by value, so a friend id
                    // equal to userId hides the button and any other result shows it.
                    if (data.contains(userId)){
                        addFriendButton.setVisibility(View.INVISIBLE);
                    }
                    else{
                        addFriendButton.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created together with the activity instance, so it already exists when onCreate enqueues the
     * call; unsuccessful responses and failures leave the views untouched.
     */
    retrofit.Callback<UserProfile> userProfileCallback = new retrofit.Callback<UserProfile>() {
        @Override
        public void onResponse(Response<UserProfile> response) {
            if (response.isSuccess()) {
                userProfile = response.body();
                newUserProfile = new Gson().fromJson(new Gson().toJson(userProfile), UserProfile.class);
                updateUserProfile();
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    /**
     * Fills every field from newUserProfile, so it must run only after newUserProfile is set; both
     * the local path and the network path in onCreate call it.
     */
    public void updateUserProfile(){
        nameEditText.setText(newUserProfile.name);
        setTitle(newUserProfile.name);
        nickEditText.setText(newUserProfile.nick);
        if (newUserProfile.userTags != null) {
            // Joins the tags as hashtags separated by commas without spaces, for example tags A
            // and B give "#A,#B"; with no tag array the text view keeps its previous text.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < newUserProfile.userTags.length; i++) {
                UserTag item = newUserProfile.userTags[i];
                sb.append("#");
                sb.append(item.name);
                if (i != newUserProfile.userTags.length - 1) {
                    sb.append(",");
                }
            }
            userTagsTextView.setText(sb.toString());
        }
        emailEditText.setText(newUserProfile.contact.email);
        emailEditText.setVisibility(View.VISIBLE);
        phoneEditText.setText(newUserProfile.contact.mobile);
        phoneEditText.setVisibility(View.VISIBLE);

        if (newUserProfile.enucations != null && newUserProfile.enucations.length() > 0){
            // Education entries are split on line breaks only, so "BA\nMA" gives two rows, while a
            // comma stays inside its row.
            String[] edus = newUserProfile.enucations.split("\n");
            eduAdapter.updateArrayData(edus);
        }

        if (newUserProfile.experience != null && newUserProfile.experience.length() > 0){
            // Experience and skills are split on both line breaks and commas, for example
            // "Java,Go\nSQL" gives three rows: Java, Go and SQL.
            String[] experience = newUserProfile.experience.split("[\n,]");
            experienceAdapter.updateArrayData(experience);
        }

        if (newUserProfile.skills != null){
            String[] strs = newUserProfile.skills.split("[\n,]");
            skillAdapter.updateArrayData(strs);
        }

        scoreTextView.setText(String.valueOf(newUserProfile.integral));
        introTextView.setText(newUserProfile.remarks);
        introTextView.setVisibility(View.VISIBLE);

        // Location text and the map button depend on an incubator: the map button opens
        // PointActivity with the incubator id under "incubatorId", and without an incubator the
        // button is made invisible.
        if (newUserProfile.incubator != null) {
            locationEditText.setText(newUserProfile.incubator.name);
            locationEditText.setVisibility(View.VISIBLE);
            mapImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CardActivity.this, PointActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("incubatorId", newUserProfile.incubator.id);
                    i.putExtras(b);
                    startActivity(i);
                }
            });
        } else {
            mapImageButton.setVisibility(View.INVISIBLE);
        }

        // The photo download is wrapped in CommonAsyncTask: onExecute stores the result in
        // photoDrawable, and onCompleted passes that field to MyCardFragment.updatePhotoImage.
        new CommonAsyncTask(this, new CommonAsyncTask.OnTask() {
            @Override
            public void onCompleted() {
                MyCardFragment.updatePhotoImage(photoImageView, photoDrawable);
            }

            @Override
            public void onExecute() {
                if (newUserProfile.headimgurl != null && newUserProfile.headimgurl.length() > 0) {
                    // Right after the copy both URLs are equal, so the download runs when no photo
                    // is cached yet, or when the copy's URL has been changed away from the
                    // original.
                    if (photoDrawable == null || !newUserProfile.headimgurl.equals(userProfile.headimgurl)) {
                        // The URL content is read as a stream and closed by try-with-resources;
                        // any error is printed, and photoDrawable keeps its earlier value, which
                        // may be null.
                        try (InputStream is = (InputStream) new URL(newUserProfile.headimgurl).getContent()) {
                            photoDrawable = Drawable.createFromStream(is, "photo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).execute();
    }
}
