/*
 * Shows a user's profile card and lets the signed-in user edit it locally and then upload the
 * changes. The card shows either the signed-in user's stored profile or another user's profile
 * fetched from the server. Two copies are kept: userProfile is the last loaded or saved state, and
 * newUserProfile is a deep copy made by a Gson round trip that the edit dialogs change.
 * updateUserProfile renders newUserProfile into the views. Edit buttons appear only after
 * setEditMode(true), which the popup menu calls. restore copies userProfile back over the edits,
 * and uploadUserProfile compares the two copies as JSON and posts the profile before any newly
 * picked photo, which is first scaled so neither side exceeds 500 pixels.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Avatar;
import cn.com.lorvario.startup.mobile.API.Data.Contact;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonAsyncTask;
import cn.com.lorvario.startup.mobile.View.Common.UserInfoManager;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterItem;
import cn.com.lorvario.startup.mobile.View.Resources.MyFilter;
import cn.com.lorvario.startup.mobile.View.Resources.PointActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.ResponseBody;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class MyCardFragment extends DialogFragment {
	/**
	 * Request code passed with the image chooser; onActivityResult handles only results carrying
	 * this code.
	 */
	private final static int PICK_IMAGE_REQUEST = 1;
	/**
	 * Pixel bound for the avatar. decodeFile uses it to choose a power-of-two sample size, and
	 * both resize methods use it as the largest width and height after scaling.
	 */
	private final static int SCALE_BITMAP_RATIO = 500;

	/**
	 * Stays -1 until onCreateView reads the arguments. It is then compared with the signed-in id
	 * to choose local or remote loading, and it is the target id for the profile post and the
	 * avatar upload.
	 */
	private int userId = -1;
	private CircleImageView photoImageView;
	private AdapterItem eduAdapter, skillAdapter, experienceAdapter;
	private RecyclerView eduRecyclerView;
	private RecyclerView skillRecyclerView;
	private RecyclerView experienceRecyclerView;
	private TextView introTextView;
	private ImageButton mapImageButton;
	private TextView scoreTextView;
	private TextView userTagsTextView;
    private EditText nameEditText, nickEditText, locationEditText;
    private EditText emailEditText, phoneEditText;
    /**
     * Scaled JPEG from the image picker. A non-null value means a photo is waiting to be uploaded.
     * restore clears it, and a successful avatar upload clears it too.
     */
    private File photoFile;
    private Button nameEditButton, eduEditButton, careerEditButton, introEditButton, locationEditButton,
            emailEditButton, phoneEditButton, skillEditButton, skillLabelEditButton;
    private TextView editCardTextView;
    private ImageView photoEditImageView;
    /**
     * Both stay null until a profile is loaded. updateUserProfile and the click handlers read
     * newUserProfile without a null check, so they rely on a profile having been loaded first.
     */
    private UserProfile userProfile, newUserProfile;
    /**
     * photoDrawable holds the avatar currently shown. updateUserProfile reuses it and skips the
     * download while the URL is unchanged.
     */
    private Drawable photoDrawable, oldPhotoDrawable;
    private boolean editMode = false;
    private TextView suggestionTextView, logoutTextView;
    
    /**
     * The bundle may carry "USER_ID". A null bundle, or one without that key, makes the card show
     * the signed-in user.
     */
    public static MyCardFragment getInstance(Bundle bundle) {
        MyCardFragment instance = new MyCardFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_mycard, container, false);
        
        // Getting Parameter
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default passed to getInt applies when the key is missing. For example, a bundle
            // without "USER_ID" yields the signed-in id, and the card loads from local storage.
            userId = bundle.getInt("USER_ID", AppData.getUserID(getActivity()));
        } else {
            userId = AppData.getUserID(getActivity());
        }

        // Edit / CRUD Buttons
        eduEditButton = (Button) v.findViewById(R.id.fpm_education_edit_button);
        eduEditButton.setOnClickListener(onClickListener);
        careerEditButton = (Button) v.findViewById(R.id.fpm_experience_edit_button);
        careerEditButton.setOnClickListener(onClickListener);
        emailEditButton = (Button) v.findViewById(R.id.fpm_email_edit_button);
        emailEditButton.setOnClickListener(onClickListener);
        introEditButton = (Button) v.findViewById(R.id.fpm_intro_edit_button);
        introEditButton.setOnClickListener(onClickListener);
        locationEditButton = (Button) v.findViewById(R.id.fpm_location_edit_button);
        locationEditButton.setOnClickListener(onClickListener);
        phoneEditButton = (Button) v.findViewById(R.id.fpm_phone_edit_button);
        phoneEditButton.setOnClickListener(onClickListener);
        skillEditButton = (Button) v.findViewById(R.id.fpm_skill_edit_button);
        skillEditButton.setOnClickListener(onClickListener);
        skillLabelEditButton = (Button) v.findViewById(R.id.fpm_skill_label_edit_button);
        skillLabelEditButton.setOnClickListener(onClickListener);

        // Edit text fields
        nameEditText = (EditText) v.findViewById(R.id.fpm_name_edittext);
        nickEditText = (EditText) v.findViewById(R.id.fpm_nick_edittext);
        locationEditText = (EditText) v.findViewById(R.id.fpm_location_edittext);
        emailEditText = (EditText) v.findViewById(R.id.fpm_email_edittext);
        phoneEditText = (EditText) v.findViewById(R.id.fpm_phone_edittext);
        skillRecyclerView = (RecyclerView) v.findViewById(R.id.fpm_skill_recyclerview);

        skillAdapter = new AdapterItem(getActivity());
        userTagsTextView = (TextView) v.findViewById(R.id.fpm_skill_textview);
        scoreTextView = (TextView) v.findViewById(R.id.fpm_score_textview);
        introTextView = (TextView) v.findViewById(R.id.fpm_intro_textview);
        eduRecyclerView = (RecyclerView) v.findViewById(R.id.fpm_edu_recyclerview);
        mapImageButton = (ImageButton) v.findViewById(R.id.fpm_map_imagebutton);
        
        // Photo
        photoImageView = (CircleImageView) v.findViewById(R.id.fpm_photo_imageview);

        // Edit Buttons - Visible in edit-mode
        nameEditButton = (Button) v.findViewById(R.id.fpm_name_edit_button);
        nameEditButton.setOnClickListener(onClickListener);
        photoEditImageView = (ImageView) v.findViewById(R.id.fpm_photo_edit_imageview);
        photoEditImageView.setOnClickListener(onClickListener);

        // Getting data
        eduAdapter = new AdapterItem(getActivity());
        experienceRecyclerView = (RecyclerView) v.findViewById(R.id.fpm_career_recyclerview);
        experienceAdapter = new AdapterItem(getActivity());

        // Each RecyclerView gets its own LinearLayoutManager because a layout manager cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager linearLayoutManager0 = new LinearLayoutManager(getActivity());
        linearLayoutManager0.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        eduRecyclerView.setAdapter(eduAdapter);
        eduRecyclerView.setLayoutManager(linearLayoutManager0);
        experienceRecyclerView.setAdapter(experienceAdapter);
        experienceRecyclerView.setLayoutManager(linearLayoutManager1);
        skillRecyclerView.setAdapter(skillAdapter);
        skillRecyclerView.setLayoutManager(linearLayoutManager2);

        int accountId = AppData.getUserID(getActivity());
        // For the signed-in user's own card the profile comes synchronously from AppData. Any
        // other user's profile arrives later through userProfileCallback, so the views stay empty
        // until then.
        if (accountId == userId) {
            // Current User Data
            userProfile = AppData.getUserProfile(getActivity());
            if (userProfile != null) {
                // The Gson round trip makes an independent deep copy, so edits to newUserProfile
                // never touch userProfile. uploadUserProfile depends on that separation to detect
                // changes.
                newUserProfile = new Gson().fromJson(new Gson().toJson(userProfile), UserProfile.class);
                updateUserProfile(true);
            }
        } else {
            // Others Data
            Call<UserProfile> call = new GetService(getActivity()).usersService().getUserProfile(userId);
            CallApiWithLoading<UserProfile> callApiWithLoading = new CallApiWithLoading<>(call, userProfileCallback);
            callApiWithLoading.enqueue(getActivity());
        }

        // Every card starts read-only. Edit mode is entered only through the popup.
        setEditMode(false);
        return v;
    }

    /**
     * Non-success responses and failures are both ignored. userProfile then stays null, which
     * greys out the edit entry in showPopup.
     */
    Callback<UserProfile> userProfileCallback = new Callback<UserProfile>() {
        @Override
        public void onResponse(Response<UserProfile> response) {
            if (response.isSuccess()) {
            	userProfile = response.body();
                // Editable copy; userProfile keeps the original for restore
                newUserProfile = new Gson().fromJson(new Gson().toJson(userProfile), UserProfile.class);
                updateUserProfile(true);
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };

    /**
     * Writes every field of newUserProfile into the views. The edit dialogs pass false for
     * updatePhoto because they never change the avatar URL, which avoids a needless download.
     */
    public void updateUserProfile(boolean updatePhoto) {
        nameEditText.setText(newUserProfile.name);
        nickEditText.setText(newUserProfile.nick);
        
        // User tags
        if (newUserProfile.userTags != null) {
	        // Tags become a single line with hashes and commas. For example, tags "java" and "ui"
	        // produce "#java,#ui".
	        StringBuilder sb = new StringBuilder();
	        for (int i=0; i<newUserProfile.userTags.length; i++) {
	        	UserTag item = newUserProfile.userTags[i];
	        	sb.append("#");
	        	sb.append(item.name);
	        	if (i != newUserProfile.userTags.length - 1) {
	        		sb.append(",");
	        	}
	        }
	        userTagsTextView.setText(sb.toString());
        }
        
        // contact is dereferenced directly here, so the loaded profile must carry a non-null
        // contact.
        emailEditText.setText(newUserProfile.contact.email);
        emailEditText.setVisibility(View.VISIBLE);
        phoneEditText.setText(newUserProfile.contact.mobile);
        phoneEditText.setVisibility(View.VISIBLE);

        // Edu. Otherwise the list is emptied, so an entry dropped by restore or removed in the
        // editor does not stay on the card; experience and skills do the same.
        if (newUserProfile.enucations != null && newUserProfile.enucations.length() > 0) {
            // Education entries are stored joined with newlines, matching the education editor.
            // For example, "BSc\nMSc" becomes two rows.
            String[] edus = newUserProfile.enucations.split("\n");
			eduAdapter.updateArrayData(edus);
        } else {
            eduAdapter.updateArrayData(new String[0]);
        }

        // Experience
        if (newUserProfile.experience != null && newUserProfile.experience.length() > 0) {
            // The display splits experience on newlines or commas, while the experience editor
            // splits on newlines only. For example, "A,B\nC" shows three rows here but two lines
            // in the editor.
            String[] experience = newUserProfile.experience.split("[\n,]");
			experienceAdapter.updateArrayData(experience);
        } else {
            experienceAdapter.updateArrayData(new String[0]);
        }
        if (newUserProfile.skills != null) {
            // A non-empty check is absent here, so an empty skills string splits into one empty
            // item and produces one blank row.
            String[] strs = newUserProfile.skills.split("[\n,]");
        	skillAdapter.updateArrayData(strs);
        } else {
            skillAdapter.updateArrayData(new String[0]);
        }

        // Score
        scoreTextView.setText(String.valueOf(newUserProfile.integral));

        // Intro
        introTextView.setText(newUserProfile.remarks);
        introTextView.setVisibility(View.VISIBLE);

        // Location
        if (newUserProfile.incubator != null) {
            locationEditText.setText(newUserProfile.incubator.name);
            locationEditText.setVisibility(View.VISIBLE);
        
            mapImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), PointActivity.class);
					Bundle b = new Bundle();
		            b.putInt("incubatorId", newUserProfile.incubator.id);
		            i.putExtras(b);
		            startActivity(i);
				}
			});
        } else {
        	// INVISIBLE hides the button but keeps its space in the layout.
        	mapImageButton.setVisibility(View.INVISIBLE);
        }

        // Photo
        if (updatePhoto) {
            new CommonAsyncTask(getActivity(), new CommonAsyncTask.OnTask() {
                @Override
                public void onCompleted() {
                    // If no drawable was ever loaded, for example when there is no headimgurl,
                    // this sets a null image and applies only the background resource.
                    updatePhotoImage(photoImageView, photoDrawable);
                }

                @Override
                public void onExecute() {
                    if (newUserProfile.headimgurl != null && newUserProfile.headimgurl.length() > 0) {
                        // The image is downloaded only when nothing is cached or the URL differs
                        // from the saved profile's URL. After restore clears photoDrawable, the
                        // saved URL is downloaded again.
                        if (photoDrawable == null || !newUserProfile.headimgurl.equals(userProfile.headimgurl)) {
                            // The cast assumes the URL's content is an InputStream. Any failure is
                            // printed, and photoDrawable keeps its previous value.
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

    /**
     * Toggles only the visibility of the edit buttons. The text fields are changed only through
     * the dialogs these buttons open.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
        emailEditButton.setVisibility(enabled? View.VISIBLE:View.GONE);
        phoneEditButton.setVisibility(enabled?View.VISIBLE:View.GONE);
        skillEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        eduEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        careerEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        skillLabelEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        introEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        nameEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        locationEditButton.setVisibility(enabled ? View.VISIBLE:View.GONE);
        photoEditImageView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean getEditMode(){
        return editMode;
    }

    /**
     * The first render runs with the picked photo already cleared and text edits still present.
     * The second render runs after newUserProfile is replaced by a fresh deep copy of userProfile,
     * which discards those text edits.
     */
    public void restore() {
        // Restore local (UI) data
        setEditMode(false);
        // A photo picked while editing is dropped too, so it is neither shown nor uploaded.
        if (photoFile != null) {
            photoFile = null;
            photoDrawable = null;
        }
        updateUserProfile(true);
        // Restore remote data
        newUserProfile = new Gson().fromJson(new Gson().toJson(userProfile), UserProfile.class);
        updateUserProfile(true);
    }

    /**
     * One listener dispatches on the view id. Each dialog callback writes into newUserProfile and
     * re-renders without reloading the photo. Nothing reaches the server until uploadUserProfile.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fpm_name_edit_button:
                    // Each string array pairs the current value with a hint. Passing null as the
                    // second array, as the email, phone and intro dialogs do, leaves a single
                    // field.
                    SimpleEditDialogFragment.newInstance(
                            getString(R.string.name_edit),
                            new String[]{newUserProfile.name, getString(R.string.hint_name)},
                            new String[]{newUserProfile.nick, getString(R.string.hint_nick)},
                            false,
                            new SimpleEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String ret, String ret2) {
                                    newUserProfile.name = ret;
                                    newUserProfile.nick = ret2;
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_photo_edit_imageview:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image comes back through onActivityResult with
                    // PICK_IMAGE_REQUEST.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                    break;
                case R.id.fpm_location_edit_button:
                   // Nothing TODO
                   break;
                case R.id.fpm_skill_label_edit_button:
                	UserTagEditDialogFragment.newInstance(newUserProfile, new UserTagEditDialogFragment.OnSubmit() {
						
						@Override
						public void onSubmit(UserProfile ret) {
							// Cloning the tag array keeps newUserProfile from sharing the dialog
							// result's array.
							newUserProfile.userTags = ret.userTags.clone();
                            updateUserProfile(false);
						}
					}).show(getActivity().getSupportFragmentManager(), "");
                	break;
                case R.id.fpm_skill_edit_button:
                    String[] strs = null;
                    if (newUserProfile.skills != null && newUserProfile.skills.length() > 0) {
                        // Skills are stored comma-joined by this editor, so they are split on
                        // commas here.
                        strs = newUserProfile.skills.split(",");
                    }
                    MultiItemEditDialogFragment.newInstance(
                            strs,
                            getString(R.string.skill),
                            getString(R.string.hint_skills),
                            new MultiItemEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String[] ret) {
                                    // For example, ["Java","SQL"] is stored as "Java,SQL".
                                    newUserProfile.skills = TextUtils.join(",", ret);
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_education_edit_button:
                    strs = null;
                    if (newUserProfile.enucations != null && newUserProfile.enucations.length() > 0) {
                        // Education uses newlines both to split and to join, and an empty string
                        // passes null so the editor starts with no items.
                        strs = newUserProfile.enucations.split("\n");
                    }
                    MultiItemEditDialogFragment.newInstance(
                            strs,
                            getString(R.string.title_edit_edu),
                            getString(R.string.hint_other_edu),
                            new MultiItemEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String[] ret) {
                                    newUserProfile.enucations = TextUtils.join("\n", ret);
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_experience_edit_button:
                    strs = null;
                    // Only null is checked here, so an empty experience string reaches the editor
                    // as a single empty item.
                    if (newUserProfile.experience != null) {
                        strs = newUserProfile.experience.split("\n");
                    }
                    MultiItemEditDialogFragment.newInstance(
                            strs,
                            getString(R.string.title_edit_experience),
                            getString(R.string.hint_other_experience),
                            new MultiItemEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String[] ret) {
                                    newUserProfile.experience = TextUtils.join("\n", ret);
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_email_edit_button:
                    SimpleEditDialogFragment.newInstance(
                            getString(R.string.email),
                            new String[]{newUserProfile.contact.email, getString(R.string.hint_email)},
                            null,
                            false,
                            new SimpleEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String ret1, String ret2) {
                                    // An address that fails isEmailValid is rejected with a toast,
                                    // and the previous email is kept.
                                    if (isEmailValid(ret1)) {
                                        // A missing contact is created before the field is
                                        // assigned, so the assignment cannot fail on null.
                                        if (newUserProfile.contact == null) {
                                            newUserProfile.contact = new Contact();
                                        }
                                        newUserProfile.contact.email = ret1;
                                        updateUserProfile(false);
                                    } else {
                                        Toast.makeText(getActivity(), R.string.message_invail_email
                                                , Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_phone_edit_button:
                    SimpleEditDialogFragment.newInstance(
                            getString(R.string.phone),
                            new String[]{newUserProfile.contact.mobile, getString(R.string.hint_mobile)},
                            null,
                            false,
                            new SimpleEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String ret, String ret2) {
                                    // A missing contact is created before the mobile number is
                                    // assigned.
                                    if (newUserProfile.contact == null) {
                                        newUserProfile.contact = new Contact();
                                    }
                                    newUserProfile.contact.mobile = ret;
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
                case R.id.fpm_intro_edit_button:
                    SimpleEditDialogFragment.newInstance(
                            getString(R.string.title_edit_intro),
                            new String[]{newUserProfile.remarks, getString(R.string.hint_input_text)},
                            null,
                            true,
                            new SimpleEditDialogFragment.OnSubmit() {
                                @Override
                                public void onSubmit(String ret, String ret2) {
                                    newUserProfile.remarks = ret;
                                    updateUserProfile(false);
                                }
                            }).show(getActivity().getSupportFragmentManager(), "");
                    break;
            }
        }
    };

    /**
     * Lets the caller learn that edit mode was switched on from the popup.
     */
    interface PopupInterface {
        void editProfile();
    }

    /**
     * The popup opens below the anchor, shifted left by the anchor's width. Its items wire up edit
     * mode, the suggestion dialog and logout.
     */
    public void showPopup(View anchorView, final PopupInterface popupClick) {
        final View popupView = getActivity().getLayoutInflater().inflate(R.layout.popup_personal, new LinearLayout(getActivity()));
        editCardTextView = (TextView) popupView.findViewById(R.id.pp_edit_card_textview);
        suggestionTextView = (TextView) popupView.findViewById(R.id.pp_suggestion_textview);
        logoutTextView = (TextView) popupView.findViewById(R.id.pp_logout_text);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable is set so that the focusable popup can be dismissed by touching
        // outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        // For example, an anchor at screen position (900, 100) that is 80 wide and 60 high places
        // the popup's corner at (820, 160).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY
                , location[0] - anchorView.getWidth(), location[1] + anchorView.getHeight());
        editCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(true);
                popupWindow.dismiss();
                if (popupClick != null) {
                    popupClick.editProfile();
                }
            }
        });
        suggestionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestionDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "");
                popupWindow.dismiss();
            }
        });
        // Editing needs a loaded saved profile. This runs after setOnClickListener, which makes
        // the view clickable, so the order matters for setClickable(false) to take effect.
        if (userProfile == null) {
            editCardTextView.setTextColor(Color.GRAY);
            editCardTextView.setClickable(false);
        }
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored user data, opens the login screen and resets the saved
                // filter tag string to empty.
                AppData.clearUserData(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                MyFilter.getInstance(getActivity()).saveTagStringToSP("");
            }
        });
    }

    /**
     * Static, so it can be called from any context that has an ImageView. It always applies the
     * same background resource beneath the drawable.
     */
    public static void updatePhotoImage(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setBackgroundResource(R.drawable.bgctnpersonhoto);
    }

    /**
     * Does nothing until both copies exist. Profile changes are posted first, and the photo upload
     * is chained from postUserProfileCallback. If only a photo was picked, it is uploaded
     * directly; if nothing changed, the finish message shows at once.
     */
    public void uploadUserProfile() {
        //Upload different data
        if (userProfile != null && newUserProfile != null) {
            String up1 = new Gson().toJson(userProfile);
            String up2 = new Gson().toJson(newUserProfile);
            // Both copies are serialized by Gson from the same class, so equal field values give
            // equal strings. A change to any single field, such as the nick, makes the strings
            // differ.
            if (!up1.equals(up2)) {
                Call<ResponseBody> call = new GetService(getActivity()).usersService()
                        .postUserProfile(userId, newUserProfile);
                CallApiWithLoading<ResponseBody> callApiWithLoading = new CallApiWithLoading<>(call, postUserProfileCallback);
                callApiWithLoading.enqueue(getActivity());

            } else if (photoFile != null) {
                uploadPhoto();
            } else {
                Toast.makeText(getActivity(), R.string.my_card_edit_finish, Toast.LENGTH_SHORT).show();
            }
        }
    }

    Callback<ResponseBody> postUserProfileCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Response<ResponseBody> response) {
            if (response.isSuccess()) {
                // After a successful post the saved copy becomes a deep copy of the posted one, so
                // a later restore keeps these edits.
                userProfile = new Gson().fromJson(new Gson().toJson(newUserProfile), UserProfile.class);
                updateUserProfile(false);
                // The photo is uploaded only after the profile succeeds, so the finish message
                // appears once, after both.
                if (photoFile != null) {
                    uploadPhoto();
                } else {
                    // With no photo pending, the stored user info is refreshed through
                    // UserInfoManager before the success message.
                    new UserInfoManager(getActivity()).updateUserInfo(false, null);
                    Toast.makeText(getActivity(), R.string.my_card_edit_finish, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), R.string.my_card_edit_finish_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Toast.makeText(getActivity(), R.string.my_card_edit_finish_fail, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The path is tried first: MediaStore gives a file path and resize(String)
                    // scales that file. If no file results, the image is decoded from the content
                    // stream and resize(Bitmap) scales the bitmap.
                    Uri photoUri = data.getData();
                    // Resize or compress Image
                    String path = getUriRealPath(photoUri);
                    photoFile = resize(path);
                    if (photoFile == null) {
                        InputStream inputStreamBitmap = null;
                        Bitmap imageBitmap = null;
                        try {
                            inputStreamBitmap = getActivity().getContentResolver().openInputStream(photoUri);
                            if (inputStreamBitmap != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Inputs reporting over 1,000,000 available bytes are decoded at
                                // half width and height. For example, a 4000x3000 image decodes as
                                // 2000x1500.
                                if (inputStreamBitmap.available() > 1000000) {
                                    options.inSampleSize = 2;
                                }
                                imageBitmap = BitmapFactory.decodeStream(inputStreamBitmap, null, options);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (inputStreamBitmap != null) {
                                try {
                                    inputStreamBitmap.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                        if (imageBitmap != null) {
                            photoFile = resize(imageBitmap);
                        } else {
                            Log.e("ImageIntent", "Error: couldn't open the specified image.");
                        }
                    }

                    //Update data & view
                    if (photoFile != null) {
                        // The preview is read back from the scaled file, so it shows what will be
                        // uploaded.
                        photoUri = Uri.fromFile(photoFile);
                        try (InputStream inputStream = getActivity().getContentResolver().openInputStream(photoUri)) {
                            photoDrawable = Drawable.createFromStream(inputStream, photoUri.toString());
                            updatePhotoImage(photoImageView, photoDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
    }

    /**
     * Reads the DATA column of the first row. If the query returns no cursor, the result is null,
     * and resize(String) then returns null.
     */
    private String getUriRealPath(Uri photoUri) {
        String picturePath = null;
        Cursor cursor = getActivity().getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return picturePath;
    }

    /**
     * Writes a scaled JPEG into the cache directory, keeping the source's extension as the
     * temp-file suffix. If decoding, compression or the extension lookup fails, the result is the
     * original unscaled file, so the bitmap fallback in onActivityResult does not run.
     */
    private File resize(String picturePath) {
        File file = null;
        if (picturePath != null) {
            file = new File(picturePath);
            File outputDir = getActivity().getCacheDir();
            try {
                File outputFile = File.createTempFile("image"
                        , file.getName().substring(file.getName().lastIndexOf("."))
                        , outputDir);
                FileOutputStream fos = new FileOutputStream(outputFile);
                Bitmap bitmap = decodeFile(file);
                if (bitmap != null) {
                    // For example, a decoded 2000x1000 bitmap gives ratioX 0.25 and ratioY 0.5.
                    // The smaller ratio, 0.25, applied to both axes yields 500x250. A 300x200
                    // bitmap gives 1.0 and stays the same size.
                    float ratioX = Math.min(SCALE_BITMAP_RATIO, bitmap.getWidth()) * 1.0f / bitmap.getWidth();
                    float ratioY = Math.min(SCALE_BITMAP_RATIO, bitmap.getHeight()) * 1.0f / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(Math.min(ratioX, ratioY), Math.min(ratioX, ratioY));
                    // Passing true filters the scaled pixels, for a smoother result than
                    // nearest-neighbour scaling.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // Quality 100 is the highest JPEG setting. outputFile replaces the source only
                    // when compress reports success.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        file = outputFile;
                    }
                }
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Uses the same proportional scaling as the path version, then writes a JPEG to a temp file in
     * the default temporary directory. Any failure, including a null bitmap, returns null.
     */
    private File resize(Bitmap bitmap) {
        if (bitmap != null) {
            float ratioX = Math.min(SCALE_BITMAP_RATIO, bitmap.getWidth()) * 1.0f / bitmap.getWidth();
            float ratioY = Math.min(SCALE_BITMAP_RATIO, bitmap.getHeight()) * 1.0f / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(Math.min(ratioX, ratioY), Math.min(ratioX, ratioY));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        try {
            File file = File.createTempFile("image", "tmp");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    return file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends photoFile as the avatar for userId, so photoFile must be set before this is called.
     */
    private void uploadPhoto() {
        Call<Avatar> call = new GetService(getActivity()).usersService()
                .uploadAvatar(userId, photoFile);
        CallApiWithLoading<Avatar> callApiWithLoading = new CallApiWithLoading<>(call, uploadAvatarCallback);
        callApiWithLoading.enqueue(getActivity());
    }

    Callback<Avatar> uploadAvatarCallback = new Callback<Avatar>() {
        @Override
        public void onResponse(Response<Avatar> response) {
            if (response.isSuccess()) {
                // The photo is saved now, so neither a restore nor the next save drops or resends it.
                photoFile = null;
                new UserInfoManager(getActivity()).updateUserInfo(false, null);
                Toast.makeText(getActivity(), R.string.my_card_edit_finish, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.my_card_edit_finish_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            Toast.makeText(getActivity(), R.string.my_card_edit_finish_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Decoding happens in two passes. The first reads only the dimensions; the second decodes at a
     * power-of-two sample size, which keeps memory low before resize scales the image exactly.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;

        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            // The scale doubles while both halved dimensions are still at least 500. For
            // 4000x3000, scale goes 1, 2, 4; at 4 the height test gives 375, so the loop stops and
            // the image decodes at 1000x750.
            while (o.outWidth / scale / 2 >= SCALE_BITMAP_RATIO &&
                    o.outHeight / scale / 2 >= SCALE_BITMAP_RATIO) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    private static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
