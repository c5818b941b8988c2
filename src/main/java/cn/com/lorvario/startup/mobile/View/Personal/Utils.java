/*
 * Fetches the friends of the user whose id AppData holds and reduces them to a list of friend user
 * ids. getFriend builds the service call and hands it, with its callback, to CallApiWithLoading to
 * enqueue. The caller's FriendCallback receives the id list only when the response succeeds.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.content.Context;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Friend;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.Utility.AppData;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class Utils {
    public static void getFriend(Context context,final FriendCallback cb) {
        UsersService usersService=new GetService(context).usersService();
        Call<Friend[]> friendCall=usersService.getFriends(AppData.getUserID(context));
        Callback<Friend[]> friendCallback=new Callback<Friend[]>() {
            @Override
            public void onResponse(Response<Friend[]> response) {
                if(response.isSuccess()){
                    Friend[] list = response.body();
                    ArrayList<Integer> friends = new ArrayList<>();
                    // Keeps only friendUserId from each entry, in the order the server returned
                    // them; an empty array gives an empty list.
                    for(Friend friend:list){
                        friends.add(friend.friendUserId);
                    }
                    // A null callback is allowed, and then the fetched list is dropped.
                    if(cb!=null){
                        cb.callback(friends);
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
            }
        };
        CallApiWithLoading<Friend[]> callApiWithLoading=new CallApiWithLoading<>(friendCall,friendCallback);
        callApiWithLoading.enqueue(context);
    }
    interface FriendCallback{
        public void callback(ArrayList<Integer> friendList);
    }
}
