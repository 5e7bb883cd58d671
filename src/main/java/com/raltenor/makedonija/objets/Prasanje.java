/*
 * Immutable holder for one database row: all seven values are set once in the constructor and
 * never change.
 */
package com.raltenor.makedonija.objets;

/**
 * One question from the table prasanja: its text, four answers, the number (1 to 4) of the right
 * one and its nivo.
 */
public class Prasanje {

    private final String prasanje;
    private final String odgovor1;
    private final String odgovor2;
    private final String odgovor3;
    private final String odgovor4;
    /**
     * Counts from 1, so it maps straight onto the answer getters; 3 means getOdgovor3 holds the
     * right answer. The tests index their button array the same way, after a placeholder at slot
     * 0.
     */
    private final int tocen;
    private final int nivo;

    public Prasanje(String prasanje, String odgovor1, String odgovor2, String odgovor3, String odgovor4, int tocen, int nivo) {
        this.prasanje = prasanje;
        this.odgovor1 = odgovor1;
        this.odgovor2 = odgovor2;
        this.odgovor3 = odgovor3;
        this.odgovor4 = odgovor4;
        this.tocen = tocen;
        this.nivo = nivo;
    }

    public String getPrasanje() {
        return prasanje;
    }

    public String getOdgovor1() {
        return odgovor1;
    }

    public String getOdgovor2() {
        return odgovor2;
    }

    public String getOdgovor3() {
        return odgovor3;
    }

    public String getOdgovor4() {
        return odgovor4;
    }

    public int getTocen() {
        return tocen;
    }
}
