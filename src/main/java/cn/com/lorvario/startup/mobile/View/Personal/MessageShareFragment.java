/*
 * Shows the signed-in user's shared messages in a vertical list and opens the matching screen when
 * one is tapped. onCreateView builds the list and its adapter, then sends a request for the user
 * id kept in AppData through CallApiWithLoading. On a successful response, ShareMessageCallback
 * fills the adapter and installs a click listener. That listener reads the tapped message's type,
 * contentId or remark to choose the target activity and its extras. The adapter is created before
 * the request is enqueued, so it already exists when the callback runs.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.ShareMessage;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.News.NewsInfoActivity;
import cn.com.lorvario.startup.mobile.View.News.NewsListActivity;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterMessage;
import cn.com.lorvario.startup.mobile.View.Resources.CooperationContantActivity;
import cn.com.lorvario.startup.mobile.View.Resources.EntrustPostContentActivity;
import cn.com.lorvario.startup.mobile.View.Resources.PointActivity;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class MessageShareFragment extends Fragment {
    /**
     * Created in onCreateView before the request is sent, so ShareMessageCallback can fill it
     * without a null check.
     */
    private AdapterMessage adapter;

    RecyclerView recyclerview;

    /**
     * On success, replaces the adapter's data with the response array and binds a click listener
     * that closes over that same array, so a tapped position indexes exactly the messages shown. A
     * failed call leaves the list as it was.
     */
    Callback<ShareMessage[]> ShareMessageCallback = new Callback<ShareMessage[]>() {
        @Override
        public void onResponse(Response<ShareMessage[]> response) {
            if (response.isSuccess()) {
                // Final so the anonymous listener can capture it; every later successful response
                // installs a new listener bound to its own array.
                final ShareMessage[] messages = response.body();
                adapter.updateArrayData(messages);
                adapter.setOnItemClickListener(new RecyclerViewClick() {
                    @Override
                    public void onClick(View view, int position) {

                        // The type chooses the destination. 1 and 2 both open NewsInfoActivity,
                        // with the latest-news or action-news show type; 3 opens the entrust post
                        // by remark; 4 opens cooperation content; 5 opens CardActivity for a user;
                        // 6 opens PointActivity. Any other type does nothing. For example, a
                        // message with type 4 and contentId 17 starts CooperationContantActivity
                        // with the int extra "cooperationId" = 17.
                        switch (messages[position].type) {
                            case 1:
                                int id1 = messages[position].contentId;
                                Intent info1 = new Intent(getActivity(), NewsInfoActivity.class);
                                info1.putExtra(NewsInfoActivity.SHOW_TYPE, NewsListActivity.TYPE_LATEST_NEWS);
                                info1.putExtra(NewsInfoActivity.NEWS_ID, id1);
                                startActivity(info1);
                                break;
                            case 2:
                                int id2 = messages[position].contentId;
                                Intent info2 = new Intent(getActivity(), NewsInfoActivity.class);
                                info2.putExtra(NewsInfoActivity.SHOW_TYPE, NewsListActivity.TYPE_ACTION_NEWS);
                                info2.putExtra(NewsInfoActivity.NEWS_ID, id2);
                                startActivity(info2);
                                break;
                            case 3:
                                // Type 3 carries its id as a string in remark rather than in
                                // contentId, and it is passed on as the string extra "productId".
                                String productId=messages[position].remark;
                                Intent productContentIntent =new Intent(getActivity(),EntrustPostContentActivity.class);
                                Bundle productBundle=new Bundle();
                                productBundle.putString("productId",productId);
                                productContentIntent.putExtras(productBundle);
                                startActivity(productContentIntent);
                                break;
                            case 4:
                                int cooperationId=messages[position].contentId;
                                Intent i_cooperation =new Intent(getActivity(),CooperationContantActivity.class);
                                Bundle b_cooperation =new Bundle();
                                b_cooperation.putInt("cooperationId",cooperationId);
                                i_cooperation.putExtras(b_cooperation);
                                startActivity(i_cooperation);
                                break;
                            case 5:
                                int userId=messages[position].contentId;
                                Intent i_card =new Intent(getActivity(),CardActivity.class);
                                Bundle myBundle =new Bundle();
                                myBundle.putInt("USER_ID",userId);
                                i_card.putExtras(myBundle);
                                startActivity(i_card);
                                break;
                            case 6:
                                int incubatorId=messages[position].contentId;
                                Intent i_point =new Intent(getActivity(), PointActivity.class);
                                Bundle b_point=new Bundle();
                                b_point.putInt("incubatorId",incubatorId);
                                i_point.putExtras(b_point);
                                startActivity(i_point);
                                break;

                        }
                    }

                    // Long presses and the remove button have no action in this list.
                    @Override
                    public void onLongClick(View view, int position) {

                    }

                    @Override
                    public void onRemoveButtonClick(View view, int position) {

                    }
                });
            }
        }

        @Override
        public void onFailure(Throwable t) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_personal_share, container, false);

        recyclerview = (RecyclerView) v.findViewById(R.id.fps_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new AdapterMessage(getActivity());
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(layoutManager);

        UsersService service = new GetService(getActivity()).usersService();
        // The list is requested for the user id stored in AppData for this activity.
        Call<ShareMessage[]> call = service.getShareMessageList(AppData.getUserID(getActivity()));
        // The call and its callback are handed to CallApiWithLoading together. The list is filled
        // only when ShareMessageCallback receives a successful response.
        CallApiWithLoading<ShareMessage[]> callApiWithLoading = new CallApiWithLoading<ShareMessage[]>(call, ShareMessageCallback);
        callApiWithLoading.enqueue(getActivity());

        return v;
    }
}
