// Stand-in for the Neshan map SDK, which no registry serves: a marker at a point, with its style, title
// and description.
package org.neshan.mapsdk.model;

import com.carto.styles.MarkerStyle;

import org.neshan.common.model.LatLng;

public class Marker {

    private final LatLng latLng;
    private final MarkerStyle style;
    private String title;
    private String description;

    public Marker(LatLng latLng, MarkerStyle style) {
        this.latLng = latLng;
        this.style = style;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
