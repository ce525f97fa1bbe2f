// Stand-in for thoughtbot's expandablerecyclerview, whose only served build is on the old support
// library: a group with a title and the items shown under it when it is expanded.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public int getItemCount() {
        return items.size();
    }
}
