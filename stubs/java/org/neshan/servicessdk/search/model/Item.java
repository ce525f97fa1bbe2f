// Stand-in for the Neshan services SDK, which no registry serves: one place found by a search.
package org.neshan.servicessdk.search.model;

public class Item {

    private String title;
    private String address;
    private String neighbourhood;
    private String region;
    private String type;
    private String category;
    private Location location;

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getNeighbourhood() {
        return neighbourhood;
    }

    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public Location getLocation() {
        return location;
    }
}
