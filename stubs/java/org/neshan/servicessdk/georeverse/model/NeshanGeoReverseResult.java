// Stand-in for the Neshan services SDK, which no registry serves: the server's answer for the address
// of a point.
package org.neshan.servicessdk.georeverse.model;

import com.google.gson.annotations.SerializedName;

public class NeshanGeoReverseResult {

    @SerializedName("formatted_address")
    private String formattedAddress;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
