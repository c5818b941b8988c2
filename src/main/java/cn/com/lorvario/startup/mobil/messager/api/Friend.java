/*
 * A user record as the friend endpoints return it, with a display name that falls back from nick,
 * to name, to userId.
 */
package cn.com.lorvario.startup.mobil.messager.api;

import android.text.TextUtils;

import java.util.ArrayList;

public class Friend {
    public String nick;
    public String avatarUrl;
    public String name;
    public String userId;
    public ArrayList<UserTag> userTags;
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // userTags must be non-null here, because the loop dereferences it.
        for(UserTag tag : userTags )
        {
            sb.append("id:").append(tag.id).append("\n").append("name:").append(tag.name).append("\n");
        }
        
        
        return "nick"+nick+"\navatarUrl"+avatarUrl+"\nname"+name+"\nuserId"+userId+"\n"+sb.toString();
    }
    
    /**
     * Empty or null values are skipped: a nick of "" and a name of "Li" gives "Li".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return userId;
        }
    }

}
