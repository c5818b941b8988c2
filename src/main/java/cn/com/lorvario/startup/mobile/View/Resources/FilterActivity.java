/*
 * Lets the user toggle any of their saved tags in a two-column grid and returns the chosen tag ids
 * as a comma-separated string. onCreate seeds the selection map from the string held by MyFilter.
 * The grid adapter draws and toggles each entry against that map. The confirm button joins the
 * map's keys, hands them to a static listener registered before launch, and closes the screen.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.Tag;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选
 */
public class FilterActivity extends MyFragmentActivity {

    /**
     * Tags offered in the grid, loaded from AppData in initData.
     */
    private List<UserTag> mUserTagList = new ArrayList<>();

    /**
     * Current selection keyed by tag id: a present key means selected, so adding the same id twice
     * keeps one entry. The values carry only the id.
     */
    private HashMap<Integer, Tag> mTagMap = new HashMap<Integer, Tag>();

    private GridView mGridView;
    private FilterAdapter mAdapter;
    private TextView mSure;
    private FilterActivity mContext;

    /**
     * Static, so it must be set before the activity starts, and the same listener receives every
     * later result until it is replaced.
     */
    private static OnFilterFinishListener mOnFilterFinishListener;

    public static void setOnFilterFinishListener(OnFilterFinishListener onFilterFinishListener) {
        mOnFilterFinishListener = onFilterFinishListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.filter_activity);
        setTitle(R.string.filter);

        mContext = this;

        String tag = MyFilter.getInstance(mContext).getTagString();
        if (!TextUtils.isEmpty(tag)) {
            // Example: "3,7" pre-selects keys 3 and 7; a non-numeric piece makes Integer.valueOf
            // throw NumberFormatException.
            String tags[] = tag.split(",");
            if (tags.length > 0) {
                for (int i = 0; i < tags.length; i++) {
                    Tag item = new Tag();
                    item.id = Integer.valueOf(tags[i]);
                    mTagMap.put(item.id, item);
                }
            }
        }

        // Views are bound before data is loaded because initData resizes the grid and notifies the
        // adapter that initView creates.
        initView();
        initData();
    }

    private void initData() {
        mUserTagList.addAll(AppData.getUserTags(mContext));

        // two columns: grow the grid to fit every row
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mGridView.getLayoutParams();
        // Example: 5 tags give 5 / 2 + 1 = 3 rows of filter_size each; 4 tags also give 3.
        layoutParams.height = (mUserTagList.size() / 2 + 1) * getResources().getDimensionPixelSize(R.dimen.filter_size);
        mGridView.setLayoutParams(layoutParams);

        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.filter_list);
        mAdapter = new FilterAdapter();
        mGridView.setAdapter(mAdapter);
        mSure = (TextView) findViewById(R.id.filter_sure);
        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        ArrayList<Integer> selectIds = new ArrayList<Integer>();
        selectIds.addAll(mTagMap.keySet());

        // Joins the keys in HashMap iteration order, not in the order they were tapped.
        StringBuffer buffer = new StringBuffer();
        for (Integer id : mTagMap.keySet()) {
            buffer.append(String.valueOf(id));
            buffer.append(",");
        }

        // With no selection the result is ""; otherwise the trailing comma is cut, so keys 3 and 7
        // give "3,7".
        String ids = TextUtils.isEmpty(buffer) ?
                "" : buffer.toString().substring(0, buffer.toString().length() - 1);
        // Without a registered listener the button does nothing and the screen stays open.
        if (mOnFilterFinishListener != null) {
            mOnFilterFinishListener.onFilterFinish(ids);
            finish();
        }
    }

    public class FilterAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        public FilterAdapter() {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mUserTagList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserTagList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Tag ids serve as the item ids.
            return mUserTagList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in its tag, so only new rows are inflated and looked
            // up.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_filter, null);
                holder = new ViewHolder();
                holder.item = (LinearLayout) convertView.findViewById(R.id.item);
                holder.name = (TextView) convertView.findViewById(R.id.filter_text);
                holder.select = (ImageView) convertView.findViewById(R.id.filter_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserTag userTag = mUserTagList.get(position);
            holder.name.setText(userTag.name);
            final ImageView img = holder.select;
            // The icon state is read from mTagMap on every bind, so a recycled row shows the right
            // state for its new position.
            if (mTagMap.containsKey(userTag.id)) {
                img.setImageResource(R.drawable.icon_ctn_select);
            } else {
                img.setImageResource(R.drawable.icon_ctn_noselect);
            }

            // The listener is replaced on each bind and captures this position's tag and icon; a
            // tap edits mTagMap and swaps the icon directly without notifying the adapter.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTagMap.containsKey(userTag.id)) {
                        mTagMap.remove(Integer.valueOf(userTag.id));
                        img.setImageResource(R.drawable.icon_ctn_noselect);
                    } else {
                        Tag item = new Tag();
                        item.id = userTag.id;
                        mTagMap.put(item.id, item);
                        img.setImageResource(R.drawable.icon_ctn_select);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Caches one row's views between binds.
     */
    public class ViewHolder {
        public LinearLayout item;
        public TextView name;
        public ImageView select;
    }

    public interface OnFilterFinishListener {
        /**
         * Receives the joined ids, or "" when nothing is selected.
         */
        void onFilterFinish(String tagIds);
    }

}
