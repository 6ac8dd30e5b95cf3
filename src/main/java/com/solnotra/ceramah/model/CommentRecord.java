/*
 * Holds one comment posted under a lecture, with the poster's uid and email. The four-argument
 * constructor stamps lastUpdate with a fresh map holding the current time, while the empty
 * constructor lets a mapper fill the fields.
 */
package com.solnotra.ceramah.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A comment under comment/<catalogKey>/<id>; a new one takes the current time.
 */
public class CommentRecord {
    private String uid;
    private String email;
    private String comment;
    private String title;
    private Map<String, Long> lastUpdate;

    public CommentRecord() {
    }

    public CommentRecord(String uid, String email, String comment, String title) {
        this.uid = uid;
        this.email = email;
        this.comment = comment;
        this.title = title;
        this.lastUpdate = new HashMap<>();
        this.lastUpdate.put("date", System.currentTimeMillis());
    }

    public String getUid() { return uid; }
    public String getEmail() { return email; }
    public String getComment() { return comment; }
    public String getTitle() { return title; }
    public Map<String, Long> getLastUpdate() { return lastUpdate; }
}
