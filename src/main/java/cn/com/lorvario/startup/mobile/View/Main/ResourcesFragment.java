/*
 * Supplies the resources tab of the main screen: it inflates a layout with three entries, and each
 * entry opens its own activity. It keeps no state and loads no data, so tapping an entry does
 * nothing beyond starting the matching screen.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Resources.CooperationActivity;
import cn.com.lorvario.startup.mobile.View.Resources.FindPointActivity;
import cn.com.lorvario.startup.mobile.View.Resources.PostEntrustActivity;

public class ResourcesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_resources, container, false);
        
        // Each listener starts a plain Intent with no extras, so the target activity must work
        // without arguments from here.
        v.findViewById(R.id.res_find_point).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getActivity is the hosting activity; the click can only happen while the
                // fragment's view is attached to it.
                Intent i = new Intent(getActivity(), FindPointActivity.class);
                startActivity(i);
            }
        });
        v.findViewById(R.id.res_post_entrust).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                Intent i = new Intent(getActivity(), PostEntrustActivity.class);
                startActivity(i);
            }
        });
        
        v.findViewById(R.id.res_went_cooperation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), CooperationActivity.class);
                startActivity(i);
            }
        });
        
        return v;
    }
}
