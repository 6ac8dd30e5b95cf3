/*
 * Carries everything needed to open one lecture from a tapped catalog row, as final fields set
 * once in the constructor. CatalogRecord keeps idUrl and idUstadz as numbers, but this holds
 * strUrl and ustadz as strings, so whoever posts it must resolve them first; LoginTest expects the
 * play screen to receive an already resolved url and ustadz name.
 */
package com.solnotra.ceramah.model;

/**
 * A lecture to open in PlayActivity, posted when a catalog row is tapped.
 */
public class PlayEvent {
    private final String key;
    private final String title;
    private final String description;
    private final String fileName;
    private final String strUrl;
    private final float rating;
    private final long totRating;
    private final int fileLength;
    private final String duration;
    private final String ustadz;

    /**
     * Ten positional arguments, and key, title, description and fileName are all Strings, so
     * arguments passed in the wrong order still compile.
     */
    public PlayEvent(String key, String title, String description, String fileName, String strUrl,
                     float rating, long totRating, int fileLength, String duration, String ustadz) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.fileName = fileName;
        this.strUrl = strUrl;
        this.rating = rating;
        this.totRating = totRating;
        this.fileLength = fileLength;
        this.duration = duration;
        this.ustadz = ustadz;
    }

    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getFileName() { return fileName; }
    public String getStrUrl() { return strUrl; }
    public float getRating() { return rating; }
    public long getTotRating() { return totRating; }
    public int getFileLength() { return fileLength; }
    public String getDuration() { return duration; }
    public String getUstadz() { return ustadz; }
}
