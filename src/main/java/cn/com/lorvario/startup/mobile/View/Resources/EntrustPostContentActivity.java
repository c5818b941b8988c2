/*
 * Shows one product fetched by the id passed in the launching intent, lets the user pick a
 * quantity from 1 to 20 and add it to the shopping cart, and offers share and cart shortcuts.
 * onCreate starts the product request and binds the views, and the response callback fills them
 * through setView. onResume refreshes the cart badge from the server, while a successful add
 * raises the badge locally. The quantity spinner, the total label and the add request all read the
 * shared mCountSelect and mProduct.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Count;
import cn.com.lorvario.startup.mobile.API.Data.Product;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Picasso;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class EntrustPostContentActivity extends MyFragmentActivity {

	private TextView mTitle;
	private TextView mDes;
	private TextView mType;
	private TextView mPrice;
	private Button mBtn;
	private ImageView mImg;
	private TextView mTotal;
	private Spinner mCount;

	private Context mContext;
	private ResourcesService mResourcesService;

	/**
	 * Starts as an empty Product so the click handlers and the total have an object to read before
	 * the server response replaces it.
	 */
	private Product mProduct = new Product();
	/**
	 * Backs the quantity spinner: spinner position n maps to quantity n + 1, so position 4 gives
	 * 5.
	 */
	private Integer[] mCountInt = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
	private Integer mCountSelect = 1;// 委托数量 1~20
	
	private CommonHelper mCommonHelper;

	/** 购物车商品数量 */
	private int mCarCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainView(R.layout.fragment_entrust_post_contant);
		setTitle(R.string.entrust_post);

		setRightImageVisibility(View.VISIBLE);
		setRightImageRes(R.drawable.icon_nav_chart);
		setRightTextBackgrointRes(R.drawable.shape_car_count);
		// The same dimension pads the left, top and bottom of the right area, leaving its right
		// edge flush.
		int leftPadding = getResources().getDimensionPixelOffset(R.dimen.common_activity_right_icon_margin_r);
		getRightArea().setPadding(leftPadding, leftPadding, 0, leftPadding);

		mContext = this;
		mResourcesService = new GetService(mContext).resourcesService();

		// The caller must put a "productId" string in the intent extras, because getExtras() is
		// dereferenced directly.
		String id = getIntent().getExtras().getString("productId");
		mCommonHelper = new CommonHelper (this);
		// initData only enqueues the request; setView in its callback writes to the views that
		// initView binds next.
		initData(id);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge reflects cart changes made elsewhere,
		// such as on the inventory screen.
		getShoppingCarCount();
	}

	private void getShoppingCarCount() {
		Callback<Count> carCountCallback = new Callback<Count>() {

			@Override
			public void onResponse(Response<Count> response) {
				// Only a successful response updates the badge; error codes and network failures
				// leave the previous count showing.
				if (response.isSuccess()) {
					mCarCount = response.body().count;
					setCarCount();
				}
			}

			@Override
			public void onFailure(Throwable t) {

			}
		};
		Call<Count> carCountCall = mResourcesService.shoppingCarCount(AppData.getUserID(mContext));
		CallApiWithLoading<Count> carCountCallApiWithLoading = new CallApiWithLoading<>(
				carCountCall, carCountCallback);
		carCountCallApiWithLoading.enqueue(this);
	}

	private void setCarCount() {
		// A zero count hides the badge instead of showing "0".
		if (mCarCount == 0) {
			setRightTextVisibility(View.GONE);
		} else {
			setRightTextVisibility(View.VISIBLE);
			setRightText(String.valueOf(mCarCount));
			setRightTextColor(Color.parseColor("#ff671b"));
		}
	}

	private void initData(String id) {
		final Callback<Product> callback = new Callback<Product>() {

			@Override
			public void onResponse(Response<Product> response) {
				// On success the fetched product replaces the placeholder and setView rewrites the
				// labels; on failure the views stay as they were.
				if (response.isSuccess()) {
					mProduct = response.body();
					setView();
				}
			}

			@Override
			public void onFailure(Throwable t) {

			}
		};
		Call<Product> productCall = mResourcesService.product(id);
		CallApiWithLoading<Product> callApiWithLoading = new CallApiWithLoading<>(productCall, callback);
		callApiWithLoading.enqueue(mContext);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.entrust_title);
		mDes = (TextView) findViewById(R.id.entrust_des);
		mType = (TextView) findViewById(R.id.entrust_type);
		mPrice = (TextView) findViewById(R.id.entrust_price);

		mBtn = (Button) findViewById(R.id.entrust_put);
		mBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new service is built on each tap and is used only for this add request.
				ResourcesService mResourcesService = new GetService(mContext).resourcesService();
				final Callback<ResponseBody> callback = new Callback<ResponseBody>() {

					@Override
					public void onResponse(Response<ResponseBody> response) {
						if (response.isSuccess()) {
							// The badge grows by one per successful request, whatever quantity was
							// chosen; the next onResume replaces it with the server count.
							mCarCount++;
							setCarCount();
							Toast.makeText(mContext, R.string.add_success, Toast.LENGTH_SHORT).show();
						} else {
							// 429: too many requests
							if(response.code() == 429){
								// Only this status gets a message; other error codes and network
								// failures end without feedback.
								Toast.makeText(mContext, R.string.no_entrust_data, Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable t) {

					}
				};
				// mProduct and mCountSelect are read at tap time, so the request carries whatever
				// product and quantity are current then.
				Call<ResponseBody> putCarCall = mResourcesService.putCar(AppData.getUserID(mContext), mProduct.id,
						mCountSelect);
				CallApiWithLoading<ResponseBody> callApiWithLoading = new CallApiWithLoading<>(putCarCall, callback);
				callApiWithLoading.enqueue(mContext);
			}
		});

		mImg = (ImageView) findViewById(R.id.entrust_img);
		mImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty covers both null and "", so a product without an image opens
				// nothing.
				if (!TextUtils.isEmpty(mProduct.imageUrl)) {
					EntrustPostImageActivity.showImage(EntrustPostContentActivity.this, mProduct.imageUrl);
				}
			}
		});
		mTotal = (TextView) findViewById(R.id.entrust_total);
		mCount = (Spinner) findViewById(R.id.entrust_count);
		ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item,
				mCountInt);
		mCount.setAdapter(mAdapter);
		mCount.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: a price of 12.5 with position 2 gives quantity 3 and a total of 37.5,
				// shown after the currency sign.
				mCountSelect = mCountInt[position];
				double total = mProduct.price * mCountSelect;
				mTotal.setText(getString(R.string.money_icon) + String.valueOf(total));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button share = (Button) findViewById(R.id.entrust_share);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSharePop(v);
			}
		});

		setOnRightAreaClickListerner(clickRight);
		setOnRightImageClickListener(clickRight);
	}

	private void setView() {
		// Hidden first so the image slot stays collapsed unless the product carries a URL.
		mImg.setVisibility(View.GONE);
		mTitle.setText(mProduct.title);
		mPrice.setText(getString(R.string.money_icon) + mProduct.price);
		if (!TextUtils.isEmpty(mProduct.description)) {
			mDes.setText(mProduct.description);
		}
		// Recomputed with the loaded price and the current quantity, so the total is right even if
		// a quantity was picked before the product arrived.
		double total = mProduct.price * mCountSelect;
		mTotal.setText(getString(R.string.money_icon) + String.valueOf(total));

		if (!TextUtils.isEmpty(mProduct.imageUrl)) {
			mImg.setVisibility(View.VISIBLE);
			Picasso.with(getApplicationContext()).load(mProduct.imageUrl).into(mImg);
		}
	}

	/**
	 * Shared by the right area and its icon, so tapping either one opens the cart inventory
	 * screen.
	 */
	private OnClickListener clickRight = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, EntrustInventoryActivity.class);
			startActivity(intent);
		}
	};

	private void showSharePop(View anchorView) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_entrust_share, null);
		TextView publicShare = (TextView) view.findViewById(R.id.public_share);

		// popup sits above the anchor: three rows plus top padding
		int height = publicShare.getLayoutParams().height * 3 + view.getPaddingTop();
		final PopupWindow popupWindow = new PopupWindow(view);
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		// A background together with focusable lets outside touches and the back key dismiss the
		// popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		// The popup is not measured before it is shown, so its height comes from the row's layout
		// height, which must be a fixed size in the layout; e.g. 48px rows and 8px padding give
		// 152, placing the popup's top 152px above the anchor's top.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - height);

		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts as PUBLICLY, so an unmatched id still shares publicly.
				int type = CommonHelper.ShareMethod.PUBLICLY ;
				switch (v.getId()) {
				case R.id.public_share:
					type = CommonHelper.ShareMethod.PUBLICLY;
					break;
				case R.id.person_share:
					type = CommonHelper.ShareMethod.PERSON;
					break;
				case R.id.group_share:
					type = CommonHelper.ShareMethod.GROUP;
					break;
				default:
					break;
				}
				mCommonHelper.entrustShare(type, mProduct);
				// Dismissed after every choice, so one tap shares once.
				popupWindow.dismiss();
			}
		};

		// All three rows share one listener, which tells them apart by view id.
		publicShare.setOnClickListener(onClick);
		view.findViewById(R.id.person_share).setOnClickListener(onClick);
		view.findViewById(R.id.group_share).setOnClickListener(onClick);
	}

}
