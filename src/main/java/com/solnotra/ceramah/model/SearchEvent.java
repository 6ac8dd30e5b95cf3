package com.solnotra.ceramah.model;

/**
 * The search text typed or submitted in the toolbar's SearchView.
 */
public class SearchEvent {
    private String query;

    public String getQuery() { return query; }

    public void setQuery(String query) { this.query = query; }
}
