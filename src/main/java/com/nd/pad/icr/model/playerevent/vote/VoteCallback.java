package com.nd.pad.icr.model.playerevent.vote;

import com.nd.pad.icr.model.vote.VoteFile;
import java.util.List;

/**
 * A vote for the player: the candidates with their files, and the student's own vote.
 */
public class VoteCallback {
    private List<Candidates> candidates;
    private Vote userData;

    public List<Candidates> getCandidates() {
        return candidates;
    }

    public void setCandidates(List<Candidates> candidates) {
        this.candidates = candidates;
    }

    public Vote getUserData() {
        return userData;
    }

    public void setUserData(Vote userData) {
        this.userData = userData;
    }

    /** A vote candidate and its files. */
    public static class Candidates {
        private List<VoteFile> files;

        public List<VoteFile> getFiles() {
            return files;
        }

        public void setFiles(List<VoteFile> files) {
            this.files = files;
        }
    }
}
