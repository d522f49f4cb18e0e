/*
 * Gson adapter that turns an Instant into a single JSON string with toString and back with
 * Instant.parse, so the value round-trips with full nanosecond precision.
 */
package com.evvario.Util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.Instant;

// Saves an Instant as its ISO-8601 text, e.g. "2026-12-11T02:47:44.123Z"
public class InstantTypeAdapter extends TypeAdapter<Instant> {
    @Override
    public void write(JsonWriter out, Instant value) throws IOException {
        out.value(value.toString());
    }

    @Override
    public Instant read(JsonReader in) throws IOException {
        return Instant.parse(in.nextString());
    }
}
