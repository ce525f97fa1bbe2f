/*
 * One node of a subject tree: string fields for code, name, ids and display options, plus a list
 * of child nodes.
 */
package zalnetia.com.qazvin.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectModel implements Serializable {

    /**
     * Strings start empty, not null, so a fresh instance prints '' for each.
     */
    public String Code = "";
    public String EventRadius = "";
    public String Name = "";
    public String Id = "";
    public String No = "";
    public String ParentId = "";
    public String ShowDepartmentPlaceOccur = "";
    public String ShowRegionDistrict = "";
    /**
     * Serializing a node also writes every child, so a whole subtree travels with its root.
     */
    public ArrayList<SubjectModel> childeren = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only the child count, e.g. childeren=3, keeping output one level deep.
        return "SubjectModel{" +
                "Code='" + Code + '\'' +
                ", EventRadius='" + EventRadius + '\'' +
                ", Name='" + Name + '\'' +
                ", Id='" + Id + '\'' +
                ", No='" + No + '\'' +
                ", ParentId='" + ParentId + '\'' +
                ", ShowDepartmentPlaceOccur='" + ShowDepartmentPlaceOccur + '\'' +
                ", ShowRegionDistrict='" + ShowRegionDistrict + '\'' +
                ", childeren=" + childeren.size() +
                '}';
    }
}
