// Stand-in for thoughtbot's expandablerecyclerview, whose only served build is on the old support
// library: an androidx RecyclerView adapter that shows each group's row and, while the group is
// expanded, the rows of its items under it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 1;
    private static final int CHILD = 2;

    private final List<? extends ExpandableGroup> groups;
    private final Set<ExpandableGroup> expanded = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /** The group index and the child index (-1 for the group's own row) at a position in the list. */
    private int[] locate(int flatPosition) {
        int rest = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (rest == 0) {
                return new int[]{g, -1};
            }
            rest--;
            int children = expanded.contains(groups.get(g)) ? groups.get(g).getItemCount() : 0;
            if (rest < children) {
                return new int[]{g, rest};
            }
            rest -= children;
        }
        throw new IndexOutOfBoundsException("no row at " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (ExpandableGroup group : expanded) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.setOnGroupClickListener(this::toggleGroup);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, groups.get(at[0]));
        } else {
            onBindChildViewHolder((CVH) holder, position, groups.get(at[0]), at[1]);
        }
    }

    /** Expands the group at this position, or collapses it; true when it is expanded now. */
    public boolean toggleGroup(int flatPosition) {
        ExpandableGroup group = groups.get(locate(flatPosition)[0]);
        if (expanded.remove(group)) {
            notifyItemRangeRemoved(flatPosition + 1, group.getItemCount());
            return false;
        }
        expanded.add(group);
        notifyItemRangeInserted(flatPosition + 1, group.getItemCount());
        return true;
    }
}
