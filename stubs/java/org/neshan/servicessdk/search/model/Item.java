// Stand-in for the Neshan services SDK, which no registry serves: one place found by a search.
package org.neshan.servicessdk.search.model;

public class Item {

    private String title;
    private String address;
    private Location location;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public Location getLocation() {
        return location;
    }
}
