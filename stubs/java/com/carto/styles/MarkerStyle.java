// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: a marker's size, image
// and animation. No renderer draws it here; the map keeps it with its marker.
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyle {

    final float size;
    final Bitmap bitmap;
    final AnimationStyle animationStyle;

    MarkerStyle(float size, Bitmap bitmap, AnimationStyle animationStyle) {
        this.size = size;
        this.bitmap = bitmap;
        this.animationStyle = animationStyle;
    }
}
