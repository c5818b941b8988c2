/*
 * Lists the user's entrusted shopping orders, with one row per ShoppingOrder showing its date,
 * name and total. The host replaces the whole array through updateArrayData; a null array gives an
 * empty list. Taps and long presses on a row go to an optional RecyclerViewClick, which must be
 * set before rows bind, because the row listeners are attached only when one exists. Each row's
 * detail button opens EntrustDetailActivity for that row's order.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.ShoppingOrder;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.Personal.EntrustDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AdapterEntrust extends RecyclerView.Adapter<AdapterEntrust.ViewHolder> {

    private Activity mActivity;
    /**
     * Rows index this array directly by adapter position; it stays null until the first update.
     */
    private ShoppingOrder[] itemsData;

    // 參照Click
    private RecyclerViewClick onClickListener;

    public AdapterEntrust(Activity activity) {
        this.mActivity = activity;
    }

    public void updateArrayData(ShoppingOrder[] newArrayData) {
        this.itemsData = newArrayData;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_entrust_cowork_record, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // A new formatter per bind prints the date as year-month-day, using the device locale and
        // the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final ShoppingOrder item = this.itemsData[position];
        // A null date shows no date, not the one the holder showed for its previous item.
        if(item.date != null) {
            Calendar _calendar= Calendar.getInstance();
            _calendar.setTimeInMillis(item.date);
            viewHolder.dateTextView.setText(sdf.format(_calendar.getTime()));
        } else {
            viewHolder.dateTextView.setText("");
        }

        viewHolder.titleTextView.setText(item.orderName);
        // A trailing .0 is dropped so whole totals print without decimals: text 150.0 becomes 150
        // and shows as 150元, while 99.5 stays as it is.
        String _price = String.valueOf(item.total);
        if(_price.endsWith(".0")) {
            _price = _price.replace(".0", "");
        }
        viewHolder.priceTextView.setText(String.format(Locale.getDefault(), "%s元", _price));

        // Listener
        if (onClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not at bind time, so it follows the item
                    // after later moves.
                    onClickListener.onClick(v, viewHolder.getAdapterPosition());
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickListener.onLongClick(v, viewHolder.getAdapterPosition());
                    // Returning true consumes the long press, so no click follows on release.
                    return true;
                }
            });

        }

        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前往我的委托訂單詳情
                Intent intent = new Intent(mActivity, EntrustDetailActivity.class);
                // The order id travels as the ORDER_ID extra, which EntrustDetailActivity must
                // read under the same key and type.
                intent.putExtra("ORDER_ID", item.orderId);
                mActivity.startActivity(intent);
            }
        });
    }

    public void setOnItemClickListener(RecyclerViewClick onListener) {
        this.onClickListener = onListener;
    }

    @Override
    public int getItemCount() {
        return this.itemsData != null ? this.itemsData.length : 0;
    }

    /**
     * Looks up the record row's views once per inflated layout; AdapterCooperation uses the same
     * layout and ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private TextView priceTextView;
        private TextView titleTextView;
        Button detailButton;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            dateTextView = (TextView) itemLayoutView.findViewById(R.id.iec_date_textview);
            priceTextView = (TextView) itemLayoutView.findViewById(R.id.iec_price_textview);
            titleTextView = (TextView) itemLayoutView.findViewById(R.id.iec_title_textview);
            detailButton = (Button) itemLayoutView.findViewById(R.id.iec_view_detail_button);
        }

    }
}
