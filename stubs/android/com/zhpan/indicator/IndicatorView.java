/*
 * Stand-in for the page indicator library (com.zhpan.indicator), which no registry here serves.
 * A small working indicator for a ViewPager2: one rounded slider a page, the current one drawn
 * in the checked colour and width; only the setters HomeFragment calls.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float sliderHeight = 15f, normalWidth = 15f, checkedWidth = 15f, gap = 6f;
    private int normalColor = 0xFFCCCCCC, checkedColor = 0xFF333333;
    private int currentPosition;
    private ViewPager2 viewPager;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The style is ignored: every slider is drawn as a rounded bar, whereas the library draws the
     * shape the style selects.
     */
    public void setIndicatorStyle(int style) {
    }

    /**
     * Ignored: the checked slider jumps on page selection whatever the mode, whereas the library's
     * animated modes move it between pages.
     */
    public void setSlideMode(int mode) {
    }

    public void setOrientation(int orientation) {
    }

    public void setSliderHeight(float height) {
        sliderHeight = height;
    }

    public void setSliderWidth(float width) {
        setSliderWidth(width, width);
    }

    public void setSliderWidth(float normal, float checked) {
        normalWidth = normal;
        checkedWidth = checked;
    }

    public void setSliderGap(float sliderGap) {
        gap = sliderGap;
    }

    public void setSliderColor(int normal, int checked) {
        normalColor = normal;
        checkedColor = checked;
    }

    public void setupWithViewPager(ViewPager2 pager) {
        viewPager = pager;
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }
        });
    }

    /** Redraws for the pager's current page count. */
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    /** One slider a page of the pager's adapter, read when measured or drawn. */
    private int pageSize() {
        RecyclerView.Adapter<?> adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageSize = pageSize();
        int width = pageSize == 0 ? 0 : (int) Math.ceil((pageSize - 1) * (normalWidth + gap) + checkedWidth);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(sliderHeight) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        int pageSize = pageSize();
        for (int i = 0; i < pageSize; i++) {
            float width = i == currentPosition ? checkedWidth : normalWidth;
            paint.setColor(i == currentPosition ? checkedColor : normalColor);
            rect.set(left, getPaddingTop(), left + width, getPaddingTop() + sliderHeight);
            canvas.drawRoundRect(rect, sliderHeight / 2, sliderHeight / 2, paint);
            left += width + gap;
        }
    }
}
