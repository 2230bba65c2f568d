package com.nd.pad.iclassroom.popularvote.entity;

import java.util.List;

/**
 * The pictures to render: one background and one stroke file per student.
 */
public class PopularVoteData {
    private BackgroundInfo background;
    private List<TrackInfo> tracks;

    public BackgroundInfo getBackground() {
        return background;
    }

    public void setBackground(BackgroundInfo background) {
        this.background = background;
    }

    public List<TrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(List<TrackInfo> tracks) {
        this.tracks = tracks;
    }
}
