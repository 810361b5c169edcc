/*
 * Searches videos in the search activity by typing a keyword and either clicking the search icon
 * or firing the keyboard's search action. It then reads the names held by the result adapter.
 * search waits for the progress bar to be gone before any assertion, and tips reports the
 * visibility of the nothing-found text. Paging goes through BrowseTest.loadMore, with the server
 * stopped for one load to show that a failed page adds nothing.
 */
package com.lanridor.kboxth;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.kboxth.activity.SoActivity;
import com.lanridor.kboxth.alladapter.VidListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: search by keyword with the button or the keyboard action, paging, "nothing found". */
public class SearchTest extends AppTest {
    /**
     * Set by each test before search is called; search, names and tips all read views from it.
     */
    private SoActivity so;

    private void search(String keyword, boolean button) throws Exception {
        EditText input = so.findViewById(R.id.input_search);
        input.setText(keyword);
        if (button) {
            so.findViewById(R.id.ivso).performClick();
        } else {
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // pbso is the signal the test waits on: the request has ended once it is gone.
        waitFor(() -> so.findViewById(R.id.pbso).getVisibility() == View.GONE);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView rc = so.findViewById(R.id.rc);
        ((VidListAdapter) rc.getAdapter()).videos.forEach(v -> names.add(v.getName()));
        return names;
    }

    private int tips() {
        return so.findViewById(R.id.tv_tips).getVisibility();
    }

    @Test
    public void searchByButtonOrKeyboardAndNothingFound() throws Exception {
        so = Robolectric.buildActivity(SoActivity.class).setup().get();
        search("harbor", true);
        assertEquals(List.of("Harbor Lights"), names());
        // The input box is cleared after a search.
        assertEquals("", ((EditText) so.findViewById(R.id.input_search)).getText().toString());
        // The keyboard-action path; this keyword matches 6 videos, three of them checked by name.
        search("Kim Sora", false);
        assertEquals(6, names().size());
        assertTrue(names().containsAll(List.of("Harbor Lights", "River Town", "Talk at Ten")));
        assertEquals(View.GONE, tips());
        search("zzz", true);
        // Nothing found shows tv_tips and leaves the adapter with no videos.
        assertEquals(View.VISIBLE, tips());
        assertTrue(names().isEmpty());
        so.findViewById(R.id.tv_qx).performClick();
        assertTrue(so.isFinishing());
    }

    @Test
    public void loadMoreAppendsPagesUntilTheEnd() throws Exception {
        so = Robolectric.buildActivity(SoActivity.class).setup().get();
        search("", true);
        // An empty keyword sends no search, so the list still has no adapter.
        assertNull(((RecyclerView) so.findViewById(R.id.rc)).getAdapter());
        search("a", false);
        List<String> page0 = names();
        assertEquals(18, page0.size());
        RecyclerView.Adapter<?> adapter = ((RecyclerView) so.findViewById(R.id.rc)).getAdapter();
        // The port is kept so the server can restart where the app's base URL points; the load
        // while it is down fails and must add nothing.
        int port = new java.net.URL(server.url).getPort();
        server.stop();
        BrowseTest.loadMore(so.findViewById(R.id.sxloadmore));
        waitFor(() -> so.findViewById(R.id.pbso).getVisibility() == View.GONE);
        server = apiserver.ApiServer.start(port);
        BrowseTest.loadMore(so.findViewById(R.id.sxloadmore));
        // The second page adds 11 for 29 in all, with the first 18 unchanged and no name repeated.
        waitFor(() -> names().size() == 29);
        assertEquals(page0, names().subList(0, 18));
        assertEquals(29, names().stream().distinct().count());
        // Past the last page another load adds nothing and does not bring up the nothing-found
        // tip.
        BrowseTest.loadMore(so.findViewById(R.id.sxloadmore));
        waitFor(() -> so.findViewById(R.id.pbso).getVisibility() == View.GONE);
        assertEquals(29, names().size());
        assertEquals(View.GONE, tips());
        search("Star", true);
        assertEquals(List.of("Code of Stars", "Star Pilot Mika"), names().stream().sorted().toList());
        // A new keyword gets a fresh adapter instead of appending to the paged one.
        assertTrue(adapter != ((RecyclerView) so.findViewById(R.id.rc)).getAdapter());
    }
}
