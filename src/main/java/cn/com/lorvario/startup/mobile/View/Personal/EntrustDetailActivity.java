/*
 * Shows the details of one order of the signed-in account, selected by the ORDER_ID extra.
 * onCreate prepares a vertical list with AdapterOrderItem and, for a non-negative id, requests the
 * order detail with a loading indicator. The response handler sets the title and date. It then
 * flattens the order items into one array of category header rows, each followed by its items, and
 * closes it with a payment section holding the order total. That array is passed to the adapter.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.OrderItem;
import cn.com.lorvario.startup.mobile.API.Data.ShoppingOrderDetail;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterOrderItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import retrofit.Call;
import retrofit.Response;

public class EntrustDetailActivity extends MyFragmentActivity {
    private static final String TAG = "EntrustDetail";
    private RecyclerView recyclerView;
    private TextView dateTextView, titleTextView;
    private AdapterOrderItem adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.fragment_personal_entrust_detail);
        dateTextView = (TextView) findViewById(R.id.fped_date_textview);
        recyclerView = (RecyclerView) findViewById(R.id.fped_detail_recyclerview);
        titleTextView = (TextView) findViewById(R.id.fped_title_textview);

        adapter = new AdapterOrderItem(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        setTitle(R.string.entrust_record);
        // -1 marks a missing extra; then no request is made and the views stay as laid out.
        int orderId = getIntent().getIntExtra("ORDER_ID", -1);

        if (orderId >= 0) {
            UsersService service = new GetService(this).usersService();
            Call<ShoppingOrderDetail> call = service.getShoppingOrdersDetail(AppData.getUserID(this), orderId);
            CallApiWithLoading<ShoppingOrderDetail> callApiWithLoading = new CallApiWithLoading<ShoppingOrderDetail>(call, new retrofit.Callback<ShoppingOrderDetail>() {
                @Override
                public void onResponse(Response<ShoppingOrderDetail> response) {
                    if (response.isSuccess()) {
                        ShoppingOrderDetail item = response.body();
                        // The title reads name then item count, for example an order named Office
                        // with 3 items shows "Office(3)"; an order with no items shows an empty
                        // title.
                        if (item.orderItem.length > 0)
                            titleTextView.setText(String.format(Locale.getDefault(), "%s(%d)", item.order.orderName, item.orderItem.length));
                        else
                            titleTextView.setText("");
                        Calendar startDate = Calendar.getInstance();
                        // date holds epoch milliseconds and is shown as year/month/day separated
                        // by slashes; a null date leaves the date view unchanged.
                        if (item.order.date != null) {
                            startDate.setTimeInMillis(item.order.date);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            dateTextView.setText(sdf.format(startDate.getTime()));
                        }
                        ArrayList<OrderItem> productList = new ArrayList<>();
                        // The TreeSet sorts categories alphabetically, while the map collects each
                        // category's items in arrival order; for items in categories B, A, B the
                        // list becomes header A, the A item, header B, then both B items in their
                        // original order.
                        SortedSet<String> categoryHash = new TreeSet<>();
                        HashMap<String, ArrayList<OrderItem>> hash = new HashMap<>();
                        for (OrderItem p : item.orderItem){
                            if (!categoryHash.contains(p.category)){
                                categoryHash.add(p.category);
                                hash.put(p.category, new ArrayList<OrderItem>());
                            }
                            hash.get(p.category).add(p);
                        }
                        // Header rows are new OrderItems that carry only the category with
                        // isCategory set to true; real items are reset to false, so the flag marks
                        // which rows are headers.
                        for (String category : categoryHash){
                            OrderItem header = new OrderItem();
                            header.category = category;
                            header.isCategory = true;
                            productList.add(header);
                            for (OrderItem p : hash.get(category)){
                                p.isCategory = false;
                                productList.add(p);
                            }
                        }
                        // The fixed payment-method header, and one row with an empty product name
                        // and the order total as price, always end the list, even when the order
                        // has no items.
                        OrderItem header = new OrderItem();
                        header.category = "支付方式";
                        header.isCategory = true;
                        productList.add(header);
                        OrderItem pay = new OrderItem();
                        pay.productName = "";
                        pay.isCategory = false;
                        pay.price = item.order.total;
                        productList.add(pay);
                        // The list is converted to an array because updateArrayData takes one.
                        adapter.updateArrayData(productList.toArray(new OrderItem[productList.size()]));
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
            callApiWithLoading.enqueue(this);
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void setRightImageRes(int imageRes) {
        super.setRightImageRes(imageRes);
    }
}
