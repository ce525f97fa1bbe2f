package zalnetia.com.qazvin.Util;

/**
 * Turns the digits of a text into Persian digits for display, and back into Latin digits before
 * a value is sent. A null text gives "".
 */
public class NumberHelper {

    private static final char[] PERSIAN = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    public static String toPersian(String text) {
        if (text == null)
            return "";
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray())
            out.append(c >= '0' && c <= '9' ? PERSIAN[c - '0'] : c);
        return out.toString();
    }

    /** Persian (۰-۹) and Arabic-Indic (٠-٩) digits become 0-9. */
    public static String toEnglish(String text) {
        if (text == null)
            return "";
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹')
                out.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩')
                out.append((char) ('0' + c - '٠'));
            else
                out.append(c);
        }
        return out.toString();
    }
}
