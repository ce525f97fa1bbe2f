/*
 * Serializable snapshot of a cartable filter: sent and confirmed date ranges, subject and
 * subgroup, department, status, channel, tracking number and role id. All values are fixed by the
 * single constructor and exposed only through getters. Serializing it also serializes the selected
 * model objects.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

public class LastCartableFilter implements Serializable {
    /**
     * The "" initializers never survive: the only constructor assigns every field, so a null
     * argument leaves a null field.
     */
    private String selectedSentDateFrom = "";
    private String selectedSentDateUntill = "";
    private String selectedConfirmedDateFrom = "";
    private String selectedConfirmedDateUntill = "";
    private SubjectModel selectedSubject;
    private SubjectModel selectedSubGroup;
    private DepartmentModel selectedDepartement;
    private StatusModel selectedStatus;
    private ChannelModel selectedChannel;
    private String trackingNo = "";
    private String roleId = "";


    /**
     * Four String dates come first, then two SubjectModel values, so swapped arguments among these
     * still compile. The expected order is sent-from, sent-until, confirmed-from, confirmed-until,
     * then subject before subgroup. trackingNo and roleId are also both Strings and must not be
     * swapped.
     */
    public LastCartableFilter(String selectedSentDateFrom, String selectedSentDateUntill, String selectedConfirmedDateFrom, String selectedConfirmedDateUntill, SubjectModel selectedSubject, SubjectModel selectedSubGroup, DepartmentModel selectedDepartement, StatusModel selectedStatus, ChannelModel selectedChannel, String trackingNo,String roleId) {
        this.selectedSentDateFrom = selectedSentDateFrom;
        this.selectedSentDateUntill = selectedSentDateUntill;
        this.selectedConfirmedDateFrom = selectedConfirmedDateFrom;
        this.selectedConfirmedDateUntill = selectedConfirmedDateUntill;
        this.selectedSubject = selectedSubject;
        this.selectedSubGroup = selectedSubGroup;
        this.selectedDepartement = selectedDepartement;
        this.selectedStatus = selectedStatus;
        this.selectedChannel = selectedChannel;
        this.trackingNo = trackingNo;
        this.roleId=roleId;
    }

    public String getSelectedSentDateFrom() {
        return selectedSentDateFrom;
    }

    public String getSelectedSentDateUntill() {
        return selectedSentDateUntill;
    }

    public String getSelectedConfirmedDateFrom() {
        return selectedConfirmedDateFrom;
    }

    public String getSelectedConfirmedDateUntill() {
        return selectedConfirmedDateUntill;
    }

    public SubjectModel getSelectedSubject() {
        return selectedSubject;
    }

    public SubjectModel getSelectedSubGroup() {
        return selectedSubGroup;
    }

    public DepartmentModel getSelectedDepartement() {
        return selectedDepartement;
    }

    public StatusModel getSelectedStatus() {
        return selectedStatus;
    }

    public ChannelModel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Returns whatever string was passed to the constructor, which may be null.
     */
    public String getTrackingNo() {
        return trackingNo;
    }

    public String getRoleId() {
        return roleId;
    }
}
