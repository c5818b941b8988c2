/*
 * Dialog that asks for a description for a public share. On submit, it posts the share through
 * CommonHelper with the dialog's type and content id, then closes. Tapping outside closes it
 * without sharing.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.lorvario.startup.mobil.messager.dialog.CommonFitDialog;
import cn.com.lorvario.startup.mobile.R;

public class PublicShareDialog extends CommonFitDialog {

    private int mShareType;
    private int mContentId;

    private Button button;
    private EditText editText;

    public PublicShareDialog(Context context, int shareType, int contentId){
        super(context);
        this.mShareType = shareType;
        this.mContentId = contentId;
        setMainView(R.layout.dialog_public_share);
        button = (Button)this.findViewById(R.id.share_submit_btn);
        editText = (EditText)this.findViewById(R.id.share_edittext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonHelper commonHelper = new CommonHelper(mContext);
                // The text is sent as typed; an empty box sends an empty description.
                commonHelper.sharePublic(mShareType,mContentId,editText.getText().toString());
                dismiss();
            }
        });
        getCommonDialog().setCanceledOnTouchOutside(true);
    }
}
