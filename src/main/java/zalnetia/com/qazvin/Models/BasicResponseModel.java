package zalnetia.com.qazvin.Models;

/**
 * The envelope that most server answers share. IsValidResult reads false when the answer lacks it.
 */
public class BasicResponseModel {
    private boolean IsValidResult;
    private String Description;

    public boolean getIsValidResult() {
        return IsValidResult;
    }

    public String getDescription() {
        return Description;
    }
}
