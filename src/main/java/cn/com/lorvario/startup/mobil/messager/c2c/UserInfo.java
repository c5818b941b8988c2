/*
 * Holds one IM user's identifier plus the profile fields copied from a platform Friend, and
 * derives the display name and search matching from them.
 */
package cn.com.lorvario.startup.mobil.messager.c2c;

import android.text.TextUtils;

import cn.com.lorvario.startup.mobil.messager.api.Friend;
import cn.com.lorvario.startup.mobil.messager.api.UserTag;
import cn.com.lorvario.startup.mobil.messager.utils.ChnToSpell;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An IM user: the identifier, with the profile from the platform API once it is loaded.
 */
public class UserInfo implements Serializable {

    private String userId;
    private String nick;
    private String name;
    private String avatarUrl;
    /**
     * Starts as an empty list and is only replaced by a non-null one, so getUserTags does not
     * return null.
     */
    private ArrayList<UserTag> userTags = new ArrayList<UserTag>();

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public UserInfo(Friend friend) {
        this(friend.userId);
        nick = friend.nick;
        name = friend.name;
        avatarUrl = friend.avatarUrl;
        if (friend.userTags != null) {
            userTags = friend.userTags;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getNick() {
        return nick;
    }

    /** Nick, else name, else the identifier. */
    public String getDisplayUserName() {
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public ArrayList<UserTag> getUserTags() {
        return userTags;
    }

    /** For the list filters: the name, its spelling or the identifier contains the text. */
    public boolean matches(String text) {
        // Only the query is trimmed and lowercased. The display name is lowercased too, but the
        // spelling code and identifier are compared as they are. For example " Ann " becomes "ann"
        // and matches the nick "Annie"; empty text matches every user.
        String t = text.trim().toLowerCase();
        String display = getDisplayUserName();
        return display.toLowerCase().contains(t)
                || ChnToSpell.MakeSpellCode(display, 2).contains(t)
                || userId.contains(t);
    }

    @Override
    public String toString() {
        return "UserInfo{" + userId + ", " + nick + ", " + name + ", " + avatarUrl + "}";
    }
}
