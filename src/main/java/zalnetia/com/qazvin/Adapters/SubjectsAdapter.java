package zalnetia.com.qazvin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.R;

/**
 * Expandable list of subject groups; each group's children are shown or hidden when the group name
 * is tapped.
 */
public class SubjectsAdapter extends ExpandableRecyclerViewAdapter<SubjectsAdapter.GrpViewHolder, SubjectsAdapter.SubjectViewHolder> {

    private List<SubjectSuggestModel> groups = null;
    private Context context;

    /**
     * The same list goes to the base adapter, which builds its rows and expand state from it; a
     * row is bound from the group that the base adapter hands over.
     */
    public SubjectsAdapter(Context ctx, List<SubjectSuggestModel> groups) {
        super(groups);
        this.groups = groups;
        this.context = ctx;
    }

    class GrpViewHolder extends GroupViewHolder{
        private TextView txtGroupName ;

        public GrpViewHolder(View itemView) {
            super(itemView);
            txtGroupName  = itemView.findViewById(R.id.txtGroupName);
        }

        public void bind(String name){
            txtGroupName.setText(name);
        }
    }

    class SubjectViewHolder extends ChildViewHolder{
        private TextView txtSubject;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            txtSubject = itemView.findViewById(R.id.txtSubject);
        }

        public void bind(String name){
             txtSubject.setText(name);
        }
    }


    @Override
    public GrpViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row correct layout params.
        View groupView = LayoutInflater.from(context).inflate(R.layout.cell_group, parent, false);
        return new GrpViewHolder(groupView);
    }

    @Override
    public SubjectViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View subjectView = LayoutInflater.from(context).inflate(R.layout.cell_subgroup2, parent, false);
        return new SubjectViewHolder(subjectView);

    }

    @Override
    public void onBindChildViewHolder(SubjectViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        holder.bind(((SubjectSuggestModel) group).getChilderen().get(childIndex).SubjectName);
    }

    @Override
    public int getItemCount() {
        // Group rows and the rows of expanded groups, as the base adapter counts them.
        return super.getItemCount();
    }

    @Override
    public void onBindGroupViewHolder(GrpViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bind(((SubjectSuggestModel) group).SubjectGroupName);
        // The position is read at click time, since rows of a group above expanding move this one.
        holder.txtGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleGroup(holder.getAdapterPosition());
            }
        });
    }


}
