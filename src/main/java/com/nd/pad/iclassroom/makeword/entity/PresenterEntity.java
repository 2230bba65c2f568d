/*
 * Mutable bean that groups a lesson ID, client and user IDs, a background string, a CanvasImage
 * and two margin values. Each field has a plain getter and setter. Nothing is validated, copied or
 * defaulted, so every reference field stays null until its setter is called.
 */
package com.nd.pad.iclassroom.makeword.entity;

public class PresenterEntity {

    /**
     * 教材ID
     */
    private String lessonId;
    /**
     * Raw client string with no accessor logic beyond get and set.
     */
    private String client;
    /**
     * 用户ID
     */
    private String userID;
    /**
     * 背景
     */
    private String background;
    /**
     * 图片更新信息
     */
    private CanvasImage image;
    /**
     * 留白页底部距离
     */
    private String marginBottom;
    /**
     * 留白页顶部距离
     */
    private String marginTop;

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public CanvasImage getImage() {
        return image;
    }

    public void setImage(CanvasImage image) {
        this.image = image;
    }

    /**
     * Both margins are stored and returned as raw strings, so any parsing or unit conversion is
     * left to the caller.
     */
    public String getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(String marginBottom) {
        this.marginBottom = marginBottom;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

}
