/*
 * Shows a user's cooperation records as a RecyclerView list, with one row per Cooperation giving
 * its date range, title and a status label. The host hands in an array through updateArrayData,
 * which replaces the whole list and redraws it; a null array gives an empty list. Taps and long
 * presses on a row go to an optional RecyclerViewClick. Each row's detail button opens
 * CooperationContantActivity for that row's cooperation id. setOnItemClickListener must be called
 * before rows bind, because onBindViewHolder attaches the row listeners only if a listener is
 * already set.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.Resources.CooperationContantActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AdapterCooperation extends RecyclerView.Adapter<AdapterCooperation.ViewHolder> {

    /**
     * Context used to start the detail activity from a row's button.
     */
    private Activity mActivity;
    private Cooperation[] itemsData;

    // 參照Click
    private RecyclerViewClick onClickListener;

    public AdapterCooperation(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Keeps the array reference as given and redraws every row; rows index it directly by
     * position, so later edits to the array show only when rows rebind.
     */
    public void updateArrayData(Cooperation[] newArrayData) {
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

        // Start and end are epoch milliseconds, turned into Calendars in the default time zone and
        // printed as year-month-day, giving text of the form yyyy-MM-dd ~ yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Cooperation item = itemsData[position];
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.setTimeInMillis(item.startTime);
        endDate.setTimeInMillis(item.endTime);
        viewHolder.dateTextView.setText(String.format("%s ~ %s", sdf.format(startDate.getTime()), sdf.format(endDate.getTime())));
        viewHolder.titleTextView.setText(item.title);
        // The status is matched as an exact string and shown as a localized label in the price
        // view; it must be non-null, because a string switch dereferences it.
        switch (item.status) {
            case "SAVED":
                viewHolder.priceTextView.setText(R.string.saved);
                break;
            case "PUBLISHED":
                viewHolder.priceTextView.setText(R.string.published);
                break;
            case "FINISH":
                viewHolder.priceTextView.setText(R.string.finish);
                break;
            default:
                break;
        }

        if (onClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it still matches the item after rows move; it can be
                    // RecyclerView.NO_POSITION (-1) while data changes are pending layout.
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
                // The row's id goes into a Bundle under the key cooperationId, which the opened
                // activity must read as an int under the same key.
                Intent intent = new Intent(mActivity, CooperationContantActivity.class);
                Bundle bundle = new Bundle();
                int cooperationId = item.id;
                bundle.putInt("cooperationId", cooperationId);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
    }

    public void setOnItemClickListener(RecyclerViewClick onListener) {
        this.onClickListener = onListener;
    }

    @Override
    public int getItemCount() {
        // A null array, as before the first update, counts as zero rows.
        return this.itemsData != null ? this.itemsData.length : 0;
    }

    /**
     * Looks up the row's views once per inflated layout. The layout and ids are the ones
     * AdapterEntrust uses, so here the price view carries the status text.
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
