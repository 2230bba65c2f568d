/*
 * Holds a 2D offset and a scale, with a copy constructor, an in-place set and a translate that
 * returns a new value.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

public class Transform2D {
    protected float x;
    protected float y;
    protected float scale;

    public Transform2D() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.scale = 1.0F;
    }

    public Transform2D(float dx, float dy, float scale) {
        this.x = dx;
        this.y = dy;
        this.scale = scale;
    }

    public Transform2D(Transform2D orig) {
        this.x = orig.x;
        this.y = orig.y;
        this.scale = orig.scale;
    }

    /**
     * The scale is kept, so (1, 2, 3).translate(4, 5) gives (5, 7, 3) and this object is
     * unchanged.
     */
    public Transform2D translate(float dx, float dy) {
        return new Transform2D(this.x + dx, this.y + dy, this.scale);
    }

    protected void set(Transform2D value) {
        this.x = value.x;
        this.y = value.y;
        this.scale = value.scale;
    }

    /**
     * Compares all three float fields exactly.
     */
    public boolean isEqualTo(Transform2D item) {
        return this.x == item.x && this.y == item.y && this.scale == item.scale;
    }
}
