/*
 * Carries one of the user's comments together with the catalog key and title of its lecture, so a
 * list of them can show each comment and lead back to its lecture. The four-argument constructor
 * stamps lastUpdate with the current time in milliseconds.
 */
package com.solnotra.ceramah.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's own copy of a comment under myComment/<email with commas>/<id>, naming its lecture.
 */
public class CatalogCommentRecord {
    private String uid;
    private String catalogKey;
    private String comment;
    private String title;
    private Map<String, Long> lastUpdate;

    /**
     * Left empty so that a database mapper can create the object and fill the fields itself.
     */
    public CatalogCommentRecord() {
    }

    public CatalogCommentRecord(String uid, String catalogKey, String comment, String title) {
        this.uid = uid;
        this.catalogKey = catalogKey;
        this.comment = comment;
        this.title = title;
        this.lastUpdate = new HashMap<>();
        this.lastUpdate.put("date", System.currentTimeMillis());
    }

    public String getUid() { return uid; }
    public String getCatalogKey() { return catalogKey; }
    public String getComment() { return comment; }
    public String getTitle() { return title; }
    public Map<String, Long> getLastUpdate() { return lastUpdate; }
}
