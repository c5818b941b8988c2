/*
 * Shows one cooperation, fetched by the id passed in the starting intent, and lets the user change
 * each requirement's needed count and agreed count before sending those changes back. onCreate
 * reads the id, enqueues the fetch and binds the views. When a successful response arrives,
 * setView fills the text fields, splits the requirements into personnel and other lists, sizes
 * both lists and attaches one MyAdapter to each. In every row, choosing a count rebuilds the agree
 * spinner's choices and clamps the agree value, and choosing an agree value records it. Edits
 * collect in mRequirmentsCount, keyed by requirement id, and sendEdit posts all of them; a share
 * popup passes the loaded cooperation to CommonHelper.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.CooperationInfo;
import cn.com.lorvario.startup.mobile.API.Data.CooperationRequirment;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.RequirmentCount;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.API.Service.ShareService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper.ShareMethod;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import com.squareup.okhttp.ResponseBody;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * Screen for editing the requirement counts of an existing cooperation.
 */
public class EditCooperationActivity extends MyFragmentActivity {
    private EditCooperationActivity mContext;
    private int                     mId;
    private CooperationInfo         mCooperationInfo;
    /**
     * Filled by setView from the fetched requirements whose type is "user"; the personnel adapter
     * reads it by position.
     */
    private ArrayList<CooperationRequirment> mRequirmentsPersonnel = new ArrayList<>();
    /**
     * Filled by setView with every requirement whose type is not "user"; the resource adapter
     * reads it by position.
     */
    private ArrayList<CooperationRequirment> mRequirmentsResources = new ArrayList<>();
    private TextView                mTitle;
    private TextView                mContant;
    private TextView                mAddress;
    private TextView                mTime;
    private TextView                mDate;
    private ListView                mPersonnel;
    private ListView                mResources;
    private Button                  mShare;
    private Button                  mCooperBtn;
    private ImageView               mMap;
    /**
     * One edit record per requirement id, created or updated by the row spinner listeners;
     * sendEdit sends its values.
     */
    private HashMap<Integer, RequirmentCount> mRequirmentsCount;
    private MyAdapter               mPerAdapter;
    private MyAdapter               mResAdapter;
    private CommonHelper            mCommonHelper;
    private boolean                 isMyCooper;
    /**
     * Choices for the needed-count spinner. Position p stands for count p + 1, so a count of 3 is
     * selected with position 2.
     */
    private Integer[]               mCount = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setMainView(R.layout.activity_cooperation_contant);
        setTitle(R.string.cooperation_contant);
        
        // The starting intent must carry extras containing "cooperationId", otherwise getExtras()
        // gives nothing to read from.
        mId = this.getIntent().getExtras().getInt("cooperationId");
        
        // Only enqueues the request; the response handler uses the views bound by initView and the
        // adapters created in setView.
        initData(mId);
        initView();
        mRequirmentsCount = new HashMap<Integer, RequirmentCount>();
        mCommonHelper = new CommonHelper(this);
    }
    
    /**
     * Loads the cooperation through ResourcesService.cooperation(id) wrapped in
     * CallApiWithLoading. A failure opens an IssueDialog, and a non-success response leaves the
     * screen as it is.
     */
    private void initData(int id) {
        GetService getService = new GetService(this);
        ResourcesService service = getService.resourcesService();
        
        Callback<CooperationInfo> callback = new Callback<CooperationInfo>() {

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(EditCooperationActivity.this, "", t);
            }

            @Override
            public void onResponse(Response<CooperationInfo> response) {
                if (response.isSuccess()) {
                    mCooperationInfo = response.body();
                    // setView creates both adapters, so the notify calls below must come after it.
                    setView();
                    
                    mPerAdapter.notifyDataSetChanged();
                    mResAdapter.notifyDataSetChanged();
                }
            }
            
        };
        
        Call<CooperationInfo> c = service.cooperation(id);
        CallApiWithLoading<CooperationInfo> call = new CallApiWithLoading<CooperationInfo>(c, callback);
        call.enqueue(this);
    }
    
    /**
     * Binds the views. The address text and the map image both open a location screen for the
     * incubator's id, and the main button sends the edits.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.cooperation_title);
        mContant = (TextView) findViewById(R.id.cooperation_contant);
        mAddress = (TextView) findViewById(R.id.cooperation_address);
        mAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until the response has arrived mCooperationInfo is null, so a tap does nothing.
                if (mCooperationInfo != null && mCooperationInfo.Incubator != null) {
                    Intent i = new Intent(mContext, PointActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("incubatorId", mCooperationInfo.Incubator.id);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
        
        mTime = (TextView) findViewById(R.id.cooperation_time_start);
        mDate = (TextView) findViewById(R.id.cooperation_time);
        mPersonnel = (ListView) findViewById(R.id.cooperation_personnel);
        mResources = (ListView) findViewById(R.id.cooperation_resources);
        mShare = (Button) findViewById(R.id.cooperation_share);
        mShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSharePop(v);
            }
            
        });

        mMap = (ImageView) findViewById(R.id.map);
        mMap.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same guard as the address click: taps before the data loads, or when there is no
                // incubator, are ignored.
                if (mCooperationInfo != null && mCooperationInfo.Incubator != null) {
                    Intent i = new Intent(mContext, PointMapActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("incubatorId", mCooperationInfo.Incubator.id);
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });
        
        mCooperBtn = (Button) findViewById(R.id.cooperation_btn);
        // The shared layout's button is relabelled for editing and wired to sendEdit instead of
        // any default action.
        mCooperBtn.setText(R.string.sure_edit);
        mCooperBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                sendEdit();
            }
        });
    }
    
    /**
     * Inflates the three-entry share menu and shows it above the anchor. Its height is estimated
     * before layout as three times public_share's declared height plus the top padding. For
     * example, 48 px rows with 8 px padding give 152 px.
     */
    private void showSharePop(View anchorView) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_entrust_share, null);
        TextView publicShare = (TextView) view.findViewById(R.id.public_share);
        int height = publicShare.getLayoutParams().height * 3 +
                     view.getPaddingTop();
        
        final PopupWindow popupWindow = new PopupWindow(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Together with setFocusable, a background drawable lets a touch outside the popup or the
        // back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // NO_GRAVITY with screen coordinates places the popup's top edge the estimated height above
        // the anchor, so it opens upward.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - height);
        
        OnClickListener onClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Falls back to public sharing if the clicked id matches none of the cases.
                int shareMethod = ShareMethod.PUBLICLY;
                switch (v.getId()) {
                case R.id.public_share:
                    shareMethod = ShareMethod.PUBLICLY;
                    break;
                case R.id.person_share:
                    shareMethod = ShareMethod.PERSON;
                    break;
                case R.id.group_share:
                    shareMethod = ShareMethod.GROUP;
                    break;
                }
                // Sharing is skipped when nothing is loaded yet, but the popup is still dismissed.
                if (mCooperationInfo != null) {
                    mCommonHelper.copperationShare(shareMethod, mCooperationInfo.cooperation);
                }
                popupWindow.dismiss();
            }
            
        };
        
        publicShare.setOnClickListener(onClick);
        view.findViewById(R.id.person_share).setOnClickListener(onClick);
        view.findViewById(R.id.group_share).setOnClickListener(onClick);
    }
    
    /**
     * Posts every collected edit record for mId. The list follows the HashMap's iteration order,
     * not the row order. Success shows a toast; any other status opens an IssueDialog with the
     * HTTP code.
     */
    private void sendEdit() {
        ArrayList<RequirmentCount> list = new ArrayList<RequirmentCount>();
        // When no spinner listener has fired, the map is empty and an empty list is sent.
        list.addAll(mRequirmentsCount.values());
        
        GetService getService = new GetService(this);
        ResourcesService service = getService.resourcesService();
        
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(EditCooperationActivity.this, "", t);
            }

            @Override
            public void onResponse(Response<ResponseBody> response) {
                if (response.isSuccess()) {
                    Toast.makeText(mContext, R.string.edit_success, Toast.LENGTH_SHORT).show();
                } else {
                    new IssueDialog(EditCooperationActivity.this, "", new HttpStatusException(response.code()));
                }
            }
            
        };
        
        Call<ResponseBody> c = service.editCooperation(mId, list);
        CallApiWithLoading<ResponseBody> call = new CallApiWithLoading<ResponseBody>(c, callback);
        call.enqueue(this);
    }
    
    /**
     * Runs after a successful fetch. It fills the title, description, date and address, splits the
     * requirements into the two lists, and creates the adapters that initData notifies afterwards.
     */
    private void setView() {
        Cooperation cooperation = mCooperationInfo.cooperation;
        
        if (cooperation != null) {
            mTitle.setText(cooperation.title);
            mContant.setText(cooperation.description);
            
            // startTime is read as milliseconds since the epoch, which is what the Date
            // constructor expects.
            Date date = new Date(cooperation.startTime);
            // Year, then zero-padded month and day, separated by slashes.
            Format format = new SimpleDateFormat("yyyy/MM/dd");
            
            mTime.setText(format.format(date));
            // Both time views receive the same formatted start date.
            mDate.setText(format.format(date));
        }
        
        Incubator incubator = mCooperationInfo.Incubator;
        if (incubator != null) {
            // address is dereferenced without a check, so every incubator returned here must carry
            // one.
            IncubatorAddress address = incubator.address;
            StringBuilder sb = new StringBuilder();
            
            // Non-empty parts are joined with no separator in this order: province, city, county,
            // street. Empty or null parts are skipped.
            if (TextUtils.isEmpty(address.province) == false)
                sb.append(address.province);
            
            if (TextUtils.isEmpty(address.city) == false)
                sb.append(address.city);
            
            if (TextUtils.isEmpty(address.county) == false)
                sb.append(address.county);
            
            if (TextUtils.isEmpty(address.street) == false)
                sb.append(address.street);
            
            mAddress.setText(sb.toString());
        }
        
        CooperationRequirment[] requirments = mCooperationInfo.requirments;
        // requirments and each element's type are used without null checks. Only the exact string
        // "user" goes to personnel; every other type goes to resources.
        for (int i = 0; i < requirments.length; ++i) {
            if (requirments[i].type.equals("user")) {
                mRequirmentsPersonnel.add(requirments[i]);
            } else {
                mRequirmentsResources.add(requirments[i]);
            }
        }
        
        RelativeLayout.LayoutParams lp = null;
        // The cast needs the ListView's parent to be a RelativeLayout. Each list is made exactly
        // one row height per item, so three items with 60 px rows give 180 px, and an empty list
        // gets height 0.
        lp = (LayoutParams) mPersonnel.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.requirment_layout_height) *
                    mRequirmentsPersonnel.size();
        mPersonnel.setLayoutParams(lp);
        
        lp = (LayoutParams) mResources.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.requirment_layout_height) *
                    mRequirmentsResources.size();
        mResources.setLayoutParams(lp);
        
        // The tag picks the backing list: "user" selects personnel, and any other string, here
        // "name", selects resources.
        mPerAdapter = new MyAdapter("user");
        mResAdapter = new MyAdapter("name");
        
        mPersonnel.setAdapter(mPerAdapter);
        mResources.setAdapter(mResAdapter);
    }
    
    /**
     * Posts a share request with the current user id, the constant 4 and the loaded cooperation's
     * id. The result goes to mCallBack, so mCooperationInfo and its cooperation must be loaded
     * first.
     */
    private void publicShare() {
        GetService getService = new GetService(this);
        ShareService shareService = getService.shareService();

        Call c = shareService.share(AppData.getUserID(this), 4, mCooperationInfo.cooperation.id, "");
        CallApiWithLoading<ResponseBody> call = new CallApiWithLoading<ResponseBody>(c, mCallBack);
        call.enqueue(this);
    }
    
    /**
     * Only status 200 counts as success here; any other code, including other 2xx codes, opens an
     * IssueDialog.
     */
    private Callback<ResponseBody> mCallBack = new Callback<ResponseBody>() {
        
        @Override
        public void onResponse(Response<ResponseBody> response) {
            if (response.code() != 200) {
                new IssueDialog(EditCooperationActivity.this, "", new HttpStatusException(response.code()));
            }
        }
        
        @Override
        public void onFailure(Throwable t) {
            new IssueDialog(EditCooperationActivity.this, "", t);
        }
    };
    
    /**
     * One adapter class serves both lists. Every method checks mTag to choose between the
     * personnel and resource lists, and getView hands the binding to the matching setter.
     */
    public class MyAdapter extends BaseAdapter {
        private final String mTag;
        private final LayoutInflater mInflater;
        
        public MyAdapter(String tag) {
            this.mTag = tag;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            // The row count is the current size of the chosen list, so it grows when setView adds
            // items and notifyDataSetChanged is called.
            return mTag.equals("user") ? mRequirmentsPersonnel.size() : mRequirmentsResources.size();
        }

        @Override
        public Object getItem(int position) {
            return mTag.equals("user") ? mRequirmentsPersonnel.get(position) : mRequirmentsResources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses its ViewHolder. The binding below re-sets the adapters and
            // listeners every time, so the row's spinners act on the requirement now at this
            // position.
            if (convertView == null) {
                // Inflating with a null parent means the layout's root layout params from XML are
                // not applied.
                convertView = mInflater.inflate(R.layout.item_edit_cooperation, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.requirment_name);
                holder.count = (TextView) convertView.findViewById(R.id.requirment_count);
                holder.spinner = (Spinner) convertView.findViewById(R.id.requirment_spinner);
                holder.spinnerCount = (Spinner) convertView.findViewById(R.id.requirment_spinner_count);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if (mTag.equals("user")) {
                setPersonnelView(holder, position);
            } else {
                setResourceView(holder, position);
            }
            
            return convertView;
        }
        
        /**
         * Caches the row's name and count texts and its two spinners, so findViewById runs only
         * when a row is first inflated.
         */
        public class ViewHolder {
            public TextView name;
            public TextView count;
            public Spinner spinner;
            public Spinner spinnerCount;
        }
    }
    
    /**
     * Binds a personnel row. The count spinner starts at requirment.count - 1, which assumes a
     * count from 1 to 10. Its listener rebuilds the agree spinner, and the agree listener stores
     * the chosen value.
     */
    private void setPersonnelView(final MyAdapter.ViewHolder holder, int position) {
        final CooperationRequirment requirment = mRequirmentsPersonnel.get(position);
        holder.name.setText(requirment.tagName);
        
        ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(
                mContext, android.R.layout.simple_spinner_item, mCount);
        
        holder.spinnerCount.setAdapter(listAdapter);
        holder.spinnerCount.setSelection(requirment.count - 1);
        holder.spinnerCount.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // An existing record is reused so an earlier agree choice survives a count change;
                // a new record starts from the server's agree value.
                RequirmentCount r = mRequirmentsCount.get(requirment.id);
                if (null == r) {
                    r = new RequirmentCount();
                    r.id = requirment.id;
                    r.agree = requirment.agree;
                }
                r.count = position + 1;
                int max = r.count;
                // The agree choices run from 0 to the count inclusive. For example, a count of 4
                // gives [0, 1, 2, 3, 4], five entries, so position equals value.
                Integer[] count = new Integer[max + 1];
                for (int i = 0; i <= max; ++i) {
                    count[i] = i;
                }
                ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(
                        mContext, android.R.layout.simple_spinner_item, count);
                holder.spinner.setAdapter(listAdapter);
                
                // Agree cannot exceed the count. Agree 6 with the count lowered to 4 becomes 4,
                // which selects the last entry.
                if (r.agree > max) {
                    r.agree = max;
                }
                holder.spinner.setSelection(r.agree);      
                mRequirmentsCount.put(requirment.id, r);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        
        holder.spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // A new record takes its count from the server value. Because the agree choices
                // start at 0, the position is the agree value itself.
                RequirmentCount r = mRequirmentsCount.get(requirment.id);
                if (null == r) {
                    r = new RequirmentCount();
                    r.id = requirment.id;
                    r.count = requirment.count;                    
                }
                r.agree = position;
                mRequirmentsCount.put(requirment.id, r);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
    }
    
    /**
     * Same binding as setPersonnelView, but reading from the resource list. Records from both
     * lists go into the one map, keyed only by requirement id.
     */
    private void setResourceView(final MyAdapter.ViewHolder holder, int position) {
        final CooperationRequirment requirment = mRequirmentsResources.get(position);
        holder.name.setText(requirment.tagName);
        
        ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(
                mContext, android.R.layout.simple_spinner_item, mCount);
        
        holder.spinnerCount.setAdapter(listAdapter);
        holder.spinnerCount.setSelection(requirment.count - 1);
        holder.spinnerCount.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Keeps any earlier agree choice for this requirement; otherwise it starts from
                // the server's agree value.
                RequirmentCount r = mRequirmentsCount.get(requirment.id);
                if (null == r) {
                    r = new RequirmentCount();
                    r.id = requirment.id;
                    r.agree = requirment.agree;
                } 
                
                // Position 0 means a count of 1, matching the 1 to 10 choices in mCount.
                r.count = position + 1;
                int max = r.count;
                // Rebuilds the agree choices 0 to count. A count of 2 gives [0, 1, 2].
                Integer[] count = new Integer[max + 1];
                for (int i = 0; i <= max; ++i) {
                    count[i] = i;
                }
                ArrayAdapter<Integer> listAdapter = new ArrayAdapter<Integer>(
                        mContext, android.R.layout.simple_spinner_item, count);
                holder.spinner.setAdapter(listAdapter);
                
                // Clamps agree to the new count. Agree 5 with a count of 2 becomes 2.
                if (r.agree > max) {
                    r.agree = max;
                }
                holder.spinner.setSelection(r.agree);      
                
                mRequirmentsCount.put(requirment.id, r);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
        holder.spinner.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // When no count choice has been recorded yet, the record is seeded with the
                // server's count so sendEdit still has one.
                RequirmentCount r = mRequirmentsCount.get(requirment.id);
                if (null == r) {
                    r = new RequirmentCount();
                    r.id = requirment.id;
                    r.count = requirment.count;
                }
                // The agree spinner's values start at 0, so the position is stored directly as
                // agree.
                r.agree = position;
                mRequirmentsCount.put(requirment.id, r);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
            
        });
    }
}
