/*
 * Checks MainActivity's home screen: the section list and its banner, a section's video grid, the
 * screens that taps open, pull to refresh, and the error view's retry. next() pops the next
 * activity started on the application shadow and asserts its class, returning the intent for its
 * extras. The first test walks the normal path. The second stops the API server so a refresh
 * fails, then restarts the server on the same port before tapping retry.
 */
package com.lanridor.kboxth;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.lanridor.kboxth.activity.MoreItemActivity;
import com.lanridor.kboxth.activity.SoActivity;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.alladapter.VidListAdapter;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.to.aboomy.pager2banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the home page's banner strip and six sections, refresh, search bar, "more" and taps. */
public class HomeTest extends Steps {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next(Class<?> type) {
        // Throws if nothing was started and fails the assertion if the wrong activity was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeShowsBannerAndSectionsAndOpensScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rlist);
        QMUIEmptyView empty = main.findViewById(R.id.qemptyhome);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, empty.getVisibility());
        layout(list);
        // Seven list items: the banner row plus the six named sections.
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Latest updates", "Movies", "TV series", "Short dramas", "Anime", "Others")));
        // After a full rebind the movies section's inner grid still has one item decoration, so
        // rebinding must not add another.
        list.getAdapter().notifyDataSetChanged();
        layout(list);
        assertEquals(1, ((RecyclerView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rcy_videos)).getItemDecorationCount());

        Banner banner = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner);
        // The banner's ViewPager2 is its first child. Slide 1 is created and bound by hand, and
        // tapping it opens video 8.
        RecyclerView.Adapter<RecyclerView.ViewHolder> banners = ((ViewPager2) banner.getChildAt(0)).getAdapter();
        assertEquals(3, banners.getItemCount());
        RecyclerView.ViewHolder slide = banners.createViewHolder(banner, 0);
        banners.bindViewHolder(slide, 1);
        slide.itemView.findViewById(R.id.rl_banner).performClick();
        assertEquals(8, next(VidInfoActivity.class).getIntExtra("videoid", 0));

        View movies = list.findViewHolderForAdapterPosition(2).itemView;
        RecyclerView grid = movies.findViewById(R.id.rcy_videos);
        assertEquals(6, grid.getAdapter().getItemCount());
        int id = ((VidListAdapter) grid.getAdapter()).videos.get(0).getId();
        // The movies section's first video has an id from 8 to 14, and tapping it opens that id.
        assertTrue("a movie: " + id, id >= 8 && id <= 14);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(id, next(VidInfoActivity.class).getIntExtra("videoid", 0));
        // The "more" link in section position 5 opens MoreItemActivity with typeint 5.
        list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.more_t).performClick();
        assertEquals(5, next(MoreItemActivity.class).getIntExtra("typeint", 0));
        main.findViewById(R.id.rl_search).performClick();
        next(SoActivity.class);

        SwipeRefreshLayout refresh = main.findViewById(R.id.swrefresh);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Refresh at once shows both the spinner and the empty view's loading state, then sets a
        // new adapter, stops the spinner and hides the empty view.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(refresh.isRefreshing() && empty.isLoading());
        waitFor(() -> list.getAdapter() != before);
        waitFor(() -> !refresh.isRefreshing());
        assertNotSame(before, list.getAdapter());
        assertFalse(empty.isShown());
    }

    @Test
    public void errorViewRetriesWhenTheServerIsBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rlist);
        QMUIEmptyView empty = main.findViewById(R.id.qemptyhome);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> before = list.getAdapter();
        int port = new java.net.URL(server.url).getPort();
        // With the server stopped, refresh ends with the error view showing both texts, the
        // spinner stopped and the old adapter still set.
        server.stop();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swrefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> !empty.isLoading() && empty.isShown());
        assertTrue(texts(empty).containsAll(List.of(main.getString(R.string.nw), main.getString(R.string.cxjz))));
        assertFalse(refresh.isRefreshing());
        assertEquals(before, list.getAdapter());
        server = apiserver.ApiServer.start(port);
        // Once the server is back, tapping the retry text loads a new adapter and hides the error
        // view.
        tap(empty, main.getString(R.string.cxjz));
        waitFor(() -> list.getAdapter() != before);
        assertFalse(empty.isShown());
    }
}
