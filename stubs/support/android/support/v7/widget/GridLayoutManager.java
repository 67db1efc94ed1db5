package android.support.v7.widget;

import android.content.Context;

/** Stand-in for the support library's GridLayoutManager: a vertical grid of spanCount columns. */
public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
