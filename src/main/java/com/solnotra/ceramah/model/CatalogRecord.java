/*
 * Holds one catalog entry as read from the database: text fields, numeric ids and counters, and
 * two time maps keyed by "date". There are only getters, so values reach the private fields
 * through the mapper.
 */
package com.solnotra.ceramah.model;

import java.util.Map;

/**
 * One lecture under catalog/<key>, mapped by Jackson from the database's camelCase fields.
 * dateUpload and lastUpdate hold "date" in milliseconds.
 */
public class CatalogRecord {
    private String title;
    private String description;
    private String duration;
    private String fileName;
    /**
     * Primitive fields stay 0 when an entry omits them; in MainScreenTest entry c has no
     * fileLength or rating, and its provider row shows 0 for both.
     */
    private int fileLength;
    private int idUrl;
    private int idUstadz;
    private float rating;
    private long totRating;
    private long totDw;
    private long totComment;
    private int status;
    private Map<String, Long> dateUpload;
    private Map<String, Long> lastUpdate;

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getDuration() { return duration; }
    public String getFileName() { return fileName; }
    public int getFileLength() { return fileLength; }
    public int getIdUrl() { return idUrl; }
    public int getIdUstadz() { return idUstadz; }
    public float getRating() { return rating; }
    public long getTotRating() { return totRating; }
    public long getTotDw() { return totDw; }
    public long getTotComment() { return totComment; }
    public int getStatus() { return status; }
    public Map<String, Long> getDateUpload() { return dateUpload; }
    public Map<String, Long> getLastUpdate() { return lastUpdate; }
}
