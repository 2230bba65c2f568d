/*
 * Plain mutable bean for one reward; it performs no checks, so item, num and the receivers are
 * stored exactly as given.
 */
package com.nd.pad.icr.model.reward;

/**
 * A reward (act 209): its item (a RewardType), number, sender and receivers.
 */
public class RewardRequest {
    /**
     * Not checked here; RewardType.isValid can confirm the string is one of the known items.
     */
    private String item;
    /**
     * Any int is accepted, including 0 or negative counts.
     */
    private int num;
    private String sourceUserId;
    private String sourceUserName;
    /**
     * The array itself is stored and returned, not copied, so edits through the caller's reference
     * show up here.
     */
    private String[] targetUserIds;
    private boolean anonymous;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public String getSourceUserName() {
        return sourceUserName;
    }

    public void setSourceUserName(String sourceUserName) {
        this.sourceUserName = sourceUserName;
    }

    public String[] getTargetUserIds() {
        return targetUserIds;
    }

    public void setTargetUserIds(String[] targetUserIds) {
        this.targetUserIds = targetUserIds;
    }

    /**
     * Named getIsAnonymous/setIsAnonymous, so a bean-style mapper derives the property
     * "isAnonymous", not "anonymous".
     */
    public boolean getIsAnonymous() {
        return anonymous;
    }

    public void setIsAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
