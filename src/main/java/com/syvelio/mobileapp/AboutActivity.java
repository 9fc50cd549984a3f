/*
 * Shows a static about screen. onCreate inflates activity_about and binds eight text views and
 * eight icon views, numbered 1 to 8. It sets each icon view to MaterialDesignFont and one glyph,
 * and fills each text view with a fixed Persian string passed through
 * StringUtils.convertNumberToPersian. The drawer layout, found last, is handed out by getDrawer to
 * meet DrawerActivityInterface.
 */
package com.syvelio.mobileapp;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import leo.utils.string.StringUtils;

public class AboutActivity extends AppCompatActivity implements DrawerActivityInterface {

    /**
     * txtTextN and txtIconN share a number, and each pair is filled together in onCreate.
     */
    TextView txtText1, txtText2, txtText3, txtText4, txtText5, txtText6, txtText7, txtText8;
    TextView txtIcon1, txtIcon2, txtIcon3, txtIcon4, txtIcon5, txtIcon6, txtIcon7, txtIcon8;
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Views are looked up only after setContentView; before it, findViewById has no layout to
        // search and returns null.
        txtText1 = findViewById(R.id.txtText1);
        txtText2 = findViewById(R.id.txtText2);
        txtText3 = findViewById(R.id.txtText3);
        txtText4 = findViewById(R.id.txtText4);
        txtText5 = findViewById(R.id.txtText5);
        txtText6 = findViewById(R.id.txtText6);
        txtText7 = findViewById(R.id.txtText7);
        txtText8 = findViewById(R.id.txtText8);

        txtIcon1 = findViewById(R.id.txtIcon1);
        txtIcon2 = findViewById(R.id.txtIcon2);
        txtIcon3 = findViewById(R.id.txtIcon3);
        txtIcon4 = findViewById(R.id.txtIcon4);
        txtIcon5 = findViewById(R.id.txtIcon5);
        txtIcon6 = findViewById(R.id.txtIcon6);
        txtIcon7 = findViewById(R.id.txtIcon7);
        txtIcon8 = findViewById(R.id.txtIcon8);

        // The icon font is set on every icon view before its character is assigned below, so those
        // characters are drawn with this typeface's glyphs.
        txtIcon1.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon2.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon3.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon4.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon5.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon6.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon7.setTypeface(Constants.Font.MaterialDesignFont);
        txtIcon8.setTypeface(Constants.Font.MaterialDesignFont);

        // Every row's text goes through convertNumberToPersian before it reaches the view, so the
        // literal text here is not shown unchanged.
        txtText1.setText(StringUtils.convertNumberToPersian("شرکت نمونه (سهامی عام) با مجوز شماره 23863 بیمه مرکزی جمهوری اسلامی ایران مورخ 1382/9/4 بر اساس قانون تاسیس بیمه گری تاسیس گردید و در تاریخ 1382/8/2 تحت شماره 211230 و در شناسه ملی 10102526951 در اداره ثبت شرکت ها و موسسات غیر تجاری تهران به ثبت رسیده است"));
        txtText2.setText(StringUtils.convertNumberToPersian("بزرگترین بیمه خصوصی کشور با سرمایه پرداخت شده 2000 میلیارد ریال"));
        txtText3.setText(StringUtils.convertNumberToPersian("اولین بیمه الکترونیک کشور"));
        txtText4.setText(StringUtils.convertNumberToPersian("دارای شبگه فروش و نمایندگی های فعال در کستره وسیع کشور"));
        txtText5.setText(StringUtils.convertNumberToPersian("برخوردار از پیشرفته ترین تکنولوژی اطلاعات"));
        txtText6.setText(StringUtils.convertNumberToPersian("سازمانی یادگیرنده با دانش، تجربه و نیروهای انسانی کارآمد"));
        txtText7.setText(StringUtils.convertNumberToPersian("با پیوندی جهانی و همکاران بزرگ بین المللی"));
        txtText8.setText(StringUtils.convertNumberToPersian("بیمه گری اتکایی برای سایر شرکت های بیمه"));

        // These character codes only mean something in MaterialDesignFont; changing a code or the
        // font changes which glyph appears.
        txtIcon1.setText("\uf370");
        txtIcon2.setText("\uf23f");
        txtIcon3.setText("\uf438");
        txtIcon4.setText("\uf10d");
        txtIcon5.setText("\uf33d");
        txtIcon6.setText("\uf112");
        txtIcon7.setText("\uf511");
        txtIcon8.setText("\uf45b");

        // drawerLayout stays null until this line runs, so getDrawer returns null if it is called
        // before onCreate finishes.
        drawerLayout = findViewById(R.id.dl);
    }

    @Override
    public DrawerLayout getDrawer() {
        return drawerLayout;
    }
}
