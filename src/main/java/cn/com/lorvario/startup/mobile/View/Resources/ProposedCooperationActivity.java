/*
 * Builds a form for publishing a cooperation request: title, content, note, a date range, and two
 * lists of requirements, one for personnel and one for resources. The date labels open a date
 * picker. The two add labels open dialogs that append a RequirmentCooper to a list and to a map
 * keyed by its tag name. The lists render through ProposedCooperationAdapter, whose cancel
 * callback removes the entry from both. Sending validates the fields and dates, joins both lists
 * into one body and posts it through ResourcesService; on success it notifies the static finish
 * listener and closes the screen.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationBody;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationResponse;
import cn.com.lorvario.startup.mobile.API.Data.RequirmentCooper;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * The activity is its own click listener: onClick routes the two date labels, the two add labels
 * and the send label by view id.
 */
public class ProposedCooperationActivity extends MyFragmentActivity implements View.OnClickListener {
    private ProposedCooperationActivity mContext;

    /**
     * Static, so one listener is shared by every instance of this screen and outlives each of
     * them. It must be registered before a publish succeeds, because onFinish is called only from
     * the success branch.
     */
    private static OnFinishListener mOnFinishListener;

    private EditText mTitle;
    private EditText mContant;
    private EditText mNote;

    /**
     * Read-only label that shows the user's incubator, filled in by initData.
     */
    private TextView mPoint;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mAddPerson;
    private TextView mAddRes;
    private ListView mPerListView;
    private ProposedCooperationAdapter mPerAdapter;
    private ListView mResListView;
    private ProposedCooperationAdapter mResAdapter;
    private TextView mSend;

    private List<Incubator> mIncubatorList = new ArrayList<Incubator>();
    /**
     * Backs the personnel tag spinner. Index 0 holds a placeholder prompt tag added by initData,
     * so spinner position 0 means no tag is chosen.
     */
    private List<UserTag> mUserTagList = new ArrayList<UserTag>();
    /**
     * Choices for every count spinner. A selected position p maps to the count mCount[p], so
     * position 0 gives 1 and position 9 gives 10.
     */
    private Integer[] mCount = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    /**
     * Each list and its map hold the same entries. The list keeps display and send order, and the
     * map, keyed by tagName, rejects a second entry with the same name. Every add and cancel
     * updates both.
     */
    private ArrayList<RequirmentCooper> mPerList = new ArrayList<RequirmentCooper>();
    private ArrayList<RequirmentCooper> mResList = new ArrayList<RequirmentCooper>();
    private HashMap<String, RequirmentCooper> mResMap = new HashMap<String, RequirmentCooper>();
    private HashMap<String, RequirmentCooper> mPerMap = new HashMap<String, RequirmentCooper>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_proposed_cooperation);
        setTitle(R.string.proposed_cooperation);
        mContext = this;

        // initView must run first, because initData sets text on mPoint, which initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // Expects the stored profile to carry an incubator; the incubator's toString is what the
        // point label shows.
        UserProfile mUser = AppData.getUserProfile(mContext);
        mIncubatorList.add(mUser.incubator);
        mPoint.setText(mUser.incubator.toString());

        // The prompt tag goes at index 0, ahead of the stored tags, which is what the p != 0
        // checks in the personnel dialog rely on.
        UserTag tag = new UserTag();
        tag.name = getString(R.string.select_user);
        mUserTagList.add(tag);
        mUserTagList.addAll(AppData.getUserTags(mContext));
    }

    private void initView() {
        mTitle = (EditText) findViewById(R.id.coop_title);
        mContant = (EditText) findViewById(R.id.coop_contant);
        mNote = (EditText) findViewById(R.id.coop_note);

        mPoint = (TextView) findViewById(R.id.coop_point);

        mStartTime = (TextView) findViewById(R.id.coop_start_time);
        mStartTime.setOnClickListener(this);
        mEndTime = (TextView) findViewById(R.id.coop_end_time);
        mEndTime.setOnClickListener(this);

        mAddPerson = (TextView) findViewById(R.id.coop_add_personnel);
        mAddPerson.setOnClickListener(this);

        mAddRes = (TextView) findViewById(R.id.coop_add_res);
        mAddRes.setOnClickListener(this);

        mPerListView = (ListView) findViewById(R.id.personnel_listview);
        mPerAdapter = new ProposedCooperationAdapter(this);
        mPerListView.setAdapter(mPerAdapter);
        mPerAdapter.setOnCancelClickListener(new ProposedCooperationAdapter.OnCancelClickListener() {

            @Override
            public void onClick(int position) {
                // Removes the entry from the list by position, then uses the removed entry's
                // tagName to drop it from the map, keeping both in step. setData and the height
                // recalculation then redraw the shorter list.
                mPerMap.remove(mPerList.remove(position).tagName);
                mPerAdapter.setData(mPerList);
                recalculatePerHeight();
            }
        });

        mResListView = (ListView) findViewById(R.id.resources_listview);
        mResAdapter = new ProposedCooperationAdapter(this);
        mResListView.setAdapter(mResAdapter);
        mResAdapter.setOnCancelClickListener(new ProposedCooperationAdapter.OnCancelClickListener() {

            @Override
            public void onClick(int position) {
                // Same removal as the personnel cancel, applied to the resources list and map.
                mResMap.remove(mResList.remove(position).tagName);
                mResAdapter.setData(mResList);
                recalculateResHeight();
            }
        });
        mSend = (TextView) findViewById(R.id.coop_send);
        mSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Both date labels use one picker; the chosen date is written back into whichever label
        // was clicked.
        case R.id.coop_start_time: {
            showDatePickerDialog((TextView) v);
            break;
        }
        case R.id.coop_end_time: {
            showDatePickerDialog((TextView) v);
            break;
        }
        case R.id.coop_add_personnel: {
            showAddPersonnelDialog();
            break;
        }
        case R.id.coop_add_res: {
            showAddResDialog();
            break;
        }
        case R.id.coop_send: {
            clickSend();
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Opens a picker preset to the current date. When a date is set, it writes the date into v as
     * year/month/day, the form that clickSend later parses with yyyy/MM/dd.
     */
    public void showDatePickerDialog(final TextView v) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added: monthOfYear 0 is written as 1.
                // Month and day are not zero-padded, which SimpleDateFormat's numeric parsing
                // accepts.
                v.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
            }
        }, mYear, mMonth, mDay);
        dpd.show();
    }

    /**
     * Personnel dialog. A tag comes either from the spinner of stored tags or from free text, and
     * each source has its own count spinner. The two inputs clear each other, so only one of them
     * is filled at a time.
     */
    private void showAddPersonnelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_add_personnal, null);
        final Spinner tagSpinner = (Spinner) v.findViewById(R.id.user_spinner);
        final EditText tagEdit = (EditText) v.findViewById(R.id.user_edittext);
        final Spinner tagSpinnerCount = (Spinner) v.findViewById(R.id.user_spinner_count);
        final Spinner tagEditCount = (Spinner) v.findViewById(R.id.user_edittext_count);
        TextView btn = (TextView) v.findViewById(R.id.sure);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Typed text wins: non-empty text that is not yet in the map becomes the tag.
                // Otherwise, with empty text and a real spinner tag (p != 0) not yet added, the
                // spinner tag is used. In either case the entry goes into the map and the list,
                // the list is redrawn and resized, and the dialog closes.
                int p = tagSpinner.getSelectedItemPosition();
                String tagText = tagEdit.getText().toString();
                if (!mPerMap.containsKey(tagText) && !TextUtils.isEmpty(tagText)) {
                    RequirmentCooper req = new RequirmentCooper();
                    req.type = "user";
                    req.tagName = tagText;
                    // Typed tags take their count from the spinner beside the text field, e.g. its
                    // position 2 gives 3; spinner tags use tagSpinnerCount instead.
                    req.count = mCount[tagEditCount.getSelectedItemPosition()];
                    mPerMap.put(req.tagName, req);
                    mPerList.add(req);
                    mPerAdapter.setData(mPerList);
                    recalculatePerHeight();
                    dialog.dismiss();
                } else if (!mPerMap.containsKey(mUserTagList.get(p).name) && TextUtils.isEmpty(tagText)
                        && p != 0) {
                    RequirmentCooper req = new RequirmentCooper();
                    req.type = "user";
                    req.tagName = mUserTagList.get(p).name;
                    req.count = mCount[tagSpinnerCount.getSelectedItemPosition()];
                    mPerMap.put(req.tagName, req);
                    mPerList.add(req);
                    mPerAdapter.setData(mPerList);
                    recalculatePerHeight();
                    dialog.dismiss();
                } else {
                    if (mPerMap.containsKey(mUserTagList.get(p).name) || mPerMap.containsKey(tagText)) {
                        Toast.makeText(mContext, getString(R.string.is_select), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        ArrayAdapter<UserTag> myAdapter = new ArrayAdapter<UserTag>(this, android.R.layout.simple_spinner_item,
                mUserTagList);
        tagSpinner.setAdapter(myAdapter);
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real tag clears the typed text, so the text branch of the confirm
                // handler cannot override the spinner choice.
                if (position != 0) {
                    tagEdit.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One adapter over mCount feeds both count spinners in this dialog.
        ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, mCount);
        tagSpinnerCount.setAdapter(mAdapter);
        tagSpinnerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tagEditCount.setAdapter(mAdapter);
        tagEditCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typed text resets the spinner to the placeholder. The spinner listener
                // leaves the text alone at position 0, so this reset does not clear what was just
                // typed.
                if (tagEdit.length() >= 1) {
                    tagSpinner.setSelection(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.setContentView(v);
        dialog.show();

    }

    /**
     * Resource dialog: free text plus a count only. These entries get type "name", whereas
     * personnel entries get "user".
     */
    private void showAddResDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_add_res, null);
        final EditText resEdit = (EditText) v.findViewById(R.id.res_edittext);
        final Spinner resEditCount = (Spinner) v.findViewById(R.id.res_edittext_count);
        TextView btn = (TextView) v.findViewById(R.id.sure);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text is ignored with no message and the dialog stays open; a duplicate
                // name shows the is_select toast instead.
                if (!TextUtils.isEmpty(resEdit.getText().toString())) {
                    if (!mResMap.containsKey(resEdit.getText().toString())) {
                        RequirmentCooper req = new RequirmentCooper();
                        req.type = "name";
                        req.tagName = resEdit.getText().toString();
                        req.count = mCount[resEditCount.getSelectedItemPosition()];
                        mResMap.put(req.tagName, req);
                        mResList.add(req);
                        mResAdapter.setData(mResList);
                        recalculateResHeight();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(mContext, R.string.is_select, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.setContentView(v);
        ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, mCount);
        resEditCount.setAdapter(mAdapter);
        resEditCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dialog.show();
    }

    /**
     * Sizes the list view to one row height per entry. For example, three entries give three times
     * requirment_layout_height pixels, and zero entries give zero height. The cast requires the
     * list's parent to be a RelativeLayout.
     */
    private void recalculatePerHeight() {
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mPerListView
                .getLayoutParams();
        layoutParams.height = mPerList.size()
                * getResources().getDimensionPixelSize(R.dimen.requirment_layout_height);
        mPerListView.setLayoutParams(layoutParams);
    }

    /**
     * Same sizing for the resources list view.
     */
    private void recalculateResHeight() {
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mResListView
                .getLayoutParams();
        layoutParams.height = mResList.size()
                * getResources().getDimensionPixelSize(R.dimen.requirment_layout_height);
        mResListView.setLayoutParams(layoutParams);
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: title, content,
     * note, at least one personnel or resource entry, then the dates.
     */
    private void clickSend() {
        if (TextUtils.isEmpty(mTitle.getText().toString())) {
            Toast.makeText(this, R.string.input_title, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mContant.getText().toString())) {
            Toast.makeText(this, R.string.input_contant, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mNote.getText().toString())) {
            Toast.makeText(this, R.string.input_note, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPerList.size() == 0 && mResList.size() == 0) {
            Toast.makeText(this, R.string.select_per_res, Toast.LENGTH_SHORT).show();
            return;
        }

        // The text fields are copied into a Cooperation; start and end are sent later as epoch
        // milliseconds from Date.getTime.
        Cooperation cooperation = new Cooperation();
        cooperation.title = mTitle.getText().toString();
        cooperation.description = mContant.getText().toString();
        cooperation.remark = mNote.getText().toString();
        Date startD = null;
        Date endD = null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        // Dates count as chosen only when neither label still contains "YYYY", which the picker's
        // numeric output never contains.
        if (!mStartTime.getText().toString().contains("YYYY") && !mEndTime.getText().toString().contains("YYYY")) {
            try {
                startD = f.parse(mStartTime.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The end date counts up to the last minute of that day
            SimpleDateFormat fEnd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            try {
                endD = fEnd.parse(mEndTime.getText().toString() + " 23:59");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Start must not be after the end, and the end of the last day must not already be
            // past. For example, picking today as both start and end passes until 23:59 today.
            if (startD.getTime() <= endD.getTime() && endD.getTime() >= new Date().getTime()) {
                cooperation.startTime = startD.getTime();
                cooperation.endTime = endD.getTime();
                // Personnel entries come before resource entries in the sent list.
                List<RequirmentCooper> requirments = new ArrayList<RequirmentCooper>();
                requirments.addAll(mPerList);
                requirments.addAll(mResList);
                ResourcesService resourcesService = new GetService(this).resourcesService();
                Callback<PublishCooperationResponse> callback = new Callback<PublishCooperationResponse>() {

                    @Override
                    public void onResponse(Response<PublishCooperationResponse> response) {
                        // The listener is notified and the screen closed only on a successful
                        // response. A non-success response or a failure leaves the form open and
                        // shows its error.
                        if (response.isSuccess()) {
                            if (mOnFinishListener != null) {
                                mOnFinishListener.onFinish();
                            }
                            finish();
                        } else {
                            // A non-success response is wrapped in an HttpStatusException carrying
                            // its status code and shown in an IssueDialog.
                            new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed call arrives here, and its throwable is shown through the same
                        // kind of dialog.
                        new IssueDialog(mContext, "", t);
                    }
                };
                PublishCooperationBody body = new PublishCooperationBody();
                body.cooperation = cooperation;
                body.requirments = requirments;
                // The user id from AppData is sent alongside the body. CallApiWithLoading wraps
                // the call and callback and is enqueued with this activity.
                Call<PublishCooperationResponse> call = resourcesService.publishCooperation(AppData.getUserID(this),
                        body);
                CallApiWithLoading<PublishCooperationResponse> callApiWithLoading = 
                        new CallApiWithLoading<PublishCooperationResponse>(call, callback);
                callApiWithLoading.enqueue(this);
            } else {
                // A start date after the end, or an end date already past, gives date_error and
                // nothing is sent.
                Toast.makeText(this, R.string.date_error, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Reached when either date label still shows its unset text.
            Toast.makeText(this, R.string.select_date, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the notification, since onResponse checks
     * for null.
     */
    public static void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
