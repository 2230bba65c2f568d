package com.nd.pad.iclassroom.writer.comment;

import android.content.Context;
import android.widget.TextView;

/**
 * 评讲文本控件: the text of a raw comment page. It tells its listener after each measure, so the
 * canvases over it can grow to the text's height.
 */
public class CommentText extends TextView {

    private ICommentTextListener listener;

    public CommentText(Context context) {
        super(context);
    }

    public void setCommentTextListener(ICommentTextListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            listener.onCommentTextMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
