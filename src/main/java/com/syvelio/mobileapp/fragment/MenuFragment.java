/*
 * Fills a ListView with menu entries, choosing the list by DataCenter.isLoggedIn at view creation.
 * onCreateView registers the fragment in DataCenter.MENU, so other code can call refresh() to
 * rebuild the adapter when the login state changes.
 */
package com.syvelio.mobileapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.adapter.NewMenuListAdapter;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;

/**
 * Shows the menu built from Constants.Menu.getMenuList(), or the before-login menu while no user
 * is logged in.
 */
public class MenuFragment extends Fragment {

    View rootView;

    ListView lstMenu;



    public MenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        lstMenu=rootView.findViewById(R.id.lstMenu);


        NewMenuListAdapter adapter=new NewMenuListAdapter(DataCenter.isLoggedIn ? Constants.Menu.getMenuList() : Constants.Menu.getMenuBeforeLoginList(),rootView.getContext());

        lstMenu.setAdapter(adapter);
        // Registration happens only after the view exists, so refresh() called through this
        // reference finds rootView and lstMenu set.
        DataCenter.MENU =this;

        return rootView;
    }


    /**
     * This rebuilds the adapter from scratch using the current login state. It must not be called
     * before onCreateView, because rootView and lstMenu are still null then.
     */
    public void refresh(){
        NewMenuListAdapter adapter=new NewMenuListAdapter(DataCenter.isLoggedIn ? Constants.Menu.getMenuList() : Constants.Menu.getMenuBeforeLoginList(),rootView.getContext());
        lstMenu.setAdapter(adapter);
    }
}
