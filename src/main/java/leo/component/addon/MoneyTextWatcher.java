package leo.component.addon;

import android.widget.EditText;

/**
 * Keeps the text as ASCII digits grouped by "," every three digits. Persian and Arabic digits
 * become ASCII; every other character is dropped.
 */
public class MoneyTextWatcher extends PositiveNumberTextWatcher {

    public MoneyTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    String format(String text) {
        return getDecimalFormattedString(text);
    }

    /**
     * "1234567" and "۱۲۳۴۵۶۷" both give "1,234,567". Null gives "".
     */
    public static String getDecimalFormattedString(String value) {
        String digits = getDigits(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0)
                sb.append(',');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }
}
