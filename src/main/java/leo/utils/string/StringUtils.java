/*
 * Converts text between ASCII digits and two non-Latin digit ranges, and formats amounts for
 * display. formatSimpleMoney formats through a US currency instance and strips the result back to
 * digits and marks with cleanMoney. It then drops the fraction, moves the minus sign to the end,
 * and passes the text through convertNumberToPersian, which also applies correctPersianAlphabets.
 * The padding helpers stand apart.
 */
package leo.utils.string;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {

  private static final String MONEY_DELIMITER = ",";

  /**
   * Null gives null. Each UTF-16 unit in U+06F0–U+06F9 or U+0660–U+0669 becomes the ASCII digit at
   * the same offset, and every other unit is copied unchanged, so U+06F1 followed by "5" gives
   * "15".
   */
  public static String convertPersianDigitToEnglish(final String data) {
    if (data == null)
      return null;
    String c, cData = "";
    for (int i = 0; i < data.length(); i++) {
      c = data.substring(i, i + 1);
      if (c.equals("\u06f0") || c.equals("\u0660")) {
        c = "0";
      } else if (c.equals("\u06f1")) {
        c = "1";
      } else if (c.equals("\u0661")) {
        c = "1";
      } else if (c.equals("\u06f2") || c.equals("\u0662")) {
        c = "2";
      } else if (c.equals("\u06f3") || c.equals("\u0663")) {
        c = "3";
      } else if (c.equals("\u06f4") || c.equals("\u0664")) {
        c = "4";
      } else if (c.equals("\u06f5") || c.equals("\u0665")) {
        c = "5";
      } else if (c.equals("\u06f6") || c.equals("\u0666")) {
        c = "6";
      } else if (c.equals("\u06f7") || c.equals("\u0667")) {
        c = "7";
      } else if (c.equals("\u06f8") || c.equals("\u0668")) {
        c = "8";
      } else if (c.equals("\u06f9") || c.equals("\u0669")) {
        c = "9";
      }
      cData += c;
    }
    return cData;
  }

  /**
   * Null or blank input comes back unchanged; other input must parse as a BigDecimal, or a
   * NumberFormatException is thrown. The currency format rounds to two decimals before the
   * fraction is cut, so "1234.999" becomes "$1,235.00" and then "1,235", while "1234.56" ends as
   * "1,234".
   */
  public static String formatSimpleMoney(String data) {

    if (data != null && !data.trim().equals("")) {
      // A fixed locale, so the grouping mark is always "," and the decimal mark "." below,
      // whatever the device's locale.
      final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

      String formatted = currencyFormat.format(new BigDecimal(data));
      // Some versions wrap negative currency in parentheses instead of using a minus, so the sign
      // is noted before cleanMoney strips them.
      final boolean isMinus = formatted.startsWith("(");
      data = cleanMoney(currencyFormat.format(new BigDecimal(data)));
      if (isMinus)
        data = "-" + data;

      if (data.contains("."))
        data = data.substring(0, data.indexOf("."));
      // A leading minus moves to the end, so "-1234.5" ends here as "1,234-".
      if (data.contains("-"))
        data = data.replace("-", "") + "-";

      // With MONEY_DELIMITER set to a comma, this leaves the text unchanged; another value would
      // replace every grouping comma.
      data = data.replaceAll(",", MONEY_DELIMITER);

      data = convertNumberToPersian(data) + " \u0631\u06cc\u0627\u0644";
    }
    return data;
  }

  /**
   * Keeps only minus signs, commas, periods and ASCII digits, so the dollar sign, spaces and
   * parentheses are dropped. U+066C is first turned into a comma, so it survives as a grouping
   * mark.
   */
  private static String cleanMoney(final String money) {
    String cleanMoney = "";
    final String s = convertPersianDigitToEnglish(money).replaceAll("\u066c", ",");
    for (int i = 0; i < s.length(); i++) {
      final String t = s.substring(i, i + 1);
      if (t.equals("-") || t.equals(",") || t.equals(".") || t.matches("\\d+")) {
        cleanMoney += t;
      }
    }
    return cleanMoney;
  }

  /**
   * Null gives null. Each ASCII digit is replaced with the code point at the same offset in
   * U+06F0–U+06F9.
   */
  public static String convertNumberToPersian(String data) {
    if (data == null)
      return null;
    data = data.replaceAll("0", "\u06f0");
    data = data.replaceAll("1", "\u06f1");
    data = data.replaceAll("2", "\u06f2");
    data = data.replaceAll("3", "\u06f3");
    data = data.replaceAll("4", "\u06f4");
    data = data.replaceAll("5", "\u06f5");
    data = data.replaceAll("6", "\u06f6");
    data = data.replaceAll("7", "\u06f7");
    data = data.replaceAll("8", "\u06f8");
    data = data.replaceAll("9", "\u06f9");
    return correctPersianAlphabets(data);
  }

  /**
   * Replaces every U+064A with U+06CC and every U+0643 with U+06A9. The input must not be null.
   */
  public static String correctPersianAlphabets(String data) {
    data = data.replaceAll("\u064a", "\u06cc");
    data = data.replaceAll("\u0643", "\u06a9");
    return data;
  }

  /**
   * Appends padChar once per missing character, and input already at or past length comes back
   * uncut. For example, "ab" padded to 5 with "0" gives "ab000"; a two-character padChar adds
   * twice as many characters.
   */
  public static String padRight(String input, int length, String padChar) {
    if ( input.length() < length ) {
      String output = input.toString(); // create a copy
      for ( int i = input.length(); i < length; i++ ) {
          output += padChar;
      }
      input = output;
    }
    return input;
}
  /**
   * Works like padRight but prepends, so "7" padded to 3 with "0" gives "007".
   */
  public static String padLeft(String input, int length, String padChar) {
      if ( input.length() < length ) {
        String output = input.toString(); // create a copy
        for ( int i = input.length(); i < length; i++ ) {
            output = padChar+output;
        }
        input = output;
      }
      return input;
  }
}
