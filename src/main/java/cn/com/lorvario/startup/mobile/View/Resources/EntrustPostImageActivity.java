/*
 * Full-screen viewer for one image: showImage packs the path into an intent extra and starts the
 * activity, onCreate reads the path back and loads it with Picasso, and a tap on the image closes
 * the screen.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.lorvario.startup.mobile.R;

import com.squareup.picasso.Picasso;

/**
 * 委托发布图片类
 */
public class EntrustPostImageActivity extends Activity {

    public static void showImage(Context context, String imagePath) {
        Intent intent = new Intent(context, EntrustPostImageActivity.class);

        Bundle bundle = new Bundle();
        // The key "imagePath" must match the key that onCreate reads.
        bundle.putString("imagePath", imagePath);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private ImageView mImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrust_post_image);
        String imagePath = getIntent().getExtras().getString("imagePath");
        mImg = (ImageView) findViewById(R.id.entrust_post_image_iv);
        Picasso.with(this.getApplicationContext()).load(imagePath).into(mImg);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that called showImage.
                finish();
            }
        });
    }
}
