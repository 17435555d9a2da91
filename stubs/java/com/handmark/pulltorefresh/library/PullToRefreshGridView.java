// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), which no package registry serves.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * A frame around a GridView (the refreshable view), which takes the grid attributes (columns,
 * spacing, padding, ...) given in the layout. No caller sets a refresh listener, so there is no
 * pull gesture.
 */
public class PullToRefreshGridView extends FrameLayout {
    private final GridView gridView;

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        gridView = new GridView(context, attrs);
        gridView.setId(View.NO_ID);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getRefreshableView() {
        return gridView;
    }
}
