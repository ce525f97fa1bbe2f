/*
 * Fixed string codes grouped by name into cookie, person and message media; this class only
 * declares them.
 */
package zalnetia.com.qazvin;

public class AttachmentHandler {

        public static final String CookiePic   = "6";
        public static final String CookieVideo = "10";
        public static final String CookieVoice = "9";

        public static final String PersionPic = "11";
        public static final String MsgVoice = "14";
        public static final String MsgVideo = "13";
        public static final String MsgPic = "12";

}
