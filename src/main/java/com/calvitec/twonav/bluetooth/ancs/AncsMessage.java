/*
 * Holds one assembled notification, built by AncsParser.parsePacket: the app id, title, subtitle
 * and message text, plus the parser that built it.
 */
package com.calvitec.twonav.bluetooth.ancs;

public final class AncsMessage {
    final AncsParser parser;
    String title;
    String message;
    String subtitle;
    String appId;

    public AncsMessage(AncsParser ancsParser, String appId,
                       String title, String subtitle, String message) {
        this.parser = ancsParser;
        this.appId = appId;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
    }

}
