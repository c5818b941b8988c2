/*
 * Lists incubators one page at a time, filtered by a province, city and county picked from three
 * linked spinners. The province list is fetched when the view is created. Picking a province
 * fetches its cities, and picking a city fetches its counties. The city and county lists each
 * start with a placeholder entry, and choosing it clears that code. The search icon goes back to
 * page 1 and requests the list with the current codes. Scrolling to the end asks for the next
 * page, guarded by isLoading, and appends it. Each row opens the detail screen or the map screen
 * for its incubator id.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.Provinces;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class PointListFragment extends Fragment {

    /**
     * The host activity, taken in onCreateView. It is used for adapters, strings and dialogs.
     */
    private FragmentActivity mContext;

    private Spinner mProvincesSpinner, mCitySpinner, mCountySpinner;
    /**
     * The region codes sent with the list request. They start as null. The city and county codes
     * become an empty string whenever their placeholder is selected.
     */
    private String mProvinceCode, mCityCode, mCountyCode;
    /**
     * The province, city and county lists back their spinners by position. For city and county,
     * index 0 is always the placeholder.
     */
    private List<Provinces> mProvincesList = new ArrayList<>();
    private List<Provinces> mCityList = new ArrayList<>();
    private List<Provinces> mCountyList = new ArrayList<>();
    /**
     * The rows shown by mAdapter. Pages are appended here, and a search clears the list.
     */
    private List<Incubator> mIncubatorList = new ArrayList<>();
    private ImageView mSearch;
    private ListView mListView;
    private PointAdapter mAdapter;
    /**
     * A loading footer. It is attached when a next page is requested and removed when that page
     * returns empty, returns with rows, or fails.
     */
    private View mFoot;

    /**
     * 当前第几页，初始默认第一页
     */
    private int mPage = 1;
    /**
     * This is true while a page request is pending. It stays true after an empty page, so no
     * further pages are requested until a non-empty result arrives, and after a failed page until
     * its error is confirmed.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_point_list, container, false);
        mContext = getActivity();
        // initProvincesSpinner, called from this request's callback, writes to the spinner that
        // initView binds.
        initData();
        initView(v);
        return v;
    }

    /**
     * 初始化数据,这里设置初始化省级行政区域,请求网络,获取数据并设置适配器
     */
    private void initData() {
        ResourcesService service = new GetService(getActivity()).resourcesService();

        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    // The province list is used as returned, with no placeholder. Binding it
                    // selects its first entry, so that province's cities are fetched at once.
                    mProvincesList = response.body();
                    initProvincesSpinner();
                } else if (response.code() == 401) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        Call<List<Provinces>> call = service.provinces();
        // Enqueued directly, with no loading wrapper. A network failure here shows nothing.
        call.enqueue(callback);
    }

    /**
     * 初始化view,绑定控件
     */
    private void initView(View v) {

        mListView = (ListView) v.findViewById(R.id.point_list);
        mProvincesSpinner = (Spinner) v.findViewById(R.id.point_list_provinces_spinner);
        mCitySpinner = (Spinner) v.findViewById(R.id.point_list_citys_spinner);
        mCountySpinner = (Spinner) v.findViewById(R.id.point_list_county_spinner);
        mAdapter = new PointAdapter();
        mListView.setAdapter(mAdapter);

        mFoot = LayoutInflater.from(mContext).inflate(R.layout.view_foot, null);
        //滚动到底部时加载下一页
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visible, int total) {
                // For example, first 5 plus visible 5 equal to total 10 means the last row is on
                // screen. total counts the footer while it is attached.
                if (first + visible == total) {  // 到达底部
                    // total is 0 before any search has filled the list, so scrolling alone never
                    // starts the first page.
                    if (total != 0 && !isLoading) {
                        isLoading = true;
                        // mPage is raised before the request so getIncubatorsData asks for the
                        // next page. onFailure lowers it again so that page can be retried.
                        mPage++;
                        mListView.addFooterView(mFoot);
                        getIncubatorsData();
                    }
                }
            }
        });

        mSearch = (ImageView) v.findViewById(R.id.point_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search restarts from page 1 with the codes selected now. Clearing and
                // notifying first empties the list while the request runs. isLoading is not reset
                // here; a non-empty first page clears it.
                mPage = 1;
                mIncubatorList.clear();
                mAdapter.notifyDataSetChanged();
                getIncubatorsData();
            }
        });

        //默认显示选择项目
        Provinces p = new Provinces();
        // The county spinner starts with only the placeholder. Binding it selects index 0, which
        // sets mCountyCode to an empty string.
        p.name = mContext.getString(R.string.please_select);
        mCountyList.add(p);
        // The county spinner is bound before any province arrives, so it shows the placeholder and
        // holds a defined code from the start.
        initCountySpinner();

    }

    /**
     * 设置省信息
     */
    public void initProvincesSpinner() {

        // ArrayAdapter renders each entry through its toString().
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mProvincesList);
        mProvincesSpinner.setAdapter(myAdapter);
        mProvincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every province selection, including the first automatic one, fetches that
                // province's cities. The city spinner is then rebuilt.
                mProvinceCode = mProvincesList.get(i).code;
                getCitysData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * 获取城市数据
     */
    private void getCitysData() {
        ResourcesService service = new GetService(getActivity()).resourcesService();

        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    // The old cities are dropped and the placeholder is put first. Spinner index i
                    // then matches mCityList index i, and index 0 means no city.
                    mCityList.clear();
                    //默认显示选择项目
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCityList.add(p);
                    mCityList.addAll(response.body());
                    // Rebinding selects index 0, the placeholder. That clears the city code and
                    // resets the county spinner to its placeholder.
                    initCitySpinner();
                } else if (response.code() == 401) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        Call<List<Provinces>> call = service.citys(mProvinceCode);
        call.enqueue(callback);
    }

    /**
     * 设置城市信息
     */
    public void initCitySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mCityList);
        mCitySpinner.setAdapter(myAdapter);
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // Index 0 is the placeholder. Instead of making a request, the city code is
                // cleared and the county list goes back to only its placeholder.
                if (i == 0) {
                    mCityCode = "";
                    mCountyList.clear();
                    //默认显示选择项目
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    initCountySpinner();
                } else {
                    // Entries after the placeholder carry real codes, so the counties of that city
                    // are fetched.
                    mCityCode = mCityList.get(i).code;
                    getCountysData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * 获取区域数据
     */
    private void getCountysData() {
        ResourcesService service = new GetService(getActivity()).resourcesService();

        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    // This resets the list the same way as the city list: the placeholder at index
                    // 0 and the returned counties after it.
                    mCountyList.clear();
                    //默认显示选择项目
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    mCountyList.addAll(response.body());
                    // Rebinding selects the placeholder again, so the county code is empty until
                    // the user picks a county.
                    initCountySpinner();
                } else if (response.code() == 401) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };

        Call<List<Provinces>> call = service.county(mCityCode);
        call.enqueue(callback);
    }

    /**
     * 设置区域信息
     */
    public void initCountySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mCountyList);
        mCountySpinner.setAdapter(myAdapter);
        mCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 sends an empty county code with the list request.
                if (i == 0) {
                    mCountyCode = "";
                } else {
                    mCountyCode = mCountyList.get(i).code;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * 获取孵化器列表数据
     */
    private void getIncubatorsData() {
        ResourcesService service = new GetService(getActivity()).resourcesService();

        // The page and the three codes are read when the request is built. A spinner change after
        // this does not affect the page in flight.
        final Call<List<Incubator>> call = service.incubatorsList(mPage, mProvinceCode, mCityCode, mCountyCode);
        call.enqueue(new Callback<List<Incubator>>() {
            @Override
            public void onResponse(Response<List<Incubator>> response) {
                if (response.code() == 401 && !(call instanceof AuthService)) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                } else if (response.isSuccess()) {
                    List<Incubator> list = response.body();
                    // An empty page marks the end of the list. isLoading stays true to block
                    // further requests. Either way the footer is removed. A non-empty page clears
                    // the flag and is appended to the list.
                    if (list.size() <= 0) {     // 空的，说明加载完成
                        isLoading = true;
                        mListView.removeFooterView(mFoot);
                    } else {
                        isLoading = false;
                        mListView.removeFooterView(mFoot);
                        mIncubatorList.addAll(response.body());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The page is asked for again on a later scroll, once the error is confirmed.
                mPage--;
                mListView.removeFooterView(mFoot);
                new IssueDialog(mContext, "", t, new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * 列表数据适配器
     */
    public class PointAdapter extends BaseAdapter {
        /**
         * Shows mIncubatorList of the enclosing fragment. It holds no rows of its own, so
         * notifyDataSetChanged must follow every change to that list.
         */
        private LayoutInflater mInflater;

        public PointAdapter() {
            // getActivity() must not be null here; the adapter is built in initView, during
            // onCreateView.
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mIncubatorList.size();
        }

        @Override
        public Object getItem(int position) {
            return mIncubatorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows are not identified by incubator id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder set as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_point_list, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.point_name);
                holder.address = (TextView) convertView.findViewById(R.id.point_address);
                holder.map = (ImageView) convertView.findViewById(R.id.point_map);
                holder.item = (LinearLayout) convertView.findViewById(R.id.point_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A TextUtils.isEmpty check skips null or empty parts. The address object itself is
            // read directly.
            final Incubator incubator = mIncubatorList.get(position);
            IncubatorAddress address = incubator.address;
            StringBuilder sb = new StringBuilder();
            // This uses the same joining as the detail screen: province, city, county, street,
            // with no separator and empty parts skipped.
            if (!TextUtils.isEmpty(address.province)) {
                sb.append(address.province);
            }
            if (!TextUtils.isEmpty(address.city)) {
                sb.append(address.city);
            }
            if (!TextUtils.isEmpty(address.county)) {
                sb.append(address.county);
            }
            if (!TextUtils.isEmpty(address.street)) {
                sb.append(address.street);
            }
            holder.name.setText(incubator.name);
            holder.address.setText(sb.toString());
            // Listeners are set on every bind, not only when a row is inflated. A recycled row
            // therefore opens the incubator now at this position.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PointActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen reads this same "incubatorId" key in its onCreate.
                    bundle.putInt("incubatorId", incubator.id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            holder.map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PointMapActivity.class);
                    Bundle bundle = new Bundle();
                    // The map screen is opened with the same key and id as the detail screen.
                    bundle.putInt("incubatorId", incubator.id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * The cached child views of one row, stored as the row's tag so getView does not look them
         * up again.
         */
        public class ViewHolder {
            public LinearLayout item;
            public TextView name, address;
            public ImageView map;
        }
    }
}
