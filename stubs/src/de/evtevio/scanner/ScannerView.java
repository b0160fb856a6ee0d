// Stand-in for the de.evtevio.scanner barcode scanner: a camera-less view that decodes the text handed to it by onCameraDecoded.
package de.evtevio.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * There is no camera here: onCameraDecoded plays the part of the camera reading a code. It reaches
 * the callback only while scanning, and no sooner than decode_interval ms (default 0) after the
 * previous result. The view draws the reticle: a square frame of reticle_fraction (default 0.5) of
 * the smaller side, in reticle_color (default white). Attributes are read by name.
 */
public class ScannerView extends View {

    private final Paint reticlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float reticleFraction;
    private final int decodeInterval;
    private OnDecodedCallback onDecodedCallback;
    private boolean scanning;
    private long lastDecodedAt = Long.MIN_VALUE;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.WHITE;
        float fraction = 0.5f;
        int interval = 0;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("reticle_color".equals(name)) {
                int colorRes = attrs.getAttributeResourceValue(i, 0);
                color = colorRes != 0 ? context.getResources().getColor(colorRes, context.getTheme())
                        : attrs.getAttributeIntValue(i, color);
            } else if ("reticle_fraction".equals(name)) {
                fraction = attrs.getAttributeFloatValue(i, fraction);
            } else if ("decode_interval".equals(name)) {
                interval = attrs.getAttributeIntValue(i, interval);
            }
        }
        reticleFraction = Math.max(0f, Math.min(1f, fraction));
        decodeInterval = Math.max(0, interval);
        reticlePaint.setStyle(Paint.Style.STROKE);
        reticlePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        reticlePaint.setColor(color);
    }

    public void setOnDecodedCallback(OnDecodedCallback callback) {
        this.onDecodedCallback = callback;
    }

    public void startScanning() {
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The camera has read a code with this text. Returns whether it was passed to the callback
     * (not when stopped, without a callback, for empty text, or within decode_interval of the
     * last result).
     */
    public boolean onCameraDecoded(String text) {
        if (!scanning || onDecodedCallback == null || text == null || text.isEmpty()) return false;
        long now = android.os.SystemClock.uptimeMillis();
        if (lastDecodedAt != Long.MIN_VALUE && now - lastDecodedAt < decodeInterval) return false;
        lastDecodedAt = now;
        onDecodedCallback.onDecoded(text);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth(), getHeight()) * reticleFraction;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        canvas.drawRect(left, top, left + side, top + side, reticlePaint);
    }
}
