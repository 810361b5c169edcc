/*
 * Checks the watch-history and favourites screens for a fresh user. Items are seeded on the server
 * with post, the screen is built, and list waits until its VidListAdapter holds the expected
 * count. In manage mode the tests toggle select-all and single rows, delete the checked ones, then
 * compare the server's remaining ids through ids. History also pages with the refresh layout's
 * load-more and refresh.
 */
package com.lanridor.kboxth;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.kboxth.activity.FavActivity;
import com.lanridor.kboxth.activity.HistoryActivity;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.alladapter.VidListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserListsTest extends Steps {
    private static VidListAdapter list(Activity a, int size) throws InterruptedException {
        RecyclerView rv = a.findViewById(R.id.rcylist);
        waitFor(() -> {
            // Idling inside the condition lets posted adapter updates run while waiting; it
            // returns once the adapter exists with exactly size items.
            idle(50);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == size;
        });
        return (VidListAdapter) rv.getAdapter();
    }

    private static String ids(String answer) {
        // Each match is either an id, kept with a space after it, or any other single character,
        // replaced by a space; collapsing the spaces turns "id":32,..."id":2 into "32 2".
        return answer.replaceAll("\"id\":(\\d+)|.", "$1 ").replaceAll(" +", " ").trim();
    }

    @Test
    public void history() throws Exception {
        String ucode = newUser();
        // Thirty-two entries, vid 1 to 32, posted in order so vid 32 is the newest.
        for (int vid = 1; vid <= 32; vid++) {
            post("hjkinhis/", "v=17&token=x&ucode=" + ucode + "&vid=" + vid + "&name=n&pic=p&pos=0&time=0");
        }
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // A page holds 30 items, newest first, so the first is vid 32.
        VidListAdapter adapter = list(a, 30);
        assertEquals(32, adapter.videos.get(0).getId());
        SmartRefreshLayout srl = a.findViewById(R.id.sm_rf_list);
        // Load more fetches the remaining 2, making 32.
        srl.autoLoadMore();
        list(a, 32);
        waitFor(() -> {
            idle(50);
            return srl.getState() == RefreshState.None;
        });
        // Refresh reloads from the first page, back to 30 items.
        srl.autoRefresh();
        adapter = list(a, 30);

        a.findViewById(R.id.tv_manager).performClick();
        assertEquals(a.getString(R.string.cancel), ((TextView) a.findViewById(R.id.tv_manager)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_tool).getVisibility());
        a.findViewById(R.id.ll_allcheck).performClick();
        a.findViewById(R.id.ll_allcheck).performClick();
        assertTrue(adapter.isAllChecked());
        // In manage mode a row click toggles its check: unchecking the top row leaves 29 of 30.
        item(a.findViewById(R.id.rcylist), 0).performClick();
        assertEquals(29, adapter.getCheckedIds().size());
        a.findViewById(R.id.ll_alldel).performClick();
        list(a, 1);
        assertEquals(View.GONE, a.findViewById(R.id.ll_tool).getVisibility());
        // Vid 32 was unchecked, and 2 and 1 were never loaded after the refresh, so these three
        // remain on the server.
        assertEquals("32 2 1", ids(post("hjkqhis/", "v=17&token=x&page=0&size=30&ucode=" + ucode)));
    }

    @Test
    public void favouritesAndEditRules() throws Exception {
        String ucode = newUser();
        // Favourites 4, 7 and 9; the list shows them newest first as 9, 7, 4, as the checked ids
        // confirm.
        for (int vid : new int[]{4, 7, 9}) {
            post("hjkinfav/", "v=17&token=x&ucode=" + ucode + "&vid=" + vid + "&vname=n&vpic=p");
        }
        FavActivity a = Robolectric.buildActivity(FavActivity.class).setup().get();
        assertEquals(a.getString(R.string.fav), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        VidListAdapter adapter = list(a, 3);
        RecyclerView rv = a.findViewById(R.id.rcylist);
        // Outside manage mode a row opens the details screen.
        item(rv, 1).performClick();
        assertEquals(VidInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tv_manager).performClick();
        a.findViewById(R.id.ll_allcheck).performClick();
        assertEquals(Arrays.asList(9, 7, 4), adapter.getCheckedIds());
        a.findViewById(R.id.ll_allcheck).performClick();
        assertTrue(adapter.getCheckedIds().isEmpty() && adapter.getCheckedVideos().isEmpty());
        item(rv, 2).performClick();
        item(rv, 0).performClick();
        item(rv, 1).performClick();
        item(rv, 1).performClick();
        // Rows 2 and 0 were checked and row 1 checked then unchecked, leaving ids 4 and 9 in click
        // order; no screen was opened.
        assertEquals(Arrays.asList(4, 9), adapter.getCheckedIds());
        assertFalse(adapter.isAllChecked());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Deleting 4 and 9 leaves only 7, both on screen and on the server.
        a.findViewById(R.id.ll_alldel).performClick();
        list(a, 1);
        assertEquals(7, adapter.videos.get(0).getId());
        assertEquals("7", ids(post("hjkqfavs/", "v=17&token=x&page=0&size=30&ucode=" + ucode)));
    }
}
