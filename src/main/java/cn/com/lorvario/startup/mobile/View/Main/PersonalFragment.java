/*
 * Binds every row in ROWS to one click handler. The handler finds the tapped row's index and
 * starts PersonalActivity with that index under the INIT_PAGE extra.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Personal.PersonalActivity;

/**
 * The personal tab: each row opens PersonalActivity on its page (0 my card, 1 entrust record,
 * 2 cooperation history, 3 message share).
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {
    /**
     * The order of ROWS is the page number, so moving an ID here changes which page its row opens.
     */
    private static final int[] ROWS = {R.id.personal_mycard, R.id.personal_entrust_record,
            R.id.personal_cooperation_history, R.id.personal_message_share};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal, container, false);
        for (int row : ROWS) {
            v.findViewById(row).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        for (int page = 0; page < ROWS.length; page++) {
            // Row IDs are distinct, so at most one match starts an activity; tapping
            // personal_cooperation_history sends 2.
            if (ROWS[page] == v.getId()) {
                Intent i = new Intent(getActivity(), PersonalActivity.class);
                i.putExtra("INIT_PAGE", page);
                startActivity(i);
            }
        }
    }
}
