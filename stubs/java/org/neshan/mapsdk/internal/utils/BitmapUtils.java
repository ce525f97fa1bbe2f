// Stand-in for the Neshan map SDK, which no registry serves: wraps an Android bitmap for a marker style.
package org.neshan.mapsdk.internal.utils;

import com.carto.graphics.Bitmap;

public class BitmapUtils {

    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap(bitmap);
    }
}
