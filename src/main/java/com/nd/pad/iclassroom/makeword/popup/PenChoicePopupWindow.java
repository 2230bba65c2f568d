/*
 * Builds a popup for choosing pen tool, thickness and color, each offered as the children of one
 * LinearLayout row. The current choice is kept as three child-position indices. Clicking a child
 * makes it the only selected one in its row and stores its position. When a listener is set, the
 * click also shows a preview drawable looked up from penViews by tool, then thickness, then color,
 * and reports the matching PEN_TOOLS, PEN_THICKNESSES or PEN_COLORS entry to the
 * OnPenModeChangeListener. reset() returns all three indices to 0 without notifying anyone.
 */
package com.nd.pad.iclassroom.makeword.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nd.pad.iclassroom.makeword.R;
import com.nd.pad.icr.plugins.SmartHandWriting;

import java.util.ArrayList;

public class PenChoicePopupWindow {

    private Context mContext;
    private PopupWindow mWindow;

    private LinearLayout penToolLayout;
    private LinearLayout penThicknessLayout;
    private LinearLayout penColorLayout;
    private ImageView penPreView;

    /**
     * Maps a tool-row child position to the tool reported by onToolChange and getCurrentTool; it
     * holds two entries.
     */
    private final static SmartHandWriting.Tools[] PEN_TOOLS = new SmartHandWriting.Tools[]{
            SmartHandWriting.Tools.TOOL_PEN, SmartHandWriting.Tools.TOOL_PENCIL
    };

    /**
     * Maps a color-row child position to the ARGB color passed to onColorChange.
     */
    private final static int[] PEN_COLORS = new int[]{Color.BLACK, Color.GRAY, Color.RED
    };

    /**
     * Maps a thickness-row child position to the value passed unchanged to onThicknessChange.
     */
    private final static int[] PEN_THICKNESSES = new int[]{8, 12, 15};

    /**
     * All indices start at 0, so create() preselects the first child of each row.
     */
    private int penToolIndex = 0;
    private int penColorIndex = 0;
    private int penThicknessIndex = 0;

    /**
     * Preview drawables indexed [thicknessIndex][colorIndex] by the listeners; for example,
     * thickness 2 with color 0 picks the first entry of the last row.
     */
    private int[][] pencilViews = new int[][]{
            {R.drawable.pen1_thin_black, R.drawable.pen1_thin_grey, R.drawable.pen1_thin_red},
            {R.drawable.pen1_nor_black, R.drawable.pen1_nor_grey, R.drawable.pen1_nor_red},
            {R.drawable.pen1_bold_black, R.drawable.pen1_bold_grey, R.drawable.pen1_bold_red}
    };

    private int[][] markpenViews = new int[][]{
            {R.drawable.pen2_thin_black, R.drawable.pen2_thin_grey, R.drawable.pen2_thin_red},
            {R.drawable.pen2_nor_black, R.drawable.pen2_nor_grey, R.drawable.pen2_nor_red},
            {R.drawable.pen2_bold_black, R.drawable.pen2_nor_grey, R.drawable.pen2_bold_red}
    };

    private int[][] calligraphyViews = new int[][]{
            {R.drawable.pen3_thin_black, R.drawable.pen3_thin_grey, R.drawable.pen3_thin_red},
            {R.drawable.pen3_nor_black, R.drawable.pen3_nor_grey, R.drawable.pen3_nor_red},
            {R.drawable.pen3_bold_black, R.drawable.pen3_nor_grey, R.drawable.pen3_bold_red}
    };

    /**
     * Filled in the constructor in the order pencilViews, markpenViews, calligraphyViews, so a
     * list position equals penToolIndex.
     */
    private ArrayList<int[][]> penViews = new ArrayList<int[][]>();

    private OnPenModeChangeListener mListener;

    /**
     * Clears the context, window and row layouts but keeps penPreView, the indices and the
     * listener, so a window rebuilt by showAsDropDown shows the previous selection highlighted.
     */
    public void release() {

        mContext = null;
        mWindow = null;

        penToolLayout = null;
        penThicknessLayout = null;
        penColorLayout = null;

    }

    public PenChoicePopupWindow(Context ctx) {

        mContext = ctx;
        // create() runs before penViews is filled, which works because create only reads the
        // indices; penViews is first read inside a click handler.
        mWindow = create();

        penViews.add(pencilViews);
        penViews.add(markpenViews);
        penViews.add(calligraphyViews);

    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    //
    // PopupWindow Methods
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only null after release(); the rebuild always takes its context from the anchor.
        if (null == mWindow) {
            mContext = anchor.getContext();
            mWindow = create();
        }
        mWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public boolean isShowing() {
        // Returns false rather than dereferencing null once release() has cleared the window.
        return mWindow != null ? mWindow.isShowing() : false;
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }

    /**
     * Resets the selection highlights and indices only. The listener is not called and penPreView
     * is not updated, so the caller must apply the default tool, thickness and color itself.
     */
    public void reset() {
        resetTool();
        resetThickness();
        resetColor();
    }

    private void resetTool() {

        // Skipped after release(), when the layout is null; the index then keeps its old value.
        if (penToolLayout != null) {
            penToolIndex = 0;
            int toolSize = penToolLayout.getChildCount();
            for (int i = 0; i < toolSize; ++i) {
                View view = penToolLayout.getChildAt(i);
                view.setOnClickListener(penToolListener);
                if (penToolIndex == i) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }

    }

    private void resetThickness() {

        if (penThicknessLayout != null) {
            penThicknessIndex = 0;
            int thicknessSize = penThicknessLayout.getChildCount();
            for (int i = 0; i < thicknessSize; ++i) {
                View view = penThicknessLayout.getChildAt(i);
                view.setOnClickListener(penThicknessListener);
                if (penThicknessIndex == i) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    private void resetColor() {
        if (penColorLayout != null) {
            penColorIndex = 0;
            int colorSize = penColorLayout.getChildCount();
            for (int i = 0; i < colorSize; ++i) {
                View view = penColorLayout.getChildAt(i);
                view.setOnClickListener(penColorListener);
                if (penColorIndex == i) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    private PopupWindow create() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.makeword_pen_choice, null);

        // 210x230 dp; at density 2.0 this gives a 420x460 px window.
        int width = dip2px(mContext, 210);
        int height = dip2px(mContext, 230);
        PopupWindow window = new PopupWindow(view, width, height);

        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(false);
        window.update();

        penToolLayout = (LinearLayout) view.findViewById(R.id.pen_tool_choice);
        int toolSize = penToolLayout.getChildCount();
        for (int i = 0; i < toolSize; ++i) {
            View v = penToolLayout.getChildAt(i);
            v.setOnClickListener(penToolListener);
            // Marks only the child at the stored index and never clears the others, which keep
            // whatever state the inflated layout gives them.
            if (penToolIndex == i) {
                v.setSelected(true);
            }
        }

        penThicknessLayout = (LinearLayout) view.findViewById(R.id.pen_thickness_choice);
        int thicknessSize = penThicknessLayout.getChildCount();
        for (int i = 0; i < thicknessSize; ++i) {
            View v = penThicknessLayout.getChildAt(i);
            v.setOnClickListener(penThicknessListener);
            if (penThicknessIndex == i) {
                v.setSelected(true);
            }
        }

        penColorLayout = (LinearLayout) view.findViewById(R.id.pen_color_choice);
        int colorSize = penColorLayout.getChildCount();
        for (int i = 0; i < colorSize; ++i) {
            View v = penColorLayout.getChildAt(i);
            v.setOnClickListener(penColorListener);
            if (penColorIndex == i) {
                v.setSelected(true);
            }
        }

        // The preview is not set here; it changes only when a row child is clicked with a listener
        // set.
        penPreView = (ImageView) view.findViewById(R.id.iv_pencilview);

        return window;
    }

    View.OnClickListener penToolListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clears every child and then reselects the clicked one, matched by identity, so
            // exactly one tool stays selected.
            int toolSize = penToolLayout.getChildCount();
            for (int i = 0; i < toolSize; ++i) {
                View view = penToolLayout.getChildAt(i);
                view.setSelected(false);
                if (view == v) {
                    view.setSelected(true);
                    penToolIndex = i;
                    // The index is stored even when no listener is set, but the preview image is
                    // updated only when one is.
                    if (mListener != null) {
                        int resId[][] = penViews.get(penToolIndex);
                        // Example: tool 1, thickness 2 and color 0 show markpenViews[2][0].
                        penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);
                        mListener.onToolChange(PEN_TOOLS[penToolIndex]);
                    }
                }
            }
        }

    };

    View.OnClickListener penThicknessListener = new View.OnClickListener() {
        public void onClick(View v) {
            int thicknessSize = penThicknessLayout.getChildCount();
            for (int i = 0; i < thicknessSize; ++i) {
                View view = penThicknessLayout.getChildAt(i);
                view.setSelected(false);
                if (view == v) {
                    view.setSelected(true);
                    penThicknessIndex = i;
                    if (mListener != null) {
                        int resId[][] = penViews.get(penToolIndex);
                        penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);
                        // Thickness and color clicks resend the current tool before their own
                        // callback, so the listener always receives the tool first and then the
                        // changed value.
                        mListener.onToolChange(PEN_TOOLS[penToolIndex]);
                        mListener.onThicknessChange(PEN_THICKNESSES[penThicknessIndex]);
                    }
                }
            }
        }

    };

    View.OnClickListener penColorListener = new View.OnClickListener() {
        public void onClick(View v) {
            int colorSize = penColorLayout.getChildCount();
            for (int i = 0; i < colorSize; ++i) {
                View view = penColorLayout.getChildAt(i);
                view.setSelected(false);
                if (view == v) {
                    view.setSelected(true);
                    penColorIndex = i;
                    if (mListener != null) {
                        int resId[][] = penViews.get(penToolIndex);
                        // Same lookup as the other rows, using the newly stored color index with
                        // the unchanged tool and thickness.
                        penPreView.setImageResource(resId[penThicknessIndex][penColorIndex]);
                        mListener.onToolChange(PEN_TOOLS[penToolIndex]);
                        mListener.onColorChange(PEN_COLORS[penColorIndex]);
                    }
                }
            }
        }

    };

    /**
     * Reads PEN_TOOLS directly, which holds two entries, so penToolIndex must be 0 or 1 here.
     */
    public SmartHandWriting.Tools getCurrentTool() {
        return PEN_TOOLS[penToolIndex];
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest: 230 dp at density 1.5 is 345.0 + 0.5, cast to 345.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 460 px at density 2.0 gives 230.0 + 0.5, cast to 230.
        return (int) (pxValue / scale + 0.5f);
    }

    public void setOnPenModeChangeListener(OnPenModeChangeListener l) {
        mListener = l;
    }

    /**
     * Receives values taken from the static arrays: a tool from PEN_TOOLS, an ARGB int from
     * PEN_COLORS and a size from PEN_THICKNESSES.
     */
    public interface OnPenModeChangeListener {

        public void onToolChange(SmartHandWriting.Tools tool);

        public void onColorChange(int color);

        public void onThicknessChange(int size);

    }

}
