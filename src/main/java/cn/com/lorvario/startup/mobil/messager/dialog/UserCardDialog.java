/*
 * DialogFragment that shows a user's card with the name, comma-joined tag names and avatar, plus
 * buttons to start a one-to-one chat or open the user's profile. createDialog is the entry point.
 * It stores the UserInfo in the fragment arguments, and onCreateDialog reads it back from there,
 * including when the fragment is recreated. onCreateDialog wraps the view from initDialogView in a
 * titleless dialog. Tapping the card background dismisses it.
 */
package cn.com.lorvario.startup.mobil.messager.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.api.UserTag;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.data.MessageType;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserCardDialog extends DialogFragment {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Arguments key written by createDialog and read by onCreateDialog.
     */
    private static final String EXTRAS_USER_INFO_KEY = "key.userinfo";
    private UserInfo info;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        // info must be set before initDialogView runs, because that method dereferences it for the
        // name, tags, avatar and both buttons.
        this.info = (UserInfo) b.getSerializable(EXTRAS_USER_INFO_KEY);
        ViewGroup dialogViews = initDialogView(b);
        Dialog dialog = new Dialog(getActivity(),R.style.fulldialog_transprent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        dialog.setContentView(dialogViews);

        return dialog;
    }

    private ViewGroup initDialogView(Bundle b) {
        ViewGroup dialogViews = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_user_card, null);


        TextView TvName = (TextView) dialogViews.findViewById(R.id.tv_name);
        TextView TvDesc = (TextView) dialogViews.findViewById(R.id.tv_desc);
        Button BtnChat = (Button) dialogViews.findViewById(R.id.btn_chat);
        Button BtnLookInfo = (Button) dialogViews.findViewById(R.id.btn_look_info);

        CircleImageView CIVavatar = (CircleImageView) dialogViews.findViewById(R.id.cimg_avatar);

        TvName.setText(this.info.getDisplayUserName());

        // Clicks on the root view close the card; the buttons are clickable themselves, so their
        // clicks go to their own listeners and do not reach this one.
        dialogViews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCardDialog.this.dismiss();
            }
        });
        BtnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatNewActivity.class);
                intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                // The chat screen receives the user id under the "userName" extra and the chat
                // type C2C.
                intent.putExtra("userName", UserCardDialog.this.info.getUserId());
                UserCardDialog.this.startActivity(intent);
            }
        });
        BtnLookInfo.setOnClickListener(new View.OnClickListener() {
            // Opens the profile through the application object with type USER_PROFILE;
            // Integer.valueOf throws NumberFormatException if the user id is not numeric.
            @Override
            public void onClick(View v) {
                //跳转到个人主页
                ((MyApplication) getActivity().getApplication()).startMessageActivity(MessageType.USER_PROFILE,Integer.valueOf(info.getUserId()),"");
            }

        });

        // Appends each tag name followed by a comma, then cuts the trailing comma. For example,
        // tags A and B build "A,B,", which the length check trims to "A,B". With no tags the
        // buffer stays empty and the description is blank.
        StringBuffer TagsSb = new StringBuffer();
        for (UserTag tag : this.info.getUserTags()) {
            TagsSb.append(tag.name);
            TagsSb.append(",");
        }
        if (TagsSb.length()>0){
            TagsSb.setLength(TagsSb.length() -1);
        }


        TvDesc.setText(TagsSb.toString());

        // Picasso loads the avatar asynchronously, and only when a URL is present; otherwise the
        // image view keeps what it already shows.
        if (!TextUtils.isEmpty(this.info.getAvatarUrl())){
            Picasso.with(getActivity()).load(this.info.getAvatarUrl()).into(CIVavatar);
        }



        return dialogViews;
    }

    @Override
    public void onStart() {
        super.onStart();

        getDialog();

    }

    /**
     * putSerializable requires UserInfo to be Serializable. The fragment is shown under the tag
     * "usercard".
     */
    public static void createDialog(FragmentManager manager, UserInfo info) {
        UserCardDialog dialog = new UserCardDialog();
        Bundle b = new Bundle();
        b.putSerializable(EXTRAS_USER_INFO_KEY, info);
        dialog.setArguments(b);
        dialog.show(manager, "usercard");
    }
}
