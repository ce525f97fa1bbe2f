/*
 * Serializable public-field record of a department. It holds a name, code, address, contact
 * numbers, postal code, rank, type, parent name, workspace name, a child list kept as one string,
 * and int counts of cartable items and children.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;

public class DepartmentModel implements Serializable {
    public String DepartmentAddress;
    public String DepartmentCode;
    public String DepartmentFax;
    /**
     * The int fields DepartmentId, DepartmentTypeId, CartableCount and DepartmentchildrenCount
     * read 0 when unset, while the string fields read null.
     */
    public int DepartmentId;
    public boolean DepartmentIsActive;
    public String DepartmentName;
    public String DepartmentPhone;
    public String DepartmentPhone1;
    public String DepartmentPhone2;
    public String DepartmentPhone3;
    public String DepartmentPostalCode;
    public String DepartmentRank;
    public int DepartmentTypeId;
    public String DepartmentTypeName;
    /**
     * A single string, not a collection; nothing here splits or parses it.
     */
    public String ListChild;
    public String ParentDepartmentName;
    public String WorkspaceName;
    public int CartableCount;
    public int DepartmentchildrenCount;

    /**
     * Includes all nineteen fields, with the string and boolean fields first. DepartmentId and
     * DepartmentTypeId come after CartableCount instead of in declaration order.
     */
    @Override
    public String toString() {
        return "DepartmentModel{" +
                "DepartmentAddress='" + DepartmentAddress + '\'' +
                ", DepartmentCode='" + DepartmentCode + '\'' +
                ", DepartmentFax='" + DepartmentFax + '\'' +
                ", DepartmentIsActive=" + DepartmentIsActive +
                ", DepartmentName='" + DepartmentName + '\'' +
                ", DepartmentPhone='" + DepartmentPhone + '\'' +
                ", DepartmentPhone1='" + DepartmentPhone1 + '\'' +
                ", DepartmentPhone2='" + DepartmentPhone2 + '\'' +
                ", DepartmentPhone3='" + DepartmentPhone3 + '\'' +
                ", DepartmentPostalCode='" + DepartmentPostalCode + '\'' +
                ", DepartmentRank='" + DepartmentRank + '\'' +
                ", DepartmentTypeName='" + DepartmentTypeName + '\'' +
                ", ListChild='" + ListChild + '\'' +
                ", ParentDepartmentName='" + ParentDepartmentName + '\'' +
                ", WorkspaceName='" + WorkspaceName + '\'' +
                ", CartableCount=" + CartableCount +
                ", DepartmentId=" + DepartmentId +
                ", DepartmentTypeId=" + DepartmentTypeId +
                ", DepartmentchildrenCount=" + DepartmentchildrenCount +
                '}';
    }
}
