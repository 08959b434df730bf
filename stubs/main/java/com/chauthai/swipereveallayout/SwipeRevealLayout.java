/*
 * Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), which no registry
 * serves. Only what the app uses: the first child is the area under the row (the delete area),
 * the second child is the main row drawn over it. A horizontal drag to the right slides the main
 * row aside to uncover the first child, and a drag back covers it again.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    interface OpenListener {
        void onOpened(SwipeRevealLayout layout, boolean opened);
    }

    private final ViewDragHelper dragHelper;
    private boolean opened;
    private OpenListener openListener;

    /**
     * The attributes are passed only to ViewGroup and never read, so the main row always slides to
     * the right. SwipeRevealLayout takes its drag edge and mode from XML attributes.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getMainView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getSecondaryView().getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getSecondaryView().getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int width = getSecondaryView().getWidth();
                boolean open = xvel > 0 || (xvel == 0 && releasedChild.getLeft() > width / 2);
                dragHelper.settleCapturedViewAt(open ? width : 0, 0);
                setOpened(open);
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        });
    }

    private View getSecondaryView() {
        return getChildAt(0);
    }

    private View getMainView() {
        return getChildAt(1);
    }

    public void open(boolean animation) {
        move(true, animation);
    }

    public void close(boolean animation) {
        move(false, animation);
    }

    private void move(boolean open, boolean animation) {
        View main = getMainView();
        int left = open ? getSecondaryView().getWidth() : 0;
        if (animation) {
            dragHelper.smoothSlideViewTo(main, left, 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(left - main.getLeft());
        }
        setOpened(open);
    }

    private void setOpened(boolean open) {
        if (opened != open) {
            opened = open;
            if (openListener != null) {
                openListener.onOpened(this, open);
            }
        }
    }

    void setOpenListener(OpenListener listener) {
        openListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getMainView();
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int height = main.getMeasuredHeight();
        measureChild(getSecondaryView(), widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(main.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View secondary = getSecondaryView();
        View main = getMainView();
        secondary.layout(0, 0, secondary.getMeasuredWidth(), secondary.getMeasuredHeight());
        int left = dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                ? (opened ? secondary.getMeasuredWidth() : 0) : main.getLeft();
        main.layout(left, 0, left + main.getMeasuredWidth(), main.getMeasuredHeight());
    }
}
