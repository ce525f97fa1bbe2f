// Stand-in for the Neshan services SDK, which no registry serves: the server's answer to a search.
package org.neshan.servicessdk.search.model;

import java.util.List;

public class NeshanSearchResult {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
