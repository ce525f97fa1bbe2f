/*
 * Builds its lists on each show(): a GroupAdapter for the outer list, filled from the subjects
 * given to the constructor, and a SubjectAdapter inside each group row. Every edit of the search
 * field rebuilds the groups from the full subject list, so results never narrow on top of an
 * earlier search. A tap is passed to whatever listener is set at that moment, and the dialog stays
 * open.
 */
package zalnetia.com.qazvin.Activities.Cookie;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zalnetia.com.qazvin.Models.SubjectSuggestModel;
import zalnetia.com.qazvin.R;
import zalnetia.com.qazvin.Views.BasicBottmBarDialog;

/**
 * Bottom-bar dialog that lists the suggested subjects under their class and group. Text typed in
 * the search field keeps the subjects whose search text holds it. A tap on a subject hands it to
 * the listener.
 */
public class DialogSubjectList2 extends BasicBottmBarDialog {
    /**
     * Held by reference and only read; every search filters this list again from the start.
     */
    private final ArrayList<SubjectSuggestModel> subjects;
    /**
     * Until a listener is set, taps on subjects do nothing.
     */
    private OnsubjectSelectedListener listener = null;

    public DialogSubjectList2(Context context, ArrayList<SubjectSuggestModel> subjects, int screenHeight) {
        super(context, R.layout.dialog_subject, screenHeight);
        this.subjects = subjects;
    }

    public void setListener(OnsubjectSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isShown() {
        return dialog.isShowing();
    }

    @Override
    public void show() {
        super.show();
        RecyclerView rvGroup = dialog.findViewById(R.id.rvGroup);
        rvGroup.setLayoutManager(new LinearLayoutManager(context));
        rvGroup.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down));
        GroupAdapter groupAdapter = new GroupAdapter();
        // Every string contains "", so the first fill shows all subjects, grouped.
        groupAdapter.setSubjects("");
        rvGroup.setAdapter(groupAdapter);

        EditText etSearch = dialog.findViewById(R.id.edit_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means a query of only spaces becomes "" and shows every subject again.
                groupAdapter.setSubjects(editable.toString().trim());
                // Replays the fall-down animation so the rebuilt rows animate in like the first
                // fill.
                rvGroup.scheduleLayoutAnimation();
            }
        });
    }

    /** One row for each group that has a subject matching the search, with those subjects under it. */
    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
        private final List<List<SubjectSuggestModel>> groups = new ArrayList<>();

        void setSubjects(String search) {
            // A LinkedHashMap keeps groups in the order in which each group id first appears, and
            // subjects in list order within a group. For example, A (g1), B (g2) and C (g1) give
            // the rows g1 [A, C] and g2 [B].
            Map<String, List<SubjectSuggestModel>> byGroup = new LinkedHashMap<>();
            for (SubjectSuggestModel subject : subjects) {
                // Falls back to the subject name when there is no search text. contains() is
                // case-sensitive and matches anywhere in the text.
                String text = subject.SubjectSerchText != null ? subject.SubjectSerchText : subject.SubjectName;
                if (text.contains(search)) {
                    byGroup.computeIfAbsent(subject.SubjectGroupId, id -> new ArrayList<>()).add(subject);
                }
            }
            // The old rows are dropped and all rows are redrawn, because the matching groups can
            // change completely with one character.
            groups.clear();
            groups.addAll(byGroup.values());
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.cell_group, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            List<SubjectSuggestModel> group = groups.get(position);
            // Each group list holds at least one subject, because a list is only created when a
            // subject is added to it. The header takes its class and group names from that first
            // subject.
            holder.tvGroupName.setText(group.get(0).SubjectClassName + " - " + group.get(0).SubjectGroupName);
            // A fresh inner adapter is made on every bind, so a recycled row shows only the
            // subjects of its new group.
            holder.rvSubjects.setAdapter(new SubjectAdapter(group));
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvGroupName;
            final RecyclerView rvSubjects;

            Holder(View itemView) {
                super(itemView);
                tvGroupName = itemView.findViewById(R.id.txtGroupName);
                rvSubjects = itemView.findViewById(R.id.rvSubGroup1);
                // Set once when the holder is made, since each inner RecyclerView needs its own
                // layout manager.
                rvSubjects.setLayoutManager(new LinearLayoutManager(context));
            }
        }
    }

    private class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.Holder> {
        private final List<SubjectSuggestModel> group;

        SubjectAdapter(List<SubjectSuggestModel> group) {
            this.group = group;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.cell_subgroup2, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            SubjectSuggestModel subject = group.get(position);
            holder.tvSubject.setText(subject.SubjectName);
            holder.itemView.setOnClickListener(v -> {
                // The listener field is read at tap time, so a listener set after show() still
                // receives taps.
                if (listener != null) listener.onSubjectSelected(subject);
            });
        }

        @Override
        public int getItemCount() {
            return group.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvSubject;

            Holder(View itemView) {
                super(itemView);
                tvSubject = itemView.findViewById(R.id.txtSubject);
            }
        }
    }

    public interface OnsubjectSelectedListener {
        void onSubjectSelected(SubjectSuggestModel subject);
    }
}
