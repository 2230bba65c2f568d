package com.nd.pad.iclassroom.writer.entity;

/**
 * The comment summary shown in the square: the commenter's name and the comment.
 */
public class CommentSquare {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
