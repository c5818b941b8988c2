/*
 * Shared Filter for the user adapters: performFiltering collects the users whose matches accepts
 * the search text into a new list, and each subclass's publishResults installs it.
 */
package cn.com.lorvario.startup.mobil.messager.adapter;

import android.widget.Filter;

import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the users that match the search text; each adapter shows the result in its own way.
 */
abstract class UserInfoFilter extends Filter {

    private final List<UserInfo> mAll;

    UserInfoFilter(List<UserInfo> all) {
        mAll = all;
    }

    @Override
    protected FilterResults performFiltering(CharSequence text) {
        // The source list is only read, never changed here; empty text matches every user.
        List<UserInfo> found = new ArrayList<UserInfo>();
        for (UserInfo info : mAll) {
            if (info.matches(text.toString())) found.add(info);
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }
}
