/*
 * Holds one player report as an immutable value: an id, who reported whom, the reason and when it
 * was made. All of these are set once by the constructor and read back through the getters.
 */
package com.evvario.Report;

import java.io.Serializable;
import java.time.Instant;

public class Report implements Serializable {
    private final int id;
    private final String reporter;
    private final String reportedPlayer;
    private final String reason;
    private final Instant timestamp;

    public Report(int id, String reporter, String reportedPlayer, String reason, Instant timestamp) {
        this.id = id;
        this.reporter = reporter;
        this.reportedPlayer = reportedPlayer;
        this.reason = reason;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getReporter() {
        return reporter;
    }

    public String getReportedPlayer() {
        return reportedPlayer;
    }

    public String getReason() {
        return reason;
    }

    public Instant getTimestamp() {
        return timestamp;
    }
}
