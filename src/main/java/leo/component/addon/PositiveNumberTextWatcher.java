/*
 * Filters an EditText's text after every edit: afterTextChanged runs the whole text through format
 * and writes the result back only when it differs. MoneyTextWatcher overrides format to add
 * grouping on top of getDigits.
 */
package leo.component.addon;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import leo.utils.string.StringUtils;

/**
 * Keeps ASCII digits only. Persian and Arabic digits become ASCII; every other character is
 * dropped.
 */
public class PositiveNumberTextWatcher implements TextWatcher {

    private final EditText editText;

    public PositiveNumberTextWatcher(EditText editText) {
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
        String digits = format(text);
        if (!digits.equals(text)) {
            // setText would call afterTextChanged again from inside this call, so the watcher is
            // detached for the write and attached again afterwards.
            editText.removeTextChangedListener(this);
            editText.setText(digits);
            // The cursor goes to the end because the new text may differ in length from what was
            // typed.
            editText.setSelection(digits.length());
            editText.addTextChangedListener(this);
        }
    }

    /**
     * The text as this watcher keeps it.
     */
    String format(String text) {
        return getDigits(text);
    }

    static String getDigits(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder();
        String text = StringUtils.convertPersianDigitToEnglish(value);
        for (int i = 0; i < text.length(); i++) {
            // Character.digit gives -1 for any non-digit, so "1,2a3" keeps only "123".
            int digit = Character.digit(text.charAt(i), 10);
            if (digit >= 0)
                sb.append((char) ('0' + digit));
        }
        return sb.toString();
    }
}
