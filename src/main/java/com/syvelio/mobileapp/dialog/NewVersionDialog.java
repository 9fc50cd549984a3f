/*
 * Offers ways to get a newer app version, driven by a JSON object of links. Each tile appears only
 * when its keys exist and is hidden otherwise. Tapping a tile opens a view intent on its link,
 * with this app's package name appended to the store links, then closes the dialog whether or not
 * anything opened. Store tiles try an app link first and fall back to a web link. A null JSON
 * object closes the dialog during construction, before any tile is wired.
 */
package com.syvelio.mobileapp.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import leo.utils.ceo.CEO;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersionDialog extends Dialog {

    TextView txtTitle ;
    FrameLayout frmBazar;
    FrameLayout frmGooglePlay;
    FrameLayout frmMellatInsuranceSite;
    ImageView imgClose;



    public NewVersionDialog(final CEO ceo,final JSONObject versionData , final String reporterId , Boolean forceUpdate)  {
        super(ceo.getContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_version);

        txtTitle = findViewById(R.id.txtTitle);
        frmBazar = findViewById(R.id.frmBazar);
        frmGooglePlay = findViewById(R.id.frmGooglePlay);
        frmMellatInsuranceSite = findViewById(R.id.frmMellatInsuranceSite);
        imgClose = findViewById(R.id.imgClose);


        // Registered before the null check below, so it is set on every path.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Returns early, so no tile gets a listener or is hidden.
        if (versionData == null){
            dismiss();
            return;
        }

        // Without a "title" key the layout's own text stays; a failed read is only logged.
        if (versionData.has("title")){
            try {
                txtTitle.setText(versionData.getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Appended to each store link, so a link ending in "?id=" becomes that prefix followed by
        // this app's package name.
        final String appPackageName = ceo.getContext().getPackageName();


        // Shown if either key exists. A missing app link goes straight to the web link; a missing
        // web link, when the app link cannot open, is only logged and nothing opens.
        if (versionData.has("bazarMLink") || versionData.has("bazarWLink")){
            frmBazar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outer catch covers the fallback itself, for example a missing
                    // "bazarWLink" or no app able to open the web link, so such a failure is only
                    // logged.
                    try {
                        // open in the Bazaar app, fall back to the web link
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(versionData.getString("bazarMLink") +appPackageName));
                            // Pinning the package makes startActivity throw
                            // ActivityNotFoundException when that app is absent, which triggers
                            // the web-link fallback, as a missing app link does.
                            intent.setPackage("com.farsitel.bazaar");
                            ceo.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException | JSONException anfe) {
                            ceo.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(versionData.getString("bazarWLink")+appPackageName)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closes even when nothing opened, so a failed tap leaves no dialog to retry
                    // from.
                    dismiss();
                }
            });
        } else {
            frmBazar.setVisibility(View.GONE);
        }

        // Same rule as the tile above: either key shows the tile.
        if (versionData.has("googlePlayMLink") || versionData.has("googlePlayWLink")) {
            frmGooglePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // No package is set, so any app handling the URI may open it. The fallback
                        // runs only when none can, or when there is no app link.
                        try {
                            ceo.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(versionData.getString("googlePlayMLink") + appPackageName)));
                        } catch (ActivityNotFoundException | JSONException anfe) {
                            // Falls back to the web link with the package name appended; if that
                            // also fails, the outer catch only logs it.
                            ceo.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(versionData.getString("googlePlayWLink") + appPackageName)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });
        } else {
            frmGooglePlay.setVisibility(View.GONE);
        }
        // The site link is opened as given, with no package name appended.
        if (versionData.has("mellatSite")){

            frmMellatInsuranceSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any failure here, such as no app to handle the link, is only logged and
                        // the dialog still closes.
                        ceo.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(versionData.getString("mellatSite"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                }
            });

        } else {
            frmMellatInsuranceSite.setVisibility(View.GONE);
        }





    }


}
