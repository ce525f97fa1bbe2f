// Stand-in for the Neshan map SDK, which no registry serves: a text shown at a point, with its style.
package org.neshan.mapsdk.model;

import com.carto.styles.TextStyle;

import org.neshan.common.model.LatLng;

public class Label {

    private final LatLng latLng;
    private final TextStyle style;
    private final String text;

    public Label(LatLng latLng, TextStyle style, String text) {
        this.latLng = latLng;
        this.style = style;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
