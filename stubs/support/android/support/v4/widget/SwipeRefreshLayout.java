package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout: a downward drag, begun while nothing in
 * its content can scroll up, calls onRefresh() once released far enough. It draws no spinner.
 */
public class SwipeRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private final float refreshDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return track(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    // Returns whether a pull is under way; on release past the distance, starts the refresh.
    private boolean track(MotionEvent event) {
        // There is no isEnabled() check here, unlike the support library, so setEnabled(false)
        // does not stop a pull from calling onRefresh().
        if (refreshing || getChildCount() == 0 || canScrollUp(getChildAt(0))) {
            dragging = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= event.getY() - downY > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && (event.getY() - downY - touchSlop) / 2 > refreshDistance && listener != null) {
                    refreshing = true;
                    listener.onRefresh();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /**
     * The support library asks only its direct content view. This stub walks every descendant, so
     * any view inside that can scroll up blocks the pull.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
