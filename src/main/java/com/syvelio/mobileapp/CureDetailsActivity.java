/*
 * Shows one insured person's data in six swipeable tabs. Each tab's fragment is built on demand by
 * an anonymous FragmentPagerAdapter and receives the national code from the launching intent's
 * "Data" extra under the same key. The header name comes from the "ExtraData" extra. Tab fragments
 * can find each other through getFragment. They can also put a count in a tab title with setBadge,
 * which stores the count in badges and asks the adapter to redraw, so getPageTitle appends it.
 */
package com.syvelio.mobileapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvelio.mobileapp.fragment.CureChequeFragment;
import com.syvelio.mobileapp.fragment.CureCreditFragment;
import com.syvelio.mobileapp.fragment.CureLossFragment;
import com.syvelio.mobileapp.fragment.CureRecommendationFragment;
import com.syvelio.mobileapp.fragment.CureRequestFragment;

import leo.utils.string.StringUtils;

/**
 * One insured person in six tabs: losses, cheques, credit, recommendations, and the returned and
 * the under-review requests, whose tabs show their counts.
 */
public class CureDetailsActivity extends AppCompatActivity {

    private static final String[] TITLES = {"خسارت ها", "چک ها", "اعتبار", "معرفی نامه ها", "درخواست های برگشتی", "درخواست های در حال بررسی"};

    ViewPager pager;
    FragmentPagerAdapter adapter;
    /**
     * One slot per tab, in the same order as TITLES. A null slot means that tab's title is shown
     * without a count.
     */
    final Integer[] badges = new Integer[TITLES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cure_details);
        final String nationalCode = getIntent().getStringExtra("Data");
        ((TextView) findViewById(R.id.txtName)).setText(getIntent().getStringExtra("ExtraData"));

        pager = findViewById(R.id.pager);
        // With six pages a limit of five keeps every other page alive, so each fragment is created
        // once and stays findable by getFragment.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                Bundle args = new Bundle();
                args.putString("Data", nationalCode);
                switch (position) {
                    case 0:
                        fragment = new CureLossFragment();
                        break;
                    case 1:
                        fragment = new CureChequeFragment();
                        break;
                    case 2:
                        fragment = new CureCreditFragment();
                        break;
                    case 3:
                        fragment = new CureRecommendationFragment();
                        break;
                    // Tab 4 and the last tab use the same fragment class, and the only argument
                    // that differs between them is this second copy of the national code under
                    // "ExtraData".
                    case 4:
                        fragment = new CureRequestFragment();
                        args.putString("ExtraData", nationalCode);
                        break;
                    // Position 5 and any position past it land here.
                    default:
                        fragment = new CureRequestFragment();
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
                // For example, badges[4] = 3 gives TITLES[4], a space, then the 3 in Persian
                // digits inside parentheses. A null slot gives the bare title.
                return badges[position] == null ? TITLES[position] : TITLES[position] + " (" + StringUtils.convertNumberToPersian("" + badges[position]) + ")";
            }
        };
        pager.setAdapter(adapter);
    }

    public Fragment getFragment(int index) {
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
        // id>:<position>", so this finds a tab's fragment. It returns null when that page has not
        // been created yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    /**
     * tabIndex must be 0 to 5, or the array access throws.
     */
    public void setBadge(int tabIndex, int count) {
        badges[tabIndex] = count;
        // Makes the pager ask getPageTitle again, so the new count appears in the tab strip.
        adapter.notifyDataSetChanged();
    }
}
