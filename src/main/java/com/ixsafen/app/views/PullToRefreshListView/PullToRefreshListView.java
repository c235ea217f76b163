package com.ixsafen.app.views.PullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with pull-down refresh and pull-up load. The loading layouts are the list's first
 * header and last footer, so the positions given to an OnItemClickListener are one more than the
 * adapter positions (callers use position - 1).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML attributes (divider, selector ...) are meant for the list; the id stays on this view.
        ListView listView = new ListView(context, attrs);
        listView.setId(View.NO_ID);
        // Not selectable, and added here before any setAdapter() call, which older Android
        // versions require for header and footer views.
        listView.addHeaderView(getHeaderLayout(), null, false);
        listView.addFooterView(getFooterLayout(), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // An empty list counts as both at its top and at its end, so either pull may start.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // Position 0 is the header layout itself. Its top at or below the padding means the list
        // is scrolled fully up.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return true;
        }
        // getCount() includes the header and footer rows, so the last position is the footer
        // layout.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void onFooterPulled() {
        ListView listView = getRefreshableView();
        // Selecting the footer row keeps it in sight while it grows or settles.
        listView.setSelection(listView.getCount() - 1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
