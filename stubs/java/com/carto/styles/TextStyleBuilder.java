// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: builds a TextStyle.
package com.carto.styles;

import com.carto.graphics.Color;

public class TextStyleBuilder {

    private float fontSize;
    private Color color;

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public TextStyle buildStyle() {
        return new TextStyle(fontSize, color);
    }
}
