// Stand-in for pager2banner's Banner (not the real library): a ViewPager2 that turns its pages on a timer.
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class Banner extends RelativeLayout {
    private final ViewPager2 pager;
    private IndicatorView indicator;
    private long autoTurningTime;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = (pager.getCurrentItem() + 1) % pager.getAdapter().getItemCount();
            // From the last page this jumps back to the first without animation; pager2banner
            // instead keeps scrolling on in an endless loop by default.
            pager.setCurrentItem(next, next != 0);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.update(pager.getAdapter().getItemCount(), position);
                }
                startTurning();
            }
        });
    }

    public Banner setIndicator(IndicatorView indicator) {
        removeView(this.indicator);
        this.indicator = indicator;
        addView(indicator);
        return this;
    }

    public Banner setAutoTurningTime(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        return this;
    }

    public Banner setRoundCorners(float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
        return this;
    }

    public Banner setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
        return this;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
        if (indicator != null) {
            indicator.update(adapter.getItemCount(), pager.getCurrentItem());
        }
        startTurning();
    }

    /** Restarts the countdown to the next page while attached, with more than one page. */
    private void startTurning() {
        removeCallbacks(turn);
        if (isAttachedToWindow() && autoTurningTime > 0 && pager.getAdapter() != null && pager.getAdapter().getItemCount() > 1) {
            postDelayed(turn, autoTurningTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTurning();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
