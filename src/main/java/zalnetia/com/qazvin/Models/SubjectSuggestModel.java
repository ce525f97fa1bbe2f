/*
 * Serves as a group for the expandable RecyclerView library, its items being SubjectSuggestModel
 * too, and carries class, group and subject names and ids.
 */
package zalnetia.com.qazvin.Models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The title and items given to the constructor go to ExpandableGroup; childeren below is a
 * separate list, independent of those items.
 */
public class SubjectSuggestModel extends ExpandableGroup<SubjectSuggestModel> {

    public String SubjectClassName;
    public String SubjectClassId;
    public String SubjectGroupName;
    public String SubjectGroupId;
    public String SubjectName;
    public String SubjectId;
    public String SubjectSerchText;
    /**
     * Boxed Boolean starting false; unlike a primitive it can hold null.
     */
    public Boolean SubjectClassIsDefault = false;

    private List<SubjectSuggestModel> childeren = new ArrayList<>();

    public SubjectSuggestModel(String title, List<SubjectSuggestModel> items) {
        super(title, items);
    }

    public List<SubjectSuggestModel> getChilderen() {
        return childeren;
    }

    public void setChilderen(List<SubjectSuggestModel> childeren) {
        this.childeren = childeren;
    }

    @Override
    public String toString() {
        // Appends the whole childeren list, so each child's toString runs and output nests as deep
        // as the tree.
        return "SubjectSuggestModel{" +
                "SubjectClassName='" + SubjectClassName + '\'' +
                ", SubjectGroupName='" + SubjectGroupName + '\'' +
                ", SubjectName='" + SubjectName + '\'' +
                ", childeren=" + childeren +
                '}';
    }
}
