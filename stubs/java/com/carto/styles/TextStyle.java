// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: a label's font size and
// colour. No renderer draws it here; the map keeps it with its label.
package com.carto.styles;

import com.carto.graphics.Color;

public class TextStyle {

    final float fontSize;
    final Color color;

    TextStyle(float fontSize, Color color) {
        this.fontSize = fontSize;
        this.color = color;
    }
}
