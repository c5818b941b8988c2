/*
 * Shows the user's entrusted-inventory cart in up to three category lists, lets them pick items
 * and counts, totals the selected items, then places an order and pays through WeChat or Alipay.
 * initData fetches the cart and groups it by category name into mMap, and setCategoryName hands
 * the first three groups to mList1..mList3 and their adapters. The row widgets write isSelect and
 * count back into the shared ShopCarProduct objects, which calculateTotal and purchaseProduct then
 * read. Payment runs purchaseProduct, showSubmitDialog, the purchase call, a pay call chosen by
 * the spinner, the result callbacks, callPaySuccessAPI and finally showSuccess. The isEdit flag
 * turns every row's select toggle into a delete button.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.AliPay;
import cn.com.lorvario.startup.mobile.API.Data.Code;
import cn.com.lorvario.startup.mobile.API.Data.Order;
import cn.com.lorvario.startup.mobile.API.Data.Purchase;
import cn.com.lorvario.startup.mobile.API.Data.PurchaseBody;
import cn.com.lorvario.startup.mobile.API.Data.ShopCarProduct;
import cn.com.lorvario.startup.mobile.API.Data.WxPay;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.PayService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.AliPay.AliPayHelper;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.MobilApplication;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.wxapi.WXPayEntryActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.ResponseBody;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * 委托库存main
 */
public class EntrustInventoryActivity extends MyFragmentActivity {
    /**
     * The activity itself, so that inner callbacks and adapters can use it as a Context.
     */
    private EntrustInventoryActivity mContext;
    private ListView mListView;
    private ListView mListView2;
    private ListView mListView3;
    private ProductAdapter mAdapter;
    private ProductAdapter2 mAdapter2;
    private ProductAdapter3 mAdapter3;
    private TextView mPriceText;
    private TextView mCategoryName;
    private TextView mCategoryName2;
    private TextView mCategoryName3;
    private Spinner mPaySpinner;
    /**
     * Spinner labels. Index 0 is the prompt, 1 is WeChat pay and 2 is Alipay, and the payment code
     * branches on these positions.
     */
    private String[] mPayWay;
    private TextView mSend;
    /**
     * Set from the purchase response; callPaySuccessAPI reads its orderId.
     */
    private Order mOrder;
    /**
     * Hidden while editing and shown again when edit mode ends.
     */
    private LinearLayout mLayout;

    /**
     * Quantities offered by each row's count spinner. Spinner position p means count p + 1, so a
     * product count must lie in 1..20 to match an entry.
     */
    private Integer[] mCountInt = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    /**
     * Cart items keyed by category name, rebuilt on each successful load.
     */
    private HashMap<String, ArrayList<ShopCarProduct>> mMap = new HashMap<>();
    /**
     * After a load, mList1..3 are the very lists held in mMap for the first three keys, so the row
     * widgets, the total and the purchase all act on the same objects.
     */
    private ArrayList<ShopCarProduct> mList1 = new ArrayList<>();
    private ArrayList<ShopCarProduct> mList2 = new ArrayList<>();
    private ArrayList<ShopCarProduct> mList3 = new ArrayList<>();
    /**
     * When true, row icons show delete, and a tap asks to remove the item instead of toggling its
     * selection.
     */
    private boolean isEdit = false;

    /**
     * Builds the views, then starts the cart load, and registers wxPayCallBack so a WeChat result
     * delivered through WXPayEntryActivity reaches this activity. The right-hand text starts as
     * the edit label to match isEdit being false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_entrust_inventory);
        setTitle(R.string.entrust_inventory);
        mContext = this;

        // Order matters: the spinner positions used in purchaseProduct and showSubmitDialog follow
        // this array.
        mPayWay = new String[]{getString(R.string.please_select), getString(R.string.weixin_pay), getString(R.string.alipay)};

        setRightTextVisibility(View.VISIBLE);
        setRightText(getString(R.string.edit));
        isEdit = false;
        setOnRightTextClickListener(rightClick);

        initView();
        initData();

        WXPayEntryActivity.setCallBack(wxPayCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static callback so a WeChat result that arrives after this activity is gone
        // is not sent to it.
        WXPayEntryActivity.setCallBack(null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads the cart for the stored user ID. CallApiWithLoading enqueues the call, and its
        // callback both regroups the items and redraws the lists.
        ResourcesService resourcesService = new GetService(EntrustInventoryActivity.this).resourcesService();
        Callback<List<ShopCarProduct>> callback = new Callback<List<ShopCarProduct>>() {

            @Override
            public void onResponse(Response<List<ShopCarProduct>> response) {
                if (response.isSuccess()) {
                    // All groups and lists are cleared before rebuilding, so a second load, such
                    // as leaving edit mode, does not duplicate items. On a failed response or a
                    // network failure nothing is cleared, the old lists stay and the error shows.
                    mMap.clear();
                    mList1.clear();
                    mList2.clear();
                    mList3.clear();
                    // Groups items by categoryName. For example, items in categories A, B, A give
                    // A -> [first, third] and B -> [second], each group keeping response order.
                    for (ShopCarProduct s : response.body()) {
                        if (mMap.containsKey(s.categoryName)) {
                            ArrayList<ShopCarProduct> arrayList = mMap.get(s.categoryName);
                            arrayList.add(s);
                            mMap.put(s.categoryName, arrayList);
                        } else {
                            ArrayList<ShopCarProduct> arrayList = new ArrayList<>();
                            arrayList.add(s);
                            mMap.put(s.categoryName, arrayList);
                        }
                    }
                    // The three lists were just cleared and are not yet reassigned, so this resets
                    // the shown total to $0.0. Each row's count listener and selection toggle call
                    // calculateTotal again.
                    calculateTotal();
                    setCategoryName();
                } else {
                    // Shows the HTTP status as an error; the lists from the previous load stay on
                    // screen.
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };
        Call<List<ShopCarProduct>> call = resourcesService.shoppingCars(AppData.getUserID(this));
        CallApiWithLoading<List<ShopCarProduct>> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(this);
    }

    /**
     * 初始化views
     */
    private void initView() {
        mPriceText = (TextView) findViewById(R.id.car_price);
        // Starts as "$0" before any data arrives. calculateTotal later writes a double, so the
        // text then reads like "$0.0".
        mPriceText.setText("$" + 0);

        mCategoryName = (TextView) findViewById(R.id.categoryname);
        mCategoryName2 = (TextView) findViewById(R.id.categoryname2);
        mCategoryName3 = (TextView) findViewById(R.id.categoryname3);

        mListView = (ListView) findViewById(R.id.entrust_inventory_listview);
        mListView2 = (ListView) findViewById(R.id.entrust_inventory_listview2);
        mListView3 = (ListView) findViewById(R.id.entrust_inventory_listview3);

        mPaySpinner = (Spinner) findViewById(R.id.entrust_inventory_spinnner);
        // A local adapter that shadows the mAdapter field; the field still holds the first
        // category's ProductAdapter.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mPayWay);
        mPaySpinner.setAdapter(mAdapter);

        mSend = (TextView) findViewById(R.id.entrust_inventory_send);
        mSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                purchaseProduct();
            }
        });

        mLayout = (LinearLayout) findViewById(R.id.layout);
    }

    /**
     * Fills the three fixed header and list pairs from the category keys. Everything is hidden
     * first, so a category that is gone since the last load does not stay visible. Keys come in
     * HashMap iteration order, so which category lands in which slot does not follow the response
     * order. Keys past the third reach the default branch, and their items are not shown, totaled
     * or purchased.
     */
    private void setCategoryName() {
        List<String> keys = new ArrayList<String>(mMap.keySet());
        mCategoryName.setVisibility(View.GONE);
        mCategoryName2.setVisibility(View.GONE);
        mCategoryName3.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mListView2.setVisibility(View.GONE);
        mListView3.setVisibility(View.GONE);

        for (int i = 0; i < keys.size(); i++) {
            switch (i) {
                case 0:
                    mCategoryName.setText(keys.get(i));
                    mCategoryName.setVisibility(View.VISIBLE);

                    mListView.setVisibility(View.VISIBLE);
                    // This list object is the one stored in mMap, so changes made by rows and
                    // deletions also show in mMap.
                    mList1 = mMap.get(keys.get(i));
                    // A new adapter is made on each load and replaces the one bound before.
                    mAdapter = new ProductAdapter();
                    mListView.setAdapter(mAdapter);
                    recalculateHeight(mListView, mList1);
                    break;
                case 1:
                    mCategoryName2.setText(keys.get(i));
                    mCategoryName2.setVisibility(View.VISIBLE);

                    mListView2.setVisibility(View.VISIBLE);
                    mList2 = mMap.get(keys.get(i));
                    mAdapter2 = new ProductAdapter2();
                    mListView2.setAdapter(mAdapter2);
                    recalculateHeight(mListView2, mList2);
                    break;
                case 2:
                    mCategoryName3.setText(keys.get(i));
                    mCategoryName3.setVisibility(View.VISIBLE);

                    mListView3.setVisibility(View.VISIBLE);
                    mList3 = mMap.get(keys.get(i));
                    mAdapter3 = new ProductAdapter3();
                    mListView3.setAdapter(mAdapter3);
                    recalculateHeight(mListView3, mList3);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 计算总价钱
     */
    private void calculateTotal() {
        // Sums price × count over the selected items of all three lists, using whatever the row
        // widgets last wrote. For example, selected items at 2.5 × 3 and 1.2 × 1 give 7.5 + 1.2 =
        // 8.7, shown as "$8.7".
        double mPrice = 0;
        for (ShopCarProduct s : mList1) {
            if (s.isSelect) {
                s.isSelect = true;
                // The line total is a plain double multiply; only the running sum goes through
                // add.
                double total = s.price * s.count;
                mPrice = add(mPrice, total);
            }
        }
        for (ShopCarProduct s : mList2) {
            if (s.isSelect) {
                s.isSelect = true;
                double total = s.price * s.count;
                mPrice = add(mPrice, total);
            }
        }
        for (ShopCarProduct s : mList3) {
            if (s.isSelect) {
                s.isSelect = true;
                double total = s.price * s.count;
                mPrice = add(mPrice, total);
            }
        }
        mPriceText.setText("$" + mPrice);
    }

    /**
     * 提供（相对）精确的加法运算。
     *
     * @param v1 被加数
     * @param v2 加数
     * @return 两个参数的和
     */
    public static double add(Double v1, Double v2) {
        // Each value enters BigDecimal through Double.toString, which keeps its short decimal
        // form. So 0.1 + 0.2 gives 0.3 here, where double addition gives 0.30000000000000004. The
        // parameters are boxed, so a null argument throws NullPointerException at toString.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        // The exact sum is rounded back to a double once, at the end.
        return b1.add(b2).doubleValue();
    }

    /**
     * ListView重新确认高度
     *
     * @param listView
     */
    private void recalculateHeight(ListView listView, ArrayList<ShopCarProduct> mArray) {
        // The cast needs the list's parent to be a LinearLayout; any other layout params type
        // throws ClassCastException here.
        android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) listView.getLayoutParams();
        // The height is the row count times one item height, for example 4 items × 120 px = 480
        // px. An empty list gets height 0.
        params.height = mArray.size() * getResources().getDimensionPixelSize(R.dimen.car_item_height);
        listView.setLayoutParams(params);
    }

    /**
     * 提交订单对话框
     */
    private void showSubmitDialog(final ArrayList<Purchase> items) {
        // Builds a custom dialog with a note field. Its send button places the order and, on
        // success, starts payment with the method chosen in the spinner.
        final Dialog submitDialog = new Dialog(EntrustInventoryActivity.this, R.style.submit_oreder_statyle);
        submitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setStatusBarColor exists only from API 21, so older versions skip the status bar
        // colouring.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = submitDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        //弹出软键盘时平移窗口内容
        submitDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.submit_order_dialog, null);
        submitDialog.setContentView(mView);

        // Its text becomes the order description when send is pressed.
        final EditText editText = (EditText) submitDialog.findViewById(R.id.submit_order_editview);

        TextView send = (TextView) submitDialog.findViewById(R.id.submit_order_send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The items were fixed when the dialog opened, so cart changes made while it is
                // open are not sent.
                PurchaseBody purchaseBody = new PurchaseBody();
                purchaseBody.items = items;
                purchaseBody.description = editText.getText().toString();

                ResourcesService resourcesService = new GetService(EntrustInventoryActivity.this).resourcesService();
                Callback<Order> callback = new Callback<Order>() {

                    @Override
                    public void onResponse(Response<Order> response) {
                        if (response.isSuccess()) {
                            // The order is made, so its dialog closes; a new try opens a new one.
                            submitDialog.dismiss();
                            // Kept in mOrder so the pay call and the later paySuccess call use the
                            // same orderId.
                            mOrder = response.body();

                            PayService payService = new GetService(EntrustInventoryActivity.this).payService();
                            // The spinner is read when the response arrives. Position 2 requests
                            // Alipay data, position 1 requests WeChat data, and position 0 makes
                            // no pay call.
                            if (mPaySpinner.getSelectedItemPosition() == 2) {//支付宝支付
                                Call<AliPay> aliPayCall = payService.alipay(mOrder.orderId);
                                CallApiWithLoading<AliPay> callApiWithLoading = new CallApiWithLoading<>(aliPayCall, mAliPay);
                                callApiWithLoading.enqueue(EntrustInventoryActivity.this);
                            } else if (mPaySpinner.getSelectedItemPosition() == 1) {//微信支付
                                Call<WxPay> wxPayCall = payService.wxpay(mOrder.orderId);
                                CallApiWithLoading<WxPay> callApiWithLoading = new CallApiWithLoading<>(wxPayCall, mWxPay);
                                callApiWithLoading.enqueue(EntrustInventoryActivity.this);
                            }
                        } else {
                            // No order is made; the dialog stays open to send again.
                            new IssueDialog(EntrustInventoryActivity.this, "", new HttpStatusException(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A network failure shows the error and leaves the dialog open.
                        new IssueDialog(EntrustInventoryActivity.this, "", t);
                    }
                };
                // Posts the selected items and note for the stored user through
                // CallApiWithLoading, like the other calls.
                Call<Order> call = resourcesService.purchase(AppData.getUserID(EntrustInventoryActivity.this), purchaseBody);
                CallApiWithLoading<Order> callApiWithLoading = new CallApiWithLoading<>(call, callback);
                callApiWithLoading.enqueue(EntrustInventoryActivity.this);
            }
        });
        submitDialog.show();
    }

    /**
     * 委托购买商品
     */
    private void purchaseProduct() {
        // Collects contentId and count of every selected item, walking list 1, then list 2, then
        // list 3.
        ArrayList<Purchase> items = new ArrayList<>();
        for (ShopCarProduct s : mList1) {
            if (s.isSelect) {
                Purchase p = new Purchase();
                p.contentId = s.contentId;
                p.count = s.count;
                items.add(p);
            }
        }
        for (ShopCarProduct s : mList2) {
            if (s.isSelect) {
                Purchase p = new Purchase();
                p.contentId = s.contentId;
                p.count = s.count;
                items.add(p);
            }
        }
        for (ShopCarProduct s : mList3) {
            if (s.isSelect) {
                Purchase p = new Purchase();
                p.contentId = s.contentId;
                p.count = s.count;
                items.add(p);
            }
        }
        // The checks run in order: no selected item, then no payment method, then, for WeChat
        // only, app support. The submit dialog opens only when all of them pass.
        if (items.size() == 0) {
            new IssueDialog(mContext, R.string.no_commodity);
        } else if (mPaySpinner.getSelectedItemPosition() == 0) {
            new IssueDialog(mContext, R.string.no_payment);
        } else {
            if (mPaySpinner.getSelectedItemPosition() == 1) {
                MobilApplication application = (MobilApplication) getApplication();
                IWXAPI api = application.api;
                // The API level reported by the WeChat app must reach this fixed minimum.
                // Otherwise a message is shown and no order is created.
                boolean isPaySupported = (api.getWXAppSupportAPI() >= 0x22000001);
                if (!isPaySupported) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage(getString(R.string.wx_sdk_not_support));
                    dialog.setNegativeButton(R.string.sure, null);
                    dialog.show();
                    return;
                }
            }
            showSubmitDialog(items);
        }
    }

    /**
     * 支付成功的回调接口
     */
    private void callPaySuccessAPI() {
        // Reports the payment to the server. Only a success response leads on to showSuccess;
        // error responses and failures are dropped silently. Raw Callback and Call types are used,
        // so the response body is never read.
        Callback callback = new Callback() {

            @Override
            public void onResponse(Response response) {
                if (response.isSuccess()) {
                    showSuccess();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        PayService payService = new GetService(EntrustInventoryActivity.this).payService();
        // Reads mOrder, which the purchase response sets before either pay call is made.
        Call call = payService.paySuccess(AppData.getUserID(EntrustInventoryActivity.this), mOrder.orderId);
        CallApiWithLoading callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(EntrustInventoryActivity.this);
    }

    /**
     * 支付失败对话框
     */
    private void payFailAlert() {
        // Shown for an Alipay failure and for any nonzero WeChat error code. It has only a confirm
        // button.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(getString(R.string.pay_fail));
        dialog.setNegativeButton(R.string.sure, null);
        dialog.show();
    }

    /**
     * 支付成功跳转
     */
    private void showSuccess() {
        // Opens CompleteActivity with the success text under the "text" key, then finishes this
        // screen, so Back does not return to the paid cart.
        Intent i = new Intent(mContext, CompleteActivity.class);
        Bundle b = new Bundle();
        b.putString("text", getString(R.string.pay_success));
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    /**
     * Toggles edit mode. Entering it only redraws the rows, so their icons become delete buttons.
     * Leaving it reloads the cart from the server, which rebuilds all lists and adapters and drops
     * any unsaved selections.
     */
    private OnClickListener rightClick = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (isEdit) {
                initData();
                setRightText(getString(R.string.edit));
                isEdit = false;
                mLayout.setVisibility(View.VISIBLE);
            } else {
                setRightText(getString(R.string.complete));
                isEdit = true;
                mLayout.setVisibility(View.INVISIBLE);
                // An adapter stays null until a load has produced at least that many categories,
                // hence the checks.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (mAdapter2 != null) {
                    mAdapter2.notifyDataSetChanged();
                }
                if (mAdapter3 != null) {
                    mAdapter3.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 第一个分类ListView的Adapter
     */
    public class ProductAdapter extends BaseAdapter {
        /**
         * Row inflater, fetched once when the adapter is made.
         */
        private final LayoutInflater mInflater;

        public ProductAdapter() {
            mInflater = (LayoutInflater) EntrustInventoryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads mList1 at call time, so removals show after notifyDataSetChanged.
            return mList1.size();
        }

        @Override
        public Object getItem(int position) {
            return mList1.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just positions, so they shift when an item above is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Looks up the row's child views once and caches them in the tag; a recycled row
            // reuses that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shopping_car, null);

                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.car_layout);
                holder.carItem = (LinearLayout) convertView.findViewById(R.id.car_item);
                holder.title = (TextView) convertView.findViewById(R.id.car_title);
                holder.price = (TextView) convertView.findViewById(R.id.car_price);
                holder.total = (TextView) convertView.findViewById(R.id.car_total);
                holder.countSpinner = (Spinner) convertView.findViewById(R.id.car_count);
                holder.select = (ImageView) convertView.findViewById(R.id.car_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final so the listeners below change this exact object, which
            // calculateTotal and purchaseProduct later read.
            final ShopCarProduct product = mList1.get(position);
            holder.title.setText(product.title);
            holder.price.setText("$" + product.price);
            final TextView totalText = holder.total;

            // A fresh count adapter on each bind, over the shared 1..20 array.
            ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(mContext, android.R.layout.simple_spinner_item, mCountInt);
            holder.countSpinner.setAdapter(mAdapter);

            // The listener is set before setSelection so that a chosen count updates product.count
            // and refreshes both the row total and the cart total. For example, price 2.5 at
            // position 3 gives count 4 and row total "$10.0".
            holder.countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int countSelect = mCountInt[position];
                    double total = product.price * countSelect;
                    product.count = countSelect;
                    totalText.setText("$" + String.valueOf(total));
                    calculateTotal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Count 1 selects position 0 and count 20 selects position 19; a count outside 1..20
            // has no matching entry.
            holder.countSpinner.setSelection(product.count - 1);

            final ImageView select = holder.select;
            // The icon follows the mode: a delete icon while editing, otherwise the selected or
            // unselected mark.
            if (isEdit) {
                select.setImageResource(R.drawable.icon_popup_delete_red);
            } else {
                if (product.isSelect) {
                    select.setImageResource(R.drawable.icon_ctn_select);
                } else {
                    select.setImageResource(R.drawable.icon_ctn_noselect);
                }
            }

            // In edit mode a tap asks to delete with list type 1. Otherwise it flips isSelect,
            // updates the icon at once and recalculates the total.
            holder.select.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (isEdit) {
                        showDeleteDialog(product, 1);
                    } else {
                        if (product.isSelect) {
                            select.setImageResource(R.drawable.icon_ctn_noselect);
                            product.isSelect = false;
                            calculateTotal();
                        } else {
                            select.setImageResource(R.drawable.icon_ctn_select);
                            product.isSelect = true;
                            calculateTotal();
                        }
                    }
                }
            });
            // Tapping the row body opens the detail screen with the product's id under
            // "productId".
            holder.carItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                    Bundle b = new Bundle();
                    b.putString("productId", product.id);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * The row's child views, stored as the row view's tag.
         */
        public class ViewHolder {
            public RelativeLayout item;
            public LinearLayout carItem;
            public TextView title;
            public TextView price;
            public TextView total;
            public Spinner countSpinner;
            public ImageView select;
        }
    }

    /**
     * 提示删除产品
     * @param shopProduct
     */
    private void showDeleteDialog(final ShopCarProduct shopProduct,final int type) {
        // Confirm sits on the negative button and cancel on the positive one. The type passes
        // through unchanged so deleteShopProduct can pick the right list.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(getString(R.string.sure_to_delete));
        dialog.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteShopProduct(shopProduct,type);
            }
        });
        dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing
            }
        });
        dialog.show();
    }

    /**
     * 从购物车中删除一个产品
     * @param shopProduct
     */
    private void deleteShopProduct(final ShopCarProduct shopProduct,final int type) {
        // Asks the server to drop the product by its id. The local row is removed only after a
        // success response.
        ResourcesService resourcesService = new GetService(EntrustInventoryActivity.this).resourcesService();

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Response<ResponseBody> response) {
                if (response.isSuccess()) {
                    // Types 1, 2 and 3 select mList1/mAdapter, mList2/mAdapter2 and
                    // mList3/mAdapter3; any other value changes nothing. remove(Object) takes out
                    // the first element equal to the captured product.
                    if (type == 1) {
                        mList1.remove(shopProduct);
                        mAdapter.notifyDataSetChanged();
                    } else if (type == 2) {
                        mList2.remove(shopProduct);
                        mAdapter2.notifyDataSetChanged();
                    } else if (type == 3) {
                        mList3.remove(shopProduct);
                        mAdapter3.notifyDataSetChanged();
                    }
                } else if (response.code() == 429) {
                    // Only a 429 response body is parsed. It is read as JSON into Code, and a read
                    // or parse error leaves error null.
                    Code error = null;
                    try {
                        error = new Gson().fromJson(response.errorBody().string(), Code.class);
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // An unreadable body or a missing code ends here with no message shown.
                    if (error == null || error.code == null) {
                        return;
                    }
                    // Each known code maps to its own message; an unknown code shows nothing.
                    if (error.code.equals("DSP001")) {
                        new IssueDialog(EntrustInventoryActivity.this, R.string.produce_not_found);
                    } else if (error.code.equals("DSP002")) {
                        new IssueDialog(EntrustInventoryActivity.this, R.string.user_not_found);
                    } else if (error.code.equals("DSP003")) {
                        new IssueDialog(EntrustInventoryActivity.this, R.string.delete_fail);
                    }
                }
            }

            // Network failures are ignored, and the item stays in the list.
            @Override
            public void onFailure(Throwable t) {
            }
        };
        Call<ResponseBody> call = resourcesService.deleteShoppingCars(AppData.getUserID(this), shopProduct.id);
        CallApiWithLoading<ResponseBody> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(this);
    }

    /**
     * 第二个分类ListView的Adapter
     */
    public class ProductAdapter2 extends BaseAdapter {
        /**
         * ProductAdapter2 binds rows exactly as ProductAdapter does, but is backed by mList2 and
         * uses delete type 2.
         */
        private final LayoutInflater mInflater;

        public ProductAdapter2() {
            mInflater = (LayoutInflater) EntrustInventoryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads mList2 at call time.
            return mList2.size();
        }

        @Override
        public Object getItem(int position) {
            return mList2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shopping_car, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.car_layout);
                holder.carItem = (LinearLayout) convertView.findViewById(R.id.car_item);
                holder.title = (TextView) convertView.findViewById(R.id.car_title);
                holder.price = (TextView) convertView.findViewById(R.id.car_price);
                holder.total = (TextView) convertView.findViewById(R.id.car_total);
                holder.countSpinner = (Spinner) convertView.findViewById(R.id.car_count);
                holder.select = (ImageView) convertView.findViewById(R.id.car_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the listeners below change this mList2 item in place.
            final ShopCarProduct product = mList2.get(position);
            holder.title.setText(product.title);
            holder.price.setText("$" + product.price);
            final TextView totalText = holder.total;

            ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(mContext, android.R.layout.simple_spinner_item, mCountInt);
            holder.countSpinner.setAdapter(mAdapter);

            holder.countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int countSelect = mCountInt[position];
                    double total = product.price * countSelect;
                    product.count = countSelect;
                    totalText.setText("$" + String.valueOf(total));
                    calculateTotal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Count n selects position n - 1.
            holder.countSpinner.setSelection(product.count - 1);

            final ImageView select = holder.select;
            if (isEdit) {
                select.setImageResource(R.drawable.icon_popup_delete_red);
            } else {
                if (product.isSelect) {
                    select.setImageResource(R.drawable.icon_ctn_select);
                } else {
                    select.setImageResource(R.drawable.icon_ctn_noselect);
                }
            }

            // In edit mode a tap asks to delete with type 2; otherwise it toggles the selection
            // and recalculates the total.
            holder.select.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (isEdit) {
                        showDeleteDialog(product, 2);
                    } else {
                        if (product.isSelect) {
                            select.setImageResource(R.drawable.icon_ctn_noselect);
                            product.isSelect = false;
                            calculateTotal();
                        } else {
                            select.setImageResource(R.drawable.icon_ctn_select);
                            product.isSelect = true;
                            calculateTotal();
                        }
                    }
                }
            });
            // Opens the detail screen with this product's id.
            holder.carItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                    Bundle b = new Bundle();
                    b.putString("productId", product.id);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout item;
            public LinearLayout carItem;
            public TextView title;
            public TextView price;
            public TextView total;
            public Spinner countSpinner;
            public ImageView select;
        }
    }

    /**
     * 第三个分类ListView的Adapter
     */
    public class ProductAdapter3 extends BaseAdapter {
        /**
         * ProductAdapter3 binds rows as the other two adapters do, but is backed by mList3 and
         * uses delete type 3.
         */
        private final LayoutInflater mInflater;

        public ProductAdapter3() {
            mInflater = (LayoutInflater) EntrustInventoryActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads mList3 at call time.
            return mList3.size();
        }

        @Override
        public Object getItem(int position) {
            return mList3.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shopping_car, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.car_layout);
                holder.carItem = (LinearLayout) convertView.findViewById(R.id.car_item);
                holder.title = (TextView) convertView.findViewById(R.id.car_title);
                holder.price = (TextView) convertView.findViewById(R.id.car_price);
                holder.total = (TextView) convertView.findViewById(R.id.car_total);
                holder.countSpinner = (Spinner) convertView.findViewById(R.id.car_count);
                holder.select = (ImageView) convertView.findViewById(R.id.car_select);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the listeners below change this mList3 item in place.
            final ShopCarProduct product = mList3.get(position);
            holder.title.setText(product.title);
            holder.price.setText("$" + product.price);
            final TextView totalText = holder.total;

            ArrayAdapter<Integer> mAdapter = new ArrayAdapter<Integer>(mContext, android.R.layout.simple_spinner_item, mCountInt);
            holder.countSpinner.setAdapter(mAdapter);

            holder.countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int countSelect = mCountInt[position];
                    double total = product.price * countSelect;
                    product.count = countSelect;
                    totalText.setText("$" + String.valueOf(total));
                    calculateTotal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Count n selects position n - 1.
            holder.countSpinner.setSelection(product.count - 1);

            final ImageView select = holder.select;
            if (isEdit) {
                select.setImageResource(R.drawable.icon_popup_delete_red);
            } else {
                if (product.isSelect) {
                    select.setImageResource(R.drawable.icon_ctn_select);
                } else {
                    select.setImageResource(R.drawable.icon_ctn_noselect);
                }
            }

            // In edit mode a tap asks to delete with type 3; otherwise it toggles the selection
            // and recalculates the total.
            holder.select.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (isEdit) {
                        showDeleteDialog(product, 3);
                    } else {
                        if (product.isSelect) {
                            select.setImageResource(R.drawable.icon_ctn_noselect);
                            product.isSelect = false;
                            calculateTotal();
                        } else {
                            select.setImageResource(R.drawable.icon_ctn_select);
                            product.isSelect = true;
                            calculateTotal();
                        }
                    }
                }
            });
            // Opens the detail screen with this product's id.
            holder.carItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                    Bundle b = new Bundle();
                    b.putString("productId", product.id);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout item;
            public LinearLayout carItem;
            public TextView title;
            public TextView price;
            public TextView total;
            public Spinner countSpinner;
            public ImageView select;
        }
    }

    //个人支付宝的回调接口
    private Callback<AliPay> mAliPay = new Callback<AliPay>() {

        // On success, the server's payInfo goes to AliPayHelper, whose listener reports the
        // result. Unsuccessful responses and failures do nothing.
        @Override
        public void onResponse(Response<AliPay> response) {
            if (response.isSuccess()) {
                AliPayHelper helper = new AliPayHelper(EntrustInventoryActivity.this, mOnAliListener);
                helper.pay(response.body().payInfo);
            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };
    //支付宝接口
    private AliPayHelper.OnAliPayListener mOnAliListener = new AliPayHelper.OnAliPayListener() {

        @Override
        public void paySuccess() {
            callPaySuccessAPI();
        }

        @Override
        public void payFail() {
            payFailAlert();
        }
    };

    //个人微信的回调接口
    private Callback<WxPay> mWxPay = new Callback<WxPay>() {

        // Copies the server's fields, including sign, into a PayReq one by one and sends it
        // through the application's shared IWXAPI. The result comes back through wxPayCallBack.
        @Override
        public void onResponse(Response<WxPay> response) {
            if (response.isSuccess()) {
                WxPay wxPay = response.body();
                MobilApplication application = (MobilApplication) getApplication();
                IWXAPI api = application.api;

                PayReq req = new PayReq();
                req.appId = wxPay.appid;
                req.partnerId = wxPay.partnerid;
                req.prepayId = wxPay.prepayid;
                req.nonceStr = wxPay.noncestr;
                req.timeStamp = wxPay.timestamp;
                req.packageValue = wxPay.pkg;
                req.sign = wxPay.sign;
                // A fixed string passed as extData.
                req.extData = "app data";
                api.sendReq(req);
            }
        }

        // A failed WeChat pay call is ignored, and no request is sent.
        @Override
        public void onFailure(Throwable t) {
        }
    };
    //微信支付接口
    private WXPayEntryActivity.PayCallBack wxPayCallBack = new WXPayEntryActivity.PayCallBack() {

        // Error code 0 counts as success and calls callPaySuccessAPI. Every other code shows the
        // failure alert.
        @Override
        public void onResp(BaseResp resp) {
            switch (resp.errCode) {
                case 0://微信的支付是：BaseResp.ErrCode.ERR_OK
                    callPaySuccessAPI();
                    break;
                default://其他错误码视为支付失败
                    payFailAlert();
                    break;
            }
        }
    };
}
