package zalnetia.com.qazvin.Util;

import zalnetia.com.qazvin.Util.Network.ApiServices;

public class BaseUtils {

    /**
     * The device's first IPv4 address that is not loopback, or null.
     */
    public static String getLocalIpAddress() {
        return ApiServices.getLocalIpAddress();
    }
}
