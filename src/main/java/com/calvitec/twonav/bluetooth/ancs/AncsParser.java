/*
 * Rebuilds a notification reply that may arrive split over several packets. parsePacket starts a
 * reply only on a packet whose first bytes pass a check, schedules a TimeoutTask that resets the
 * parser after 5000 ms, appends that packet and every later one, then calls parseBuffer.
 * parseBuffer walks four attributes after a 5-byte header, each an id, a two-byte length and a
 * value. When all four are read, parsePacket builds an AncsMessage and resets the parser; an
 * unexpected id also resets it.
 */
package com.calvitec.twonav.bluetooth.ancs;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public final class AncsParser {
    private final int initialState = 0;
    private final int stateReady = 1;
    /**
     * Four AncsAttribute slots, filled in order by parseBuffer and replaced on each reset.
     */
    public ArrayList attributes;
    private final int headerLength = 5;
    private Timer timeoutTimer;
    /**
     * Raw bytes of the current reply, boxed as Byte; an empty list means no reply is in progress.
     */
    public ArrayList buffer;
    private final int attributeCount = 4;
    public byte commandId;
    public byte[] header;
    private final String logTag = "Ble Devices";
    private final int timeoutMillis = 5000;

    public AncsParser() {
        reset();
    }

    final void reset() {
        // New attribute objects are built rather than cleared, so every complete flag starts
        // false.
        attributes = new ArrayList(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            attributes.add(new AncsAttribute(this));
        }

        if (buffer != null)
            buffer.clear();
        buffer = new ArrayList();
        commandId = 0;
        header = new byte[4];
    }

    private boolean parseBuffer() {
        // Attributes begin after the command byte and the four header bytes, at offset 5.
        int offset = headerLength;

        if (buffer == null)
            return false;

        int size = buffer.size();
        for (int i = 0; i < attributeCount; i++) {
            AncsAttribute attribute = (AncsAttribute) attributes.get(i);
            // A completed attribute is skipped by adding its 3-byte prefix and its length, so each
            // call walks the buffer from the start but reads only new attributes.
            if (attribute.complete) {
                offset += (3 + attribute.length);
                continue;
            }

            // The 3-byte id and length prefix must be buffered; otherwise the parser waits for
            // more packets.
            if (size < offset + 3) {
                return false;
            }
            boolean isIdValid = true;
            int id = ((Byte) buffer.get(offset++)).byteValue() & 0xFF;
            // The slots expect ids 0, 2, 1 and 3 in that order; any other id drops the whole
            // reply.
            switch (i) {
                case 0:
                    isIdValid = (id == 0);
                    break;
                case 1:
                    isIdValid = (id == 2);
                    break;
                case 2:
                    isIdValid = (id == 1);
                    break;
                case 3:
                    isIdValid = (id == 3);
                    break;
                default:
                    break;
            }
            if (!isIdValid) {
                reset();
                // Cancelling the timer stops the pending TimeoutTask, since reset has already
                // dropped the reply.
                timeoutTimer.cancel();
                return false;
            }
            attribute.id = id;
            int lengthLsb = ((Byte) buffer.get(offset++)).byteValue() & 0xFF;
            int lengthMsb = ((Byte) buffer.get(offset++)).byteValue() & 0xFF;
            // The length is little-endian: bytes 5 then 1 give 256 * 1 + 5 = 261.
            attribute.length = 256 * lengthMsb + lengthLsb;

            // If the length is 0, there is no value, just stop
            if (attribute.length == 0) {
                attribute.value = "";
                attribute.complete = true;
                continue;
            }

            // If the value is only partly buffered, parseBuffer returns without marking the
            // attribute complete, so the next call rereads its prefix at the same offset.
            if (size < offset + attribute.length) {
                return false;
            }

            byte[] attr_bytes = new byte[attribute.length];
            int j;
            for (j = 0; j < attribute.length; j++) {
                attr_bytes[j] = (Byte) buffer.get(offset + j);
            }
            attribute.value = new String(attr_bytes, StandardCharsets.UTF_8);
            // Word joiner characters (U+2060) are removed from the decoded text.
            attribute.value = attribute.value.replaceAll("\u2060", "");

            attribute.complete = true;
            offset += attribute.length;

        }
        return true;
    }

    public final AncsMessage parsePacket(byte[] packet) {
        boolean startPackage = false;
        String packetString = "";
        // Each packet is logged as comma-separated signed bytes; for example, bytes 1 and -1 log
        // as 1,-1,.
        for (int i = 0; i < packet.length; i++) {
            packetString = packetString + "" + packet[i] + ",";
        }
        Log.v(logTag, "ANCS Packet raw: " + packetString);

        // A new reply starts only when the buffer is empty and the packet has at least 6 bytes:
        // byte 0 is 0, bytes 2 to 4 are 0 and byte 5 is at most 3. A packet that fails this while
        // idle is dropped.
        if (buffer.isEmpty()) {
            if (packet != null && packet.length >= 6
                    && packet[0] == 0
                    && packet[2] == 0x00
                    && packet[3] == 0x00
                    && packet[4] == 0x00
                    && packet[5] <= 3) {
                commandId = packet[0];
                header = Arrays.copyOfRange(packet, 1, 5);
                // A new Timer is made per reply, and its task resets the parser if the reply is
                // not complete within timeoutMillis.
                timeoutTimer = new Timer();
                timeoutTimer.schedule(new TimeoutTask(this), timeoutMillis);
                Log.d(logTag, "ANCS valid Packet started");
                startPackage = true;
            } else {
                startPackage = false;
            }
        } else {
            // Once a reply is in progress, each packet is appended without checks.
            startPackage = true;
        }

        if (startPackage) {
            for (int i = 0; i < packet.length; i++) {
                // Packets are appended whole, so any bytes after the fourth attribute stay in the
                // buffer until reset.
                buffer.add(packet[i]);
            }

            //if buffer received is complete, parse attributes
            if (parseBuffer()) {
                timeoutTimer.cancel();
                for (int i = 0; i < attributeCount; i++) {
                    Log.v("Ble Devices", "ANCS MESSAGE: ATTR" + i + ":" + ((AncsAttribute) attributes.get(i)).value);
                }

                // The constructor order is appId, title, subtitle, message, so attribute 2 becomes
                // the title and attribute 1 the subtitle.
                AncsMessage msg = new AncsMessage(
                        this,
                        ((AncsAttribute) attributes.get(0)).value,
                        ((AncsAttribute) attributes.get(2)).value,
                        ((AncsAttribute) attributes.get(1)).value,
                        ((AncsAttribute) attributes.get(3)).value);
                // Resetting before returning clears the buffer, so the next packet must pass the
                // start check again.
                reset();
                return msg;
            }
        }

        return null;
    }
}
