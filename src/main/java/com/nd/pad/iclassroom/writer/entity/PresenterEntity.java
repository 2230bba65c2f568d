/*
 * Holds the settings a writer panel is presented with: lesson, client and user ids, instance id,
 * page mode, title, question type, margins, render position, background, canvas image and comment
 * data. Only instanceId, title, isWhole, isSinglePage and questionType start with values. Every
 * other field stays null until its setter runs. Accessors store and return values without checks.
 */
package com.nd.pad.iclassroom.writer.entity;

public class PresenterEntity {

    private String lessonId;

    private String client;

    private String userID;

    /**
     * Starts as an empty string rather than null, so code can read it before any setter runs
     * without a null check.
     */
    private String instanceId = "";

    private boolean isWhole = false;

    /**
     * Held as an int rather than a boolean and starts at 1; setIsSinglePage accepts any int with
     * no range check.
     */
    private int isSinglePage = 1;

    /**
     * Like instanceId, starts empty instead of null.
     */
    private String title = "";

    private String questionType = "Write";

    /**
     * The margins and minTop are kept as strings, so any numeric parsing is left to the code that
     * reads them.
     */
    private String marginTop;

    private String marginBottom;

    private String minTop;

    private WriterRenderOption renderPosition;

    private WriterBackGround background;
    private CanvasImage image;

    private CommentData commentData;

    /**
     * Named getIsWhole rather than isWhole so that it pairs with setIsWhole.
     */
    public boolean getIsWhole() {
        return isWhole;
    }

    public void setIsWhole(boolean isWhole) {
        this.isWhole = isWhole;

    }

    public void setIsSinglePage(int isSinglePage) {
        this.isSinglePage = isSinglePage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getLessonId() {
        return lessonId;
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


    public WriterBackGround getBackground() {
        return background;
    }

    public void setBackground(WriterBackGround background) {
        this.background = background;
    }

    public CanvasImage getImage() {
        return image;
    }

    public void setImage(CanvasImage image) {
        this.image = image;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public int getIsSinglePage() {
        return isSinglePage;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(String marginBottom) {
        this.marginBottom = marginBottom;
    }

    public String getMinTop() {
        return minTop;
    }

    public void setMinTop(String minTop) {
        this.minTop = minTop;
    }

    public WriterRenderOption getRenderPosition() {
        return renderPosition;
    }

    public void setRenderPosition(WriterRenderOption renderPosition) {
        this.renderPosition = renderPosition;
    }

    public CommentData getCommentData() {
        return commentData;
    }

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }
}
