// Stand-in for the Carto graphics of the Neshan map SDK, which no registry serves: the image of a marker.
package com.carto.graphics;

public class Bitmap {

    final android.graphics.Bitmap androidBitmap;

    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }
}
