/*
 * Carries the incoming file's name, its JSON info string and the transfer session id to bus
 * subscribers through the inherited post().
 */
package com.nd.pad.nett.simpleassistant.event;

public class FileArriveBeginEvent extends Event {
    public String fileName;
    public String fileInfo;
    public long sessionId;

    public FileArriveBeginEvent(String fileName, String fileInfo, long sessionId) {
        this.fileName = fileName;
        this.fileInfo = fileInfo;
        this.sessionId = sessionId;
    }
}
