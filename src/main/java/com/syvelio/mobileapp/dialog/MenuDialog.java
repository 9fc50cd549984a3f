/*
 * Shows a grid of menu entries under an optional title, and reports each tap through the CEO
 * object with the reporterId, the tapped entry's unique id and data container, and this dialog.
 * The dialog never dismisses itself, so closing after a tap is left to whatever receives the
 * report.
 */
package com.syvelio.mobileapp.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.adapter.MenuListAdaptor;
import com.syvelio.mobileapp.bean.MenuModel;

import java.util.ArrayList;

import leo.utils.ceo.CEO;

public class MenuDialog extends Dialog {

    CEO ceo ;
    String title ;
    ArrayList<MenuModel> menuList ;
    String reporterId ;

    TextView txtTitle ;
    GridView grdMenu ;


    public MenuDialog(final CEO ceo , String title , final ArrayList<MenuModel> menuList , final String reporterId)  {
        super(ceo.getContext());

        this.ceo = ceo ;
        this.title = title ;
        this.menuList = menuList ;
        this.reporterId = reporterId ;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_dialog);
        // A transparent window background lets only the layout's own drawing show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtTitle = findViewById(R.id.txtTitle);
        // Only null hides the title; an empty string keeps the view shown.
        if (title != null){
            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }

        grdMenu = findViewById(R.id.grdMenu) ;
        MenuListAdaptor adapter = new MenuListAdaptor(menuList , ceo.getContext()) ;
        grdMenu.setAdapter(adapter);

        // Captured here because this inside the anonymous listener would be the listener, not the
        // dialog.
        final MenuDialog dialog = this ;

        grdMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The grid position indexes menuList directly, the same list the adapter was
                // given.
                ceo.jobDone(reporterId , menuList.get(position).getUniqueId() , menuList.get(position).getDataContainer() , dialog);
            }
        });

    }



}
