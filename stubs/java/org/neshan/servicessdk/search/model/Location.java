// Stand-in for the Neshan services SDK, which no registry serves: where a found place is (x is the
// longitude, y the latitude).
package org.neshan.servicessdk.search.model;

public class Location {

    private double x;
    private double y;

    public double getLatitude() {
        return y;
    }

    public double getLongitude() {
        return x;
    }
}
