/*
 * Shows one policy, named by the intent's "InsurancePolicyId" extra, in five tabs. onCreate looks
 * up the policy's branch code in DataCenter's cached policy list. It then has the adapter build
 * each tab's fragment with the policy id and that branch code as arguments. Tab fragments call
 * showPayOnline and showRenew to reveal the two hidden buttons. Those buttons open the payment
 * screen with a pay id, or the third-party issue screen with the policy details passed through
 * SafeBox.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.syvelio.mobileapp.bean.InsuranceDetailsBean;
import com.syvelio.mobileapp.bean.InsuranceItemBean;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.fragment.InsuranceAttachmentFragment;
import com.syvelio.mobileapp.fragment.InsuranceDamageFragment;
import com.syvelio.mobileapp.fragment.InsuranceDetailFragment;
import com.syvelio.mobileapp.fragment.InsuranceInstallmentFragment;
import com.syvelio.mobileapp.fragment.InsuranceTransactionsFragment;

import leo.utils.SafeBox;

/**
 * One policy in five tabs: details, installments, losses, attachments and transactions.
 */
public class InsuranceDetailActivity extends AppCompatActivity {

    private static final String[] TITLES = {"جزئیات", "اقساط", "خسارت ها", "الحاقیه ها", "تراکنش ها"};

    Button btnPayOnline;
    Button btnRenew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_detail);
        btnPayOnline = findViewById(R.id.btnPayOnline);
        btnRenew = findViewById(R.id.btnRenew);

        final String policyId = getIntent().getStringExtra("InsurancePolicyId");
        // Stays "" when the policy is not in the cached list. If ids repeat, the last matching
        // item's branch code wins.
        String branchCode = "";
        for (InsuranceItemBean item : DataCenter.getInsuranceList())
            if (item.getPolicyId().equals(policyId))
                branchCode = item.getBranchCode();
        // SafeBox is given this activity, and the returned string goes only to the details tab,
        // under "Data".
        final String host = SafeBox.put(this);
        // A final copy is needed because branchCode is reassigned in the loop, and the anonymous
        // adapter below can only capture final or effectively final locals.
        final String branch = branchCode;

        ViewPager pager = findViewById(R.id.pager);
        // A limit of four with five pages keeps every tab fragment alive once it is made.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                Bundle args = new Bundle();
                // Every tab receives the policy id and branch code; the switch below adds per-tab
                // extras.
                args.putString("InsurancePolicyId", policyId);
                args.putString("BranchCode", branch);
                switch (position) {
                    case 0:
                        fragment = new InsuranceDetailFragment();
                        args.putString("Data", host);
                        break;
                    case 1:
                        fragment = new InsuranceInstallmentFragment();
                        // The installments tab receives the policy id a second time, under
                        // "InsurancePolicyNo".
                        args.putString("InsurancePolicyNo", policyId);
                        break;
                    case 2:
                        fragment = new InsuranceDamageFragment();
                        break;
                    case 3:
                        fragment = new InsuranceAttachmentFragment();
                        break;
                    // Position 4, and any position beyond it, gets the transactions fragment.
                    default:
                        fragment = new InsuranceTransactionsFragment();
                        break;
                }
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    /**
     * Each call replaces the button's listener, so the pay id of the latest call is the one that
     * gets opened.
     */
    public void showPayOnline(final String payId) {
        btnPayOnline.setVisibility(View.VISIBLE);
        btnPayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsuranceDetailActivity.this, PaymentActivity.class);
                intent.putExtra("Data", payId);
                startActivity(intent);
            }
        });
    }

    public void showRenew(final InsuranceDetailsBean detail) {
        btnRenew.setVisibility(View.VISIBLE);
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InsuranceDetailActivity.this, IssueVehicleThirdPartyInsuranceActivity.class);
                // Only the string returned by SafeBox.put travels in the intent, not the bean
                // itself.
                intent.putExtra("Data", SafeBox.put(detail));
                startActivity(intent);
            }
        });
    }
}
