/*
 * Builds one banner page from two Bundle arguments, the image URL and the link, which newInstance
 * sets and onCreateView reads back. Picasso loads the image into banner_image, and a tap sends the
 * link to BannerWebActivity under its URL extra.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.News.BannerWebActivity;

import com.squareup.picasso.Picasso;

/**
 * One home banner: its picture, and a tap opens its link in BannerWebActivity.
 */
public class BannerFragment extends Fragment {
    private static final String HTML_LINK = "htmlLink";
    private static final String IMAGE_URL = "imageUrl";

    /**
     * No caller gives a title; it is not shown.
     */
    public static BannerFragment newInstance(String htmlLink, String title, String imageUrl) {
        BannerFragment fragment = new BannerFragment();
        // The arguments go in a Bundle so they survive the framework re-creating the fragment.
        Bundle args = new Bundle();
        args.putString(HTML_LINK, htmlLink);
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_banner, container, false);
        ImageView image = (ImageView) v.findViewById(R.id.banner_image);
        String imageUrl = getArguments().getString(IMAGE_URL);
        // A null or empty URL skips Picasso and leaves the layout's own image in place.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getActivity()).load(imageUrl).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BannerWebActivity.class);
                // The link is read at tap time, and a null link is passed on as is.
                intent.putExtra(BannerWebActivity.URL, getArguments().getString(HTML_LINK));
                startActivity(intent);
            }
        });
        return v;
    }
}
