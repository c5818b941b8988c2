/*
 * Shows one incubator on a Baidu map and lets the user search for more by area. onCreate reads the
 * incubatorId extra, starts location updates and fetches that incubator; its response draws its
 * marker and then loads provinces, whose name match with the incubator's province picks the code
 * that loads cities, and each city choice loads counties. The search icon fetches incubators
 * filtered by the chosen province, city and county codes and draws a marker for each one with
 * coordinates. Tapping a marker looks up the incubator at that exact position in mIncubatorList
 * and opens a popup that leads to PointActivity.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.Provinces;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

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

public class PointMapActivity extends MyFragmentActivity {

    /**
     * Holds this activity, used both as a Context and for getWindow() when placing popups.
     */
    private PointMapActivity mContext;

    /**
     * Last position delivered by MyLocationListener; initMap reads it, so initMap must only run
     * after the listener has set it.
     */
    private BDLocation mLocation;
    private LocationClient mLocationClient;
    /**
     * Icon of the most recently drawn marker, overwritten whenever a person or place marker is
     * created.
     */
    private BitmapDescriptor mCurrentMarker;
    private Spinner mCitySpinner, mCountySpinner;
    /**
     * City and county lists always hold a "please select" entry at index 0, so a spinner position
     * equals the list index and position 0 means no choice.
     */
    private List<Provinces> mCityList = new ArrayList<>();
    private List<Provinces> mCountyList = new ArrayList<>();
    /**
     * Source for marker-tap lookups: every incubator whose marker is on the map must be in this
     * list, or tapping its marker shows nothing.
     */
    private List<Incubator> mIncubatorList = new ArrayList<>();

    private ImageView mSearch;
    /**
     * Area filters for the search; null until set, and a city or county set back to "please
     * select" stores an empty string.
     */
    private String mProvinceCode, mCityCode,mCountyCode;

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Starts as an empty Incubator so a location fix that arrives before the fetch returns still
     * finds a non-null object in setPoint.
     */
    private Incubator mIncubator = new Incubator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_point);
        // The caller must pass extras, since getExtras() is dereferenced directly; a missing key
        // yields 0.
        final int id = getIntent().getExtras().getInt("incubatorId");
        mContext = this;
        // Must run before any map call, because it sets mBaiduMap and mMapView.
        initView();
        mLocationClient = new LocationClient(mContext);
        //通过LocationClientOption设置LocationClient相关参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        //设置locationClientOption
        mLocationClient.setLocOption(option);
        //注册LocationListener监听器
        mLocationClient.registerLocationListener(myListener);
        //启动定位
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        getPoint(String.valueOf(id));
        // Seeds the county list with its placeholder so index 0 exists before any city has been
        // chosen.
        Provinces p = new Provinces();
        p.name = mContext.getString(R.string.please_select);
        mCountyList.add(p);
    }

    /**
     * Turns the incubator's province name into a code by scanning the full province list, then
     * loads that province's cities. If no name matches, mProvinceCode stays unset and no cities
     * are loaded; a second match would load cities again.
     */
    private void getProvinces() {
        ResourcesService resourcesService = new GetService(mContext).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    List<Provinces> provincesList = response.body();
                    for (Provinces provinces : provincesList) {
                        if (mIncubator.address != null && provinces.name.equals(mIncubator.address.province)) {
                            mProvinceCode = provinces.code;
                            getCitysData();
                        }
                    }
                } else if (response.code() == 401) {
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

    /**
     * Loads the incubator given by id, then chains the rest of the setup from its response: title,
     * marker and the province lookup.
     */
    private void getPoint(String id) {
        ResourcesService resourcesService = new GetService(PointMapActivity.this).resourcesService();
        Callback<Incubator> callback = new Callback<Incubator>() {
            @Override
            public void onResponse(Response<Incubator> response) {
                if (response.isSuccess()) {
                    // Replaces the placeholder, so later location fixes redraw this incubator's
                    // marker.
                    mIncubator = response.body();
                    setTitle(mIncubator.name);
                    // Added so a tap on its marker can find it.
                    mIncubatorList.add(mIncubator);
                    setPoint();
                    // The area spinners start from the incubator's province, known only now.
                    getProvinces();
                } else {
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };
        Call<Incubator> call = resourcesService.incubator(id);
        CallApiWithLoading<Incubator> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(PointMapActivity.this);
    }

    /**
     * Draws the current incubator's marker and centres the map on it. A zero latitude or longitude
     * counts as missing, for example lat 0 and lon 116 draws nothing.
     */
    private void setPoint() {
        IncubatorAddress address = mIncubator.address;
        if (address != null) {
            if (address.lat != 0 && address.lon != 0) {
                mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_ctn_place_location_active);
                LatLng point = new LatLng(address.lat, address.lon);
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(mCurrentMarker);
                mBaiduMap.addOverlay(option);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                // The listener is set only once some marker exists, since taps are resolved
                // against mIncubatorList.
                mBaiduMap.setOnMarkerClickListener(markerClickListener);
            }
        }
    }

    /**
     * Binds the map and both spinners and wires the search icon to getIncubatorsData.
     */
    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mCitySpinner = (Spinner) findViewById(R.id.point_list_citys_spinner);
        mCountySpinner = (Spinner) findViewById(R.id.point_list_county_spinner);
        mSearch = (ImageView) findViewById(R.id.point_search);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIncubatorsData();
            }
        });
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 是否允许显示俯视图 默认允许
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
    }

    /**
     * Places a marker at the device position using the person icon and centres the map there. It
     * adds a new overlay on every call and does not remove the previous one.
     */
    private void initMap() {
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_ctn_person_location);
        LatLng point = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(mCurrentMarker);
        mBaiduMap.addOverlay(option);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    /**
     * Fetches the cities of mProvinceCode and rebuilds the city list with the placeholder first,
     * then rebinds the city spinner.
     */
    private void getCitysData() {
        ResourcesService resourcesService = new GetService(PointMapActivity.this).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    mCityList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCityList.add(p);
                    mCityList.addAll(response.body());
                    initCitySpinner();
                } else if (response.code() == 401) {
                    new CommonHelper(mContext).showTokenExpiredDialog();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        Call<List<Provinces>> call = resourcesService.citys(mProvinceCode);
        call.enqueue(callback);
    }

    /**
     * Rebinds the city spinner to a fresh adapter over mCityList. Choosing position 0 clears the
     * city code and shrinks the county list back to just the placeholder. Any other position
     * stores that city's code and loads its counties.
     */
    public void initCitySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mCityList);
        mCitySpinner.setAdapter(myAdapter);
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//添加下拉列表框选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mCityCode = "";
                    mCountyList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    initCountySpinner();
                } else {
                    // Position matches the list index because of the placeholder, for example
                    // position 2 is the second city returned by the server.
                    mCityCode = mCityList.get(position).code;
                    getCountysData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the counties of mCityCode, rebuilds the county list with the placeholder at index 0
     * and rebinds the county spinner.
     */
    private void getCountysData() {
        ResourcesService resourcesService = new GetService(PointMapActivity.this).resourcesService();
        Callback<List<Provinces>> callback = new Callback<List<Provinces>>() {
            @Override
            public void onResponse(Response<List<Provinces>> response) {
                if (response.isSuccess()) {
                    mCountyList.clear();
                    Provinces p = new Provinces();
                    p.name = mContext.getString(R.string.please_select);
                    mCountyList.add(p);
                    mCountyList.addAll(response.body());
                    initCountySpinner();
                } else if (response.code() == 401) {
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

    /**
     * Stores the chosen county's code, or an empty string when the placeholder is selected.
     */
    public void initCountySpinner() {
        ArrayAdapter<Provinces> myAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mCountyList);
        mCountySpinner.setAdapter(myAdapter);
        mCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//添加下拉列表框选择事件
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mCountyCode = "";
                } else {
                    mCountyCode = mCountyList.get(position).code;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Searches incubators with the current area codes, any of which may be null or empty when
     * nothing was chosen, and draws markers for the results.
     */
    private void getIncubatorsData() {
        ResourcesService resourcesService = new GetService(mContext).resourcesService();
        Callback<List<Incubator>> callback = new Callback<List<Incubator>>() {
            @Override
            public void onResponse(Response<List<Incubator>> response) {
                if (response.isSuccess()) {
                    // The result replaces the list, so the lookup for marker taps covers this
                    // search plus the page's own incubator appended next.
                    mIncubatorList = response.body();
                    mIncubatorList.add(mIncubator);
                    setIncubatorView();
                } else {
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };
        Call<List<Incubator>> call = resourcesService.incubatorsList(1, mProvinceCode, mCityCode, mCountyCode);
        CallApiWithLoading<List<Incubator>> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(mContext);
    }

    /**
     * Adds a marker for each incubator with non-zero coordinates and centres on each in turn.
     * Because the page's incubator is appended last, the map ends up centred on it whenever it has
     * coordinates.
     */
    private void setIncubatorView() {
        for (Incubator incubator : mIncubatorList) {
            IncubatorAddress address = incubator.address;
            if (address != null && address.lat != 0 && address.lon != 0) {
                mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_ctn_place_location_active);
                LatLng point = new LatLng(address.lat, address.lon);
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(mCurrentMarker);
                mBaiduMap.addOverlay(option);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                mBaiduMap.setOnMarkerClickListener(markerClickListener);
            }
        }
    }

    /**
     * Inflates the incubator card, fills it and shows it at screen point p measured from the
     * window's top-left, since NO_GRAVITY is used. The focusable flag and the transparent
     * background let a tap outside close it.
     */
    private void showPopupWindow(Point p, Incubator incubator) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.incubator_popup, null);
        setInfoWindow(popupView, incubator);
        PopupWindow mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View parent = mContext.getWindow().getDecorView();
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, p.x, p.y);
    }

    /**
     * Fills the popup card. A null address leaves it empty, though markers exist only for
     * incubators that have one.
     */
    private void setInfoWindow(View view, final Incubator incubator) {
        IncubatorAddress address = incubator.address;
        if (address != null) {
            ImageView img = (ImageView) view.findViewById(R.id.incubator_view);
            // Tapping the image opens PointActivity for this incubator, passing its id under the
            // same extra key this activity reads.
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, PointActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("incubatorId", incubator.id);
                    i.putExtras(b);
                    startActivity(i);
                }
            });
            TextView title = (TextView) view.findViewById(R.id.incubator_title);
            title.setText(incubator.name);
            TextView addresssText = (TextView) view.findViewById(R.id.incubator_address);
            // Joins the non-empty parts with no separator, for example province "A", empty city,
            // county "B", street "C" gives "ABC".
            StringBuilder sb = new StringBuilder();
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
            addresssText.setText(sb.toString());
        }
    }

    /**
     * Maps a tapped marker back to an incubator by exact coordinate equality. The first match
     * wins, so two incubators at the same point always show the first one. Nothing is shown for
     * the device marker or for an incubator no longer in the list.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Incubator incubator = null;
            LatLng latLng = marker.getPosition();
            for (Incubator i : mIncubatorList) {
                IncubatorAddress address = i.address;
                if (address != null && address.lat == latLng.latitude && address.lon == latLng.longitude) {
                    incubator = i;
                    break;
                }
            }
            // Converts the marker position to screen pixels, then shifts the popup by fixed
            // offsets down and to the right of the marker.
            Point p = mBaiduMap.getProjection().toScreenLocation(latLng);
            p.y += 380;
            p.x += 100;
            if (incubator != null) {
                showPopupWindow(p, incubator);
            }
            return false;
        }
    };


    /**
     * 地址定位监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Each fix draws a new device marker and then redraws the incubator marker, so the map
         * ends centred on the incubator when it has coordinates.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocation = location;
            initMap();
            setPoint();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }
}
