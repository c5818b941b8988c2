/*
 * A dialog for editing a list of strings. The user types an entry and adds it, removes entries
 * with each row's remove button, and submits the whole list through OnSubmit. newInstance copies
 * the given array into itemList, which is the single source of the rows: after every add or
 * remove, updateList rebuilds the adapter's data from it. onSaveInstanceState and onCreate carry
 * the list, title and hint across recreation.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterRemovableSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiItemEditDialogFragment extends DialogFragment {
    RecyclerView recyclerview;
    EditText otherEditText;
    Button submitButton;
    Button addButton;

    /**
     * Never holds itemList itself; it gets a fresh array copy on each updateList call.
     */
    private AdapterRemovableSingle adapter;

    private OnSubmit onSubmit;

    private String title;
    private String hint;
    /**
     * The working list that all edits change; submit hands out a snapshot of it as an array.
     */
    private List<String> itemList;

    private TextView titleTextView;

    /**
     * Collections.addAll copies the entries, so edits leave the caller's array untouched. A null
     * items array starts the dialog with an empty list.
     */
    static MultiItemEditDialogFragment newInstance(String[] items, String title, String hint, OnSubmit onSubmit) {
        MultiItemEditDialogFragment instance = new MultiItemEditDialogFragment();
        instance.itemList = new ArrayList<>();
        if(items != null) {
            Collections.addAll(instance.itemList, items);
        }
        instance.onSubmit = onSubmit;
        instance.title = title;
        instance.hint = hint;
        return instance;
    }

    /**
     * A dialog the system recreates (after a rotation, say) takes its list, title and hint back
     * from the saved state. The OnSubmit callback can't be saved, so its submit does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            itemList = savedInstanceState.getStringArrayList("itemList");
            title = savedInstanceState.getString("title");
            hint = savedInstanceState.getString("hint");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putStringArrayList takes that type, while itemList is
        // declared only as a List.
        outState.putStringArrayList("itemList", new ArrayList<>(itemList));
        outState.putString("title", title);
        outState.putString("hint", hint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_multiitem_edit, container, false);

        recyclerview = (RecyclerView) view.findViewById(R.id.dme_label_recycleview);

        otherEditText = (EditText) view.findViewById(R.id.dme_other_edittext);
        submitButton = (Button) view.findViewById(R.id.dme_submit_button);
        addButton = (Button) view.findViewById(R.id.dme_add_button);

        titleTextView = (TextView) view.findViewById(R.id.dme_title_textview);
        // Title and hint come from newInstance, or from the saved state after recreation.
        titleTextView.setText(title);
        otherEditText.setHint(hint);

        adapter = new AdapterRemovableSingle(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        // Only the remove button acts on a row; plain and long clicks are ignored.
        adapter.setOnItemClickListener(new RecyclerViewClick() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {
            }

            @Override
            public void onRemoveButtonClick(View view, int position) {
                // The adapter position equals the itemList index, because the adapter's array is
                // always built from itemList in the same order.
                itemList.remove(position);
                updateList();
            }
        });

        updateList();

        // The listener is installed only when a callback exists; without one the submit button
        // does nothing.
        if (onSubmit != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The array is built from itemList after dismiss(), which does not change the
                    // list, so the caller gets every entry shown at the moment of the tap.
                    onSubmit.onSubmit(itemList.toArray(new String[itemList.size()]));
                }
            });
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field adds nothing, but duplicates are accepted: typing "Java" and
                // adding it twice gives two rows. The field is cleared after each successful add.
                if (otherEditText.length() > 0) {
                    itemList.add(otherEditText.getText().toString());
                    otherEditText.setText("");
                }
                updateList();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a dialog without a title bar. The view returned by onCreateView then becomes its
        // content in place of this empty layout.
        RelativeLayout root = new RelativeLayout(getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        return dialog;
    }

    public void updateList() {
        adapter.updateArrayData(itemList.toArray(new String[itemList.size()]));
    }

    public interface OnSubmit {
        void onSubmit(String[] inputs);
    }
}
