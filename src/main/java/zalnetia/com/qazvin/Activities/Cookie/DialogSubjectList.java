/*
 * Shows a searchable bottom-bar dialog of subjects arranged as a tree and reports which one the
 * user taps. The constructor splits the flat list into top-level groups, those with an empty or
 * null ParentId, and attaches two levels of children by matching ParentId values. show() binds the
 * groups to GroupAdapter; each of its rows holds a SubGroup1Adapter for the next level, which in
 * turn creates a SubGroup2Adapter for the level below. Typing more than three characters replaces
 * the rows with every subject whose name contains the text, and shorter text restores the groups.
 * Taps on a group row or a first-level row go to the listener given to setListener().
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import zalnetia.com.qazvin.Models.SubjectModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Views.BasicBottmBarDialog;

public class DialogSubjectList extends BasicBottmBarDialog {
    private Context context;
    private EditText etSearch;
    private RecyclerView rv_subject;
    private LinearLayoutManager layoutManager;
    private GroupAdapter groupAdapter;
    private SubjectListAdapter adapter;
    private RecyclerView rvGroup;
    /**
     * The caller's list itself, not a copy; the constructor rewrites the childeren field of its
     * SubjectModel objects in place.
     */
    private ArrayList<SubjectModel> subjects = new ArrayList<>();
    /**
     * Top-level subjects only; GroupAdapter is handed this same list instance at first.
     */
    private ArrayList<SubjectModel> groupList = new ArrayList<>();
    /**
     * Used to put the groups back when the search text drops to three characters or fewer.
     */
    private ArrayList<SubjectModel> subjectsCurrent = new ArrayList<>();
    /**
     * Passed as the parent argument when a top-level row is tapped.
     */
    private SubjectModel subjectGroup = null;
    private OnsubjectSelectedListener listener = null;
    private ArrayList<SubjectModel> searchList = new ArrayList<>();
    private boolean isNotInList = false;

    public DialogSubjectList(Context context, ArrayList<SubjectModel> list, int initHeight) {
        super(context, R.layout.dialog_subject, initHeight);
        this.context = context;
        this.subjects = list;
        for (int i = 0; i < list.size(); i++) {
            // Both a null and an empty ParentId mark a top-level group, and groups keep their
            // order from the input list.
            if (list.get(i).ParentId == null || list.get(i).ParentId.equals("")) {
                groupList.add(list.get(i));
            }
        }

        ///copy of main groups
        subjectsCurrent = new ArrayList<>(groupList);


        // Only two levels are built: group to child to grandchild. Each getChildOf call scans
        // every subject, so with g groups, c children and n subjects this costs about (g + c) × n
        // comparisons. Grandchildren keep whatever childeren value they already had.
        for (int i = 0; i < groupList.size(); i++) {

            groupList.get(i).childeren = getChildOf(groupList.get(i).Id);
            for (int x = 0; x < groupList.get(i).childeren.size(); x++) {
                groupList.get(i).childeren.get(x).childeren = getChildOf(groupList.get(i).childeren.get(x).Id);
            }
        }


    }

    /**
     * Returns, in input order, every subject whose ParentId equals parentId; subjects with a null
     * ParentId are skipped, and an empty list comes back when nothing matches.
     */
    private ArrayList<SubjectModel> getChildOf(String parentId) {
        ArrayList<SubjectModel> children = new ArrayList<>();
        for (int i = 0; i < subjects.size(); i++) {
            if (!(subjects.get(i).ParentId == null) && subjects.get(i).ParentId.equals(parentId)) {
                children.add(subjects.get(i));
            }
        }

        return children;

    }

    @Override
    public void show() {
        super.show();
        rv_subject = dialog.findViewById(R.id.rv_subject);
        rvGroup = dialog.findViewById(R.id.rvGroup);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rvGroup.setLayoutManager(layoutManager);
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context,
                R.anim.layout_animation_fall_down);
        rvGroup.setLayoutAnimation(controller);
        adapter = new SubjectListAdapter(groupList);

        // The adapter receives groupList itself, not a copy, until the first text change swaps in
        // new lists.
        groupAdapter = new GroupAdapter(context, groupList);

        rvGroup.setAdapter(groupAdapter);

        etSearch = dialog.findViewById(R.id.edit_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering starts at four characters: "abcd" turns the rows into the matches,
                // while "abc" falls back to the groups.
                if (editable.length() > 3) {

                    ArrayList<SubjectModel> myData = new ArrayList<>();

                    // Searches the whole flat list, so children and grandchildren can appear as
                    // top-level rows, each bound with its own childeren. Matching uses
                    // String.contains, which is case-sensitive.
                    for (int i = 0; i < subjects.size(); i++) {
                        if (subjects.get(i).Name.contains(editable)) {
                            myData.add(subjects.get(i));
                        }


                    }

                    // A new list is assigned instead of clearing the old one, because on the first
                    // change the adapter's list is groupList itself, and clearing it would wipe
                    // the dialog's groups.
                    groupAdapter.groupList = new ArrayList<>();
                    groupAdapter.groupList.addAll(myData);
                    groupAdapter.notifyDataSetChanged();
                    // Replays the fall-down layout animation after filtering; restoring the groups
                    // does not replay it.
                    rvGroup.scheduleLayoutAnimation();

                } else {
                    groupAdapter.groupList = new ArrayList<>();
                    groupAdapter.groupList.addAll(subjectsCurrent);
                    groupAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    /**
     * Must be called before taps for a selection to be reported; with no listener, group taps
     * still log and show a toast, and first-level taps only log.
     */
    public void setListener(OnsubjectSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one subject name per row into cell_subject, using the dialog's context for inflation.
     */
    public class SubjectListAdapter extends RecyclerView.Adapter<SubjectListAdapter.ViewHolder> {


        public ArrayList<SubjectModel> data = new ArrayList<>();

        public SubjectListAdapter(ArrayList<SubjectModel> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_subject, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SubjectModel model = data.get(position);
            holder.tvSubject.setText(model.Name);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView tvSubject;
            private LinearLayout layout;
            private ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
                tvSubject = itemView.findViewById(R.id.tv_subject);
                layout = itemView.findViewById(R.id.cell_subject);
                layout.setOnClickListener(this);
                img = itemView.findViewById(R.id.img);
            }

            @Override
            public void onClick(View v) {
            }
        }

    }


    private void addToSearchList(SubjectModel model) {

        if (isNotInList(model)) {
            searchList.add(model);
        }

    }

    private boolean isNotInList(SubjectModel model) {

        for (int i = 0; i < subjects.size(); i++) {
            if (subjects.get(i) == model) {
                isNotInList = true;
            } else {
                isNotInList = false;
            }
        }

        return isNotInList;

    }

    /**
     * Adapter for the top-level rows; the search code replaces its groupList field, so the rows,
     * and the clicks below, follow whatever list is shown.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
        List<SubjectModel> groupList = new ArrayList<SubjectModel>();
        private Context context;

        public GroupAdapter(Context context, List<SubjectModel> groupList) {
            this.context = context;
            this.groupList = groupList;
        }


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.cell_group, parent, false));

        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Hands the row its childeren as the nested list, and binding builds a fresh
            // SubGroup1Adapter for it each time.
            holder.bind(groupList.get(position), position, groupList.get(position).childeren);
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tvGroupName;
            RecyclerView rvSubGroup1;
            LinearLayout cellSubject;


            public Holder(View itemView) {
                super(itemView);

                tvGroupName = itemView.findViewById(R.id.txtGroupName);
                rvSubGroup1 = itemView.findViewById(R.id.rvSubGroup1);

                cellSubject = itemView.findViewById(R.id.cellSubject);
                cellSubject.setOnClickListener(this);
            }

            /**
             * Each bind sets a new layout manager and adapter on the nested list, because a
             * recycled holder may have shown another group's children before.
             */
            public void bind(SubjectModel model, int position, List<SubjectModel> subGroupList1) {
                String groupName = model.Name;
                tvGroupName.setText(groupName);

                //adding sub group1

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
                rvSubGroup1.setLayoutManager(layoutManager);
                SubGroup1Adapter subGroup1Adapter = new SubGroup1Adapter(context, subGroupList1, model);
                rvSubGroup1.setAdapter(subGroup1Adapter);


            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cellSubject) {
                    Log.d("ClickGroupAdapter", "Done!");
                    Toast.makeText(context, "hggkj;lj", Toast.LENGTH_SHORT).show();
                    // Inside this holder, groupList resolves to GroupAdapter's own field, so a tap
                    // on a filtered row reports the filtered item at getAdapterPosition().
                    if (listener != null)
                        listener.onSubjectSelected(subjectGroup, groupList.get(getAdapterPosition()));
                }

            }
        }
    }

    public class SubGroup1Adapter extends RecyclerView.Adapter<SubGroup1Adapter.Holder> {
        List<SubjectModel> subGroupList1;
        /**
         * The group row that owns this list, reported as the parent when one of its rows is
         * tapped.
         */
        SubjectModel parent;

        public Context context;

        public SubGroup1Adapter(Context context, List<SubjectModel> subGroupList, SubjectModel parent) {

            this.context = context;
            this.subGroupList1 = subGroupList;
            this.parent = parent;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.cell_subgroup1, parent, false));

        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // Rows whose childeren is null are not bound, so the holder keeps whatever the layout
            // or a recycled row last showed.
            if (subGroupList1.get(position).childeren != null) {

                holder.bind(subGroupList1.get(position), position, subGroupList1.get(position).childeren);

            }

        }

        @Override
        public int getItemCount() {
            return subGroupList1.size();
        }


        public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvNameSubGroup1;
            RecyclerView rvSubGroup2;
            View viewLine;
            LinearLayout cellSubject;

            public Holder(View itemView) {
                super(itemView);

                rvSubGroup2 = itemView.findViewById(R.id.rvSubGroup2);
                tvNameSubGroup1 = itemView.findViewById(R.id.tvNameSubGroup2);
                viewLine = itemView.findViewById(R.id.viewLine);
                cellSubject = itemView.findViewById(R.id.cellSubject);
                cellSubject.setOnClickListener(this);

            }

            public void bind(SubjectModel model, int position, List<SubjectModel> subGroupList2) {

                String groupName = model.Name;
                tvNameSubGroup1.setText(groupName);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

                // the first item has no separator line
                viewLine.setVisibility(View.VISIBLE);
                if (position == 0)
                    viewLine.setVisibility(View.GONE);

                rvSubGroup2.setLayoutManager(layoutManager);

                // Each first-level row gets its own third-level adapter built from its childeren
                // list.
                SubGroup2Adapter subGroup2Adapter = new SubGroup2Adapter(context, subGroupList2);
                rvSubGroup2.setAdapter(subGroup2Adapter);


            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cellSubject) {
                    Log.d("ClickSubGroup1Adapter", "Done!");
                    // Reports the owning group as the parent and the tapped first-level subject as
                    // the subject.
                    if (listener != null)
                        listener.onSubjectSelected(parent, subGroupList1.get(getAdapterPosition()));
                }

            }
        }
    }

    public class SubGroup2Adapter extends RecyclerView.Adapter<SubGroup2Adapter.Holder> {
        List<SubjectModel> subGroupList2;
        public Context context;

        public SubGroup2Adapter(Context context, List<SubjectModel> subGroupList2) {

            this.context = context;
            this.subGroupList2 = subGroupList2;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.cell_subgroup2, parent, false));

        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 0;
        }


        public class Holder extends RecyclerView.ViewHolder {

            public Holder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * parent is the parent or group context, and subject is the subject that was tapped.
     */
    public interface OnsubjectSelectedListener {

        public void onSubjectSelected(SubjectModel parent, SubjectModel subject);
    }

}
