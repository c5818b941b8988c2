/*
 * Inflates the same cowork layout that CooperationHistoryFragment uses, but binds no adapter and
 * loads no data, so its list stays as the layout defines it.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobile.R;

public class CoworkRecordFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_cowork, container, false);
        return v;
    }
}
