// Stands in for the WaveLoadingView library (me.itangqi.waveloadingview), which no Maven
// repository serves: a view filled from the bottom up to the progress value (0..100) with a sine
// wave on top whose height is the amplitude ratio (0..100, in hundredths of the view's height).
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private int amplitudeRatio;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x8042A5F5);
    }

    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = Math.max(0, Math.min(100, amplitudeRatio));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0 || progress == 0) {
            return;
        }
        float level = h * (1f - progress / 100f);
        float amplitude = h * amplitudeRatio / 200f;
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
