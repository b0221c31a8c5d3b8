/*
 * A custom view that measures to an icon's intrinsic size plus padding and insets, draws the icon
 * centered, and lays a rounded badge over the icon's top-right corner. The badge text is worked
 * out when setNums is called, not at draw time, so a formatter set later only changes the next
 * count. With no formatter the count shows as plain digits. The badge is pulled back inside the
 * view wherever it would stick out past the right or top edge.
 */
package com.zentenix.warnview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * An icon with a red badge at its top right. The badge text comes from the formatter given to
 * setMake; a null text hides the badge.
 */
public class WarnView extends View {
    private Drawable warnImage;
    private final Rect imageInsets = new Rect();
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badge = new RectF();
    private TextFormatter formatter;
    /**
     * Null until setNums runs, so no badge is drawn before the first count.
     */
    private String text;

    public WarnView(Context context) {
        this(context, null);
    }

    public WarnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.parseColor("#f85959"));
        textPaint.setColor(Color.WHITE);
        // Center alignment lets onDraw pass the badge's middle x straight to drawText.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setWarnImage(int resId) {
        setWarnImage(resId, null);
    }

    /**
     * @param insets space kept free around the icon (left, top, right, bottom), or null for none
     */
    public void setWarnImage(int resId, Rect insets) {
        warnImage = ContextCompat.getDrawable(getContext(), resId);
        // Rect.set copies the values, so later changes to the caller's Rect have no effect.
        imageInsets.set(insets == null ? new Rect() : insets);
        // The measured size depends on the icon and the insets, so a new layout pass is needed as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Badge text size in pixels.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        // Only redraws: the badge is sized from the text size at draw time, and measuring ignores
        // it.
        invalidate();
    }

    public void setMake(TextFormatter formatter) {
        // The text already shown is not reformatted; the formatter first applies on the next
        // setNums.
        this.formatter = formatter;
    }

    public void setNums(int nums) {
        // For example, 5 with no formatter gives "5".
        text = formatter == null ? Integer.toString(nums) : formatter.format(nums);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is padding plus insets plus the icon's intrinsic size: padding 4 on each
        // side, no insets and a 24 px icon give 32, which resolveSize then fits to the parent's
        // spec.
        int w = getPaddingLeft() + getPaddingRight() + imageInsets.left + imageInsets.right;
        int h = getPaddingTop() + getPaddingBottom() + imageInsets.top + imageInsets.bottom;
        if (warnImage != null) {
            w += warnImage.getIntrinsicWidth();
            h += warnImage.getIntrinsicHeight();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (warnImage == null) {
            return;
        }
        // The icon keeps its own size and sits in the middle of the space left by the insets.
        int left = getPaddingLeft() + imageInsets.left;
        int top = getPaddingTop() + imageInsets.top;
        int right = getWidth() - getPaddingRight() - imageInsets.right;
        int bottom = getHeight() - getPaddingBottom() - imageInsets.bottom;
        int cx = (left + right) / 2;
        int cy = (top + bottom) / 2;
        int iw = warnImage.getIntrinsicWidth();
        int ih = warnImage.getIntrinsicHeight();
        // Integer halves: left 0 and right 25 give cx 12, and an icon 11 wide gets bounds 7 to 18;
        // adding iw instead of iw / 2 keeps the full width for odd sizes.
        warnImage.setBounds(cx - iw / 2, cy - ih / 2, cx - iw / 2 + iw, cy - ih / 2 + ih);
        warnImage.draw(canvas);

        if (text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            float badgeHeight = textHeight * 1.2f;
            // The height is 1.2 text heights, and the width is the text width plus 0.6 text
            // heights but never less than the height, so short text gives a circle: with text
            // height 20 and text width 10, the badge is 24 by max(24, 22) = 24.
            float badgeWidth = Math.max(badgeHeight, textPaint.measureText(text) + textHeight * 0.6f);
            float badgeRight = Math.min(getWidth(), warnImage.getBounds().right + badgeWidth / 2);
            // The badge is centered on the icon's top-right corner, then clamped so its right edge
            // is at most the view width and its top at least 0.
            float badgeTop = Math.max(0, warnImage.getBounds().top - badgeHeight / 2);
            badge.set(badgeRight - badgeWidth, badgeTop, badgeRight, badgeTop + badgeHeight);
            canvas.drawRoundRect(badge, badgeHeight / 2, badgeHeight / 2, badgePaint);
            // Centers the text box (ascent to descent) in the badge; ascent is negative, so
            // subtracting it moves down to the baseline.
            float baseline = badgeTop + (badgeHeight - textHeight) / 2 - fm.ascent;
            canvas.drawText(text, badgeRight - badgeWidth / 2, baseline, textPaint);
        }
    }

    /**
     * Turns the count into the badge text; null means no badge.
     */
    public interface TextFormatter {
        /**
         * Called from setNums with the new count.
         */
        String format(int num);
    }
}
