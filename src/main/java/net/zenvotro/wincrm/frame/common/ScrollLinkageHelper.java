/*
 * Keeps one shared map from a key to weak references of list views, and moves every list of a key
 * to the first visible row and pixel offset of the list the user scrolled. Registering a list adds
 * it to its key's group and hooks a scroll-changed listener on its view tree. That listener calls
 * sync only when the first row or its top has changed. Sync walks the group, drops lists that were
 * collected and repositions the rest.
 */
package net.zenvotro.wincrm.frame.common;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Scroll linkage: the lists registered under one linkage key (bundle "linkage_key") scroll
 * together; when one of them moves, the others are put at its first visible row and offset. The
 * lists are watched through their view tree, so their own scroll listeners stay free.
 */
public class ScrollLinkageHelper {

    /**
     * Created lazily by getInstance, so every caller shares one set of groups.
     */
    private static ScrollLinkageHelper sInstance;

    private final Map<String, List<WeakReference<ListView>>> mGroups =
            new HashMap<String, List<WeakReference<ListView>>>();
    /**
     * Set while sync moves the other lists, so a sync reached during that pass returns at once
     * instead of starting a second round.
     */
    private boolean mSyncing;

    public static synchronized ScrollLinkageHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ScrollLinkageHelper();
        }
        return sInstance;
    }

    public void setListViewListener(final String key, final ListView listView) {
        List<WeakReference<ListView>> group = mGroups.get(key);
        if (group == null) {
            group = new ArrayList<WeakReference<ListView>>();
            mGroups.put(key, group);
        }
        // The group keeps only a weak reference, so registering a list does not keep it alive;
        // once it is collected, its entry is removed on a later sync.
        group.add(new WeakReference<ListView>(listView));
        final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Starts at -1 so that the first callback with a real first row counts as a change and
            // syncs the others.
            private int mLastFirst = -1;
            private int mLastTop;

            @Override
            public void onScrollChanged() {
                View child = listView.getChildAt(0);
                int first = listView.getFirstVisiblePosition();
                // An empty list has no child 0, and its offset is taken as 0.
                int top = child == null ? 0 : child.getTop();
                // The view tree reports scrolls of any view in the window, so an unchanged first
                // row and offset are ignored here.
                if (first != mLastFirst || top != mLastTop) {
                    mLastFirst = first;
                    mLastTop = top;
                    sync(key, listView, first, top);
                }
            }
        };
        listView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                // Removing before adding keeps the listener from being registered twice when the
                // view is attached again.
                observer.removeOnScrollChangedListener(scrollListener);
                observer.addOnScrollChangedListener(scrollListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A detached list no longer drives the others, but it is still moved by them while
                // its reference lives.
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }
        });
    }

    private void sync(String key, ListView source, int first, int top) {
        if (mSyncing) {
            return;
        }
        mSyncing = true;
        Iterator<WeakReference<ListView>> it = mGroups.get(key).iterator();
        while (it.hasNext()) {
            ListView other = it.next().get();
            if (other == null) {
                it.remove();
            } else if (other != source) {
                // Example: the user scrolls list A to row 12 with its top 30 px above the edge
                // (top -30), and every other live list of the key is put at row 12, top -30.
                other.setSelectionFromTop(first, top);
            }
        }
        mSyncing = false;
    }
}
