/*
 * Draws at most five items centred on the chosen index and moves the choice as the finger drags.
 * offset holds how far the wheel is dragged from rest; each time it passes half an item height the
 * index moves by one and the offset is pulled back by a whole item. On release the wheel snaps to
 * rest and the listener gets the chosen text.
 */
package com.valvadex.hitcc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A wheel of texts: drag it up or down to choose one; the chosen text is drawn large in the middle. */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row spacing of 40 scaled pixels follows the user's font size setting; the view asks for five
     * rows of it.
     */
    private final float itemHeight;
    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset, lastY;
    private onSelectListener listener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        itemHeight = 40 * sp;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * sp);
    }

    /** shows the texts with the first one chosen */
    public void setData(List<String> list) {
        data = list;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * 5), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) continue;
            float y = middle + i * itemHeight + offset;
            // Fades rows by distance from the middle: one row away the alpha is two thirds of
            // full, two rows away one third.
            float scale = Math.max(0, 1 - Math.abs(y - middle) / (itemHeight * 3));
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * scale));
            // Shifting the baseline by half of ascent plus descent centres the text on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += e.getY() - lastY;
                lastY = e.getY();
                // Example with itemHeight 100: a downward drag of 120 passes 50, so selected drops
                // by one and offset becomes 20; at the first item the loop stops, leaving the
                // offset as it is.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                invalidate();
                break;
            default:
                offset = 0;
                invalidate();
                // Runs on UP, CANCEL and every other action; the size check covers an empty list,
                // where selected stays 0.
                if (listener != null && selected < data.size()) listener.onSelect(data.get(selected));
        }
        return true;
    }
}
