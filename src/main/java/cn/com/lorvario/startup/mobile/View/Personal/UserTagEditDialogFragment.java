/*
 * Lets a user edit the tag list of a profile and hands the edited profile back through an OnSubmit
 * callback. Edits go to a working copy, userTagList, which updateList mirrors into the
 * "#"-prefixed strings that the removable-item grid shows; the profile itself changes only on
 * submit. Tags come in two ways: picked from a spinner filled from AppData's stored tags, or typed
 * and added with id 0. onCreateView wires all of this, and onCreate restores the working copy for
 * a recreated dialog.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterRemovableRight;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class UserTagEditDialogFragment extends DialogFragment {

    /**
     * Grid adapter for the tag chips; its positions match userTagList indexes because updateList
     * builds its data in that order.
     */
    private AdapterRemovableRight adapter;
    private RecyclerView labelRecyclerView;
    private Button addButton, submitButton;
    private EditText otherEditText;
    private Spinner tagSpinner;

    /**
     * Puts a prompt entry ahead of the stored tags, so spinner position n maps to spinnerUserTags
     * index n-1. It needs tagSpinner, so it can only run after onCreateView has found that view.
     */
    public void createSpinnerAdapterFromData() {
        spinnerData.add("請選擇");
        spinnerUserTags = (ArrayList<UserTag>) AppData.getUserTags(getActivity());
        for (UserTag userTag : spinnerUserTags) {
            spinnerData.add(userTag.name);
        }
        spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerData);
        tagSpinner.setAdapter(spinnerAdapter);
    }

    public interface OnSubmit {
        void onSubmit(UserProfile userProfile);
    }
    private OnSubmit onSubmit;
    private ArrayList<String> spinnerData;
    private ArrayList<UserTag> spinnerUserTags;
    private ArrayAdapter<String> spinnerAdapter;
    /**
     * Rebuilt from userTagList by each updateList call; the spinner's duplicate check reads it.
     */
    private ArrayList<String> tags;                 //string list for adapter data
    private ArrayList<UserTag> userTagList;                 //UserTag list ,for post user tag list
    private UserProfile userProfile;


    /**
     * The callback and profile are kept in fields; onSaveInstanceState keeps the profile and the
     * edited tags for a dialog the system recreates.
     */
    static UserTagEditDialogFragment newInstance(UserProfile userProfile, OnSubmit onSubmit) {
        UserTagEditDialogFragment userTagEditDialogFragment = new UserTagEditDialogFragment();
        userTagEditDialogFragment.onSubmit = onSubmit;
        userTagEditDialogFragment.init(userProfile);
        return userTagEditDialogFragment;
    }

    /**
     * Copies the profile's tags into a separate list so edits leave userProfile.userTags as it was
     * until submit. The profile's userTags array must not be null, as addAll reads it.
     */
    public void init(UserProfile userProfile) {
        spinnerData = new ArrayList<>();
        spinnerUserTags = new ArrayList<>();
        tags = new ArrayList<>();
        this.userProfile = userProfile;
        this.userTagList = new ArrayList<>();
        Collections.addAll(userTagList, userProfile.userTags);
    }

    /**
     * A dialog the system recreates (after a rotation, say) gets no init call, so it takes the
     * profile and the edited tags back from the saved state. The OnSubmit callback can't be saved,
     * so its submit does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            init(new Gson().fromJson(savedInstanceState.getString("userProfile"), UserProfile.class));
            // init refilled the list from the saved profile, whose tags are the ones from before
            // editing; clearing it and loading the saved list brings back the edits instead.
            userTagList.clear();
            Collections.addAll(userTagList, new Gson().fromJson(savedInstanceState.getString("userTagList"), UserTag[].class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userProfile", new Gson().toJson(userProfile));
        outState.putString("userTagList", new Gson().toJson(userTagList));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_tag_edit, container, false);
        addButton = (Button) view.findViewById(R.id.dcl_add_button);
        submitButton = (Button) view.findViewById(R.id.dcl_submit_button);
        otherEditText = (EditText) view.findViewById(R.id.dcl_other_edittext);
        labelRecyclerView = (RecyclerView) view.findViewById(R.id.dcl_label_recyclerview);
        adapter = new AdapterRemovableRight(getActivity());
        // Three columns is only the starting span, kept until the pre-draw pass measures the real
        // width.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        tagSpinner = (Spinner) view.findViewById(R.id.dcl_label_edittext);

        labelRecyclerView.setAdapter(adapter);
        labelRecyclerView.setLayoutManager(layoutManager);
        // Fit the column count to the measured width once the list is laid out
        labelRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on the first pass so the span is computed once per view, not on every
                // frame.
                labelRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // For example, a width of 1080px over an item width of 300px gives 3.6, which
                // truncates to 3 columns.
                // A list narrower than one item still gets one column, as the layout manager needs.
                int numberGridColumns = Math.max(1, (int) (labelRecyclerView.getMeasuredWidth() / getResources().getDimension(R.dimen.width_item_removable)));
                if (numberGridColumns != layoutManager.getSpanCount()) {
                    layoutManager.setSpanCount(numberGridColumns);
                    // Pushes the current tags to the adapter again so the grid is redrawn with the
                    // new span.
                    updateList();
                }
                return true;
            }
        });
        adapter.setOnItemClickListener(new RecyclerViewClick() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void onRemoveButtonClick(View view, int position) {
                // The position from the adapter indexes userTagList directly, since both lists are
                // in the same order.
                userTagList.remove(position);
                updateList();
            }
        });
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry
                if (position != 0) {
                    UserTag selectedUseTag = spinnerUserTags.get(position - 1);
                    // A stored tag already in the list, matched by its "#name" string, is not
                    // added a second time.
                    if (!tags.contains("#" + selectedUseTag.name)) {
                        userTagList.add(selectedUseTag);
                        updateList();
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here as well, since the button's enabled state only changes when the
                // text changes.
                if (otherEditText.length() > 0) {
                    UserTag customUserTag = new UserTag();
                    // A typed tag gets id 0 rather than the id of a stored tag.
                    customUserTag.id = 0;
                    customUserTag.name = otherEditText.getText().toString();
                    userTagList.add(customUserTag);
                    updateList();
                    otherEditText.setText("");
                }
            }
        });
        otherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With no callback, as in a recreated dialog, the submit button gets no listener at all.
        if (onSubmit != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Writes the working list back into the profile just before passing it on; the
                    // dialog has already been dismissed by then.
                    userProfile.userTags=userTagList.toArray(new UserTag[userTagList.size()]);
                    onSubmit.onSubmit(userProfile);
                }
            });
        }
        // Fills the grid with the starting tags before the spinner is loaded from AppData.
        updateList();
        createSpinnerAdapterFromData();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This placeholder layout is replaced by the view from onCreateView when DialogFragment
        // sets the dialog's content.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        return dialog;
    }

    /**
     * Each call rebuilds every string from userTagList, so the grid and the duplicate check match
     * the working list. For example, tags "art" and "music" become "#art" and "#music".
     */
    public void updateList() {
        tags.clear();
        for (UserTag userTag : userTagList) {
            tags.add("#" + userTag.name);
        }
        adapter.updateArrayData(tags.toArray(new String[tags.size()]));
    }
}
