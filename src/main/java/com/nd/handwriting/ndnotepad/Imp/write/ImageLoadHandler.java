/*
 * Receives image-import messages on the handler's thread and passes the result to the bound
 * ImageTool. A message with what 1 stores the placement point. A later message with what 0 carries
 * the chosen image Uri; only if a point was stored does it create the element there, size a
 * selection rectangle from the decoded bitmap and attach it. After a what-0 message the tool and
 * context bindings are cleared, so bind must run again before the next import.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class ImageLoadHandler extends Handler {
    private PointF lastTouchPoint;
    private Context context = null;
    private StrokeList view;
    private ImageTool target = null;

    /**
     * 连接到目标图片工具，以便在导入完成后通知处理结果
     * 
     * @param doodle      绑定的 StrokeList
     * @param context     任务所在上下文
     * @param listener    回调监听器
     */
    public void bind(StrokeList doodle, Context context, ImageTool listener) {
        this.view = doodle;
        this.context = context;
        this.target = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are ignored until bind has supplied both a tool and a context.
        if (target != null && context != null) {
            if (msg.what == 1) {
                // 消息包含坐标数据
                lastTouchPoint = (PointF) msg.obj;
            }

            if (msg.what == 0) {
                Uri selectedImageUri = (Uri)msg.obj;
                target.imagePath = selectedImageUri.toString();

                if (lastTouchPoint != null) {
                    ImageElement image = view.createImageElement(target.imagePath,
                            (int) lastTouchPoint.x, (int) lastTouchPoint.y, 1200f);
                    // The bitmap is decoded only to read its width and height for the selection
                    // rectangle, and is recycled right after.
                    Bitmap bitmap = BitmapFactory.decodeFile(target.imagePath);

                    Rect rect = new Rect((int) lastTouchPoint.x, (int) lastTouchPoint.y,
                            (int) (lastTouchPoint.x + bitmap.getWidth()),
                            (int) (lastTouchPoint.y + bitmap.getHeight()));

                    // 聚焦导入图片
                    target.attachImage(image, rect, 0f);
                    bitmap.recycle();
                }

                // 已导入完毕，清理状态
                target = null;
                context = null;
            }
        }
    }
}
