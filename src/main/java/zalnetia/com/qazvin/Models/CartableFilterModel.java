/*
 * Holds the values of a cartable filter: date ranges as strings, selected models and a tracking
 * number. The dates and the tracking number start empty, and the selections start null.
 */
package zalnetia.com.qazvin.Models;

public class CartableFilterModel {
    public CartableFilterType type;
    public String selectedSentDateFrom = "";
    public String selectedSentDateUntill = "";
    public String selectedConfirmedDateFrom = "";
    public String selectedConfirmedDateUntill = "";
    public StatusModel selectedStatus;
    public ChannelModel selectedChannel;
    public DepartmentModel selectedDepartement;
    public SubjectModel selectedSubject;
    public SubjectModel selectedSubGroup;
    public String trackingNo = "";

    /**
     * There are ten constants, as many as the value fields, one for each filter.
     */
    public static enum CartableFilterType {
        sentDateFrom,
        sentDateUntill,
        confirmedDateFrom,
        confirmedDateUntill,
        status,
        recieveChannel,
        departement,
        subject,
        subSubject,
        trackingNo

    }
}
