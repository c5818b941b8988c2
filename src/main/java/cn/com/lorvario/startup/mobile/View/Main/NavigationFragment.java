/*
 * Shows one guide picture, passed in the arguments as a drawable resource ID. The enter button
 * appears only on the page whose picture matches the pager's last page; it opens LoginActivity and
 * finishes the hosting activity.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lorvario.startup.mobile.R;

/**
 * One page of the first-use guide. The last page carries the way on to the login screen.
 */
public class NavigationFragment extends Fragment {
    private static final String DRAWABLE_RES = "drawableRes";

    public static NavigationFragment newInstance(int drawableRes) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putInt(DRAWABLE_RES, drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation, container, false);
        int drawableRes = getArguments().getInt(DRAWABLE_RES);
        ((ImageView) v.findViewById(R.id.navigation_image)).setImageResource(drawableRes);

        // The pager's last page, found by its picture, shows the button.
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) container).getAdapter();
        // container must be a ViewPager whose adapter is a FragmentPagerAdapter. With 4 pages, the
        // drawable of item 3 is the one compared.
        Fragment last = adapter.getItem(adapter.getCount() - 1);
        View enter = v.findViewById(R.id.navigation_enter);
        // Matching is by resource ID, so any page that reuses the last page's picture also shows
        // the button.
        enter.setVisibility(last.getArguments().getInt(DRAWABLE_RES) == drawableRes ? View.VISIBLE : View.GONE);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the guide activity keeps back from returning to it once login opens.
                getActivity().finish();
            }
        });
        return v;
    }
}
