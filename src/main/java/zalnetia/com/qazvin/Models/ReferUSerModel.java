/*
 * Public-field record of a user: name parts, ids and two flags.
 */
package zalnetia.com.qazvin.Models;

public class ReferUSerModel {
    public String FirstName;
    public String LastName;
    public String UserFullName;
    public String UserName;
    public String UserId;
    public boolean IsDisable;
    public boolean IsChecked;
}
