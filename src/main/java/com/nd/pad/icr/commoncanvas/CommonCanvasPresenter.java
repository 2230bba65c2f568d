/*
 * Hosts a full-size CommonCanvas inside a container view and drives it from string events:
 * onReceive routes each event name to a handler that parses the JSON data, changes or queries the
 * canvas, and for queries replies through sendMessage to the IProcessor given to setProcessor.
 * View changes are posted to the canvas or container thread, while the point and line queries read
 * the canvas on the caller's thread. create must run before any handler, and setProcessor before
 * any query or bring-to-front event, since neither reference is null-checked there.
 */
package com.nd.pad.icr.commoncanvas;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.nd.pad.icr.plugins.Line;
import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the presenter that owns the canvas view and as an IProcessor, so the replies it
 * builds leave through its own sendMessage, which forwards to the processor set by setProcessor.
 */
public class CommonCanvasPresenter implements IProcessor, IPresenter {

    /**
     * onReceive picks a handler by exact string match on these names; the get-point and get-line
     * names are reused as the names of the replies.
     */
    private static final String EVENT_DRAWLINE = "CCE_DrawLine";
    private static final String EVENT_GETPOINTS = "CCE_GetPoint";
    private static final String EVENT_GETLINESBYPOINTS = "CCE_GetLine";
    private static final String EVENT_CLEAR = "CCE_Clear";
    private static final String EVENT_BRINGTOFRONT = "RV_ActiveTop";
    /**
     * Reply name sent only after bringToFront has run on the canvas thread, so receiving it means
     * the canvas is already on top.
     */
    private static final String EVENT_BRINGTOFRONTSUCCESS = "RV_ActiveTopSuccess";

    private CommonCanvas mCommonCanvas;
    private ViewGroup mContainer;
    private IProcessor mProcessor;
    /**
     * Concatenated into reply strings without quotes, so it appears as a bare JSON value, e.g. id
     * 7 gives {"instanceId":7,"data":...}.
     */
    private String mInstanceId;

    /**
     * 创建视图
     *
     * @param container 容器视图
     */
    @Override
    public void create(final ViewGroup container, final String instanceid) {
        mContainer = container;
        mInstanceId = instanceid;
        // The canvas is built on the container's thread, so mCommonCanvas stays null until this
        // runs, and the handlers below other than doDrawLine use it without a null check. Calling create again replaces
        // the old canvas.
        container.post(new Runnable() {
            @Override
            public void run() {
                //去除原来视图
                if (mCommonCanvas != null) {
                    mContainer.removeView(mCommonCanvas);
                }
                //加载新的视图
                mCommonCanvas = new CommonCanvas(mContainer.getContext());
                // MATCH_PARENT in both directions makes the canvas cover the whole container.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mContainer.addView(mCommonCanvas, params);
            }
        });
    }

    /**
     * 释构视图
     */
    @Override
    public void destroy() {
        // If create's posted Runnable has not run yet, mCommonCanvas is still null and destroy
        // does nothing.
        if (mContainer != null && mCommonCanvas != null) {
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    mContainer.removeView(mCommonCanvas);
                    // Only the container reference is cleared, on the container's thread after
                    // removal; mCommonCanvas keeps pointing at the removed view.
                    mContainer = null;
                }
            });
        }
    }

    /**
     * 设置视图是否可见
     *
     * @param visibility 是否可见
     */
    @Override
    public void setVisibility(final boolean visibility) {
        // Before the canvas exists the call is dropped, not remembered, so the canvas created
        // later starts with its default visibility.
        if (mCommonCanvas != null) {
            if (visibility) {
                mCommonCanvas.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the hidden canvas also takes no layout space.
                mCommonCanvas.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 处理消息
     *
     * @param message 消息类型
     * @param data    消息内容
     */
    @Override
    public void onReceive(String message, String data) {
        // message must not be null, as equals is called on it; unknown names are ignored with no
        // reply.
        if (message.equals(EVENT_DRAWLINE)) {
            doDrawLine(data);
        } else if (message.equals(EVENT_GETPOINTS)) {
            doGetPoints();
        } else if (message.equals(EVENT_GETLINESBYPOINTS)) {
            doGetLinesByPoint(data);
        } else if (message.equals(EVENT_CLEAR)) {
            doClear();
        } else if (message.equals(EVENT_BRINGTOFRONT)) {
            doBringToFront();
        }
    }

    private void doDrawLine(String data) {
        try {
            // Expects data like
            // {"beginPoint":{"x":"1","y":"2"},"endPoint":{"x":"5","y":"6"},"thickness":4,"color":255};
            // thickness defaults to 8 and color to 0 when absent.
            JSONObject jObject = new JSONObject(data);
            JSONObject beginObject = jObject.optJSONObject("beginPoint");
            JSONObject endObject = jObject.optJSONObject("endPoint");
            final int thickness = jObject.optInt("thickness", 8);
            final int color = jObject.optInt("color", 0);
            // Coordinates go through optString and Float.valueOf; a missing coordinate gives an
            // empty string, and that throws NumberFormatException, which the JSONException catch
            // does not handle.
            final PointF beginPoint = new PointF(Float.valueOf(beginObject.optString("x")).
                    floatValue(), Float.valueOf(beginObject.optString("y")).floatValue());
            final PointF endPoint = new PointF(Float.valueOf(endObject.optString("x")).floatValue(),
                    Float.valueOf(endObject.optString("y")).floatValue());

            (mCommonCanvas != null ? mCommonCanvas : mContainer).post(new Runnable() {
                @Override
                public void run() {
                    mCommonCanvas.drawLine(beginPoint, endPoint, thickness, color);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is shared with the other synchronized handlers only; the Runnables they post run
     * without it.
     */
    private synchronized void doGetPoints() {
        try {
            Set<PointF> points = mCommonCanvas.getPoints();
            // A null set replies with data as an empty string, while an empty set replies with an
            // empty array, so receivers must accept both.
            if (points != null) {
                //获取当前所有点
                JSONArray pointsArray = new JSONArray();
                Iterator<PointF> it = points.iterator();
                PointF p;
                while (it.hasNext()) {
                    p = it.next();
                    JSONObject pObject = new JSONObject();
                    pObject.put("x", p.x);
                    pObject.put("y", p.y);
                    pointsArray.put(pObject);
                }
                String pointsData = pointsArray.toString();
                // Reply shape: {"instanceId":7,"data":[{"x":...,"y":...}, ...]}, one object per
                // canvas point in the set's iteration order.
                String sendData = "{" + "\"instanceId\":" + mInstanceId + ",\"data\":" + pointsData
                        + "}";
                sendMessage(EVENT_GETPOINTS, sendData);
            } else {
                //没有点时传递空值
                sendMessage(EVENT_GETPOINTS, "{" + "\"instanceId\":" + mInstanceId
                        + ",\"data\":\"\"" + "}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"point":{"x":"..","y":".."}}; without a point object the reply carries data as an
     * empty string.
     */
    private synchronized void doGetLinesByPoint(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            JSONObject pObject = jObject.optJSONObject("point");
            if (pObject != null) {
                PointF p = new PointF(
                        Float.valueOf(pObject.optString("x")).floatValue(),
                        Float.valueOf(pObject.optString("y")).floatValue()
                );
                // The returned list is iterated directly, so it must not be null; each line is
                // sent with its end points only, without thickness or color.
                List<Line> lines = mCommonCanvas.getLinesByPoint(p);
                //获取此点下的所有直线
                JSONArray lineArray = new JSONArray();
                for (Line line : lines) {
                    JSONObject lineObject = new JSONObject();
                    JSONObject beginObject = new JSONObject();
                    JSONObject endObject = new JSONObject();
                    beginObject.put("x", line.getBeginPoint().x);
                    beginObject.put("y", line.getBeginPoint().y);
                    endObject.put("x", line.getEndPoint().x);
                    endObject.put("y", line.getEndPoint().y);
                    lineObject.put("beginPoint", beginObject);
                    lineObject.put("endPoint", endObject);
                    lineArray.put(lineObject);
                }
                String linesData = lineArray.toString();
                //传递直线信息
                String sendData = "{" + "\"instanceId\":" + mInstanceId + ","
                        + " \"data\":" + linesData + "}";
                sendMessage(EVENT_GETLINESBYPOINTS, sendData);

            } else {
                //没有点信息时传递空值
                sendMessage(EVENT_GETLINESBYPOINTS, "{" + "\"instanceId\":" + mInstanceId
                        + ",\"data\":\"\"" + "}");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the post happens under the lock; bringing to front and the acknowledgement both run
     * later on the canvas thread.
     */
    private synchronized void doBringToFront() {
        mCommonCanvas.post(new Runnable() {
            @Override
            public void run() {
                mCommonCanvas.bringToFront();

                //通知置顶成功
                sendMessage(EVENT_BRINGTOFRONTSUCCESS, "{" + "\"instanceId\":" + mInstanceId + "}");
            }
        });
    }

    /**
     * Unlike the other handlers this one is public and sends no reply.
     */
    public void doClear() {
        mCommonCanvas.post(new Runnable() {
            @Override
            public void run() {
                mCommonCanvas.cleanHandWriting();
            }
        });
    }

    /**
     * 设置本地管道
     *
     * @param processor 本地管道
     */
    @Override
    public void setProcessor(IProcessor processor) {
        mProcessor = processor;
    }

    @Override
    public void sendMessage(String eventName, String eventData) {
        // Forwards unchanged; throws NullPointerException when setProcessor has not been called.
        mProcessor.sendMessage(eventName, eventData);

    }
}
