/*
 * Lets the user place, edit, move and rotate text notes on the page through a floating EditText. A
 * tap on empty space opens the EditText there with a randomly varied size and colour, and a tap on
 * an existing note opens that note for editing. Any down event while editing first commits the
 * open text. An event landing on a note more than a second after the down attaches a RotatableBox
 * that rotates and resizes a copy of the note, and the copy replaces the original once the box
 * stops taking touches. commitText turns the EditText back into a note and adds, replaces or
 * removes the page element.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Random;

public class TextTouchHandler extends BaseWriteTool implements View.OnTouchListener, RotatableBox.OnTransformListener {
    private final int padding = 12;
    private final int handleSize = 7;
    private Random random;
    private RotatableBox transformer;
    private View overlay;
    /**
     * Template for new notes; its size, bounds and colour are refilled on every tap in empty
     * space.
     */
    private TextNote defaultText;
    /**
     * The note as stored on the page, found by hitTestText.
     */
    private TextNote selectedText;
    private EditText editText;
    /**
     * A copy of selectedText that the box and drags change, swapped in for the original.
     */
    private TextNote editingText;
    private Boolean canEditOnTap;
    /**
     * Set once the finger has moved 20 pixels from the down point on either axis, and kept until
     * the next down.
     */
    private Boolean moved;
    private float downX;
    private float downY;
    /**
     * Set by the overlay when it is touched during editing, so that the following up does not open
     * a new text box.
     */
    private Boolean touchedWhileEditing;
    private Boolean editing;
    private ShapeDrawable borderDrawable;
    private float textSize;
    /**
     * Time of the last down event, or 0 after an up; the hold-to-rotate check reads it.
     */
    private long lastDownTime;

    protected TextTouchHandler(StrokeList owner) {
        super(owner);
        this.defaultText = new TextNote("", new RectF(), 28.0F, -16777216, 0.0F, new Point(0, 0), this.view.getPage().getTransform());
        this.canEditOnTap = Boolean.valueOf(false);
        this.moved = Boolean.valueOf(false);
        this.touchedWhileEditing = Boolean.valueOf(false);
        this.editing = Boolean.valueOf(false);
        this.textSize = 0.0F;
        this.lastDownTime = 0L;
        this.random = new Random();
        // A full-screen window layout for the overlay; -1 is MATCH_PARENT in both directions.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(-1, -1, 2003, 262184, -3);
        this.overlay = new View(owner.getContext());
        // The overlay is used only to report touches during editing through onTouch.
        this.overlay.setOnTouchListener(this);
        owner.addView(this.overlay, p);
        new Rect();
        // From here on textSize is 38; beginEditing and new notes use it as their base size.
        this.textSize = 38.0F;
        this.borderDrawable = new ShapeDrawable();
        this.borderDrawable.getPaint().setColor(-16776961);
        this.borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        this.borderDrawable.getPaint().setStrokeWidth(5.0F);
        this.borderDrawable.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onCancel() {
        if(this.overlay != null) {
            this.view.removeView(this.overlay);
            this.overlay = null;
        }

        if(this.editText != null) {
            if(this.editing.booleanValue()) {
                this.commitText();
            }
            this.editText = null;
        }

        this.view.setOnLongClickListener(null);
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint)null);
        if(this.editingText != null) {
            if(this.transformer != null) {
                Point pivotPoint = this.transformer.getPivot();
                canvas.save();
                canvas.rotate(this.transformer.getAngle(), (float)pivotPoint.x, (float)pivotPoint.y);
                this.editingText.draw(canvas, (RectF)null);
                canvas.restore();
            } else {
                this.editingText.draw(canvas, (RectF)null);
            }
        }

        if(this.transformer != null) {
            this.transformer.draw(canvas, true, true, false, false);
        }

    }

    @Override
    protected boolean onTouchEvent(MotionEvent e) {
        float pointX = e.getX();
        float pointY = e.getY();
        // The time is cleared on down before the check below, so a down event never opens the box
        // itself.
        if(e.getAction() == 0) {
            this.lastDownTime = 0L;
        }

        // The event that opens the box is used up here and does not reach the switch below.
        if(this.transformer == null && this.lastDownTime != 0L && System.currentTimeMillis() - this.lastDownTime > 1000L && this.hitTestText(pointX, pointY)) {
            Rect rect1 = new Rect(this.editingText.getBoundsRect());
            this.transformer = new RotatableBox(rect1, this.editingText.getRotation());
            this.transformer.setListener(this);
            this.transformer.setMoveEnabled(true);
        } else {
            // While the box is active it takes the events it wants. The first event it declines
            // ends the transform and swaps in a changed copy, and that same event is then handled
            // by the switch.
            if(this.transformer != null) {
                if(this.transformer.onTouchEvent(e)) {
                    this.view.invalidate();
                    return true;
                }

                if(!this.selectedText.equalsContent(this.editingText, Boolean.valueOf(true))) {
                    this.view.replaceElement(this.selectedText, this.editingText);
                }

                this.transformer = null;
                this.view.invalidate();
            }

            switch(e.getAction()) {
                case 0:
                    this.lastDownTime = System.currentTimeMillis();
                    if(this.editing.booleanValue()) {
                        this.commitText();
                    }

                    this.downX = pointX;
                    this.downY = pointY;
                    this.moved = Boolean.valueOf(false);
                    // hitTestText runs first on every down whatever canEditOnTap holds, setting
                    // selectedText and editingText for the up branch.
                    if(this.hitTestText(pointX, pointY) && this.canEditOnTap.booleanValue()) {
                        this.view.addElement((Element)null);
                    }
                    break;
                case 1:
                    // Clearing the time stops a late event from opening the box after release.
                    this.lastDownTime = 0L;

                    if(this.selectedText != null) {
                        this.selectedText.clearSelection();
                        this.editingText.clearSelection();
                        // A drag replaces the note with its copy, while a plain tap opens the note
                        // for editing.
                        if(this.moved.booleanValue()) {
                            this.view.replaceElement(this.selectedText, this.editingText);
                            this.getPage().setTransform(this.view.transform);
                            this.view.invalidate();
                        } else {
                            this.beginEditing(this.selectedText);
                        }
                    } else {
                        // A tap in empty space opens a new box unless the finger moved or the
                        // overlay was touched during editing; the flag is reset here either way.
                        if(!this.touchedWhileEditing.booleanValue() && !this.moved.booleanValue()) {
                            this.defaultText.addPoint(this.view.getPage().getTransform());
                            this.defaultText.textSize = this.textSize / this.defaultText.pressure * 1232.0F;
                            // The box spans from the tap to 5 pixels short of the view's right
                            // edge and is one text size tall.
                            this.defaultText.setBounds(pointX, pointY, (float)(this.view.getWidth() - 5), this.defaultText.getTextSize() + pointY);
                            // nextInt(16) adds 0 to 15 before scaling, and each colour channel
                            // below gets 0 to 254.
                            this.defaultText.textSize += (float)this.random.nextInt(16) / this.defaultText.pressure * 1232.0F;
                            this.defaultText.color = Color.argb(255, this.random.nextInt(255), this.random.nextInt(255), this.random.nextInt(255));
                            this.beginEditing(this.defaultText);
                        }

                        this.touchedWhileEditing = Boolean.valueOf(false);
                    }

                    this.editingText = null;
                    break;
                case 2:
                    // Example: down at (100, 100) and a move to (115, 121) give dy = 21, so moved
                    // turns true.
                    int dx = (int)(e.getX() - this.downX);
                    int dy = (int)(e.getY() - this.downY);
                    if(this.moved.booleanValue() || Math.abs(dx) >= 20 || Math.abs(dy) >= 20) {
                        this.moved = Boolean.valueOf(true);
                    }
                    break;
            }

        }
        return true;
    }

    /**
     * Finds the first page element owned by the text tool whose hitTest accepts the point, keeping
     * it in selectedText and a copy in editingText. Both fields are cleared first, so a miss also
     * drops any earlier selection.
     */
    protected boolean hitTestText(float x, float y) {
        boolean bFound = false;
        this.selectedText = null;
        this.editingText = null;
        Iterator iterator = this.getPage().elements.iterator();

        while(iterator.hasNext()) {
            Element element = (Element)iterator.next();
            TextNote text;
            if(element.getOwner() == Element.ToolType.TEXT && (text = (TextNote)element).hitTest(x, y)) {
                this.selectedText = text;
                this.editingText = this.selectedText.copy();
                bFound = true;
                this.getPage().setTransform(this.view.transform);
                this.view.invalidate();
                break;
            }
        }

        return bFound;
    }

    @SuppressLint({"NewApi"})
    public TextNote readTextBox() {
        TextNote text = null;
        if(this.editText != null && this.editText.getText().length() > 0) {
            text = new TextNote(this.editText.getText().toString(), new RectF(this.editText.getX() + (float)this.editText.getPaddingLeft(), this.editText.getY() + (float)this.editText.getPaddingTop(), this.editText.getX() + (float)this.editText.getWidth() - (float)this.editText.getPaddingRight(), this.editText.getY() + (float)this.editText.getHeight() - (float)this.editText.getPaddingBottom()), this.editText.getTextSize(), this.editText.getCurrentTextColor(), 0.0F, new Point(0, 0), this.view.getPage().getTransform());
            if(this.selectedText != null) {
                text.setRotation(this.selectedText.getRotation());
                text.position.set(this.selectedText.position);
            }
        }

        return text;
    }

    /**
     * Hides the keyboard and removes the EditText if editing, then saves: emptied text deletes the
     * original note, changed text replaces it, and new text is added. The saved note is drawn onto
     * the view's bufferCanvas at once.
     */
    protected void commitText() {
        if(this.editing.booleanValue()) {
            this.editText.requestFocus();
            InputMethodManager manager = (InputMethodManager)this.view.getContext().getSystemService("input_method");
            manager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
            this.editing = Boolean.valueOf(false);
            this.view.removeView(this.editText);
        }

        TextNote text1 = this.readTextBox();
        if(this.selectedText != null) {
            if(text1 == null) {
                this.view.removeElement(this.selectedText);
            } else if(!this.selectedText.equalsContent(text1, Boolean.valueOf(true))) {
                this.view.replaceElement(this.selectedText, text1);
                Log.i("TouchHandlerText", String.format("modifyTextBox"));
            }
        } else if(text1 != null) {
            this.view.addElement(text1);
            Log.i("TouchHandlerText", String.format("saveTextBox"));
        }

        this.selectedText = null;
        if(text1 != null) {
            text1.draw(this.view.bufferCanvas, (RectF)null);
            this.view.invalidate();
        }

    }

    /**
     * Shows the EditText over the note's bounds with its text, colour and size, and opens the soft
     * keyboard. The EditText is created once and reused; it is added to the view here and removed
     * again in commitText.
     */
    protected void beginEditing(TextNote element) {
        this.editing = Boolean.valueOf(true);
        if(this.editText == null) {
            this.editText = new EditText(this.view.getContext());
            this.editText.setBackground(this.borderDrawable);
            this.editText.setTextSize(this.textSize);
            TextNote.getPaint().setTypeface(this.editText.getTypeface());
            TextNote.getPaint().setAntiAlias(true);
            this.defaultText.addPoint(this.view.getPage().getTransform());
        }

        this.view.addView(this.editText);
        this.editText.setPadding(0, 0, 0, 0);
        this.editText.setClickable(true);
        this.editText.setVisibility(0);
        this.editText.setFocusable(true);
        this.editText.setFocusableInTouchMode(true);
        this.editText.requestFocus();
        this.editText.setGravity(48);
        RectF bf = element.getBounds();
        this.editText.setX(bf.left);
        this.editText.setY(bf.top);
        this.editText.setWidth((int)bf.width());
        this.editText.setHeight((int)bf.height());
        // The box can grow down to the bottom of the view but no further.
        this.editText.setMaxHeight((int)((float)this.view.getHeight() - bf.top));
        this.editText.setText(element.getText());
        this.editText.setTextColor(element.getColor());
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the note's size is applied in pixels.
        this.editText.setTextSize(0, element.getTextSize());
        InputMethodManager manager = (InputMethodManager)this.view.getContext().getSystemService("input_method");
        manager.showSoftInput(this.editText, 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(this.editing.booleanValue()) {
            this.touchedWhileEditing = Boolean.valueOf(true);
        }

        return false;
    }

    @Override
    public void onTransform(RotatableBox box, RotatableBox.TransformType transformType) {
        if(this.editingText != null) {
            this.editingText.setRotation(this.transformer.getAngle());
            Rect rect = this.transformer.getRect();
            this.editingText.setBounds((float)rect.left, (float)rect.top, (float)rect.right, (float)rect.bottom);
            this.editingText.setPosition(this.transformer.getPivot());
        }
    }
}
