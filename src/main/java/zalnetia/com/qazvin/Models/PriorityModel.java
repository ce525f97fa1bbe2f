/*
 * Holds a priority id and its name.
 */
package zalnetia.com.qazvin.Models;

public class PriorityModel {

    private int SubjectPriorityId;

    private String SubjectPriorityName;


    public int getSubjectPriorityId() {
        return SubjectPriorityId;
    }

    /**
     * Setters return this, so one expression can build a value, e.g. new
     * PriorityModel().setSubjectPriorityId(2).setSubjectPriorityName(name).
     */
    public PriorityModel setSubjectPriorityId(int subjectPriorityId) {
        SubjectPriorityId = subjectPriorityId;
        return this;
    }

    public String getSubjectPriorityName() {
        return SubjectPriorityName;
    }

    public PriorityModel setSubjectPriorityName(String subjectPriorityName) {
        SubjectPriorityName = subjectPriorityName;
        return this;
    }
}
