// Stand-in for the Neshan services SDK, which no registry serves: asks the server for the address of a
// point.
package org.neshan.servicessdk.georeverse;

import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.NeshanApi;
import org.neshan.servicessdk.georeverse.model.NeshanGeoReverseResult;

import retrofit2.Callback;

public class NeshanGeoReverse {

    private final String apiKey;
    private final LatLng location;

    private NeshanGeoReverse(String apiKey, LatLng location) {
        this.apiKey = apiKey;
        this.location = location;
    }

    public void call(Callback<NeshanGeoReverseResult> callback) {
        NeshanApi.create().reverse(apiKey, location.getLatitude(), location.getLongitude()).enqueue(callback);
    }

    public static class Builder {

        private final String apiKey;
        private final LatLng location;

        public Builder(String apiKey, LatLng location) {
            this.apiKey = apiKey;
            this.location = location;
        }

        public NeshanGeoReverse build() {
            return new NeshanGeoReverse(apiKey, location);
        }
    }
}
