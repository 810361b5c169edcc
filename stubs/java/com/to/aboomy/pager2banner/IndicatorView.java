// Stand-in for pager2banner's IndicatorView (not the real library): a row of dots, one per page.
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.RelativeLayout;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Both colors start at 0, which is fully transparent, so no dot shows until they are set;
     * pager2banner's IndicatorView has visible default colors.
     */
    private int color;
    private int selectedColor;
    private float ratio = 1f;
    private float radius = 3f;
    private float selectedRatio = 1f;
    private float selectedRadius = 3f;
    private float spacing = 5f;
    private int count;
    private int current;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView setIndicatorColor(int color) {
        this.color = color;
        return this;
    }

    public IndicatorView setIndicatorSelectorColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    /** Width of a dot as a multiple of its height. */
    public IndicatorView setIndicatorRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    /** In dp, like the other sizes. */
    public IndicatorView setIndicatorRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public IndicatorView setIndicatorSelectedRatio(float selectedRatio) {
        this.selectedRatio = selectedRatio;
        return this;
    }

    public IndicatorView setIndicatorSelectedRadius(float selectedRadius) {
        this.selectedRadius = selectedRadius;
        return this;
    }

    public IndicatorView setIndicatorSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    /** Where the Banner places this view. */
    public IndicatorView setParams(RelativeLayout.LayoutParams params) {
        setLayoutParams(params);
        return this;
    }

    /** This stand-in draws one style only: rounded dots. */
    public IndicatorView setIndicatorStyle(int style) {
        return this;
    }

    /**
     * Banner calls this only when a page is selected, so the dots jump rather than follow the
     * swipe; the real IndicatorView redraws as the scroll offset changes.
     */
    void update(int count, int current) {
        this.count = count;
        this.current = current;
        requestLayout();
        invalidate();
    }

    private float dotWidth(int i) {
        return i == current ? 2 * selectedRadius * selectedRatio : 2 * radius * ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (int i = 0; i < count; i++) {
            width += dotWidth(i) + (i > 0 ? spacing : 0);
        }
        setMeasuredDimension(resolveSize((int) Math.ceil(width * density), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * Math.max(radius, selectedRadius) * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = 0;
        float middle = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float r = (i == current ? selectedRadius : radius) * density;
            float w = dotWidth(i) * density;
            paint.setColor(i == current ? selectedColor : color);
            canvas.drawRoundRect(x, middle - r, x + w, middle + r, r, r, paint);
            x += w + spacing * density;
        }
    }
}
