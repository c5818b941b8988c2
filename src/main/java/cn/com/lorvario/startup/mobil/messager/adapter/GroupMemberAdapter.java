/*
 * A RecyclerView adapter that shows one avatar for each string in a list of member ids. The
 * sentinel entry "system_invite_friend_to_group" shows an add-friend icon. Any other id is looked
 * up first in the manager's all-contacts map and then in its extra-support map, and its avatar URL
 * is loaded with Picasso, or a default photo is used. Each row's click hands the raw string to the
 * listener set through setOnItemClick.
 */
package cn.com.lorvario.startup.mobil.messager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {
	private static final String TAG = GroupMemberAdapter.class.getSimpleName();
	
    /**
     * Captured into each row when it is bound, so a listener set later reaches existing rows only
     * after they are bound again.
     */
    private OnItemClickListener   mListener = null;
    private Context 	 		  mContext;
    /**
     * Holds the caller's list reference, so callers must notify the adapter after they change it.
     */
    private ArrayList<String>     listMemeber;
    private LayoutInflater        inflater;

    public GroupMemberAdapter(Context context, ArrayList<String> List) {
        mContext = context;
        listMemeber = List;
        inflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        return listMemeber.get(position);
    }
 
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the view is returned unattached, as RecyclerView needs, but the layout
        // root's own layout params are not applied.
        return new ViewHolder(inflater.inflate(R.layout.item_chat_room_member, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = listMemeber.get(position);
        if ("system_invite_friend_to_group".equals(name)) {
            holder.avatar.setImageResource(R.drawable.icon_addfriend);
        } else {
        	LOG.d(TAG, "Member name : " + name);
            UserInfo userInfo = UserInfoManagerNew.getInstance()
                    .getAllContactsList().get(name);
            if(userInfo == null){
            	userInfo = UserInfoManagerNew.getInstance().getmExtraSupportUserInfos().get(name);
            }
            // A contact found in neither map, or one with an empty avatar URL, gets the default
            // person image.
            if(userInfo != null && !TextUtils.isEmpty(userInfo.getAvatarUrl())){
            	 Picasso.with(mContext).load(userInfo.getAvatarUrl()).into(holder.avatar);
            }else{
            	 holder.avatar.setImageResource(R.drawable.img_ctn_person_photo);	
            }
           
        }
        // Runs on every bind, replacing the click listener so that a recycled holder never reports
        // its previous id.
        holder.bind(name,mListener);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return listMemeber.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        
        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.im_avatar);
        }
        public void bind(final String mId, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(mId);
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public void setOnItemClick(OnItemClickListener listener) {
        mListener = listener;
    }
  
}
