// Stand-in for the Carto graphics of the Neshan map SDK, which no registry serves: a colour from its
// red, green, blue and alpha parts (0 to 255).
package com.carto.graphics;

public class Color {

    final int argb;

    public Color(short r, short g, short b, short a) {
        argb = android.graphics.Color.argb(a, r, g, b);
    }
}
