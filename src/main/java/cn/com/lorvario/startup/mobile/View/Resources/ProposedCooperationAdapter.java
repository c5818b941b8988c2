/*
 * Shows RequirmentCooper entries as rows of name and count with a cancel icon. A cancel tap is
 * reported to the owner by row position through OnCancelClickListener. The owner edits its own
 * list and calls setData again, which makes the adapter redraw.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.RequirmentCooper;
import cn.com.lorvario.startup.mobile.R;

import java.util.ArrayList;

public class ProposedCooperationAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private OnCancelClickListener mOnCancelClickListener;

    private ArrayList<RequirmentCooper> mList = new ArrayList<RequirmentCooper>();

    public ProposedCooperationAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Stores the given list reference rather than a copy, so the adapter reads the caller's list;
     * notifyDataSetChanged then makes the list view redraw from it.
     */
    public void setData(ArrayList<RequirmentCooper> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row is inflated, with its child views cached in a ViewHolder
        // tag, only when no recycled view is passed in.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_proposed_requirment, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.requirment_name);
            holder.count = (TextView) convertView.findViewById(R.id.requirment_count);
            holder.cancel = (ImageView) convertView.findViewById(R.id.requirment_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RequirmentCooper requirment = mList.get(position);
        holder.name.setText(requirment.tagName);
        holder.count.setText(String.valueOf(requirment.count));

        // The listener is set on every bind, not only on inflate, because a recycled row may now
        // show a different position. The captured position is what the owner receives.
        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnCancelClickListener != null) {
                    mOnCancelClickListener.onClick(position);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public TextView count;
        public ImageView cancel;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        mOnCancelClickListener = listener;
    }

    public interface OnCancelClickListener {
        public void onClick(int position);
    }
}
