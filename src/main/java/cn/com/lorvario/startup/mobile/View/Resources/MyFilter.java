/*
 * Holds one shared instance that keeps a cooperation list and a tag list in memory. It also keeps
 * one tag string in the "Tag" preferences file under the key "Tag". Each getInstance call rebinds
 * the static preferences handle to the given context, so getInstance must be called before saving
 * or reading the string.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.Tag;

import java.util.ArrayList;
import java.util.List;

public class MyFilter {

	/**
	 * Lists are stored and returned by reference, so every caller shares the same list objects.
	 */
	private List<Cooperation> mFilterList = new ArrayList<>();
	private static MyFilter mInstance = null;
	private static SharedPreferences mSettings;
    private List<Tag> mTagList;

	public static MyFilter getInstance (Context context) {
		// Reassigned on every call, even when the instance already exists; the last context passed
		// decides which preferences object is used.
		mSettings = context.getSharedPreferences("Tag", Context.MODE_PRIVATE);
		if(mInstance == null){
			mInstance = new MyFilter();
		}
		return mInstance;
	}
	
	public List<Cooperation> getmFilterList() {
		return mFilterList;
	}

	public void setFilterList(List<Cooperation> list) {
		mFilterList = list;
	}

    public List<Tag> getmTagList() {
        return mTagList;
    }

    public void setmTagList(List<Tag> mTagList) {
        this.mTagList = mTagList;
    }


    public void saveTagStringToSP(String tag) {
        // commit() writes synchronously on the calling thread.
        mSettings.edit().putString("Tag", tag).commit();
    }

    public String getTagString() {
        // Returns an empty string when no tag has been saved yet.
        return mSettings.getString("Tag", "");
    }
}
