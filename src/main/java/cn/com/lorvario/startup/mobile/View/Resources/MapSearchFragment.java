/*
 * Lets the user choose a province, city and county and then shows the matching incubators as map
 * markers. Province data loads on creation, and each province or city choice fetches the next
 * level into the following spinner. The search icon sends the three stored codes and draws one
 * marker per incubator that has coordinates. Tapping a marker finds its incubator by coordinate
 * and opens a popup whose image starts PointActivity. A location client started on creation marks
 * and centres the user's position on every fix. The map view follows the fragment's resume, pause
 * and destroy calls.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.Provinces;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class MapSearchFragment extends Fragment {

    private List<Provinces> mProvincesList = new ArrayList<>();
    private List<Provinces> mCityList = new ArrayList<>();
    private List<Provinces> mCountyList = new ArrayList<>();
    private List<Incubator> mIncubatorList = new ArrayList<>();
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Spinner mProvincesSpinner;
    private Spinner mCitySpinner;
    private Spinner mCountySpinner;
    private String mProvinceCode;
    private String mCityCode;
    private String mCountyCode;
    private LayoutInflater mInflater;
    private ImageView mSearch;
    private BitmapDescriptor mCurrentMarker;
    /**
     * Activity captured at creation time; every callback and dialog in this class uses it as its
     * context.
     */
    private FragmentActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_search, container, false);
        mInflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        mContext = getActivity();
        // The province fetch is asynchronous and its callback fills mProvincesSpinner, which
        // initView assigns. This only works if the response arrives after initView has run.
        initData();
        initView(v);
        mLocationClient = new LocationClient(mContext);//声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        mLocationClient.setLocOption(option);
        // The listener is registered before start() so that the first fix reaches it.
        mLocationClient.registerLocationListener( myListener );

        // start() is called only when the client is not already running.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        return v;
    }

    private void initData() {
        ResourcesService resourcesService = new GetService(getActivity()).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if(response.isSuccess()){
                    // The province list has no placeholder entry, so each spinner position maps
                    // directly to a real province and its code.
                    mProvincesList = response.body();
                    initProvincesSpinner();
                }else if(response.code() == 401){
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        Call<List<Provinces>> call = resourcesService.provinces();
        call.enqueue(callback);

    }

    private void initView(View v) {
        mMapView = (MapView) v.findViewById(R.id.bmapView);
        mProvincesSpinner = (Spinner) v.findViewById(R.id.point_list_provinces_spinner);
        mCitySpinner = (Spinner) v.findViewById(R.id.point_list_citys_spinner);
        mCountySpinner = (Spinner) v.findViewById(R.id.point_list_county_spinner);
        mSearch = (ImageView) v.findViewById(R.id.point_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIncubatorsData();
            }
        });
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        // The county spinner starts with only the "please select" entry, so it has content before
        // any city is chosen.
        Provinces p = new Provinces();
        p.name = mContext.getString(R.string.please_select);
        mCountyList.add(p);
        initCountySpinner();
    }

    /**
     * Called from the location listener on every fix, after mLocation has been set. Each call adds
     * a person marker at the fix and recentres the map there.
     */
    private void initMap() {
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_ctn_person_location);
        LatLng point = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        OverlayOptions option = new MarkerOptions().position(point).icon(mCurrentMarker);
        mBaiduMap.addOverlay(option);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * ArrayAdapter displays each entry through Provinces.toString(). The listener stores the
     * chosen province's code and immediately fetches its cities.
     */
    public void initProvincesSpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mProvincesList);
        mProvincesSpinner.setAdapter(myAdapter);
        mProvincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mProvinceCode = mProvincesList.get(position).code;
                getCitysData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getCitysData() {
        ResourcesService resourcesService = new GetService(getActivity()).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if(response.isSuccess()){
                    // The list is cleared and refilled around a "please select" entry at index 0.
                    // Spinner position n then maps to response entry n-1; for example, position 2
                    // is the second city returned.
                    mCityList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCityList.add(p);
                    mCityList.addAll(response.body());
                    initCitySpinner();
                }else if(response.code() == 401){
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        // mProvinceCode is the code set by the province selection that triggered this call.
        Call<List<Provinces>> call = resourcesService.citys(mProvinceCode);
        call.enqueue(callback);
    }

    public void initCitySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mCityList);
        mCitySpinner.setAdapter(myAdapter);
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the city code becomes empty. The county list
                // also drops back to just the placeholder, so counties from an earlier city cannot
                // stay selectable.
                if(position == 0){
                    mCityCode = "";
                    mCountyList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    initCountySpinner();
                }else{
                    // Only a real city triggers a county fetch, and that fetch uses this code.
                    mCityCode = mCityList.get(position).code;
                    getCountysData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getCountysData() {
        ResourcesService resourcesService = new GetService(getActivity()).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if(response.isSuccess()){
                    // Uses the same placeholder-at-index-0 layout as the city list, so county
                    // position n maps to response entry n-1.
                    mCountyList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    mCountyList.addAll(response.body());
                    initCountySpinner();
                }else if(response.code() == 401){
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        Call<List<Provinces>> call = resourcesService.county(mCityCode);
        call.enqueue(callback);
    }

    public void initCountySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, mCountyList);
        mCountySpinner.setAdapter(myAdapter);
        mCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder clears the county code to an empty string rather than
                // null.
                if(position == 0){
                    mCountyCode = "";
                }else{
                    mCountyCode = mCountyList.get(position).code;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getIncubatorsData() {
        ResourcesService resourcesService = new GetService(getActivity()).resourcesService();
        Callback<List<Incubator>> callback = new Callback<List<Incubator>>() {
            @Override
            public void onResponse(Response<List<Incubator>> response) {
                if(response.isSuccess()){
                    mIncubatorList = response.body();
                    setIncubatorView();
                }else{
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };
        // The three codes are whatever the spinners last set. An unselected level is "" after the
        // user has chosen its placeholder, and null if that spinner never reported a selection.
        Call<List<Incubator>> call = resourcesService.incubatorsList(1, mProvinceCode, mCityCode, mCountyCode);
        // Unlike the area lookups, this request goes through CallApiWithLoading. An error status
        // is shown as an IssueDialog wrapping an HttpStatusException with the code, and a failure
        // is shown with its throwable.
        CallApiWithLoading<List<Incubator>> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(getContext());
    }

    private void setIncubatorView() {
        // Only incubators whose address has a nonzero latitude and a nonzero longitude get a
        // marker, so a coordinate of exactly 0.0 on either axis is skipped. The map recentres on
        // every marker added, so it ends on the last valid incubator in the list. Earlier markers
        // are not removed here.
        for(Incubator incubator: mIncubatorList){
            IncubatorAddress address = incubator.address;
            if(address != null && address.lat != 0.0 && address.lon != 0.0){
                mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_ctn_place_location_active);
                LatLng point = new LatLng(address.lat, address.lon);
                OverlayOptions option = new MarkerOptions().position(point).icon(mCurrentMarker);
                mBaiduMap.addOverlay(option);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                mBaiduMap.setOnMarkerClickListener(markerClickListener);
            }
        }
    }

    /**
     * Matches the tapped marker back to an incubator by exact equality of its latitude and
     * longitude with an address. The first match in mIncubatorList wins, so incubators sharing
     * coordinates resolve to the earliest one. No popup appears if none matches.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Incubator incubator = null;
            LatLng latLng = marker.getPosition();
            for(Incubator i: mIncubatorList){
                IncubatorAddress address = i.address;
                if(address != null && address.lat == latLng.latitude && address.lon == latLng.longitude){
                    incubator = i;
                    break;
                }
            }
            //将marker所在的经纬度的信息转化成屏幕上的坐标
            Point p = mBaiduMap.getProjection().toScreenLocation(latLng);
            // The marker's screen position is shifted by fixed pixel offsets before the popup is
            // placed. For example, a marker drawn at (200, 500) puts the popup at (300, 880).
            p.y += 380;
            p.x += 100;
            if(incubator != null){
                showPopupWindow(p, incubator);
            }
            return false;
        }
    };

    /**
     * The popup is created as focusable and given a transparent background. It is placed at
     * absolute screen coordinates over the activity's decor view, with Gravity.NO_GRAVITY so that
     * p is used as is.
     */
    private void showPopupWindow(Point p, Incubator incubator){
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        View popupView = inflater.inflate(R.layout.incubator_popup, null);
        setInfoWindow(popupView, incubator);//设置点击图片后浮层的内容
        //创建并显示popWindow
        PopupWindow mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        //内容，宽度，高度
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootview = mContext.getWindow().getDecorView();
        mPopupWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, p.x, p.y);
    }

    /**
     * The view is filled only when the incubator has an address. The marker lookup matches on
     * address coordinates, so a popup's incubator always has one. Tapping the image opens
     * PointActivity with the incubator's id under the int extra "incubatorId".
     */
    private void setInfoWindow(View view, final Incubator incubator) {
        final IncubatorAddress address = incubator.address;
        if(address != null) {
            ImageView img = (ImageView) view.findViewById(R.id.incubator_view);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PointActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("incubatorId", incubator.id);
                    i.putExtras(b);
                    startActivity(i);
                }
            });

            TextView title = (TextView) view.findViewById(R.id.incubator_title);
            title.setText(incubator.name);
            TextView addresssText = (TextView) view.findViewById(R.id.incubator_address);
            // Parts are joined without separators in the order province, city, county, street, and
            // empty or null parts are skipped. For example, province "A", county "C" and no city
            // give "AC".
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(address.province)){
                sb.append(address.province);
            }
            if(!TextUtils.isEmpty(address.city)){
                sb.append(address.city);
            }
            if(!TextUtils.isEmpty(address.county)){
                sb.append(address.county);
            }
            if(!TextUtils.isEmpty(address.street)){
                sb.append(address.street);
            }
            addresssText.setText(sb.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates are stopped before the map view is destroyed, because every fix draws
        // on the map through initMap. This assumes onCreateView ran and created the client and the
        // map view.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume on to the map view; onPause does the same for pausing.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Created in onCreateView; onDestroy uses it without a null check.
     */
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    private BDLocation mLocation;
    /**
     * Keeps the most recent fix in mLocation and then redraws the person marker from it.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocation = location;
            initMap();
        }
    }
}
