// Stand-in for the Carto styles of the Neshan map SDK, which no registry serves: how a marker animates.
package com.carto.styles;

public enum AnimationType {
    ANIMATION_TYPE_SMOOTHSTEP,
    ANIMATION_TYPE_SPRING
}
