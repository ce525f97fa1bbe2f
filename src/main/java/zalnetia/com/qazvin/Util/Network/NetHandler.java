/*
 * Holds the server addresses the app builds its requests from, and computes the key the server
 * checks on each request.
 */
package zalnetia.com.qazvin.Util.Network;

import java.util.Calendar;

public class NetHandler {
    // The system property qazvin.server points the app at another server (the tests set it).
    public static final String BASE_IP = System.getProperty("qazvin.server", "https://portal.example:8035");
    /**
     * Service endpoints are formed by appending a method name to this base, so it keeps its
     * trailing slash.
     */
    public static final String BASE_URL = BASE_IP + "/Portable/PortalService.svc/";
    public static final String BASE_URL_FILES = BASE_IP ;
    public static final String URL_APP_GUIDE = "https://guide.example/portable/Helpportable.html";
    public static final String NESHAN_API_KEY = "YOUR_NESHAN_API_KEY";
    public static final String URL_UPLOAD = BASE_IP +"/UplodFileService.ashx";

    // Date-based key expected by the server
    public static String getServerKey() {
        // Calendar months are zero-based, hence the +1, so month runs 1 to 12. Math.pow makes the
        // sum a double, and the cast back to int is exact because every term is whole. For month
        // 12 the month term is 7*1728 = 12096, giving 5*(year-274) + 48007. The key changes each
        // month and follows the device's local calendar.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = (calendar.get(Calendar.MONTH) + 1);
        final int key =
                (int) ((5 * (year - 274))
                        + (7 * Math.pow(month, 3))
                        + 36911);
        return "" + key;
    }

}
