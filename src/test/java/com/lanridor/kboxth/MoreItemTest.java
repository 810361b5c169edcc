/*
 * Opens the list of one home section by passing typeint in the intent, and checks the title, the
 * videos the adapter holds and their row texts against the server's data. open builds the
 * activity, waits for the adapter and lays the list out, so view holders exist before any row is
 * read. The first test then follows a row click to the details screen and finishes with the back
 * button.
 */
package com.lanridor.kboxth;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.kboxth.activity.MoreItemActivity;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.alladapter.MoreListAdapter;
import com.lanridor.kboxth.model.HomeInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: "more" of one home section, by its "typeint" 1..6. */
public class MoreItemTest extends Steps {
    private static MoreItemActivity open(int typeint) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreItemActivity.class).putExtra("typeint", typeint);
        MoreItemActivity more = Robolectric.buildActivity(MoreItemActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rclista);
        waitFor(() -> list.getAdapter() != null);
        // Without this layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        layout(list);
        return more;
    }

    @Test
    public void moviesSectionListsMoviesAndOpensDetails() throws Exception {
        MoreItemActivity more = open(2);
        assertEquals("Movies", ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = more.findViewById(R.id.rclista);
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> texts = texts(list.findViewHolderForAdapterPosition(0).itemView);
        HomeInfoModel.InfoBean.HjVideoBean first = ((MoreListAdapter) list.getAdapter()).videos.get(0);
        // A row shows the video's name followed by two fixed labels; the name is taken from the
        // adapter's first video rather than hard-coded.
        assertEquals(List.of(first.getName(), "Completed", "HD"), texts);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlmain).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VidInfoActivity.class.getName(), next.getComponent().getClassName());
        // The details screen gets the video id under videoid; the 0 default would fail this check
        // if the extra were missing.
        assertEquals(first.getId(), next.getIntExtra("videoid", 0));
        more.findViewById(R.id.iv_back).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void typeintPicksTheHomeSectionsTitleAndType() throws Exception {
        String[] titles = {"Latest updates", "Movies", "TV series", "Short dramas", "Anime", "Others"};
        // Index t-1 holds the expectations for typeint t: for t=2 the title is Movies and all 7
        // videos have ids 8 to 14, while t=1 spans ids 1 to 32 yet holds only 24.
        int[][] idRanges = {{1, 32}, {8, 14}, {1, 7}, {15, 20}, {21, 26}, {27, 32}};
        int[] counts = {24, 7, 7, 6, 6, 6};
        for (int t = 1; t <= 6; t++) {
            MoreItemActivity more = open(t);
            assertEquals(titles[t - 1], ((TextView) more.findViewById(R.id.tv_title)).getText().toString());
            List<HomeInfoModel.InfoBean.HjVideoBean> videos = ((MoreListAdapter) ((RecyclerView) more.findViewById(R.id.rclista)).getAdapter()).videos;
            assertEquals("typeint " + t, counts[t - 1], videos.size());
            int[] range = idRanges[t - 1];
            // Only the id range is checked, not exact ids, so the order of the server's list may
            // vary.
            assertTrue("typeint " + t, videos.stream().allMatch(v -> v.getId() >= range[0] && v.getId() <= range[1]));
        }
    }
}
