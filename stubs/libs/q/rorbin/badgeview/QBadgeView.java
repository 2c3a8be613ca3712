// Stand-in for BadgeView's QBadgeView: draws the badge number (hidden at 0, "99+" above 99) in a red pill at the
// target's top-right corner, as a drawable in the target's overlay.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QBadgeView extends Drawable implements Badge {
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number, strokeColor;
    private float padding, strokeWidth, offsetX, offsetY;
    private View target;

    public QBadgeView(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        padding = 4 * density;
    }

    private float px(float value, boolean isDp) { return isDp ? value * density : value; }

    @Override public Badge bindTarget(View target) {
        if (this.target != null) this.target.getOverlay().remove(this);
        this.target = target;
        target.getOverlay().add(this);
        setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> setBounds(0, 0, r - l, b - t));
        return this;
    }

    @Override public Badge setBadgeTextSize(float size, boolean isDpValue) { paint.setTextSize(px(size, isDpValue)); invalidateSelf(); return this; }

    @Override public Badge setBadgePadding(float padding, boolean isDpValue) { this.padding = px(padding, isDpValue); invalidateSelf(); return this; }

    /**
     * The flag is ignored and no shadow is drawn. The library's QBadgeView draws a shadow under
     * the badge when this is true.
     */
    @Override public Badge setShowShadow(boolean showShadow) { return this; }

    @Override public Badge stroke(int color, float width, boolean isDpValue) {
        strokeColor = color;
        strokeWidth = px(width, isDpValue);
        invalidateSelf();
        return this;
    }

    @Override public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = px(offsetX, isDpValue);
        this.offsetY = px(offsetY, isDpValue);
        invalidateSelf();
        return this;
    }

    /**
     * The listener is dropped, so the badge can never be dragged. In the library, setting a
     * listener makes the badge draggable and reports its drag states.
     */
    @Override public Badge setOnDragStateChangedListener(OnDragStateChangedListener listener) { return this; }

    @Override public void setBadgeNumber(int number) { this.number = number; invalidateSelf(); }

    @Override public int getBadgeNumber() { return number; }

    /**
     * animate is ignored and the badge just disappears. The library can play an explode animation
     * when animate is true.
     */
    @Override public void hide(boolean animate) { setBadgeNumber(0); }

    @Override public void draw(Canvas canvas) {
        if (number <= 0) return;
        String text = number > 99 ? "99+" : String.valueOf(number);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = fm.descent - fm.ascent + padding * 2, w = Math.max(h, paint.measureText(text) + padding * 2);
        RectF pill = new RectF(getBounds().right - offsetX - w, offsetY, getBounds().right - offsetX, offsetY + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFF23D3D);
        canvas.drawRoundRect(pill, h / 2, h / 2, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawRoundRect(pill, h / 2, h / 2, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text, pill.centerX(), pill.top + padding - fm.ascent, paint);
    }

    @Override public void setAlpha(int alpha) { }

    @Override public void setColorFilter(ColorFilter colorFilter) { }

    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
