/*
 * A dialog with one or two text fields whose texts are returned through OnSubmit. newInstance
 * takes the first field's text and hint as a two-element array and, optionally, the same pair for
 * a second field; the lines flag picks the multiline layout. onSaveInstanceState and onCreate
 * carry these values across recreation. onCreateView fills the fields and hides the second one
 * when no second text was given.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.R;

public class SimpleEditDialogFragment extends DialogFragment {
    private String title;
    private String defaultStr;
    private String hint;
    /**
     * Null means the second field is hidden; this is decided in newInstance.
     */
    private String defaultStr2;
    private String hint2;
    
    /**
     * Chooses between the multiline and the single-line layout in onCreateView.
     */
    private boolean lines;

    private EditText editText;
    private EditText editText2;
    private Button button;

    private OnSubmit onSubmit;

    /**
     * defaultStr must be non-null and hold at least [text, hint]. defaultStr2 is used only with
     * exactly two entries, and a null first entry becomes "" so the field still shows. For
     * example, {null, "Phone"} shows an empty second field with the hint "Phone". A null or
     * one-element array leaves defaultStr2 null, which hides the field.
     */
    static SimpleEditDialogFragment newInstance(String title, String[] defaultStr, String[] defaultStr2, boolean lines, OnSubmit onSubmit) {
        SimpleEditDialogFragment instance = new SimpleEditDialogFragment();
        instance.onSubmit = onSubmit;
        instance.title = title;
        instance.defaultStr = defaultStr[0];
        instance.hint = defaultStr[1];
        if (defaultStr2 != null && defaultStr2.length == 2) {
            if (defaultStr2[0] != null) {
                instance.defaultStr2 = defaultStr2[0];
            } else {
                instance.defaultStr2 = "";
            }
            instance.hint2 = defaultStr2[1];
        }
        instance.lines = lines;
        return instance;
    }

    /**
     * A dialog the system recreates (after a rotation, say) takes its title, texts, hints and layout
     * back from the saved state. The OnSubmit callback can't be saved, so its submit does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            defaultStr = savedInstanceState.getString("defaultStr");
            hint = savedInstanceState.getString("hint");
            defaultStr2 = savedInstanceState.getString("defaultStr2");
            hint2 = savedInstanceState.getString("hint2");
            lines = savedInstanceState.getBoolean("lines");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("defaultStr", defaultStr);
        outState.putString("hint", hint);
        outState.putString("defaultStr2", defaultStr2);
        outState.putString("hint2", hint2);
        outState.putBoolean("lines", lines);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Either layout must contain the first field and the button; the second field may be
        // absent, which the null checks below allow for.
        View view = inflater.inflate(lines ? R.layout.dialog_string_edit_multiline : R.layout.dialog_string_edit, container, false);

        TextView titleTextView = (TextView) view.findViewById(R.id.dse_title_textview);
        titleTextView.setText(title);

        button = (Button) view.findViewById(R.id.dse_submit_button);
        editText = (EditText) view.findViewById(R.id.dse_edittext);
        editText2 = (EditText) view.findViewById(R.id.dse_edittext2);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setText(defaultStr);
        // Moves the cursor to the end of the prefilled text.
        editText.setSelection(editText.length(), editText.length());
        editText.setHint(hint);

        // A layout without the second field skips this block; a layout with it shows the field
        // only when a second text was given.
        if (editText2 != null) {
            if (defaultStr2 != null) {
                editText2.setText(defaultStr2);
                editText2.setSelection(editText2.length(), editText2.length());
                editText2.setHint(hint2);
            } else {
                editText2.setVisibility(View.GONE);
            }
        }

        if (onSubmit != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second value is null only when the layout has no second field. A field
                    // that is present but hidden still reports its text.
                    onSubmit.onSubmit(editText.getText().toString(), editText2 == null ? null : editText2.getText().toString());
                    // Here the callback runs before dismiss, the reverse of
                    // MultiItemEditDialogFragment's submit.
                    dismiss();
                }
            });
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a dialog without a title bar. The view from onCreateView then replaces this empty
        // layout as its content.
        RelativeLayout root = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        return dialog;
    }

    public interface OnSubmit {
        void onSubmit(String editStr, String editStr2);
    }
}
