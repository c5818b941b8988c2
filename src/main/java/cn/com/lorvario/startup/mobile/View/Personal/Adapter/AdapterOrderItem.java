/*
 * Lists an order's items, where each row is either a category heading or a product line with a
 * title and price. Rows share one layout and switch between the two forms by toggling visibility,
 * and each bind sets the visibility of both the heading and the detail block. A product line in
 * the last position shows the sum view in place of the checkbox. The host replaces the whole array
 * through updateArrayData, and a null array gives an empty list.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.OrderItem;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdapterOrderItem extends RecyclerView.Adapter<AdapterOrderItem.ViewHolder> {

    private Activity mActivity;
    private OrderItem[] itemsData;

    // 參照Click
    private RecyclerViewClick onClickListener;

    public AdapterOrderItem(Activity activity) {
        this.mActivity = activity;
    }

    public void updateArrayData(OrderItem[] newArrayData) {
        this.itemsData = newArrayData;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_entrust_detail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy / MM / dd", Locale.getDefault());
        final OrderItem item = itemsData[position];
        // A category row shows only its heading text and hides the whole detail block.
        if(item.isCategory) {   // 種類
            viewHolder.categoryTextView.setVisibility(View.VISIBLE);
            viewHolder.categoryTextView.setText(item.category);
            viewHolder.detailLayout.setVisibility(View.GONE);
        } else {                // 內容
            // The price is appended to a dollar sign as it stands, so a price of 25 shows as $25.
            viewHolder.priceTextView.setText("$" + item.price);
            viewHolder.titleTextView.setText(item.productName);

            viewHolder.categoryTextView.setVisibility(View.GONE);
            // The checkbox is disabled, so it only displays a state and cannot be toggled.
            viewHolder.checkbox.setEnabled(false);
            // With 4 items, position 3 is the last, so it hides the checkbox and shows the sum
            // view, while positions 0 to 2 show the checkbox and hide the sum.
            viewHolder.checkbox.setVisibility(position == (getItemCount() -1) ? View.GONE : View.VISIBLE);
            viewHolder.sumTextView.setVisibility(position == (getItemCount() -1) ? View.VISIBLE : View.GONE);

            viewHolder.detailLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(RecyclerViewClick onListener) {
        this.onClickListener = onListener;
    }

    @Override
    public int getItemCount() {
        return this.itemsData != null ? this.itemsData.length : 0;
    }

    /**
     * Caches the order row's views, including the detail block that holds the product-line views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryTextView;
        private CheckBox checkbox;
        private TextView priceTextView;
        private TextView sumTextView;
        private TextView titleTextView;
        private View detailLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            categoryTextView = (TextView) itemLayoutView.findViewById(R.id.ied_category_textview);
            checkbox = (CheckBox) itemLayoutView.findViewById(R.id.ied_checkbox);
            priceTextView = (TextView) itemLayoutView.findViewById(R.id.ied_price_textview);
            titleTextView = (TextView) itemLayoutView.findViewById(R.id.ied_title_textview);
            sumTextView = (TextView) itemLayoutView.findViewById(R.id.ied_sum_textview);
            detailLayout = itemLayoutView.findViewById(R.id.ied_detail_layout);
        }
    }

}
