/*
 * Wraps an NDHandWriting drawing surface in a FrameLayout, stacking a background ImageView beneath
 * an NDHandWriteLayout that fills the view. Pen, tool, undo and save or load calls are forwarded
 * to the NDHandWriting and page manager captured once in init. Touch dispatch is the only path
 * that reports to a WritingStateListener: it signals writing started on down, then, after the
 * layout has handled up or cancel, whether the page is empty and that writing stopped. Background
 * images live only in the ImageView, while the merge methods paint a caller's background bitmap
 * and a stroke bitmap into a new bitmap sized from this view's layout params. Lines added through
 * drawLine are read back as a flat endpoint list, paired two by two, and matched to a query point
 * with a 0.1 per-axis tolerance.
 */
package com.nd.pad.icr.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.handwriting.ndnotepad.NDBookPageManager;
import com.nd.handwriting.ndnotepad.NDHandWriteLayout;
import com.nd.handwriting.ndnotepad.NDHandWriting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmartHandWriting extends FrameLayout {

    private static final String TAG = "NDHandWriting";
    /**
     * Per-axis tolerance for comparePointF; the test is strictly less than, so points 0.05 apart
     * on both axes match while points exactly 0.1 apart on either axis do not.
     */
    private static final float POINT_PRECISION = 0.1f;
    private WritingStateListener mWritingStateListener;
    /**
     * While true, dispatchTouchEvent swallows every touch before it reaches the handwriting
     * layout; only setEditState changes it.
     */
    private boolean mEditFlag = false;
    private NDBookPageManager mPageManager;
    private ArrayList<NDHandWriting.StrokeData> strokeData;
    private ImageView mImageBackground;

    private NDHandWriteLayout mNDHandwriteLayout;
    private NDHandWriting mHandWriting;

    public SmartHandWriting(Context context) {
        super(context);
        init(context, null);
    }

    public SmartHandWriting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SmartHandWriting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Child order sets drawing order: the ImageView is added first, so it sits beneath the
     * handwriting layout. The handwriting object and page manager are fetched once here and reused
     * by every later call. The defaults are the pen tool, finger input on, black ink and thickness
     * 8.
     */
    private void init(Context context, AttributeSet attrs) {
        mImageBackground = new ImageView(context);
        this.addView(mImageBackground);
        mNDHandwriteLayout = new NDHandWriteLayout(context);
        FrameLayout.LayoutParams ndHandwriteLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(mNDHandwriteLayout, ndHandwriteLayoutParams);
        mHandWriting = mNDHandwriteLayout.getNdHandWriting();

        mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_PEN);
        mHandWriting.setTouchInputEnable(true);
        mHandWriting.setPenColor(Color.BLACK);
        mHandWriting.setPenThickness(8);
        mPageManager = mHandWriting.getPageManager();
        // A transparent page lets the background ImageView show through the strokes.
        mPageManager.setPageBackgroundStyle(NDBookPageManager.PAGE_BK_STYLE.BK_STYLE_TRANSPARENT);
    }


    /**
     * Only one listener is held; a new call replaces the old one, and null stops all callbacks.
     */
    public void setWritingStateListener(WritingStateListener writingStateListener) {
        mWritingStateListener = writingStateListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event without passing it to the children, so no stroke is
        // drawn and the listener hears nothing while editing is locked.
        if (mEditFlag) {
            return true;
        }
        // getAction is compared raw, so secondary-pointer actions carry index bits and never equal
        // DOWN or UP; only the first pointer's down and the final up or cancel trigger callbacks.
        int action = ev.getAction();
        if (mWritingStateListener != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                mWritingStateListener.onWriting(true);
            }
        }
        // Emptiness is queried, and the end of writing told, after dispatch, so both reflect the
        // stroke that this ACTION_UP just finished.
        boolean result = super.dispatchTouchEvent(ev);
        if (mWritingStateListener != null) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mWritingStateListener.onPageEmpty(mNDHandwriteLayout.getNdHandWriting().getPageManager().isPageEmpty());
                mWritingStateListener.onWriting(false);
            }
        }
        return result;
    }

    /**
     * Maps each wrapper constant onto the NDHandWriting tool of the same name; all eleven
     * constants have a case, and a null tool throws NullPointerException from the switch.
     */
    public void selectTools(Tools tool) {
        switch (tool) {
            case TOOL_PEN:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_PEN);
                break;
            case TOOL_PENCIL:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_PENCIL);
                break;
            case TOOL_ART_BRUSH:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_ART_BRUSH);
                break;
            case TOOL_CALLIGRAPHY_BRUSH:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_CALLIGRAPHY_BRUSH);
                break;
            case TOOL_HIGHLIGHTER_PEN:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_HIGHLIGHTER_PEN);
                break;
            case TOOL_CORRECTION_PEN:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_CORRECTION_PEN);
                break;
            case TOOL_TEXT:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_TEXT);
                break;
            case TOOL_ERASER:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_ERASER);
                break;
            case TOOL_IMAGE:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_IMAGE);
                break;
            case TOOL_SHAPE:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_SHAPE);
                break;
            case TOOL_TAG:
                mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_TAG);
                break;
            default:
                break;
        }
    }

    /**
     * CANNOT_EDIT raises the flag that makes dispatchTouchEvent drop all touches, and CAN_EDIT
     * lowers it again.
     */
    public void setEditState(EditState edit_state) {
        switch (edit_state) {
            case CAN_EDIT:
                mEditFlag = false;
                break;
            case CANNOT_EDIT:
                mEditFlag = true;
                break;
            default:
                break;
        }
    }

    /**
     * The mode is stored only as NDHandWriting's touch-input flag, which getInputMode reads back:
     * HAND_INPUT turns finger input on and PEN_INPUT turns it off. A null mode matches neither
     * branch and changes nothing.
     */
    public void setInputMode(InputMode input_mode) {
        if (input_mode == InputMode.HAND_INPUT) {
            if (!mHandWriting.isTouchInputEnable()) {
                mHandWriting.setTouchInputEnable(true);
            }
        } else if (input_mode == InputMode.PEN_INPUT) {
            if (mHandWriting.isTouchInputEnable()) {
                mHandWriting.setTouchInputEnable(false);
            }
        }
    }

    public InputMode getInputMode() {
        boolean isEnable = mHandWriting.isTouchInputEnable();
        return isEnable ? InputMode.HAND_INPUT : InputMode.PEN_INPUT;
    }


    public void setPenColor(int color) {
        mHandWriting.setPenColor(color);
    }

    /**
     * Replaces the MATCH_PARENT params from init with a fixed size for the drawing layer only;
     * this view and the background keep their own sizes.
     */
    public void setHandwriteLayoutSize(int width, int height) {
        if (mNDHandwriteLayout != null) {
            FrameLayout.LayoutParams ndHandwriteLayoutParams = new FrameLayout.LayoutParams(width,
                    height);
            mNDHandwriteLayout.setLayoutParams(ndHandwriteLayoutParams);
        }
    }

    public void setPageSize(float width, float height) {
        if (mPageManager != null) {
            mPageManager.setPageSize(width, height);
        }
    }

    public void setPenThickness(int thickness) {
        mHandWriting.setPenThickness(thickness);
    }

    /**
     * The enum's ordinal is sent as the library style code (TOOL_PEN 0, TOOL_PENCIL 1,
     * TOOL_ART_BRUSH 2, TOOL_CALLIGRAPHY_BRUSH 3), so reordering PenStyle changes the values sent.
     */
    public void setPenStyle(PenStyle style) {
        switch (style) {
            case TOOL_PEN:
                mHandWriting.setToolStyle(style.ordinal());
                break;
            case TOOL_PENCIL:
                mHandWriting.setToolStyle(style.ordinal());
                break;
            case TOOL_ART_BRUSH:
                mHandWriting.setToolStyle(style.ordinal());
                break;
            case TOOL_CALLIGRAPHY_BRUSH:
                mHandWriting.setToolStyle(style.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * Only switches the active tool so that later strokes erase; nothing is removed here, unlike
     * cleanHandWriting, which clears the page at once.
     */
    public void eraseHandWriting() {
        if (mHandWriting.getCurrentTool() != NDHandWriting.TOOLS.TOOL_ERASER) {
            mHandWriting.selectTool(NDHandWriting.TOOLS.TOOL_ERASER);
        }
    }

    public boolean isPageEmpty() {
        return mPageManager.isPageEmpty();
    }

    public void cleanHandWriting() {
        mHandWriting.getPageManager().cleanCurrentPage();
    }


    /**
     * Tiles the drawable across the whole view with zero margins; the image slot is cleared first
     * so an image left from STRETCH or NORMAL mode cannot cover the tiled background.
     */
    public void setBackgroundImage(Drawable drawable) {
        FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backgroundImageParams.leftMargin = 0;
        backgroundImageParams.topMargin = 0;

        mImageBackground.setImageDrawable(null);
        mImageBackground.setBackground(getBackgroundImage(drawable));
        mImageBackground.setLayoutParams(backgroundImageParams);
    }

    /**
     * The output size comes from this view's layout params, so they must hold real pixel sizes;
     * MATCH_PARENT and WRAP_CONTENT are negative, and Bitmap.createBitmap rejects sizes that are
     * not positive.
     */
    public Bitmap getMergeBmpBgByLocation(Bitmap bgBmp, Bitmap strokeBmr, int left, int top,
                                          int right, int bottom) {
        int dstWidth = this.getLayoutParams().width;
        int dstHeight = this.getLayoutParams().height;

        Bitmap mergeBmp = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mergeBmp);
        // right and bottom are insets from the output edges, not coordinates: for an 800x600
        // output with left 10, top 20, right 30 and bottom 40, the background is scaled into
        // (10,20)-(770,560).
        Rect src = new Rect(left, top, dstWidth - right, dstHeight - bottom);

        // A null source rect draws the whole of bgBmp, scaled to fill the target rect.
        canvas.drawBitmap(bgBmp, null, src, null);
        // Strokes are drawn second, unscaled at the origin, so they always sit on top of the
        // background.
        canvas.drawBitmap(strokeBmr, 0, 0, null);
        return mergeBmp;
    }


    /**
     * Draws the background at its own size with its top-left corner at (left, top); anything past
     * the output edges is cut off, and uncovered areas stay transparent.
     */
    public Bitmap getMergeBmpBgByLocation(Bitmap bgBmp, Bitmap strokeBmr, int left, int top) {
        int dstWidth = this.getLayoutParams().width;
        int dstHeight = this.getLayoutParams().height;

        Bitmap mergeBmp = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mergeBmp);
        canvas.drawBitmap(bgBmp, left, top, null);
        canvas.drawBitmap(strokeBmr, 0, 0, null);
        return mergeBmp;
    }

    public Bitmap getMergeBmpBgByStretch(Bitmap bgBmp, Bitmap strokeBmr) {
        // The background is first run through Utils.resizeBmp with the view's layout width and
        // height, then drawn at the origin under the strokes.
        Bitmap scaleBmp = Utils.resizeBmp(bgBmp, this.getLayoutParams().width,
                this.getLayoutParams().height);

        Bitmap mergeBmp = Bitmap.createBitmap(this.getLayoutParams().width,
                this.getLayoutParams().height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mergeBmp);
        canvas.drawBitmap(scaleBmp, 0, 0, null);
        canvas.drawBitmap(strokeBmr, 0, 0, null);
        return mergeBmp;
    }

    public Bitmap getMergeBmpBgByRepeat(Bitmap bgBmp, Bitmap strokeBmr) {
        // Tile counts are ceiling divisions, so a partial tile covers the far edge: a 1000-wide
        // view with 300-wide tiles gives (1000+299)/300 = 4 columns, and the fourth is clipped by
        // the bitmap edge.
        int shader_xdim = (this.getLayoutParams().width + bgBmp.getWidth() - 1)
                / bgBmp.getWidth();
        int shader_ydim = (this.getLayoutParams().height + bgBmp.getHeight() - 1)
                / bgBmp.getHeight();

        Bitmap mergeBmp = Bitmap.createBitmap(this.getLayoutParams().width,
                this.getLayoutParams().height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mergeBmp);
        // Rows run top to bottom and columns left to right, each tile placed at whole multiples of
        // the tile size.
        for (int i = 0; i < shader_ydim; i++) {
            for (int j = 0; j < shader_xdim; j++) {
                canvas.drawBitmap(bgBmp, bgBmp.getWidth() * j, bgBmp.getHeight()
                        * i, null);
            }
        }
        canvas.drawBitmap(strokeBmr, 0, 0, null);
        return mergeBmp;
    }

    public void setBackgroundImage(Drawable drawable, int left, int top, int width, int height,
                                   BgImgStyle bgImgStyle) {

        // Each position and size is multiplied by 1.5 and truncated, so left 10 becomes margin 15
        // and width 101 becomes 151; setBackgroundImage1 does the same without scaling.
        int leftMargin = (int) (left * 1.5f);
        int topMargin = (int) (top * 1.5f);
        FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams((int) (width * 1.5f),
                (int) (height * 1.5f));
        backgroundImageParams.leftMargin = leftMargin;
        backgroundImageParams.topMargin = topMargin;

        // TILING shows the drawable as a repeating background, while STRETCH and NORMAL clear the
        // background and show it as the image. FIT_XY fills the box without keeping aspect, and
        // FIT_START keeps aspect and aligns to the top-left. A null style matches no branch, so
        // the previous drawable stays but still gets the new box.
        if (bgImgStyle == BgImgStyle.TILING) {
            mImageBackground.setImageDrawable(null);
            mImageBackground.setBackground(getBackgroundImage(drawable));
        } else if (bgImgStyle == BgImgStyle.STRETCH) {
            mImageBackground.setBackground(null);
            mImageBackground.setImageDrawable(drawable);
            mImageBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (bgImgStyle == BgImgStyle.NORMAL) {
            mImageBackground.setBackground(null);
            mImageBackground.setImageDrawable(drawable);
            mImageBackground.setScaleType(ImageView.ScaleType.FIT_START);
        }
        mImageBackground.setLayoutParams(backgroundImageParams);
    }

    public void setBackgroundImage1(Drawable drawable, int left, int top, int width, int height,
                                    BgImgStyle bgImgStyle) {

        // The pixel values are used exactly as given, with no 1.5 factor.
        FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams(width, height);
        backgroundImageParams.leftMargin = left;
        backgroundImageParams.topMargin = top;

        if (bgImgStyle == BgImgStyle.TILING) {
            mImageBackground.setImageDrawable(null);
            mImageBackground.setBackground(getBackgroundImage(drawable));
        } else if (bgImgStyle == BgImgStyle.STRETCH) {
            mImageBackground.setBackground(null);
            mImageBackground.setImageDrawable(drawable);
            mImageBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (bgImgStyle == BgImgStyle.NORMAL) {
            mImageBackground.setBackground(null);
            mImageBackground.setImageDrawable(drawable);
            mImageBackground.setScaleType(ImageView.ScaleType.FIT_START);
        }
        mImageBackground.setLayoutParams(backgroundImageParams);
    }


    public void clearBackgroundImage() {
        // Resource 0 removes the background and a null drawable removes the image; the margins,
        // size and scale type stay as they were.
        mImageBackground.setBackgroundResource(0);
        mImageBackground.setImageDrawable(null);
    }

    public void setBackgroundImage(Drawable drawable, int left, int top, int right, int bottom) {

        // Takes edge coordinates rather than a size: each is scaled by 1.5 and truncated, and the
        // differences give the box, so left 10 and right 110 give margin 15 and width 165 − 15 =
        // 150. The drawable is always tiled.
        int leftMargin = (int) (left * 1.5f);
        int topMargin = (int) (top * 1.5f);
        int scaledRight = (int) (right * 1.5f);
        int scaledBottom = (int) (bottom * 1.5f);
        FrameLayout.LayoutParams backgroundImageParams = new FrameLayout.LayoutParams(scaledRight - leftMargin,
                scaledBottom - topMargin);
        backgroundImageParams.leftMargin = leftMargin;
        backgroundImageParams.topMargin = topMargin;

        mImageBackground.setImageDrawable(null);
        mImageBackground.setBackground(getBackgroundImage(drawable));
        mImageBackground.setLayoutParams(backgroundImageParams);
    }


    /**
     * A passed bitmap drawable is itself switched to REPEAT tiling and dithering, so any other user
     * of the same instance sees the change; any other drawable is first drawn into a new bitmap.
     * A null drawable returns null, which clears the
     * background.
     */
    private BitmapDrawable getBackgroundImage(Drawable drawable) {
        BitmapDrawable bitmapDrawable = null;
        if (drawable == null) {
            bitmapDrawable = null;
        } else if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            bitmapDrawable = (BitmapDrawable) drawable;
        } else {
            // A drawable with no intrinsic size, such as a ColorDrawable, takes this view's
            // current size, clamped to at least 1x1 so createBitmap gets positive dimensions even
            // before layout.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bmp));
            bitmapDrawable = new BitmapDrawable(getResources(), bmp);
            bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapDrawable.setDither(true);
        }
        return bitmapDrawable;
    }

    /**
     * Transparent lets the background ImageView show through the page, and BLANK is the library's
     * other page style; init starts the page transparent.
     */
    public void setPageTransparency(boolean isTransparency) {
        if (isTransparency) {
            mPageManager.setPageBackgroundStyle(NDBookPageManager.PAGE_BK_STYLE.BK_STYLE_TRANSPARENT);
        } else {
            mPageManager.setPageBackgroundStyle(NDBookPageManager.PAGE_BK_STYLE.BK_STYLE_BLANK);
        }
    }


    public void addImage(String path, int x, int y, float scale) {
        mHandWriting.getPageManager().addImage(path, x, y, scale);
    }

    public void addImage(Bitmap bmp, int x, int y, float scale) {
        mHandWriting.getPageManager().addImage(bmp, x, y, scale);
    }

    /**
     * Serializes the page with saveFile and Base64-encodes it with DEFAULT flags, which insert
     * line breaks; parseStrokeData(String) decodes with the same flags. A null save result gives
     * null.
     */
    public String getStrokeDataStr() throws Exception {
        byte[] strokeData = mPageManager.saveFile();
        if (strokeData != null) {
            return Base64.encodeToString(strokeData, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Raw-byte counterpart of getStrokeDataStr, which parseStrokeData(byte[]) reads back.
     */
    public byte[] getStrokeDataBytes() throws Exception {
        byte[] strokeData = mPageManager.saveFile();
        if (strokeData != null) {
            return strokeData;
        }
        return null;
    }


    /**
     * Returns true for any non-null input without checking whether loadFile accepted the data.
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException before anything is
     * loaded.
     */
    public boolean parseStrokeData(String strokeData) {
        if (strokeData != null) {
            byte[] bytes = Base64.decode(strokeData, Base64.DEFAULT);
            mPageManager.loadFile(bytes);
            return true;
        }
        return false;
    }

    public boolean parseStrokeData(byte[] strokeData) {
        if (strokeData != null) {
            mPageManager.loadFile(strokeData);
            return true;
        }
        return false;
    }

    /**
     * The canRedo guard makes this a no-op when there is nothing to redo; undoHandWriting follows
     * the same pattern.
     */
    public void redoHandWriting() {
        if (mHandWriting.canRedo()) {
            mHandWriting.redo();
        }
    }

    public void undoHandWriting() {
        if (mHandWriting.canUndo()) {
            mHandWriting.undo();
        }
    }

    public Bitmap getHandWritingBitmap() {
        return mHandWriting.getBitmap();
    }

    /**
     * Scales the full writing bitmap to exactly the given size, without filtering and without
     * keeping the aspect ratio.
     */
    public Bitmap getHandWritingThumb(int dstWidth, int dstHeight){
        return Bitmap.createScaledBitmap(getHandWritingBitmap(),dstWidth,dstHeight,false);
    }

    public Bitmap drawPageToBitmap(int nPageIndex) {
        return mHandWriting.drawPageToBitmap(nPageIndex);
    }

    /**
     * 绘制线
     */
    public void drawLine(PointF startPointF, PointF endPointF, int dFWidth, int nColorIndex) {
        // Null endpoints are ignored. The library call takes colour before width, the reverse of
        // this method's parameter order.
        if (startPointF == null || endPointF == null) {
            return;
        }
        mPageManager.addLine(startPointF, endPointF, nColorIndex, dFWidth);
    }

    /**
     * 通过点得到线（在线上的点）
     */
    public List<Line> getLinesByPoint(PointF point) {
        // Each line is tested at its begin point first and then its end point. A match at the end
        // adds a new reversed Line, so the query point is always the begin point. A line whose two
        // ends both match is added once, unchanged. The stored point is returned, and it may
        // differ from the query by less than 0.1 on each axis.
        List<Line> resultLine = new ArrayList<>();
        if (point == null) {
            return resultLine;
        }
        List<Line> strokeLst = getLines();
        for (Line line : strokeLst) {
            if (comparePointF(line.getBeginPoint(), point)) {
                resultLine.add(line);
            } else if (comparePointF(line.getEndPoint(), point)) {
                //判断终点
                Line tempLine = new Line();
                tempLine.setBeginPoint(line.getEndPoint());
                tempLine.setEndPoint(line.getBeginPoint());
                resultLine.add(tempLine);
            }
        }
        return resultLine;
    }

    /**
     * 得到所有的点
     */
    public Set<PointF> getPoints() {
        // Deduplication uses PointF's own equality, not comparePointF's 0.1 tolerance, so
        // endpoints a tiny distance apart stay separate entries.
        Set<PointF> pointHashSet = new HashSet<>();
        List<Line> stroke = getLines();
        for (Line line : stroke) {
            pointHashSet.add(line.getBeginPoint());
            pointHashSet.add(line.getEndPoint());

        }
        return pointHashSet;
    }

    /**
     * 得到所有的线
     */
    public List<Line> getLines() {
        // The flat endpoint list is read as consecutive pairs: entries 0 and 1 form the first
        // line, 2 and 3 the second. A trailing odd point is dropped, so 5 points give 2 lines. The
        // lines are rebuilt on every call, so they always reflect the current page.
        List<Line> lines = new ArrayList<>();
        ArrayList<PointF> linesEndPoints = mPageManager.getLinesEndPoints();
        for (int i = 0; i < linesEndPoints.size(); i = i + 2) {
            if ((i + 1) < linesEndPoints.size()) {
                Line line = new Line();
                line.setBeginPoint(linesEndPoints.get(i));
                line.setEndPoint(linesEndPoints.get(i + 1));
                lines.add(line);
            }
        }
        return lines;
    }

    private boolean comparePointF(PointF pointf1, PointF pointf2) {
        // This is a per-axis box test, not Euclidean distance: (0,0) and (0.09,0.09) match,
        // although they are about 0.127 apart.
        return Math.abs(pointf1.x - pointf2.x) < POINT_PRECISION && Math.abs(pointf1.y - pointf2.y) < POINT_PRECISION;
    }


    /**
     * Mirrors NDHandWriting.TOOLS by name, and selectTools maps each constant across.
     */
    public enum Tools {
        TOOL_PEN,
        TOOL_PENCIL,
        TOOL_ART_BRUSH,
        TOOL_CALLIGRAPHY_BRUSH,
        TOOL_HIGHLIGHTER_PEN,
        TOOL_CORRECTION_PEN,
        TOOL_TEXT,
        TOOL_ERASER,
        TOOL_IMAGE,
        TOOL_SHAPE,
        TOOL_TAG
    }

    public enum EditState {
        CAN_EDIT,
        CANNOT_EDIT,
    }

    /**
     * Declaration order matters, because setPenStyle sends each constant's ordinal as the library
     * style code.
     */
    public enum PenStyle {
        TOOL_PEN,
        TOOL_PENCIL,
        TOOL_ART_BRUSH,
        TOOL_CALLIGRAPHY_BRUSH,
    }

    public enum InputMode {
        HAND_INPUT,
        PEN_INPUT
    }

    /**
     * Chooses how the setBackgroundImage overloads that take a box place the drawable: repeated as
     * a background, stretched to the box, or aspect-fitted from the top-left.
     */
    public enum BgImgStyle {
        TILING, STRETCH, NORMAL
    }
}
