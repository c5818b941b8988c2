/*
 * Lists the requirements of one cooperation and groups neighbouring rows of the same type under a
 * single visible type label. updateArrayData stores the array and precomputes one marker per row
 * in viewType; onBindViewHolder reads that marker to choose the row's top margin and whether the
 * label shows. Both lists are index-aligned because they are rebuilt together. Grouping joins only
 * adjacent rows, so items should arrive already ordered by type.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.Requirement;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;

import java.util.ArrayList;

public class AdapterCooperationDetail extends RecyclerView.Adapter<AdapterCooperationDetail.ViewHolder> {

    private Activity mActivity;
    private Requirement[] itemsData;
    // 0: first of all groups, 1: first of a new type group, 2: same type as previous
    private ArrayList<Integer> viewType;

    // 參照Click
    private RecyclerViewClick onClickListener;

    public AdapterCooperationDetail(Activity activity) {
        this.mActivity = activity;
    }

    public void updateArrayData(Requirement[] newArrayData) {
        this.itemsData = newArrayData;

        // Rebuilt on every update by walking the items in order and comparing each type with the
        // current group's type. For types user, user, name, name, user the markers are 0, 2, 1, 2,
        // 1. The array must be non-null, since the for-each loop dereferences it.
        this.viewType = new ArrayList<>();
        String _t = null;
        for (Requirement data : itemsData) {

            if(_t == null) {
                this.viewType.add(0);
                _t = data.type;
            } else {
                // A non-zero compareTo means the two type strings differ, which starts a new
                // group.
                if(_t.compareTo(data.type) != 0) {
                    this.viewType.add(1);
                    _t = data.type;
                } else {
                    this.viewType.add(2);
                }
            }
        }


        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_cowork_request_detail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        Requirement item = itemsData[position];

        viewHolder.titleTextView.setText(item.description);

        // Shows the agreed count over the required count, so agree 3 and count 5 give 3/5.
        viewHolder.countTextView.setText(String.valueOf(item.agree) + "/" + String.valueOf(item.count));

        // Only the types user and name map to labels; the type must be non-null for the string
        // switch.
        switch (item.type) {
            case "user":
                viewHolder.typeTextView.setText(R.string.coop_type_user);
                break;
            case "name":
                viewHolder.typeTextView.setText(R.string.coop_type_name);
                break;
        }

        // Marker 1 adds the margin above a new group. Marker 0 shows the label with no leading gap
        // at the top of the list. Marker 2 hides label and icon with INVISIBLE, so they still take
        // their space and rows within a group stay aligned. Each branch sets all three views,
        // which a recycled holder needs.
        if(viewType.get(position) == 1) {
            viewHolder.marginView.setVisibility(View.VISIBLE);
            viewHolder.typeTextView.setVisibility(View.VISIBLE);
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
        } else if(viewType.get(position) == 0) {
            viewHolder.marginView.setVisibility(View.GONE);
            viewHolder.typeTextView.setVisibility(View.VISIBLE);
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.marginView.setVisibility(View.GONE);
            viewHolder.typeTextView.setVisibility(View.INVISIBLE);
            viewHolder.iconImageView.setVisibility(View.INVISIBLE);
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
     * Caches the requirement row's views once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView countTextView;
        private ImageView iconImageView;
        private EditText numberEditText;
        private TextView titleTextView;
        private TextView typeTextView;
        private View marginView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            countTextView = (TextView) itemLayoutView.findViewById(R.id.icrd_count_textview);
            iconImageView = (ImageView) itemLayoutView.findViewById(R.id.icrd_icon_imageview);
            numberEditText = (EditText) itemLayoutView.findViewById(R.id.icrd_number_edittext);
            titleTextView = (TextView) itemLayoutView.findViewById(R.id.icrd_title_textview);
            typeTextView = (TextView) itemLayoutView.findViewById(R.id.icrd_type_textview);
            marginView = itemLayoutView.findViewById(R.id.icrd_margin_view);
        }
    }

}
