package zalnetia.com.qazvin.Models;

import java.util.ArrayList;

public class CookieProfileModel {
    /**
     * Starts as an empty list. Because the field is public, a caller can still replace it with
     * null.
     */
    public ArrayList<CookieFlowModel> CookieFlow = new ArrayList<>();
}
