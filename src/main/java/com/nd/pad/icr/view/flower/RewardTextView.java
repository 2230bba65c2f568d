package com.nd.pad.icr.view.flower;

import android.content.Context;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be painted with a shader, such as a gradient.
 */
public class RewardTextView extends TextView {

    public RewardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shader replaces the text colour until another shader (or null) is set.
     */
    public void setShader(Shader shader) {
        getPaint().setShader(shader);
        invalidate();
    }
}
