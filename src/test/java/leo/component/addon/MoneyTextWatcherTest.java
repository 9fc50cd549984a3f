/*
 * Checks that MoneyTextWatcher regroups an EditText's digits with commas on each change. The cases
 * are a full number, an appended digit that shifts every group, Persian digits followed by letters
 * that become plain grouped digits, and a three-digit value left without a comma.
 */
package leo.component.addon;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoneyTextWatcherTest {

    @Test
    public void groupsDigitsAsTheyAreTyped() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new MoneyTextWatcher(field));
        field.setText("1234567");
        assertEquals("1,234,567", field.getText().toString());
        field.append("8");
        assertEquals("12,345,678", field.getText().toString());
        field.setText("۲۵۰۰۰ریال");
        assertEquals("25,000", field.getText().toString());
        field.setText("999");
        assertEquals("999", field.getText().toString());
    }
}
