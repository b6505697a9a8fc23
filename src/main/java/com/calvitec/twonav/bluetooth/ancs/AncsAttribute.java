/*
 * One attribute of a notification: its id, declared byte length, decoded value, and whether
 * AncsParser has finished reading it.
 */
package com.calvitec.twonav.bluetooth.ancs;

final class AncsAttribute {
    public boolean complete;
    public int id;
    public int length;
    public String value;
    final AncsParser parser;

    public AncsAttribute(AncsParser ancsParser) {
        this.parser = ancsParser;
        this.complete = false;
        this.id = 0;
        this.length = 0;
    }
}
