/*
 * String constants naming two tables, one for cookies and one for personal messages.
 */
package zalnetia.com.qazvin.Constants;

public class TableName {
    public static final String COOKIE = "cookie";
    public static final String PERSONAL_MESSAGE = "personalMessage";
}
