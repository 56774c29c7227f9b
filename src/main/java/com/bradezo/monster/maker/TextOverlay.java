/*
 * Holds one editable item, which is either an image or a line of text, with its position, size and
 * an accumulated Matrix. For images, flips, rotations and scales are stacked into the matrix. Each
 * change then redraws the image from the untouched original, and width and height are reset to the
 * drawn size. For text, the paint, the bounding path and the stored sizes describe the item, and
 * the matrix never turns into a bitmap. Resize calls take factors relative to the current size, so
 * width and height must stay in step with what was last drawn.
 */
package com.bradezo.monster.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TextOverlay {
    String text;
    TextPaint paint;
    private int x = 0;
    private int y = 0;
    /**
     * Starting text size; changeTextSize moves it by steps and never lets it fall below 5.
     */
    float textSize = 25;
    Path path;

    private Bitmap bitmap = null;
    /**
     * Never transformed itself; every redraw starts from it, so repeated scaling and rotating do
     * not add up resampling blur.
     */
    private Bitmap originalBitmap = null;

    float rotation;

    Typeface typeface;

    private boolean enabled = false;
    private AnalyticsMainApp.PartType owner;
    private int width, height;
    float scaleY, scaleX;
    /**
     * Stacks every flip, rotation and scale applied so far; updateBitmap always uses the whole
     * matrix.
     */
    Matrix matrix;

    public TextOverlay(Context context, Bitmap bitmap, Point pos, AnalyticsMainApp.PartType owner) {
        this.originalBitmap = bitmap;
        this.bitmap = bitmap;
        this.x = pos.x;
        this.y = pos.y;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();

        this.owner = owner;
        scaleX = 1;
        scaleY = 1;

        enabled = true;

        matrix = new Matrix();
    }

    public TextOverlay(String text, Point pos, AnalyticsMainApp.PartType owner) {
        this.originalBitmap = null;
        this.bitmap = null;
        this.text = text;
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(SantaView.selectionColor);
        paint.setStrokeWidth(7);
        paint.setTextSize(textSize);
        path = new Path();
        // The hit area is a fixed 200 by 50 box at the start point, whatever the text length.
        path.addRect(pos.x, pos.y, pos.x + 200, pos.y + 50, Path.Direction.CW);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        this.height = 50;
        // Width is the right edge of the measured text bounds at the default size 25; height is
        // fixed at 50 and does not come from the text.
        this.width = rect.right;
        this.x = pos.x;
        this.y = pos.y;
        this.owner = owner;
        scaleX = 1;
        scaleY = 1;

        enabled = true;

        matrix = new Matrix();

    }

    /**
     * Redraws from originalBitmap through the full matrix; the new size is the transformed
     * bounding box, so rotating a 100x50 image by 90 gives 50x100. Text items have no original
     * bitmap, so nothing changes for them.
     */
    private void updateBitmap() {

        if (originalBitmap != null) {
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            this.height = bitmap.getHeight();
            this.width = bitmap.getWidth();
        }
    }

    private void applyTransform() {
        // Multiplies into the existing matrix, so factors are relative to the current size: width
        // 100 resized to 200 passes 2.0. Both factors are then spent, so that a later single-axis
        // resize scales its own axis alone.
        matrix.postScale(scaleX, scaleY);
        scaleX = scaleY = 1;
        updateBitmap();
    }

    private void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        applyTransform();
    }

    private void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        applyTransform();
    }

    private void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        applyTransform();
    }

    public void setWidth(int width) {
        // Widths of 30 or less are ignored rather than clamped, and the matrix is not touched.
        if (width > 30) {
            this.width = width;
        }
    }

    void setX(int x) {
        this.x = x;
    }

    void setY(int y) {
        this.y = y;
    }

    /**
     * The argument is a change, not a size: 25 plus -22 gives 3, which is raised to 5.
     */
    public void changeTextSize(int size) {
        textSize += size;
        if (textSize < 5) {
            textSize = 5;
        }
        paint.setTextSize(textSize);
    }

    public void applyColor() {
        paint.setColor(SantaView.selectionColor);
    }

    public void flipHorizontal() {
        // Pre-multiplying mirrors in the image's own coordinates, before the rotations already
        // stored take effect.
        matrix.preScale(-1, 1);
        updateBitmap();
    }

    public void rotate(float angle) {
        // Post-multiplying rotates the image as it already stands; createBitmap shifts the result
        // to fit its bounds, so the bitmap grows to the rotated box.
        matrix.postRotate(angle);
        updateBitmap();
    }

    /**
     * After this call the paint and path are null, so the overlay cannot be drawn or edited again.
     */
    public void release() {
        originalBitmap = null;
        bitmap = null;
        path = null;
        paint = null;
        System.gc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getHeight() {
        return height;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public String getText() {
        return text;
    }

    public float getRotation() {
        return rotation;
    }

    public AnalyticsMainApp.PartType getOwner() {
        return owner;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The arguments are height then width, and each is raised to at least 30. With a current size
     * of 100 wide by 50 high, resize(200, 40) scales x by 0.4 and y by 4. The requested values
     * then replace the size from updateBitmap, so rounding does not pile up over many resizes.
     */
    public void resize(int height, int width) {
        if (height < 30) {
            height = 30;
        }
        if (width < 30) {
            width = 30;
        }
        setScale(width / (float) this.width, height / (float) this.height);
        this.height = height;
        this.width = width;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Heights of 30 or less are ignored; the factor is relative to the stored height, as in
     * resize.
     */
    public void resizeHeight(int height) {
        if (height > 30) {
            setScaleY(height / (float) this.height);
            this.height = height;
        }
    }

    public void setHeight(int height) {
        if (height > 30) {
            this.height = height;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Widths of 30 or less are ignored; the factor is relative to the stored width, for example
     * 150 from 100 gives 1.5.
     */
    public void resizeWidth(int width) {
        if (width > 30) {
            setScaleX(width / (float) this.width);
            this.width = width;
        }
    }
}
