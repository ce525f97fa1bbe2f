/*
 * Public-field record of an informer's first and last name, cell phone, national code, phone,
 * postal code and address. Every field starts as "" rather than null, so string operations on a
 * fresh instance do not need null checks. toString prints all seven values in declaration order.
 */
package zalnetia.com.qazvin.Models;

public class InformerModel {
    public String InformerFirstName =  "";
    public String InformerLastName =  "";
    public String InformerCellPhone =  "";
    public String InformerNationalCode =  "";
    public String InformerPhone =  "";
    public String InformerPostalCode =  "";
    public String InformerAddress =  "";


    @Override
    public String toString() {
        return "InformerModel{" +
                "InformerFirstName='" + InformerFirstName + '\'' +
                ", InformerLastName='" + InformerLastName + '\'' +
                ", InformerCellPhone='" + InformerCellPhone + '\'' +
                ", InformerNationalCode='" + InformerNationalCode + '\'' +
                ", InformerPhone='" + InformerPhone + '\'' +
                ", InformerPostalCode='" + InformerPostalCode + '\'' +
                ", InformerAddress='" + InformerAddress + '\'' +
                '}';
    }
}
