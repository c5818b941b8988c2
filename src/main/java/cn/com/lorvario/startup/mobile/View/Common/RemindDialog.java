/*
 * Two-button confirmation dialog with an optional title and content; a null or empty title or
 * content hides that view. Each button runs its callback, if one is set, and then closes the
 * dialog. Because the callbacks are read at click time, setOnSureRun and setOnCancelRun can be
 * called at any point before the click.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.dialog.CommonFitDialog;
import cn.com.lorvario.startup.mobile.R;

public class RemindDialog extends CommonFitDialog {

    private TextView mTitle;
    private TextView mContent;

    private Button mSure;
    private Button mCancel;
    private Runnable sureRun;

    private Runnable cancelRun;

    public RemindDialog(Context context, String title, String content){
        super(context);
        setMainView(R.layout.view_remind);

        mTitle = (TextView)findViewById(R.id.remind_title);
        mContent = (TextView)findViewById(R.id.remind_content);
        // Hiding the empty view with GONE also removes its space, so a content-only dialog has no
        // blank title row.
        if (TextUtils.isEmpty(title))
        {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
        }

        if (TextUtils.isEmpty(content))
        {
            mContent.setVisibility(View.GONE);
        }
        else {

            mContent.setText(content);
        }

        mSure = (Button)findViewById(R.id.remind_sure);
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the dialog is still showing while it runs.
                if (sureRun != null){
                    sureRun.run();
                }
                dismiss();
            }
        });

        mCancel = (Button)findViewById(R.id.remind_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no cancel callback, the cancel button just closes the dialog.
                if (cancelRun != null){
                    cancelRun.run();
                }

                dismiss();
            }
        });
        // Outside taps are ignored, so the user makes the choice with a button.
        getCommonDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces any earlier sure callback; passing null makes the button only close the dialog.
     */
    public void setOnSureRun(Runnable run){
        sureRun = run;
    }

    public void setOnCancelRun(Runnable run) {
        cancelRun = run;
    }



}
