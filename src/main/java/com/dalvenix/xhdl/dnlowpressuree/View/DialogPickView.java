/*
 * Draws each entry offset from the vertical center by its row distance from selected plus the live
 * drag offset moveY, so those two values fully define the picture. Dragging feeds moveY and turns
 * each half row of travel into a step of selected; release snaps moveY back to 0.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项居中放大，上下相邻项变小变淡；上下拖动改变选中项，松手时回调onSelect。
 */
public class DialogPickView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<String> mData = new ArrayList<>();
    private int selected;
    /**
     * Selection at touch-down, compared on release so that a drag ending where it began fires no
     * callback.
     */
    private int downSelected;
    private float moveY;        // 拖动中未满一行的偏移
    private float lastY;
    private final float rowHeight;
    private final float maxTextSize;
    private final float minTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener mSelectListener;

    public DialogPickView(Context context) {
        this(context, null);
    }

    public DialogPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        minTextSize = maxTextSize * 0.6f;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        selected = 0;
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        moveY = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mData.size(); i++) {
            float offset = (i - selected) * rowHeight + moveY;
            // Rows more than one row beyond either edge are skipped; the extra row lets an entry
            // slide into view while dragging.
            if (Math.abs(offset) > cy + rowHeight) {
                continue;
            }
            // Scale falls linearly from 1 at the center to 0 at 2.5 rows away, so an entry one row
            // off gets 1 - 1/2.5 = 0.6.
            float scale = Math.max(0, 1 - Math.abs(offset) / (rowHeight * VISIBLE_ROWS / 2f));
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            // Alpha runs from 80 at scale 0 to 255 at scale 1 over the fixed RGB 0x333333; at
            // scale 0.6 it is 80 + 105 = 185.
            paint.setColor(0x333333 | ((int) (80 + 175 * scale) << 24));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the glyphs vertically on the row's y
            // position.
            canvas.drawText(mData.get(i), cx, cy + offset - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downSelected = selected;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY += event.getY() - lastY;
                lastY = event.getY();
                // Each pass uses up one row of offset, so a fast move across several rows steps
                // the selection several times in one event. The bounds checks stop the stepping at
                // the first and last entries.
                while (moveY > rowHeight / 2 && selected > 0) {
                    selected--;
                    moveY -= rowHeight;
                }
                while (moveY < -rowHeight / 2 && selected < mData.size() - 1) {
                    selected++;
                    moveY += rowHeight;
                }
                // 到两端时不再越界拖动
                moveY = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, moveY));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveY = 0;
                invalidate();
                if (selected != downSelected && mSelectListener != null) {
                    mSelectListener.onSelect(selected);
                }
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(int position);
    }
}
