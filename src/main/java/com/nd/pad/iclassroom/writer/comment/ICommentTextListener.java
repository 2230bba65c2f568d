package com.nd.pad.iclassroom.writer.comment;

/**
 * 评讲文本控件监听接口
 */
public interface ICommentTextListener {

    /**
     * 触发输入控件测量
     *
     * @param status 状态
     * @param textHeight 文字内容高度
     */
    void onCommentTextMeasure(final int status, final int textHeight);
}
