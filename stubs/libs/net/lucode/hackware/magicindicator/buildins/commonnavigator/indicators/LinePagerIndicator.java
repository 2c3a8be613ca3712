// Stand-in for MagicIndicator's LinePagerIndicator: a rounded bar under the selected title that slides
// with the page; full title width (MODE_MATCH_EDGE) or a fixed lineWidth (MODE_EXACTLY).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import java.util.Arrays;
import java.util.List;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0, MODE_EXACTLY = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = MODE_MATCH_EDGE, position;
    private float offset, lineHeight, lineWidth, roundRadius, yOffset;
    private List<Integer> colors;
    private List<View> titles;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        titles = titleViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Here a selection snaps the bar to the page at zero offset. In MagicIndicator's
        // LinePagerIndicator, onPageSelected does nothing, and only onPageScrolled moves the bar.
        onPageScrolled(position, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || titles.isEmpty()) return;
        View from = titles.get(Math.max(0, Math.min(position, titles.size() - 1)));
        View to = titles.get(Math.max(0, Math.min(position + 1, titles.size() - 1)));
        float left = edge(from, true) + (edge(to, true) - edge(from, true)) * offset;
        float right = edge(from, false) + (edge(to, false) - edge(from, false)) * offset;
        float bottom = getHeight() - yOffset;
        // The stub paints with the current position's colour only. The library blends that colour
        // toward the next position's colour as positionOffset grows.
        if (colors != null && !colors.isEmpty()) paint.setColor(colors.get(Math.max(0, position) % colors.size()));
        canvas.drawRoundRect(new RectF(left, bottom - lineHeight, right, bottom), roundRadius, roundRadius, paint);
    }

    private float edge(View title, boolean left) {
        View row = (View) title.getParent();
        float start = row.getLeft() + title.getLeft(), end = row.getLeft() + title.getRight();
        if (mode == MODE_EXACTLY) {
            float center = (start + end) / 2;
            return left ? center - lineWidth / 2 : center + lineWidth / 2;
        }
        return left ? start : end;
    }
}
