/*
 * Lists the shopping orders of the signed-in account. onCreateView sets up a vertical RecyclerView
 * with an AdapterEntrust. It requests the orders for the account id from AppData with a loading
 * indicator and gives a successful response body to the adapter. The inflated view is returned at
 * once, before the answer arrives.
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
import cn.com.lorvario.startup.mobile.API.Data.ShoppingOrder;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Personal.Adapter.AdapterEntrust;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class EntrustRecordFragment extends Fragment {
    private RecyclerView entrustRecyclerView;

    private AdapterEntrust adapterEntrust;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_entrust, container, false);
        entrustRecyclerView = (RecyclerView) v.findViewById(R.id.fpe_entrust_recyclerview);
        adapterEntrust = new AdapterEntrust(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        entrustRecyclerView.setAdapter(adapterEntrust);
        entrustRecyclerView.setLayoutManager(layoutManager);

        UsersService service = new GetService(getActivity()).usersService();
        // The account id comes from local storage, so this fragment shows only the signed-in
        // user's orders.
        Call<ShoppingOrder[]> call = service.getShoppingOrders(AppData.getUserID(getActivity()));
        CallApiWithLoading<ShoppingOrder[]> callApiWithLoading = new CallApiWithLoading<ShoppingOrder[]>(call, new Callback<ShoppingOrder[]>() {
            @Override
            public void onResponse(Response<ShoppingOrder[]> response) {
                // Unsuccessful responses and failures are ignored, leaving the adapter as it was
                // created.
                if (response.isSuccess()){
                    adapterEntrust.updateArrayData(response.body());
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
