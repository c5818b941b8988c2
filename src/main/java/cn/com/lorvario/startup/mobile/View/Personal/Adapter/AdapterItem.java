/*
 * Lets the parent bind each row as usual, then hides irs_delete_button.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.app.Activity;
import android.view.View;

import cn.com.lorvario.startup.mobile.R;

/**
 * Read-only rows: AdapterRemovableSingle with its delete button hidden.
 */
public class AdapterItem extends AdapterRemovableSingle {

    public AdapterItem(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        // This runs after super's bind on every call, so the button ends hidden whatever super
        // set.
        viewHolder.itemView.findViewById(R.id.irs_delete_button).setVisibility(View.GONE);
    }
}
