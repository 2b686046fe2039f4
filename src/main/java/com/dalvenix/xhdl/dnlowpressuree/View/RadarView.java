/*
 * A self-scheduling Runnable advances angle by 4 degrees every 30ms while running is true and
 * invalidates each time. onDraw paints three rings, two crosshairs and a 60-degree filled sector
 * ending at angle, using the same RGB with a lower alpha.
 */
package com.dalvenix.xhdl.dnlowpressuree.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 搜索设备时的雷达扫描动画：start开始旋转扫描，stop停止。
 */
public class RadarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int angle;
    private boolean running;

    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            // One full turn takes 90 steps, about 2.7s at 30ms each, and the modulo keeps angle
            // within 0 to 359.
            angle = (angle + 4) % 360;
            invalidate();
            if (running) {
                postDelayed(this, 30);
            }
        }
    };

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    public void start() {
        // The guard stops a second start from posting another sweep, which would double the
        // rotation speed.
        if (!running) {
            running = true;
            post(sweep);
        }
    }

    public void stop() {
        running = false;
        // Removing the pending callback halts the loop at once instead of after one more step.
        removeCallbacks(sweep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - 2;
        paint.setColor(0xFF1296DB);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, paint);
        }
        canvas.drawLine(cx - r, cy, cx + r, cy, paint);
        canvas.drawLine(cx, cy - r, cx, cy + r, paint);
        // 扫描扇形，前沿为当前角度
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x661296DB);
        rect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(rect, angle - 60, 60, true, paint);
    }
}
