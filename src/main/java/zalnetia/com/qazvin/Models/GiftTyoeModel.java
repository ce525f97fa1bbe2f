/*
 * Public-field record of a gift type id and name and a gift id and name.
 */
package zalnetia.com.qazvin.Models;

public class GiftTyoeModel {
    public String GiftTypeId;
    public String GiftTypeName;
    public String GiftId;
    public String GiftName;
}
