/*
 * Settings screen with a remember-password checkbox that starts ticked when DataCenter has stored
 * credentials. Unticking it calls DataCenter.removeUser; ticking it again stores nothing.
 */
package com.syvelio.mobileapp;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements DrawerActivityInterface {

    CheckBox chkRememberPassword;
    /**
     * Exposed through getDrawer for DrawerActivityInterface.
     */
    DrawerLayout dl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        dl = findViewById(R.id.dl);
        chkRememberPassword = findViewById(R.id.chkRememberPassword);

        JSONObject userData = DataCenter.getUserPass();

        if (userData != null) {
            try {
                // The state is set before the listener is attached, so restoring it never triggers
                // removeUser.
                chkRememberPassword.setChecked(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unticking forgets the saved login.
        chkRememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    DataCenter.removeUser();
            }
        });
    }

    @Override
    public DrawerLayout getDrawer() {
        return dl;
    }
}
