/*
 * Renders a string array as list rows, each with a label and a delete button, and passes delete,
 * tap and long-press events to one RecyclerViewClick listener. updateArrayData swaps in the data
 * and redraws, the holder looks up the row's two views once, and onBindViewHolder fills the label
 * and attaches the handlers. Handlers are attached only while binding, so the listener should be
 * set before rows are bound, or be followed by another updateArrayData.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;

public class AdapterRemovableRight extends RecyclerView.Adapter<AdapterRemovableRight.ViewHolder> {

    private Activity mActivity;
    /**
     * Null until updateArrayData is first called; getItemCount reports that as zero rows.
     */
    private String[] itemsData;
    /**
     * While null, onBindViewHolder attaches no handlers, so rows ignore taps.
     */
    private RecyclerViewClick onClickListener;


    public AdapterRemovableRight(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so this also gives rows bound earlier the
     * listener set since then.
     */
    public void updateArrayData(String[] arrayData){
        this.itemsData = arrayData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_removable_right, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.labelTextView.setText(itemsData[position]); // Set the label text
        // Each handler reads getAdapterPosition when clicked rather than the bound position, so a
        // row moved by later changes reports its current index, or RecyclerView.NO_POSITION if it
        // has no current place.
        if(onClickListener != null){
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onRemoveButtonClick(v, viewHolder.getAdapterPosition());
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v, viewHolder.getAdapterPosition());
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickListener.onLongClick(v, viewHolder.getAdapterPosition());
                    // Returning true consumes the long press, so releasing the finger fires no
                    // onClick for the same row.
                    return true;
                }
            });
        }

    }

    public void setOnItemClickListener(RecyclerViewClick listener){
        onClickListener= listener;
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows, so the list can be shown before data arrives; an array of
        // three labels gives three rows.
        return itemsData!= null ? (itemsData.length) : 0;
    }

    /**
     * Holds the row's delete button and label, found once per inflated row and reused each time
     * the row is rebound.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageButton deleteButton;
        private TextView labelTextView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            deleteButton = (ImageButton) itemLayoutView.findViewById(R.id.irr_delete_imagebutton);
            labelTextView = (TextView) itemLayoutView.findViewById(R.id.irr_label_textview);
        }

    }

}
