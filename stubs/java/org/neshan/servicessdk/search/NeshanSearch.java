// Stand-in for the Neshan services SDK, which no registry serves: asks the server for the places that
// match a term near a point.
package org.neshan.servicessdk.search;

import org.neshan.common.model.LatLng;
import org.neshan.servicessdk.NeshanApi;
import org.neshan.servicessdk.search.model.NeshanSearchResult;

import retrofit2.Callback;

public class NeshanSearch {

    private final String apiKey;
    private final String term;
    private final LatLng location;

    private NeshanSearch(Builder builder) {
        apiKey = builder.apiKey;
        term = builder.term;
        location = builder.location;
    }

    public void call(Callback<NeshanSearchResult> callback) {
        NeshanApi.create().search(apiKey, term, location.getLatitude(), location.getLongitude()).enqueue(callback);
    }

    public static class Builder {

        private final String apiKey;
        private String term;
        private LatLng location;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setTerm(String term) {
            this.term = term;
            return this;
        }

        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }

        public NeshanSearch build() {
            return new NeshanSearch(this);
        }
    }
}
