/*
 * Shows the products of one category, whose id comes from the fragment's "categoryId" argument, in
 * a list. initData starts the fetch through CallApiWithLoading, and initView attaches an adapter
 * that reads mProductList on every call. A successful response swaps in the new list and tells the
 * adapter to redraw. Tapping a row hands that product's id to whatever OnEntrustClickListener has
 * been set.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Product;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class HumanServicesFragment extends Fragment {

    /**
     * Starts empty so getCount returns 0 until a response arrives. A successful response replaces
     * the reference rather than filling this list, and the adapter sees the new list because it
     * always reads this field.
     */
    private List<Product> mProductList = new ArrayList<>();
    private ListView mListView;
    private PointAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_human_services, container, false);
        // getArguments() must be non-null when the view is created. A missing "categoryId" key
        // yields null, which is passed on unchanged to the request.
        String id = getArguments().getString("categoryId");
        // initData runs before initView, but its callback dereferences mAdapter. It therefore
        // relies on the response being delivered after initView has assigned the adapter.
        initData(id);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mListView = (ListView) v.findViewById(R.id.human_services_list);
        mAdapter = new PointAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initData(String id) {
        ResourcesService resourcesService = new GetService(getContext()).resourcesService();
        Callback<List<Product>> callback = new Callback<List<Product>>() {
            @Override
            public void onResponse(Response<List<Product>> response) {
                // Non-success responses and network failures leave the current list and the view
                // as they are.
                if (response.isSuccess()) {
                    mProductList = response.body();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };
        Call<List<Product>> call = resourcesService.categorysList(id);
        CallApiWithLoading<List<Product>> callApiWithLoading = new CallApiWithLoading<>(call, callback);
        callApiWithLoading.enqueue(getContext());
    }

    /**
     * Holds no data of its own and works directly on the enclosing fragment's mProductList.
     */
    public class PointAdapter extends BaseAdapter{
        private final LayoutInflater mInflater;

        public PointAdapter() {
            // Needs the fragment to be attached, because getActivity() is dereferenced here.
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a product when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row builds its ViewHolder once and stores it as the tag. A recycled row reuses
            // the holder, so findViewById runs only per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_human_services, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.human_item);
                holder.title = (TextView) convertView.findViewById(R.id.human_title);
                holder.price = (TextView) convertView.findViewById(R.id.human_price);
                holder.description = (TextView) convertView.findViewById(R.id.human_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Product product = mProductList.get(position);
            holder.title.setText(product.title);
            // The price is appended to the money_icon string. For example, icon "¥" and price 20
            // display "¥20".
            holder.price.setText(getString(R.string.money_icon) + product.price);
            // The text is set on both branches because a recycled row would otherwise keep the
            // previous product's description.
            if(!TextUtils.isEmpty(product.description)){
                holder.description.setText(product.description);
            }else{
                holder.description.setText("");
            }
            // A fresh listener is attached on each bind and captures this position's product. A
            // recycled row therefore reports the product it currently shows.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the list appears still
                    // receives clicks.
                    if(mOnEntrustClickListener != null){
                        mOnEntrustClickListener.OnEntrustClick(product.id);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout item;
            public TextView title;
            public TextView price;
            public TextView description;
        }
    }

    private OnEntrustClickListener mOnEntrustClickListener;

    public void setOnEntrustClickListener(OnEntrustClickListener onEntrustClickListener) {
        this.mOnEntrustClickListener = onEntrustClickListener;
    }

    public interface OnEntrustClickListener{
        void OnEntrustClick(String id);
    }

}
