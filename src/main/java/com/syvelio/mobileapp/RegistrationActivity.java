/*
 * Binds the registration form's views, fills the product, state and city spinners, and opens a
 * Persian date picker for the birth date field. When the next button is pressed, validateParams
 * checks the entries in a fixed order and stops at the first failure with a warning toast. Only
 * when every check passes does btnNextOnClick gather the fields into a map, store it with
 * SafeBox.put and start RegistrationPage2Activity with the returned key. The birth date text
 * written by pickBirthday is the slash-separated string that validateParams later splits and
 * converts to a Gregorian age. When the second page returns RESULT_OK for request code 1, this
 * activity finishes as well.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.constants.Constants;

import java.util.Calendar;
import java.util.HashMap;

import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.calendar.Roozh;
import leo.utils.string.StringUtils;
import leo.utils.toast.CustomToast;

public class RegistrationActivity extends AppCompatActivity {

    MarqueTextView txtName;
    ImageView imageView4, imageView3;
    TextView textView15;
    RelativeLayout activity_pay_installment;
    TextView textView2, textView3, textView4, textView5;
    /**
     * spnAddressCity only ever holds the cities of the state currently selected in
     * spnAddressState, because its adapter is replaced on each state selection.
     */
    Spinner spnProduct, spnAddressState, spnAddressCity;
    CheckBox chkIsInsured;
    Button btnNext;
    EditText txtFirstName, txtFamily, txtLicNo, txtFatherName, txtNationalCode, txtBirthdate, txtTelephone,
            txtCellphone, txtPostCode, txtAddress, txtRepresenterId, txtBandMoafiat, txtMadeMoafiat, txtSaleMoafiat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, otherwise every lookup
        // returns null and later listener setup throws.
        setContentView(R.layout.activity_registration);

        txtName = findViewById(R.id.txtName);
        imageView4 = findViewById(R.id.imageView4);
        imageView3 = findViewById(R.id.imageView3);
        textView15 = findViewById(R.id.textView15);
        activity_pay_installment = findViewById(R.id.activity_pay_installment);
        textView2 = findViewById(R.id.textView2);
        spnProduct = findViewById(R.id.spnProduct);

        textView3 = findViewById(R.id.textView3);
        txtFirstName = findViewById(R.id.txtFirstName);
        textView4 = findViewById(R.id.textView4);
        txtFamily = findViewById(R.id.txtFamily);
        textView5 = findViewById(R.id.textView5);
        txtLicNo = findViewById(R.id.txtLicNo);
        txtFatherName = findViewById(R.id.txtFatherName);
        txtNationalCode = findViewById(R.id.txtNationalCode);
        txtBirthdate = findViewById(R.id.txtBirthdate);
        txtRepresenterId = findViewById(R.id.txtRepresenterId);
        chkIsInsured = findViewById(R.id.chkIsInsured);

        spnAddressState = findViewById(R.id.spnAddressState);
        spnAddressCity = findViewById(R.id.spnAddressCity);
        txtTelephone = findViewById(R.id.txtTelephone);
        txtCellphone = findViewById(R.id.txtCellphone);
        txtPostCode = findViewById(R.id.txtPostCode);
        txtAddress = findViewById(R.id.txtAddress);

        btnNext = findViewById(R.id.btnNext);

        //Fill product name
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                (RegistrationActivity.this, android.R.layout.simple_spinner_item, Constants.InsuranceProduct.INSURANCE_PRODUCT_LIST);
        // The product spinner shows Constants.InsuranceProduct.INSURANCE_PRODUCT_LIST as given;
        // its selection is not read by btnNextOnClick.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnProduct.setAdapter(dataAdapter);

        txtBandMoafiat = findViewById(R.id.txtBandMoafiat);
        txtMadeMoafiat = findViewById(R.id.txtMadeMoafiat);
        txtSaleMoafiat = findViewById(R.id.txtSaleMoafiat);

        //Fill addres state and city
        final ArrayAdapter<String> stateAddressAdapter = new ArrayAdapter<String>
                (RegistrationActivity.this, android.R.layout.simple_spinner_item, Constants.GeoInfo.getAllStates());
        stateAddressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAddressState.setAdapter(stateAddressAdapter);
        // A Spinner also reports its initial selection after layout, so the city spinner is filled
        // once without any user action.
        spnAddressState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new city adapter is built from the chosen state's name on each selection,
                // which also resets the city choice to the first city of that state.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, Constants.GeoInfo.getAllCities(stateAddressAdapter.getItem(position).toString()));
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnAddressCity.setAdapter(dataAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Fill military
        final ArrayAdapter<String> militaryAdapter = new ArrayAdapter<String>
                (RegistrationActivity.this, android.R.layout.simple_spinner_item, Constants.Extra.getAllMilitaryType());
        militaryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Gaining focus opens the picker, so tabbing or the first tap into the field brings up the
        // dialog instead of a keyboard entry path.
        txtBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtBirthdate.isFocused())
                    pickBirthday();
            }
        });
        // The click listener covers taps while the field already holds focus, when no focus change
        // occurs and the focus listener would not fire.
        txtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBirthday();
            }
        });
    }

    /**
     * Creates a fresh picker on every call, constructed with PersianDate(1300, 1, 1), and writes
     * the chosen date into txtBirthdate in yyyy/MM/dd form.
     */
    private void pickBirthday() {

        final PersianDatePicker datePicker;  //initiate
        datePicker = new PersianDatePicker(RegistrationActivity.this, new PersianDate(1300, 1, 1), null);
        datePicker.setOnChooseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A choice with any of year, month or day missing only shows a warning and leaves
                // the dialog open, so the user can complete it.
                if (datePicker.getDate() == null || datePicker.getDate().getDay() == null || datePicker.getDate().getMonth() == null || datePicker.getDate().getYear() == null)
                    CustomToast.makeText(RegistrationActivity.this, "لطفا تاریخ تولد را به صورت کامل انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                else {
                    String date = datePicker.getDate().getWeigth().toString();
                    // The weight string is cut into a four-digit year, two-digit month and the
                    // rest as day; for example "13701215" becomes "1370/12/15", which
                    // validateParams splits back on the slashes.
                    txtBirthdate.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
                    // The dialog is dismissed only on this complete-date path.
                    datePicker.dismiss();
                }

            }

        });
        datePicker.show();
    }

    /**
     * Does nothing unless validateParams returns true, so no partial map is ever stored or handed
     * to the second page.
     */
    public void btnNextOnClick(View view) {
        if (validateParams()) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("FirstName", txtFirstName.getText().toString());
            data.put("LastName", txtFamily.getText().toString());
            // Digit-only fields pass through StringUtils.convertPersianDigitToEnglish before they
            // go into the map; name and address text is stored as typed.
            data.put("DocNo", StringUtils.convertPersianDigitToEnglish(txtLicNo.getText().toString()));
            data.put("FatherName", txtFatherName.getText().toString());
            data.put("NationalCode", StringUtils.convertPersianDigitToEnglish(txtNationalCode.getText().toString()));
            data.put("BirthDate", txtBirthdate.getText().toString());
            // These four entries are fixed values written for every registration, not read from
            // any view on this form.
            data.put("BirthLoc", "تهران");
            data.put("DocGeoCityCode", "1090");
            data.put("Gender", "MAN");
            data.put("Military", "UNDONE");
            // The checkbox is stored as the Integer 1 or 0, not as a boolean.
            data.put("IsInsured", chkIsInsured.isChecked() ? 1 : 0);
            // The city code is looked up from the selected state and city names together, so a
            // city name is resolved within its state.
            data.put("AddressCityCode", Constants.GeoInfo.getCityCode(spnAddressState.getSelectedItem().toString(), spnAddressCity.getSelectedItem().toString()));
            data.put("Phone", StringUtils.convertPersianDigitToEnglish(txtTelephone.getText().toString()));
            data.put("Mobile", StringUtils.convertPersianDigitToEnglish(txtCellphone.getText().toString()));
            data.put("Address", txtAddress.getText().toString());
            data.put("ZipCode", StringUtils.convertPersianDigitToEnglish(txtPostCode.getText().toString()));
            data.put("AddressType", "HOME");
            data.put("AgentCode", txtRepresenterId.getText().toString());

            Intent registrationSeccondPage = new Intent(RegistrationActivity.this, RegistrationPage2Activity.class);
            // Only the key returned by SafeBox.put travels in the Intent; the second page has to
            // use that key to get at the map.
            String key = SafeBox.put(data);
            registrationSeccondPage.putExtra("RegistrationKey", key);
            // Request code 1 is the value onActivityResult checks to decide whether to close this
            // page.
            startActivityForResult(registrationSeccondPage, 1);
        }
    }

    /**
     * Runs the checks in order and shows one warning toast for the first one that fails; result
     * stays false unless the last branch is reached.
     */
    private boolean validateParams() {
        boolean result = false;
        try {
            // When the insured box is checked, an empty representer id is reported first, before
            // any date or number checks.
            if (chkIsInsured.isChecked() && txtRepresenterId.getText().toString().trim().equals("")) {
                CustomToast.makeText(RegistrationActivity.this, "کد شناسه معرف را وارد کنید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            } else if (txtBirthdate.getText() == null) {
                CustomToast.makeText(RegistrationActivity.this, "تاریخ تولد را وارد کنید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            } else {
                // Expects three numeric parts from the yyyy/MM/dd text; a missing or non-numeric
                // part throws, which the catch below turns into the generic warning.
                String[] bd = txtBirthdate.getText().toString().split("/");
                Roozh roozh = new Roozh();// convert the Persian birth date to Gregorian
                // Roozh takes year, month and day, the order of the yyyy/MM/dd parts.
                roozh.PersianToGregorian(Integer.valueOf(bd[0]), Integer.valueOf(bd[1]), Integer.valueOf(bd[2]));

                Calendar birthCalendar = Calendar.getInstance();
                // Calendar months are zero-based, so the converted month is reduced by one before
                // it is set.
                birthCalendar.set(roozh.getYear(), roozh.getMonth() - 1, roozh.getDay());
                Calendar now = Calendar.getInstance();

                // The year difference is cut by one if this year's birthday has not yet come; for
                // a birth on 2000-06-15 checked on 2018-06-10, 18 becomes 17 and the form is
                // rejected.
                int age = now.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
                if (birthCalendar.get(Calendar.MONTH) > now.get(Calendar.MONTH) || (birthCalendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birthCalendar.get(Calendar.DATE) > now.get(Calendar.DATE))) {
                    age--;
                }
                if (age < 18) {
                    CustomToast.makeText(RegistrationActivity.this, "حداقل سن بیمه گذار باید 18 سال تمام باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (txtNationalCode.getText() == null) {
                    CustomToast.makeText(RegistrationActivity.this, "کد ملی را وارد کنید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (!txtNationalCode.getText().toString().matches("\\d+") || txtNationalCode.getText().toString().length() != 10) {
                    CustomToast.makeText(RegistrationActivity.this, "کد ملی باید عددی و باطول 10 رقم باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (txtCellphone.getText() == null) {
                    CustomToast.makeText(RegistrationActivity.this, "شماره همراه را وارد کنید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (!txtCellphone.getText().toString().matches("\\d+") || txtCellphone.getText().toString().length() != 11) {
                    CustomToast.makeText(RegistrationActivity.this, "شماره همراه باید عددی و باطول 11 رقم باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (txtPostCode.getText() == null) {
                    CustomToast.makeText(RegistrationActivity.this, "کد پستی را وارد کنید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (!txtPostCode.getText().toString().matches("\\d+") || txtPostCode.getText().toString().length() != 10) {
                    CustomToast.makeText(RegistrationActivity.this, "کد پستی باید عددی و باطول 10 رقم باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (!txtFirstName.getText().toString().trim().equals("") && !txtFamily.getText().toString().trim().equals("") && !txtLicNo.getText().toString().trim().equals("") &&
                        !txtFatherName.getText().toString().trim().equals("") && !txtNationalCode.getText().toString().trim().equals("") && !txtBirthdate.getText().toString().trim().equals("") &&
                        !txtRepresenterId.getText().toString().trim().equals("") && !spnAddressState.getSelectedItem().toString().trim().equals("") && !spnAddressCity.getSelectedItem().toString().trim().equals("") &&
                        !txtTelephone.getText().toString().trim().equals("") && !txtCellphone.getText().toString().trim().equals("") && !txtPostCode.getText().toString().trim().equals("") &&
                        !txtAddress.getText().toString().trim().equals("")) {
                    // Reached only when every required text field and both address spinners are
                    // non-blank; the representer id must then also be ASCII digits.
                    if (!txtRepresenterId.getText().toString().matches("\\d+")) {
                        CustomToast.makeText(RegistrationActivity.this, "کد شناسه معرف باید عددی و با اعداد انگلیسی باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    } else {
                        result = true;
                    }
                } else {
                    // Any blank required field ends here with the same warning, whichever field it
                    // was.
                    CustomToast.makeText(RegistrationActivity.this, "وارد کردن تمامی اطلاعات اجباریست.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        } catch (Exception ex) {
            // Any exception from the steps above, such as a bad date part or an empty spinner,
            // ends in this same warning and a false result.
            CustomToast.makeText(RegistrationActivity.this, "وارد کردن تمامی اطلاعات اجباریست.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the second page closes this form; any other result leaves it open
        // with its entries for editing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

}
