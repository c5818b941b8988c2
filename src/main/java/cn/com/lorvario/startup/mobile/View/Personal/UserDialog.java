/*
 * Builds a full-screen dialog card for one user, which arrives as JSON in the fragment arguments
 * and is parsed back in onCreate before onCreateDialog uses it. onCreateDialog inflates the layout
 * and fills in the name, tags and avatar from that user. It also wires taps: outside the card
 * dismisses, chat opens a one-to-one chat screen, and info asks the application to open the user's
 * profile.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.data.MessageType;
import cn.com.lorvario.startup.mobile.API.Data.User;
import cn.com.lorvario.startup.mobile.R;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows a user's avatar, display name and tags, with chat and info actions. The user is set only
 * through newInstance, which keeps it in the arguments so a recreated dialog shows it again.
 */
public class UserDialog extends DialogFragment {
    private User user;
    public static UserDialog newInstance(User user) {
        UserDialog userDialog = new UserDialog();
        Bundle bundle = new Bundle();
        // Gson turns the user into a string so the Bundle can hold it; onCreate reverses this.
        bundle.putString("user", new Gson().toJson(user));
        userDialog.setArguments(bundle);
        return userDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has no "user"
        // string to parse.
        user = new Gson().fromJson(getArguments().getString("user"), User.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_user, null);
        Dialog dialog = new Dialog(getActivity(), R.style.fulldialog_transprent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setContentView(view);
        CircleImageView avatarImageView = (CircleImageView) view.findViewById(R.id.du_avatar_imageview);
        Button infoButton = (Button) view.findViewById(R.id.du_info_button);
        Button chatButton = (Button) view.findViewById(R.id.du_chat_button);
        TextView descTextView = (TextView) view.findViewById(R.id.du_desc_textview);
        TextView nameTextView = (TextView) view.findViewById(R.id.du_name_textview);
        // Swallow clicks on the content so only taps outside it dismiss the dialog
        view.findViewById(R.id.du_main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Taps on the root that fall outside du_main_layout reach this listener and close the
        // dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Picks the first name present: nick, then name, then the numeric id. A user with neither
        // name and userId 42 shows "42".
        if(user.nick!=null){
            nameTextView.setText(user.nick);
        }else if(user.name!=null){
            nameTextView.setText(user.name);
        }else{
            nameTextView.setText(String.valueOf(user.userId));
        }
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getActivity(),ChatNewActivity.class);
                newIntent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                // The chat screen is keyed by the user id in text form, passed under "userName".
                newIntent.putExtra("userName", String.valueOf(user.userId));
                startActivity(newIntent);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication) getActivity().getApplication()).startMessageActivity(MessageType.USER_PROFILE, user.userId, "");
            }
        });
        // Tags are shown comma-joined with no spaces, so tags "a" and "b" read "a,b".
        descTextView.setText(TextUtils.join(",", user.userTags));
        // With a null or empty URL no load starts, and the avatar view keeps whatever the layout
        // gives it.
        if (user.avatarUrl != null && user.avatarUrl.length() > 0) {
            Picasso.with(getActivity()).load(user.avatarUrl).into(avatarImageView);
        }
        return dialog;
    }
}
