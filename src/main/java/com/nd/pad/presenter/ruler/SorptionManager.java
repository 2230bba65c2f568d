/*
 * Snaps a ruler's vertex and sides onto drawing on the canvas. Canvas points and line segments,
 * which getPointsByData and getLinesByData can build from JSON strings, are stored through the
 * setters and then read by the two detection methods. detectionPointSorption picks the nearest
 * stored point within MIN_POINT_DISTANCE of a ruler vertex. detectionLineSorptionPoint compares
 * each ruler side with the ray from the vertex to every segment's end point, keeps those within
 * MIN_LINE_ANGLE, and returns a line to the best match. Distances and angles come from the
 * BaseRuler passed in, and one shared instance holds the lists until resetInstance clears it.
 */
package com.nd.pad.presenter.ruler;

import android.graphics.PointF;

import com.nd.pad.presenter.ruler.module.AngleData;
import com.nd.pad.presenter.ruler.module.LineData;
import com.nd.pad.presenter.ruler.module.SorptionLine;
import com.nd.pad.presenter.ruler.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SorptionManager {
    //三角板矫正点坐标与画布上点坐标最大差距都不大于50即可矫正到该点
    public static final int MIN_POINT_DISTANCE = 50;

    /**
     * 三角板两边与画布上线段起始/终点坐标连成线与原线段最大夹角大小不大于10度即可矫正到该线
     */
    public static final int MIN_LINE_ANGLE = 10;


    /**
     * Canvas points scanned by detectionPointSorption; null until set, and a null or empty list
     * turns point snapping off.
     */
    public List<PointF> mPointDataList = null;

    /**
     * Canvas segments; only their end points take part in line snapping, and a null or empty list
     * skips it.
     */
    public List<LineData> mLineDataList = null;

    public static SorptionManager sSorptionManager = null;

    /**
     * Builds the shared instance on the first call and returns that same object afterwards, until
     * resetInstance sets the field back to null.
     */
    public static SorptionManager getInstance() {
        if (sSorptionManager == null) {
            sSorptionManager = new SorptionManager();
        }
        return sSorptionManager;
    }

    public List<PointF> getPointDataList() {
        return mPointDataList;
    }

    /**
     * The caller's list object itself is stored, so later changes to that list are seen by the
     * next detection call.
     */
    public void setPointDataList(List<PointF> mPointDataList) {
        this.mPointDataList = mPointDataList;
    }

    public List<LineData> getLineDataList() {
        return mLineDataList;
    }

    public void setLineDataList(List<LineData> mLineDataList) {
        this.mLineDataList = mLineDataList;
    }

    /**
     * 检测画布上与三角板某一点距离不大于MIN_POINT_DISTANCE的点，选择其中距离最小的一个
     *
     * @param currentRulerPoint 三角板某一个点的坐标值
     * @return 返回与当前点最近的在吸附范围内的点
     */
    public PointF detectionPointSorption(BaseRuler baseRuler, PointF currentRulerPoint) {
        LogUtils.d("开始比对三角板顶点与平面顶点是否在限制范围内。");
        PointF mixPointData = null;
        if (mPointDataList != null && mPointDataList.size() > 0) {
            List<PointF> mNewPointDataList = new ArrayList<PointF>();
            List<Double> provisionalValueList = new ArrayList<Double>();
            for (PointF pointData : mPointDataList) {
                PointF mPoint = new PointF();
                mPoint.x = pointData.x;
                mPoint.y = pointData.y;
                // A copy of the canvas point goes to getDistance, but the list entry added below
                // is the original object, and that is what gets returned.
                double provisionalValue = baseRuler.getDistance(currentRulerPoint, mPoint);
                // Inclusive bound: a point exactly 50 away still qualifies. Both lists grow
                // together, so index i in one matches index i in the other.
                if (provisionalValue <= MIN_POINT_DISTANCE) {
                    mNewPointDataList.add(pointData);
                    provisionalValueList.add(provisionalValue);
                }
            }
            //比较出画布上离三角板角点最近的一个点
            if (provisionalValueList.size() > 0) {
                int mark = 0;
                double min = provisionalValueList.get(mark);
                for (int i = 0; i < provisionalValueList.size(); i++) {
                    double currentMinVal = provisionalValueList.get(i);
                    // Strict comparison keeps the earliest point on ties: distances 40, 30, 30
                    // give index 1.
                    if (min > currentMinVal) {
                        min = currentMinVal;
                        mark = i;
                    }
                }
                mixPointData = mNewPointDataList.get(mark);
                LogUtils.d("比对后与尺类顶点 currentRulerPoint x=" + currentRulerPoint.x + ";y=" + currentRulerPoint.y + "" +
                        ";最近的顶点 mixPointData x=" + mixPointData.x + ";y=" + mixPointData.y);
            } else {
                LogUtils.d("比对后，没有顶点与三角板顶点在限制范围内。");
            }
        }
        // Null when the point list is unset or empty, or when no point lies within range.
        return mixPointData;
    }

    /**
     * 线段吸附到的点
     * 1.分别计算三角板短边、长边与画布上各线段终点的夹角大小
     * 2.夹角不大于10度都满足吸附条件
     * 3.选择夹角最小的一条线段做为吸附线段
     * @param startPoint         吸附点
     * @param startSidePoint     三角板短边上的点
     * @param longSidePoint      三角板长边上的点
     * @return 返回一条线段，其中beginPoint为吸附点，endPoint为夹角最小的画布线段终点坐标；没有可吸附的线段时返回null
     */
    public SorptionLine detectionLineSorptionPoint(BaseRuler baseRuler, PointF startPoint, PointF startSidePoint, PointF longSidePoint) {
        SorptionLine mSorptionLine = null;
        // Line snapping needs a ruler to measure angles and at least one canvas segment; otherwise
        // the method logs and returns null.
        if (baseRuler != null && mLineDataList != null && mLineDataList.size() > 0) {
            LogUtils.d("首先获取所有线段的终点坐标");
            // startPoint must be non-null here, since getTerminalPointList returns null for a null
            // center and the loop below iterates that list.
            List<PointF> terminalPointList = getTerminalPointList(startPoint);
            LogUtils.d("开始比对线段吸附");
            LogUtils.d("center.x=" + startPoint.x + ";center.y=" + startPoint.y + "  longSidePoint.x=" + longSidePoint.x + ";longSidePoint.y="
                    + longSidePoint.y + "  startSidePoint.x=" + startSidePoint.x + ";startSidePoint.y=" + startSidePoint.y);
            List<PointF> minStartSidePointList = new ArrayList<PointF>();
            List<Double> minStartSideAngleList = new ArrayList<Double>();
            List<PointF> minLongSidePointList = new ArrayList<PointF>();
            List<Double> minLongSideAngleList = new ArrayList<Double>();
            for (PointF point : terminalPointList) {
                LogUtils.d("当前线段终点坐标，point.x=" + point.x + ";point.y=" + point.y);
                // Both sides are measured against the same end point, so a single segment can
                // qualify for the short side and the long side at once.
                double currentStartSideAngle = baseRuler.getAngle(startPoint, startSidePoint, point);
                LogUtils.d("当前三角板短边与线段的夹角" + currentStartSideAngle);
                double currentLongSideAngle = baseRuler.getAngle(startPoint, longSidePoint, point);
                LogUtils.d("当前三角板长边与线段的夹角" + currentLongSideAngle);
                // Inclusive at MIN_LINE_ANGLE; each side keeps its own point and angle lists,
                // aligned by index for getMinAnglePoint.
                if (currentStartSideAngle <= MIN_LINE_ANGLE) {
                    minStartSidePointList.add(point);
                    minStartSideAngleList.add(currentStartSideAngle);
                }
                if (currentLongSideAngle <= MIN_LINE_ANGLE) {
                    minLongSidePointList.add(point);
                    minLongSideAngleList.add(currentLongSideAngle);
                }
            }
            //线段数据
            AngleData minStartSidePoint = getMinAnglePoint(startPoint, startSidePoint, minStartSidePointList, minStartSideAngleList);
            AngleData minLongSidePoint = getMinAnglePoint(startPoint, longSidePoint, minLongSidePointList, minLongSideAngleList);

            if (minStartSidePoint == null && minLongSidePoint == null) {
                LogUtils.d("没有线段可以吸附，原因：minStartSidePoint == null and longAngle == null");
                mSorptionLine = null;
            } else {
                PointF resultPoint = null;
                boolean isStartSide = false;
                //无长边
                if (minStartSidePoint != null && minLongSidePoint == null) {
                    resultPoint = minStartSidePoint.getSegmentSide().getEndPoint();
                    isStartSide = true;
                } else
                    //无短边
                    if (minStartSidePoint == null && minLongSidePoint != null) {
                        resultPoint = minLongSidePoint.getSegmentSide().getEndPoint();
                        isStartSide = false;
                    } else {
                        //有短边有长边
                        double startAngle = minStartSidePoint.getVetorialAngle();
                        double longAngle = minLongSidePoint.getVetorialAngle();
                        // The short side wins only with a strictly smaller angle, so equal angles
                        // go to the long side: 3 against 5 picks the short side, 4 against 4 picks
                        // the long side.
                        if (startAngle != longAngle && !(startAngle > longAngle)) {
                            resultPoint = minStartSidePoint.getSegmentSide().getEndPoint();
                            isStartSide = true;
                        } else {
                            resultPoint = minLongSidePoint.getSegmentSide().getEndPoint();
                            isStartSide = false;
                        }
                    }
                // The result runs from the snap point to the chosen segment end point, and
                // isStartSide records which ruler side matched.
                mSorptionLine = new SorptionLine();
                LineData line = new LineData();
                line.setBeginPoint(startPoint);
                line.setEndPoint(resultPoint);
                mSorptionLine.setRulerSide(line);
                mSorptionLine.setIsStartSide(isStartSide);
            }
        } else {
            LogUtils.e("无需比对线段吸附，可能原因：baseRuler=null OR LineDataList = null");
        }
        return mSorptionLine;
    }

    /**
     * 获取画布上所有线段的终点
     *
     * @param center 吸附点的坐标值
     * @return 返回画布上所有线段的终点坐标，center或线段列表为空时返回null
     */
    public List<PointF> getTerminalPointList(PointF center) {
        List<PointF> lineTerminalPointList = null;
        if (center != null && mLineDataList != null && mLineDataList.size() > 0) {
            LogUtils.d("获取符合条件的线段endPoint，其中center(" + center.x + " " + center.y + ")");
            lineTerminalPointList = new ArrayList<PointF>();
            for (LineData lineData : mLineDataList) {
                PointF beginPoint = lineData.getBeginPoint();
                PointF endPoint = lineData.getEndPoint();
                LogUtils.d("线段的起点(" + beginPoint.x + " " + beginPoint.y + ") " + "终点(" + endPoint.x + " " + endPoint.y + ")");
                // Begin points are only logged; every segment adds its end point in list order,
                // duplicates included.
                lineTerminalPointList.add(endPoint);
            }
        } else {
            LogUtils.e("获取符合条件的终点失败，因为线段列表数据为null或者" +
                    "center为null，所以返回null列表");
        }
        return lineTerminalPointList;
    }

    /**
     * 获取夹角最小的point
     *
     * @param center        中心点
     * @param rulerPoint    三角板上没有与中心点重叠的一个点
     * @param sidePointList 三角板某边上满足吸附条件的一些点
     * @param sideAngleList 各条边与三角板某边上满足吸附条件的一些点连成的线段的夹角大小，与sidePointList一一对应
     * @return 返回夹角最小的point
     */
    public AngleData getMinAnglePoint(PointF center, PointF rulerPoint, List<PointF> sidePointList, List<Double> sideAngleList) {
        AngleData angleData = null;
        if (sideAngleList != null && sideAngleList.size() > 0) {
            // Both lists were filled together by the caller, so the index found in the angle list
            // also selects the matching point.
            int minSidePostion = getMinAnglePostion(sideAngleList);
            if (minSidePostion != -1) {
                angleData = new AngleData();
                LineData rulerSideLine = new LineData();
                rulerSideLine.setBeginPoint(center);
                rulerSideLine.setEndPoint(rulerPoint);
                angleData.setRulerSide(rulerSideLine);

                LineData segmentSideLine = new LineData();
                segmentSideLine.setBeginPoint(center);
                // The segment side runs from center to the winning end point; storing its angle
                // lets detectionLineSorptionPoint compare the two ruler sides.
                segmentSideLine.setEndPoint(sidePointList.get(minSidePostion));
                angleData.setSegmentSide(segmentSideLine);

                angleData.setVetorialAngle(sideAngleList.get(minSidePostion));
            }
        }
        return angleData;
    }

    /**
     * Returns the index of the smallest value; the <= test makes ties resolve to the last index,
     * unlike the point search, so angles 2, 1, 1 give index 2. An empty list throws at get(0),
     * which is why getMinAnglePoint checks the size first.
     */
    public int getMinAnglePostion(List<Double> sideAngleList) {
        int postion = -1;
        double provisionalValue = sideAngleList.get(0);
        for (int i = 0; i < sideAngleList.size(); i++) {
            double currentVal = sideAngleList.get(i);
            if (currentVal <= provisionalValue) {
                provisionalValue = currentVal;
                postion = i;
            }
        }
        return postion;
    }

    /**
     * Drops the shared instance together with its stored lists; the next getInstance call builds a
     * new one with both lists null.
     */
    public static void resetInstance() {
        sSorptionManager = null;
    }

    /**
     * Event names and value keys for canvas point and line data; no method of this class reads
     * them.
     */
    public static final String CANVAS_POINT_LIST_EVENT_NAME = "CanvasPoints";
    public static final String CANVAS_LINE_LIST_EVENT_NAME = "CanvasLines";
    public static final String CANVAS_POINTS_EVENT_VAL = "points";
    public static final String CANVAS_LINES_EVENT_VAL = "lines";

    /**
     * Expects a JSON array whose elements are strings, each holding a JSON array of objects with
     * numeric x and y, and flattens them all into one list. Null or empty input returns null.
     */
    public List<PointF> getPointsByData(String pointsVal) {
        List<PointF> pointDataList = null;
        if (pointsVal != null && !"".equals(pointsVal)) {
            LogUtils.d("获取到画布上的顶点数据:" + pointsVal);
            pointDataList = new ArrayList<PointF>();
            try {
                JSONArray pointValArray = new JSONArray(pointsVal);
                int pointValSize = pointValArray.length();
                for (int j = 0; j < pointValSize; j++) {
                    // Each element is read as text and parsed a second time, so the point arrays
                    // arrive nested inside strings.
                    String pointVal = pointValArray.getString(j);
                    if (pointVal != null && !"".equals(pointVal)) {
                        LogUtils.d("获取到的画布顶点数据：" + pointVal);
                        JSONArray jsonArray = new JSONArray(pointVal);
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            float pointX = (float) jsonObject.getDouble("x");
                            float pointY = (float) jsonObject.getDouble("y");
                            PointF point = new PointF(pointX, pointY);
                            pointDataList.add(point);
                        }
                    } else {
                        LogUtils.e("获取到画布顶点数据为null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("points val to json fail");
            }
        } else {
            LogUtils.d("无法获取顶点数据，因为H5层返回的数据为null");
        }
        return pointDataList;
    }

    /**
     * Same nesting as getPointsByData: an array of strings, each a JSON array of objects carrying
     * beginPoint and endPoint. Null or empty input returns null.
     */
    public List<LineData> getLinesByData(String linesVal) {
        List<LineData> lineDataList = null;
        if (linesVal != null && !"".equals(linesVal)) {
            LogUtils.d("获取到画布上的线段数据:" + linesVal);
            lineDataList = new ArrayList<LineData>();
            try {
                JSONArray lineValArray = new JSONArray(linesVal);
                int lineValSize = lineValArray.length();
                for (int j = 0; j < lineValSize; j++) {
                    String lineVal = lineValArray.getString(j);
                    if (lineVal != null && !"".equals(lineVal)) {
                        LogUtils.d("获取到的画布线段数据：" + lineVal);
                        JSONArray jsonArray = new JSONArray(lineVal);
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // beginPoint and endPoint are read as strings and parsed again as
                            // objects, so each one may itself be encoded as JSON text.
                            JSONObject beginPointObject = new JSONObject(jsonObject.getString("beginPoint"));
                            JSONObject endPointObject = new JSONObject(jsonObject.getString("endPoint"));
                            LineData line = new LineData();

                            float beginPoint_X = (float) beginPointObject.getDouble("x");
                            float beginPoint_Y = (float) beginPointObject.getDouble("y");
                            PointF beginPoint = new PointF(beginPoint_X, beginPoint_Y);

                            float endPoint_X = (float) endPointObject.getDouble("x");
                            float endPoint_Y = (float) endPointObject.getDouble("y");
                            PointF endPoint = new PointF(endPoint_X, endPoint_Y);
                            line.setBeginPoint(beginPoint);
                            line.setEndPoint(endPoint);
                            lineDataList.add(line);
                        }
                    } else {
                        LogUtils.e("获取到画布线段数据为null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e("lines val to json fail");
            }
        } else {
            LogUtils.d("无法获取线段数据，因为H5层返回的数据为null");
        }
        return lineDataList;
    }
}
