/*
 * Getters only, with no setters; a field missing from the JSON keeps Java's default, so version is
 * 0, display false, and url and message null.
 */
package com.raltenor.makedonija.objets;

/**
 * The news popup that the banner server sends as JSON; Retrofit's gson fills the fields by name.
 */
public class PopupMessage {

    private int version;
    private boolean display;
    private String url;
    private String message;

    public int getVersion() {
        return version;
    }

    public boolean getDisplay() {
        return display;
    }

    /**
     * The package id of the app that the popup's positive button opens in the store.
     */
    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
