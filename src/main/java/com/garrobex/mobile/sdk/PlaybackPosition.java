/*
 * Validated position within a media duration that also caches remaining time and a progress ratio
 * from 0 to 1. Every change goes through setPositionAndDuration, which checks the inputs and then
 * recomputes all derived fields together, so they always match position and duration.
 */
package com.garrobex.mobile.sdk;

public final class PlaybackPosition {

    private long position;
    private long duration;
    private long remaining;
    private double progress;


    public PlaybackPosition(long duration) {
        this(0, duration);
    }

    public PlaybackPosition(long position, long duration) {
        setPositionAndDuration(position, duration);
    }

    private void setPositionAndDuration(long position, long duration) {
        Preconditions.checkArgument(duration >= 0, "Duration can not be negative");
        Preconditions.checkArgument(position >= 0, "Position can not be negative");
        Preconditions.checkState(position <= duration, "Position must be in range of duration");

        this.position = position;
        this.duration = duration;
        this.remaining = duration - position;
        // A zero duration gives progress 0 instead of dividing by zero; position 30 of duration
        // 120 gives remaining 90 and progress 0.25.
        this.progress = (duration == 0) ? 0.0 : (double) position / duration;
    }

    public void finish() {
        // Moves to the end, so remaining becomes 0 and progress becomes 1 unless duration is 0.
        setPositionAndDuration(duration, duration);
    }

    public void seekToProgress(double progress) {
        Preconditions.checkArgument(progress <= 1.0 && progress >= 0.0, "Position must be in [0.0 .. 1.0] range");
        // Rounds to the nearest unit: progress 0.5 of duration 101 gives Math.round(50.5) = 51.
        setPositionAndDuration(Math.round(duration * progress), duration);
    }

    public void seekTo(long position) {
        setPositionAndDuration(position, duration);
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public long getRemaining() {
        return remaining;
    }

    public double getProgress() {
        return progress;
    }

}
