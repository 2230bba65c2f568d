/*
 * Builds one drawing tool (protractor, straight ruler, set square or compasses) inside a host
 * ViewGroup and drives it from JSON messages parsed into a RuleItem. create stores the container
 * and parsed item, then posts the tool's construction to the container's queue, where it is placed
 * using a device scale factor, added full size and announced to the processor. onReceive reuses
 * the same ruler, container and item fields: "showRuler" toggles container visibility, and every
 * other key is parsed and dispatched by action and action1 to rotate, move, extend, draw, close or
 * snapping updates. destroy removes the tool and resets the shared SorptionManager singleton.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.pad.module.presenter.IPresenter;
import com.nd.pad.module.presenter.IProcessor;
import com.nd.pad.presenter.ruler.entity.RuleItem;
import com.nd.pad.presenter.ruler.entity.RulerTypes;
import com.nd.pad.presenter.ruler.module.LineData;
import com.nd.pad.presenter.ruler.module.SorptionLine;
import com.nd.pad.presenter.ruler.utils.JsonUtils;
import com.nd.pad.presenter.ruler.utils.LogUtils;

import java.util.List;

public class RulerPresenter implements IPresenter {
    private IProcessor processor;
    /**
     * Both -1 values are MATCH_PARENT, so the tool view always fills the container.
     */
    private FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    private Context context;
    private ViewGroup parentContainer;
    /**
     * Assigned only inside the runnable posted by create, so it stays null until that runnable has
     * run with a known type.
     */
    private BaseRuler ruler;
    /**
     * Replaced by every onReceive message other than "showRuler", so it always holds the most
     * recently parsed item.
     */
    private RuleItem item;

    @Override
    public void create(final ViewGroup viewGroup, String data) {
        this.context = viewGroup.getContext();
        this.parentContainer = viewGroup;
        // The item is parsed before the null check on data; only the log line depends on data
        // being non-null.
        this.item = JsonUtils.createFromJson(data, RuleItem.class);
        if (data != null) {
            LogUtils.d("[尺类工具]create RulerPresenter:" + data, true);
        }
        if (this.item != null) {
            // Posting defers construction until the container's looper handles it, after the
            // container has had a chance to be measured; the measured size read below is only
            // logged.
            viewGroup.post(new Runnable() {
                @Override
                public void run() {
                    // Fixed design positions are multiplied by this factor, e.g. with scale 2.0 a
                    // set square is placed at (1000, 640) and compasses at (1400, 1000).
                    float scale = DeviceUtil.getScale(RulerPresenter.this.context);
                    int measuredWidth = viewGroup.getMeasuredWidth();
                    int measuredHeight = viewGroup.getMeasuredHeight();
                    LogUtils.d("[尺类工具]ruler w = " + measuredWidth + ";h = " + measuredHeight, true);
                    switch (RulerPresenter.this.item.getType()) {
                        case "protractor":
                            RulerPresenter.this.ruler = new Protractor(viewGroup.getContext());
                            break;
                        case "ruler":
                            RulerPresenter.this.ruler = new Ruler(viewGroup.getContext());
                            break;
                        case "triangle":
                            LogUtils.d("[尺类工具]create triangle ruler", true);
                            RulerPresenter.this.ruler = new Setsquare(viewGroup.getContext());
                            ((Setsquare) RulerPresenter.this.ruler).setShortSideLength(6.0f);
                            ((Setsquare) RulerPresenter.this.ruler).setPosition((int) (500.0f * scale), (int) (320.0f * scale));
                            break;
                        case "isoscelesTriangle":
                            LogUtils.d("[尺类工具]create isoscelesTriangle ruler", true);
                            RulerPresenter.this.ruler = new Setsquare(viewGroup.getContext());
                            ((Setsquare) RulerPresenter.this.ruler).setShortSideLength(8.0f);
                            ((Setsquare) RulerPresenter.this.ruler).setIsosceles(true);
                            ((Setsquare) RulerPresenter.this.ruler).setPosition((int) (500.0f * scale), (int) (320.0f * scale));
                            break;
                        case "compasses":
                            RulerPresenter.this.ruler = new Compasses(viewGroup.getContext());
                            ((Compasses) RulerPresenter.this.ruler).setPosition((int) (700.0f * scale), (int) (500.0f * scale));
                            break;
                        // An unknown type returns here, so no view is added and no RulerCreate
                        // message is sent.
                        default:
                            return;
                    }
                    // The presenter is attached before sendCreateRuler and addView, so the ruler
                    // can reach back to this presenter while it is created and shown.
                    RulerPresenter.this.ruler.setPresenter(RulerPresenter.this);
                    RulerPresenter.this.ruler.sendCreateRuler(RulerPresenter.this.ruler);
                    RulerPresenter.this.parentContainer.addView(RulerPresenter.this.ruler, RulerPresenter.this.frameLayoutParams);
                    // RulerCreate is sent only if a processor was set before this runnable ran;
                    // the payload is the item serialized again, not the raw input string.
                    if (RulerPresenter.this.processor != null && RulerPresenter.this.item != null) {
                        RulerPresenter.this.processor.sendMessage("RulerCreate", JsonUtils.toJson(RulerPresenter.this.item));
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Does nothing if create never ran; otherwise removal is posted to the UI queue, and the
        // snapping manager is reset only after the view is removed.
        if (this.parentContainer != null) {
            this.parentContainer.post(new Runnable() {
                @Override
                public void run() {
                    RulerPresenter.this.parentContainer.removeView(RulerPresenter.this.ruler);
                    SorptionManager.resetInstance();
                }
            });
        }
    }

    /**
     * Left empty; visibility is instead driven by the "showRuler" message in onReceive.
     */
    @Override
    public void setVisibility(boolean visible) {
    }

    @Override
    public void onReceive(String key, String data) {
        // Data equal to "false" in any letter case hides the container (8 is GONE); any other
        // non-null value, such as "no", shows it (0 is VISIBLE).
        if (key.equals("showRuler")) {
            this.parentContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (RulerPresenter.this.parentContainer != null && data != null) {
                        RulerPresenter.this.parentContainer.setVisibility(data.toLowerCase().equals("false") ? 8 : 0);
                    }
                }
            });
            return;
        }
        // For all other keys the key itself is not inspected further; the data alone decides the
        // action.
        this.item = JsonUtils.createFromJson(data, RuleItem.class);
        final String type = this.item.getType();
        String action = this.item.getAction();
        String action1 = this.item.getAction1();
        PointF end = null;
        PointF start = null;
        // Coordinates arrive as "x,y" and are scaled to pixels, e.g. "10,20" with scale 1.5
        // becomes (15, 30); a missing start or end stays null for the handlers below.
        if (action.equals("refresh")) {
            float scale = DeviceUtil.getScale(this.context);
            if (this.item.getStart() != null) {
                String[] starts = this.item.getStart().split(",");
                start = new PointF(Float.parseFloat(starts[0]) * scale, Float.parseFloat(starts[1]) * scale);
            }
            if (this.item.getEnd() != null) {
                String[] ends = this.item.getEnd().split(",");
                end = new PointF(Float.parseFloat(ends[0]) * scale, Float.parseFloat(ends[1]) * scale);
            }
            // Set squares and compasses rotate from endAngle alone; other types go through
            // rotateHandler with the start and end points.
            if (action1.equals("rotate")) {
                if (type.equals(RulerTypes.ISOSCELESTRIANGLE.getType()) || type.equals(RulerTypes.TRIANGLE.getType())) {
                    ((Setsquare) this.ruler).roate(this.item.getEndAngle());
                } else if (type.equals(RulerTypes.COMPASSES.getType())) {
                    Compasses compasses = (Compasses) this.ruler;
                    compasses.roate(this.item.getEndAngle());
                } else {
                    this.ruler.rotateHandler(start, end, this.item.getEndAngle(), true, false);
                }
            } else if (action1.equals("drawArc")) {
                // The arc rectangle takes four comma-separated numbers and, unlike start and end,
                // is not multiplied by the scale factor.
                String[] arcRect = this.item.getArcRect().split(",");
                if (arcRect != null && arcRect.length == 4) {
                    // This branch treats the ruler as compasses whatever the type field says; the
                    // arc, start angle, sweep and drawing flag are set before the final rotation.
                    Compasses compasses = (Compasses) this.ruler;
                    compasses.setIsProjected(true);
                    RectF arc = new RectF(Float.parseFloat(arcRect[0]), Float.parseFloat(arcRect[1]), Float.parseFloat(arcRect[2]), Float.parseFloat(arcRect[3]));
                    compasses.setArcRect(arc.left, arc.top, arc.right, arc.bottom);
                    compasses.setStartRoateAngle(Float.parseFloat(this.item.getStartAngle()));
                    compasses.setSweepAngle(Float.parseFloat(this.item.getSweepAngle()));
                    compasses.setIsDrawing(true);
                    compasses.roate(Float.parseFloat(this.item.getRoateAngle()));
                }
            } else if (action1.equals("move")) {
                this.ruler.moveHandler(start, end);
            } else if (action1.equals("extend")) {
                // The straight ruler extends between the two points, while set squares and
                // compasses read a new length from the size field instead.
                if (type.equals(RulerTypes.RULER.getType())) {
                    this.ruler.extendHandler(start, end);
                } else if (type.equals(RulerTypes.ISOSCELESTRIANGLE.getType()) || type.equals(RulerTypes.TRIANGLE.getType())) {
                    float size = Float.parseFloat(this.item.getSize());
                    ((Setsquare) this.ruler).setShortSideLength(size);
                } else if (type.equals(RulerTypes.COMPASSES.getType())) {
                    float size = Float.parseFloat(this.item.getSize());
                    Compasses compasses = (Compasses) this.ruler;
                    compasses.extend(size);
                }
            } else if (action1.equals("draw")) {
                if (type.equals(RulerTypes.RULER.getType())) {
                    // The straight ruler draws only when isEnableDrawLine accepts the start point;
                    // set squares draw unconditionally.
                    if (this.ruler.isEnableDrawLine(start)) {
                        ((Ruler) this.ruler).drawEndHandlerProjector(start, end);
                    }
                } else if (type.equals(RulerTypes.ISOSCELESTRIANGLE.getType()) || type.equals(RulerTypes.TRIANGLE.getType())) {
                    ((Setsquare) this.ruler).drawEndHandlerProjector(start, end);
                } else if (type.equals(RulerTypes.PROTRACTOR.getType())) {
                    this.ruler.drawLineHandler(start, end);
                }
            }
            // For compasses, endOperation runs after every refresh sub-action, including ones not
            // matched above.
            if (type.equals(RulerTypes.COMPASSES.getType())) {
                Compasses compasses = (Compasses) this.ruler;
                compasses.endOperation();
            }
        } else if (action.equals("close")) {
            // The ruler message goes out only when isProjector is 0; the view is removed in both
            // cases.
            if (this.item.getIsProjector() == 0) {
                RulerTypes.sendMessage(this, this.ruler);
            }
            this.parentContainer.post(new Runnable() {
                @Override
                public void run() {
                    RulerPresenter.this.parentContainer.removeView(RulerPresenter.this.ruler);
                }
            });
        } else if (action.equals("pageChange")) {
            // Removes every child of the container, not only this ruler.
            this.parentContainer.post(new Runnable() {
                @Override
                public void run() {
                    RulerPresenter.this.parentContainer.removeAllViews();
                }
            });
        } else if (action.equals("points")) {
            String points = this.item.getPoints();
            List<PointF> pointDataList = SorptionManager.getInstance().getPointsByData(points);
            // Vertex data is stored only when parsing yields at least one point; otherwise the
            // previous data is left in place and an error is logged.
            if (pointDataList != null && pointDataList.size() > 0) {
                SorptionManager.getInstance().setPointDataList(pointDataList);
            } else {
                LogUtils.e("[尺类工具]获取到的顶点为null, 可以不要设置顶点数据到SorptionManager管理器，无需进行顶点吸附");
            }
        } else if (action.equals("lines")) {
            String lines = this.item.getLines();
            List<LineData> lineDataList = SorptionManager.getInstance().getLinesByData(lines);
            if (lineDataList != null && lineDataList.size() > 0) {
                SorptionManager.getInstance().setLineDataList(lineDataList);
                LogUtils.d("[尺类工具]获取到画布上的线段数据:" + lines, true);
                // Line snapping is handled only for set squares; other types just store the line
                // data.
                if (type.equals(RulerTypes.ISOSCELESTRIANGLE.getType()) || type.equals(RulerTypes.TRIANGLE.getType())) {
                    // The center and two side points, each fetched with index 1, are passed to the
                    // manager to find a line the set square should snap to.
                    PointF startSidePoint = ((Setsquare) this.ruler).getStartSidePoint(1);
                    PointF longSidePoint = ((Setsquare) this.ruler).getLongSidePoint(1);
                    PointF center = this.ruler.getCenter();
                    SorptionLine sorptionLine = SorptionManager.getInstance().detectionLineSorptionPoint(this.ruler, center, startSidePoint, longSidePoint);
                    if (sorptionLine != null) {
                        boolean isStartSide = sorptionLine.isStartSide();
                        PointF endPoint = sorptionLine.getRulerSide().getEndPoint();
                        LogUtils.d("[尺类工具]线段吸附检测结果：发现需要吸附线段，线段的起点坐标x=" + center.x + ";y=" + center.y + "  终点坐标：x=" + endPoint.x + ";y=" + endPoint.y);
                        // The angle is computed from the center to the matched side's end point,
                        // and the matched side (start side or not) is passed along to
                        // rotateHandler.
                        this.ruler.rotateHandler(center, endPoint, this.ruler.getAngleByUptime(center, endPoint), false, isStartSide);
                    } else {
                        LogUtils.e("[尺类工具]线段吸附检测结果：没有需要吸附的线段");
                    }
                } else {
                    LogUtils.e("[尺类工具]目前只能处理三角板，其他尺类正在开发中..." + type);
                }
            } else {
                LogUtils.e("[尺类工具]获取到线段数据为null，无需把线段设置到SorptionManager管理器上，无需进行线段吸附");
            }
        } else if (action.equals("ruler_active_top")) {
            LogUtils.d("[尺类工具]尺类提层");
            // Raising the tool is posted to the UI queue and supported only for set squares; other
            // types just log an error.
            if (type.equals(RulerTypes.ISOSCELESTRIANGLE.getType()) || type.equals(RulerTypes.TRIANGLE.getType())) {
                LogUtils.d("[尺类工具]active top...");
                this.parentContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        RulerPresenter.this.ruler.rulerActiveTop(RulerPresenter.this.ruler);
                    }
                });
            } else {
                LogUtils.e("[尺类工具]active top fail,目前只支持三角板提层" + type);
            }
        }
    }

    @Override
    public void setProcessor(IProcessor iProcessor) {
        // Must be set before create's posted runnable runs for the RulerCreate message to be sent.
        this.processor = iProcessor;
    }

    public IProcessor getProcessor() {
        return this.processor;
    }

    /**
     * Returns the item from create or, after any later non-"showRuler" message, the one parsed
     * last.
     */
    public RuleItem getItem() {
        return this.item;
    }
}
