/*
 * Fills a drawer ListView with the insurance list from DataCenter and opens a screen for the
 * tapped policy. Policies whose branch code is exactly "CURE" open InsuredListActivity, and all
 * others open InsuranceDetailActivity; either way the policy id goes along as the
 * "InsurancePolicyId" extra.
 */
package com.syvelio.mobileapp.drawer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvelio.mobileapp.InsuranceDetailActivity;
import com.syvelio.mobileapp.InsuredListActivity;
import com.syvelio.mobileapp.adapter.InsuranceListAdapter;
import com.syvelio.mobileapp.bean.InsuranceItemBean;
import com.syvelio.mobileapp.data.DataCenter;

public class DrawerMenu {

    public static void getMenu(ListView view) {

        InsuranceListAdapter listAdapter = new InsuranceListAdapter(DataCenter.getInsuranceList(), view.getContext());
        view.setAdapter(listAdapter);

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list is fetched again at click time, so position only points at the tapped
                // row while this list still matches the one given to the adapter.
                InsuranceItemBean item = DataCenter.getInsuranceList().get(position);
                Intent intent = new Intent(v.getContext(), "CURE".equals(item.getBranchCode()) ? InsuredListActivity.class : InsuranceDetailActivity.class);
                intent.putExtra("InsurancePolicyId", DataCenter.getInsuranceList().get(position).getPolicyId());
                v.getContext().startActivity(intent);
            }
        });
    }
}
