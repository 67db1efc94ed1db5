/*
 * Lays out one view for every adapter item inside a LinearLayout wrapped in a ScrollView or
 * HorizontalScrollView, creating and binding them at the next measure after a change; unlike the
 * library, each item keeps its own view and off-screen items stay laid out.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's RecyclerView: a scrolling container holding one row for every
 * item of its adapter (vertical, horizontal, reversed, or a grid of rows), bound at the next layout.
 */
public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;

    private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final int touchSlop;
    private LinearLayoutManager layout;
    private Adapter adapter;
    private OnScrollListener scrollListener;
    private FrameLayout scroller;
    private LinearLayout content;
    private boolean dirty;
    private boolean dragged;
    private float downX;
    private float downY;
    private int lastOffset;
    private int endGap = -1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // The cast throws for any manager that is not a LinearLayoutManager, unlike the library,
        // which accepts every LayoutManager.
        layout = (LinearLayoutManager) layoutManager;
        layout.recyclerView = this;
        clearHolders();
        removeAllViews();
        boolean vertical = vertical();
        content = new LinearLayout(getContext());
        content.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (layout.reverseLayout) {
            content.setGravity(vertical ? Gravity.BOTTOM : Gravity.END);
        }
        if (vertical) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            scroller = scrollView;
        } else {
            HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            scroller = scrollView;
        }
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lastOffset = 0;
        dataChanged();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        // A null adapter throws here, unlike the library, where null detaches the current adapter.
        adapter.recyclerView = this;
        clearHolders();
        dataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Ignores the animator, unlike the library, which keeps it to animate item changes.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void scrollToPosition(int position) {
        if (scroller == null || position < 0 || position >= holders.size()) {
            return;
        }
        View view = holders.get(position).itemView;
        int start = vertical() ? top(view) : left(view);
        int size = vertical() ? view.getHeight() - scroller.getHeight() : view.getWidth() - scroller.getWidth();
        int to = layout.reverseLayout ? start + size : start;
        scroller.scrollTo(vertical() ? 0 : to, vertical() ? to : 0);
        settle();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scroller != null && scroller.canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && scroller != null) {
            dragged |= Math.abs(vertical() ? event.getY() - downY : event.getX() - downX) > touchSlop;
        }
        boolean handled = super.dispatchTouchEvent(event);
        // Only idle is ever reported, and at finger lift even while a fling runs; the library also
        // reports dragging and settling and reports idle when motion stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller != null && (dragged || offset() != lastOffset)) {
            settle();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) {
            dirty = false;
            fill();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (endGap >= 0) {
            // A reversed list keeps its distance from the end (item 0) when items change.
            int to = maxOffset() - endGap;
            scroller.scrollTo(vertical() ? 0 : to, vertical() ? to : 0);
            lastOffset = offset();
            endGap = -1;
        }
    }

    void dataChanged() {
        dirty = true;
        requestLayout();
    }

    int visiblePosition(boolean last) {
        int found = NO_POSITION;
        int start = offset();
        int end = start + (vertical() ? scroller.getHeight() : scroller.getWidth());
        for (ViewHolder holder : holders) {
            View view = holder.itemView;
            int from = vertical() ? top(view) : left(view);
            int to = from + (vertical() ? view.getHeight() : view.getWidth());
            if (from < end && to > start && to > from) {
                found = holder.position;
                if (!last) {
                    break;
                }
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        if (adapter == null || layout == null) {
            return;
        }
        int count = adapter.getItemCount();
        int span = layout.spanCount();
        if (layout.reverseLayout) {
            endGap = maxOffset() - offset();
        }
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.position = NO_POSITION;
            ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        }
        while (span > 1 && content.getChildCount() * span >= count + span) {
            content.removeViewAt(content.getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                // Always passes view type 0, since this Adapter lacks the library's
                // getItemViewType.
                holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            if (holder.itemView.getParent() == null) {
                place(holder.itemView, i, span);
            }
        }
    }

    private void place(View view, int position, int span) {
        if (span == 1) {
            content.addView(view, layout.reverseLayout ? 0 : content.getChildCount());
            return;
        }
        if (position % span == 0) {
            LinearLayout row = new LinearLayout(getContext());
            row.setWeightSum(span);
            content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((MarginLayoutParams) view.getLayoutParams());
        params.width = 0;
        params.weight = 1;
        ((ViewGroup) content.getChildAt(position / span)).addView(view, params);
    }

    private void clearHolders() {
        for (ViewHolder holder : holders) {
            holder.position = NO_POSITION;
        }
        holders.clear();
        if (content != null) {
            content.removeAllViews();
        }
    }

    private void settle() {
        lastOffset = offset();
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
        }
    }

    private boolean vertical() {
        return layout.orientation == LinearLayoutManager.VERTICAL;
    }

    private int offset() {
        return vertical() ? scroller.getScrollY() : scroller.getScrollX();
    }

    private int maxOffset() {
        return Math.max(0, vertical() ? content.getHeight() - scroller.getHeight() : content.getWidth() - scroller.getWidth());
    }

    // Position of a row within the scrolled content (grid cells sit inside a row).
    private int top(View view) {
        View parent = (View) view.getParent();
        return view.getTop() + (parent == content ? 0 : parent.getTop());
    }

    private int left(View view) {
        View parent = (View) view.getParent();
        return view.getLeft() + (parent == content ? 0 : parent.getLeft());
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataChanged();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
