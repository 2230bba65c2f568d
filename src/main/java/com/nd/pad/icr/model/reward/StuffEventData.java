package com.nd.pad.icr.model.reward;

/**
 * A reward the player asks to send: number, receivers and whether it is anonymous.
 */
public class StuffEventData {
    private int num;
    private String[] userIds;
    private boolean anonymous;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String[] getUserIds() {
        return userIds;
    }

    public void setUserIds(String[] userIds) {
        this.userIds = userIds;
    }

    public boolean getIsAnonymous() {
        return anonymous;
    }

    public void setIsAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
