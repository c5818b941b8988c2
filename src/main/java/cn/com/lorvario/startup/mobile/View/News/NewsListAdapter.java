/*
 * Feeds NewsInfo items to a ListView, showing each item's name and its release date. updateData
 * replaces the whole list and notifies the view, and getNewsInfoList exposes that same list so
 * click handlers can map a row position back to its item. Rows are recycled through a
 * NewsItemHolder kept in each row's tag.
 */
package cn.com.lorvario.startup.mobile.View.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.NewsInfo;
import cn.com.lorvario.startup.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so the list shows no rows until updateData is called.
     */
    private List<NewsInfo> mInfos = new ArrayList<NewsInfo>();
    private SimpleDateFormat mFormt = new SimpleDateFormat("yyyy / MM / dd");
    
    public NewsListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    
    public void updateData(List<NewsInfo> infos) {
        
        // Stores the caller's list object itself, so later changes to that list show up here
        // without another notify.
        mInfos = infos;
        notifyDataSetChanged();
    }
    
    public List<NewsInfo> getNewsInfoList() {
        
        return mInfos;
    }
    
    @Override
    public int getCount() {
        return mInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions; callers look up the real news id through getNewsInfoList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        NewsItemHolder holder;
        
        // A new row is inflated and its holder built only when there is no view to reuse; a reused
        // view already carries its holder in its tag.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.news_item, parent, false);
            holder = new NewsItemHolder();
            holder.title = (TextView)convertView.findViewById(R.id.news_item_title);
            holder.date = (TextView)convertView.findViewById(R.id.news_item_date);
        } else {
            holder = (NewsItemHolder)convertView.getTag();
        }
        
        NewsInfo info = mInfos.get(position);
        holder.title.setText(info.name);
        
        // startDate is taken as epoch milliseconds; e.g. a date of 1 March 2016 is shown as "2016
        // / 03 / 01" inside the news_release text.
        Date date = new Date(info.startDate);
        holder.date.setText(String.format(mContext.getString(R.string.news_release), mFormt.format(date)));
        
        convertView.setTag(holder);
        
        return convertView;
    }
    
    public class NewsItemHolder {
        
        public TextView title;
        public TextView date;
    }

}
