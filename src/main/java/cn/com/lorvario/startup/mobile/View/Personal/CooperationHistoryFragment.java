/*
 * Lists the cooperation records of the signed-in account. onCreateView inflates the layout and
 * attaches a vertical list with an AdapterCooperation. It then requests the records for the id
 * from AppData with a loading indicator and hands a successful array to the adapter; the view is
 * returned before the answer arrives.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterCooperation;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class CooperationHistoryFragment extends Fragment {
    private RecyclerView coworkRecyclerView;

    private AdapterCooperation adapterCooperation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_cowork, container, false);
        coworkRecyclerView = (RecyclerView) v.findViewById(R.id.fpc_cowork_recyclerview);
        adapterCooperation = new AdapterCooperation(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        coworkRecyclerView.setAdapter(adapterCooperation);
        coworkRecyclerView.setLayoutManager(layoutManager);

        UsersService service = new GetService(getActivity()).usersService();
        // The query uses the signed-in account's id from local storage, not an id passed to the
        // fragment.
        Call<Cooperation[]> call = service.getCooperation(AppData.getUserID(getActivity()));
        CallApiWithLoading<Cooperation[]> callApiWithLoading = new CallApiWithLoading<Cooperation[]>(call, new Callback<Cooperation[]>() {
            @Override
            public void onResponse(Response<Cooperation[]> response) {
                // Unsuccessful responses and failures are ignored, leaving the adapter as it was
                // created.
                if (response.isSuccess()){
                    adapterCooperation.updateArrayData(response.body());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
        callApiWithLoading.enqueue(getActivity());
        return v;
    }
}
