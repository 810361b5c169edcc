/*
 * Drives the browse tab of MainActivity under Robolectric and checks its filter rows, the filtered
 * video grid, pull to refresh and paging. open() launches the activity, switches the bottom
 * navigation to browse and waits for the IndexFragment's view and its grid's adapter. It stores
 * the activity and grid in fields that row() and ids() read, so each test must call open() first.
 * Filters are applied by clicking tab children, and results are read back as video ids in display
 * order. loadMore fires the load more listener through reflection and is static so other tests can
 * reuse it.
 */
package com.lanridor.kboxth;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanridor.kboxth.activity.SoActivity;
import com.lanridor.kboxth.alladapter.VidListAdapter;
import com.lanridor.kboxth.fragment.IndexFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the browse page's five filter rows, the filtered grid, refresh and load more. */
public class BrowseTest extends AppTest {
    /**
     * Set by open() and replaced on every call, so it always holds the activity of the current
     * test.
     */
    private MainActivity main;
    private RecyclerView grid;

    /**
     * Both waits poll because the fragment and the first grid fetch appear asynchronously; each
     * poll first calls idle(20) and then rescans the fragment manager.
     */
    private IndexFragment open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav)).setSelectedItemId(R.id.nav_browse);
        // A one-element array lets the lambda store the fragment it finds, since a lambda may only
        // capture effectively final locals.
        IndexFragment[] page = new IndexFragment[1];
        waitFor(() -> {
            idle(20);
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a view counts, because requireView() below would throw on
                // one that is still being created.
                if (f instanceof IndexFragment && f.getView() != null) {
                    page[0] = (IndexFragment) f;
                }
            }
            return page[0] != null;
        });
        grid = page[0].requireView().findViewById(R.id.rclist);
        // The tests treat a set adapter as the first page having arrived: the filter test expects
        // 18 items right after this returns.
        waitFor(() -> grid.getAdapter() != null);
        return page[0];
    }

    /**
     * Searches from the window's root view, so it also finds views outside the grid, such as the
     * filter rows and the empty view.
     */
    private ViewGroup row(int id) {
        return grid.getRootView().findViewById(id);
    }

    /**
     * Reads the adapter's videos list directly, so it only works while the grid's adapter is a
     * VidListAdapter.
     */
    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        ((VidListAdapter) grid.getAdapter()).videos.forEach(v -> ids.add(v.getId()));
        return ids;
    }

    static void loadMore(SmartRefreshLayout layout) {
        // Reads the layout's private listener field and calls it directly, so load more runs
        // without a scroll gesture.
        ReflectionHelpers.<OnLoadMoreListener>getField(layout, "mLoadMoreListener").onLoadMore(layout);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filterRowsAndFilteredGrid() throws Exception {
        // The 360dp-wide xhdpi qualifier and native graphics let the text be measured, which the
        // one-line and visibility checks below need.
        IndexFragment index = open();
        ViewGroup types = row(R.id.typetab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < types.getChildCount(); i++) {
            titles.add(((TextView) types.getChildAt(i)).getText().toString());
        }
        // The type row's six titles, in this order.
        assertEquals(List.of("全部", "电视剧", "电影", "短剧", "动漫", "综艺"), titles);
        assertEquals(7, row(R.id.juqingtab).getChildCount());
        assertEquals(7, row(R.id.yeartab).getChildCount());
        assertEquals(3, row(R.id.timetab).getChildCount());
        assertEquals(3, row(R.id.statetab).getChildCount());
        // The unfiltered first page holds 18 videos, and the empty view stays hidden.
        assertEquals(18, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, row(R.id.qemptyindex).getVisibility());
        for (int id : new int[]{R.id.typetab, R.id.juqingtab, R.id.yeartab, R.id.timetab, R.id.statetab}) {
            for (int i = 0; i < row(id).getChildCount(); i++) {
                TextView tab = (TextView) row(id).getChildAt(i);
                // Each tab is scrolled into view at once, and then must have one text line and a
                // visible rect as wide as the whole tab. A label that wraps or is clipped fails
                // here.
                tab.requestRectangleOnScreen(new Rect(0, 0, tab.getWidth(), tab.getHeight()), true);
                Rect seen = new Rect();
                assertTrue(tab.getText() + " whole in sight on one line", tab.getLineCount() == 1
                        && tab.getGlobalVisibleRect(seen) && seen.width() == tab.getWidth());
            }
        }

        // The third type tab narrows the grid to 7 videos, each with an id from 8 to 14.
        types.getChildAt(2).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 7);
        assertTrue(ids().toString(), ids().stream().allMatch(id -> id >= 8 && id <= 14));
        // A year tab on top of the type filter narrows it to id 11, so the two filters combine.
        row(R.id.yeartab).getChildAt(6).performClick();
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(List.of(11), ids());
        assertEquals("5", index.getTypeId());

        // The search bar opens SoActivity.
        index.requireView().findViewById(R.id.rl_search).performClick();
        assertEquals(SoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsUntilTheEndAndRefreshOrFilterRestart() throws Exception {
        IndexFragment index = open();
        // The first adapter is kept to show that load more updates it in place while refresh
        // replaces it.
        RecyclerView.Adapter<?> first = grid.getAdapter();
        List<Integer> page0 = ids();
        // Counts onChanged calls, so each load more is seen to finish even when it adds nothing.
        AtomicInteger changes = new AtomicInteger();
        first.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        SmartRefreshLayout more = grid.getRootView().findViewById(R.id.smloadmore);
        loadMore(more);
        // The first load more notifies once and keeps the adapter: 18 + 14 = 32 items, the first
        // 18 unchanged and all 32 ids distinct.
        waitFor(() -> changes.get() == 1);
        assertSame(first, grid.getAdapter());
        assertEquals(32, ids().size());
        assertEquals(page0, ids().subList(0, 18));
        assertEquals(32, ids().stream().distinct().count());
        // A second load more still notifies, but the count stays 32 and the page number reads 2,
        // so no more videos exist.
        loadMore(more);
        waitFor(() -> changes.get() == 2);
        assertEquals(32, ids().size());
        assertEquals(2, index.getPage());

        SwipeRefreshLayout refresh = grid.getRootView().findViewById(R.id.swrefreshindex);
        // Refresh is fired through the private listener; it ends once a new adapter is set and the
        // spinner stops, and the list holds page 0 again.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> grid.getAdapter() != first && !refresh.isRefreshing());
        assertEquals(page0, ids());

        // After a load more (32 items), the second state tab restarts the list at 15 items with
        // the page reset to 0.
        loadMore(more);
        waitFor(() -> ids().size() == 32);
        row(R.id.statetab).getChildAt(1).performClick();
        waitFor(() -> ids().size() == 15);
        assertEquals(0, index.getPage());
    }
}
