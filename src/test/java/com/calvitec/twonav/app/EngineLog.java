package com.calvitec.twonav.app;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Reads what the engine stand-in was told: the file that ENGINE_LOG names, from a mark on.
 */
public final class EngineLog {

    /**
     * ENGINE_LOG must be set; if it is not, Paths.get fails as soon as this class loads.
     */
    private static final Path FILE = Paths.get(System.getenv("ENGINE_LOG"));
    private long mark;

    public EngineLog() {
        // A file that does not exist yet counts as size 0, so everything written later is read.
        mark = size();
    }

    private static long size() {
        try {
            return Files.exists(FILE) ? Files.size(FILE) : 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lines written since this log was made or last read. */
    public String read() {
        try {
            byte[] all = Files.exists(FILE) ? Files.readAllBytes(FILE) : new byte[0];
            // Only the bytes past the mark are decoded, as UTF-8.
            String text = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
            // The next read starts after these bytes.
            mark = all.length;
            return text;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
