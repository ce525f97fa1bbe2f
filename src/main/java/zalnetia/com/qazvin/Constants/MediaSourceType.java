/*
 * Two integer codes that tell base64 media data apart from a URL source.
 */
package zalnetia.com.qazvin.Constants;

public class MediaSourceType {
    public final static int BASE64 = 1;
    public final static int URL = 2;

}
