package com.garrobex.mobile.fiveminlibrary.model;

/**
 * A video of the 5min video service: where its stream is and how long it runs, in seconds.
 */
public class FiveMinVideo {

    private String videoUrl;
    private double duration;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
