/*
 * Mutable per-student record that ReceiveBatches moves between its queues. It holds the student
 * id, a queue state, and the time the last submit request was sent.
 */
package com.nd.pad.iclassroom.makeword.batches;

public class ReceiveEntity {
    private long startTime;     //时间的定义为发送接收答案的消息的时间
    private ReceiveState state;
    private int timeOutNumber;     //超时处理的次数
    private String userId;
    /**
     * Set when a refresh arrives while the student is already being received, so the
     * normal-channel callback also shows the answer to the teacher.
     */
    private boolean needShow;

    public ReceiveEntity(String userId) {
        this.userId = userId;
        needShow = false;
    }

    public String getUserId() {
        return userId;
    }

    public void setState(ReceiveState state) {
        this.state = state;
    }

    public ReceiveState getState() {
        return this.state;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setTimeOutNumber(int number) {
        this.timeOutNumber = number;
    }

    public int getTimeOutNumber() {
        return this.timeOutNumber;
    }


    public void setNeedShow(boolean needSetAnswer) {
        this.needShow = needSetAnswer;
    }

    public boolean isNeedShow() {
        return this.needShow;
    }
}
