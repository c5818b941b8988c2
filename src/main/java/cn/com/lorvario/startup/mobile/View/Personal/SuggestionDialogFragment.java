/*
 * A dialog where the user types feedback and sends it. When the text is non-empty, the submit
 * button posts it with the user id from AppData through UsersService.postFeedback, wrapped in
 * CallApiWithLoading. The dialog is dismissed on every tap, whether or not anything was sent.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class SuggestionDialogFragment extends DialogFragment {
    private static final String TAG = "SuggestionDialog";
    EditText suggestEditText;
    Button submitButton;

    static SuggestionDialogFragment newInstance() {
        return new SuggestionDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_personal_suggestion, container, false);

        suggestEditText = (EditText) view.findViewById(R.id.dps_suggest_edittext);
        submitButton = (Button) view.findViewById(R.id.dps_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends no request, but the dialog still closes below.
                if (suggestEditText.length() > 0) {

                    UsersService service = new GetService(getActivity()).usersService();
                    // The feedback is sent as typed, with no trimming.
                    Call<ResponseBody> call = service.postFeedback(AppData.getUserID(getActivity()), suggestEditText.getText().toString());
                    CallApiWithLoading<ResponseBody> callApiWithLoading = new CallApiWithLoading<ResponseBody>(call, callback);
                    // getActivity() is read here, before dismiss() below detaches the dialog.
                    callApiWithLoading.enqueue(getActivity());
                }
                // Closes right after enqueuing, without waiting for the server's answer.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        return dialog;
    }

    /**
     * Kept as a field so the submit listener can pass it to CallApiWithLoading; it reacts to
     * nothing the response carries.
     */
    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Response<ResponseBody> response) {
            if (response.code() == 200) {

            }
        }

        @Override
        public void onFailure(Throwable t) {
        }
    };
}
