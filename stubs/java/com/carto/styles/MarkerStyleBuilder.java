// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: builds a MarkerStyle.
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {

    private float size;
    private Bitmap bitmap;
    private AnimationStyle animationStyle;

    public void setSize(float size) {
        this.size = size;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setAnimationStyle(AnimationStyle animationStyle) {
        this.animationStyle = animationStyle;
    }

    public MarkerStyle buildStyle() {
        return new MarkerStyle(size, bitmap, animationStyle);
    }
}
