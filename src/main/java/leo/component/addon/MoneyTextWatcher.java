package leo.component.addon;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text as ASCII digits grouped by "," every three digits. Persian and Arabic digits
 * become ASCII; every other character is dropped.
 */
public class MoneyTextWatcher implements TextWatcher {

    private final EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String formatted = getDecimalFormattedString(text);
        if (!formatted.equals(text)) {
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);
        }
    }

    /**
     * "1234567" and "۱۲۳۴۵۶۷" both give "1,234,567". Null gives "".
     */
    public static String getDecimalFormattedString(String value) {
        String digits = PositiveNumberTextWatcher.getDigits(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0)
                sb.append(',');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
