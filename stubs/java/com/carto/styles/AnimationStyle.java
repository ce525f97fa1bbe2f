// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: how a marker fades and
// grows in and out. No renderer draws it here; the map keeps it with its marker.
package com.carto.styles;

public class AnimationStyle {

    final AnimationType fadeType;
    final AnimationType sizeType;
    final float phaseInDuration;
    final float phaseOutDuration;

    AnimationStyle(AnimationType fadeType, AnimationType sizeType, float phaseInDuration, float phaseOutDuration) {
        this.fadeType = fadeType;
        this.sizeType = sizeType;
        this.phaseInDuration = phaseInDuration;
        this.phaseOutDuration = phaseOutDuration;
    }
}
