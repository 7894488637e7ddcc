/*
 * Sets up the label paint and the extra top padding once in the constructor, then draws the label
 * over the normal EditText drawing on every onDraw. setFloatingLabelText only stores the text and
 * asks for a redraw.
 */
package com.obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText with a floating label: a small caption drawn above the text, in the space of a raised
 * top padding. The label set with setFloatingLabelText always shows; without one, the hint shows
 * there once the field holds text (while empty the hint shows in the field itself).
 */
public class MaterialEditText extends AppCompatEditText {

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is three quarters of the text size and uses the hint colour read at
        // construction; a 16px text gives a 12px label.
        labelPaint.setTextSize(getTextSize() * 0.75f);
        labelPaint.setColor(getCurrentHintTextColor());
        // Raises the top padding by the label height so the text starts below the label; with a
        // 12px label, the padding grows by 12px.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getTextSize(), getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hint is used as the label only while the field has text, because an empty field
        // already shows the hint inside itself.
        CharSequence label = floatingLabelText != null ? floatingLabelText : length() > 0 ? getHint() : null;
        if (label != null) {
            // Adding the scroll offsets keeps the label fixed in view when the text scrolls; y is
            // the label's baseline, one label height below the top.
            canvas.drawText(label.toString(), getScrollX() + getPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
