/*
 * Exercises offline downloads under Robolectric: picking episodes in a video's download popup,
 * running them through DemoDownloadService, the downloads list with select and delete, and local
 * playback. Download state lives in static fields of PlayerUtil, DownloadTracker and
 * DownloadService. newProcess() clears these fields before each test and marks the network
 * validated so the download manager has no unmet requirements. Service commands the app sends only
 * queue up until runService() replays them into a single ServiceController, which stopService()
 * destroys after the test. download() and downloaded() read the manager's download index to find
 * or wait for finished downloads.
 */
package com.lanridor.kboxth;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.lanridor.kboxth.activity.DownItemActivity;
import com.lanridor.kboxth.activity.LocalPlayActivity;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.alladapter.DownVidAdapter;
import com.lanridor.kboxth.alladapter.LocalVidAdapter;
import com.lanridor.kboxth.exodownutils.DemoDownloadService;
import com.lanridor.kboxth.model.LocalPlaylistModel;
import com.lanridor.kboxth.model.LocalVidModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import d.app.common.player.PlayerUtil;
import d.g.a.b.DownloadTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends Steps {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until runService() sees the first command; later commands reuse the same service
     * instance.
     */
    private ServiceController<DemoDownloadService> service;
    /**
     * Permissions the download popups requested, collected across every popup in a test.
     */
    private final List<String> asked = new ArrayList<>();

    /**
     * Each test is a new process on Android with one data directory: drop the download state kept
     * for the process, and validate the network (Robolectric does not) before the manager reads it.
     */
    @Before
    public void newProcess() throws Exception {
        for (String name : new String[]{"downloadManager", "downloadCache", "databaseProvider"}) {
            // Nulling these statics makes the next PlayerUtil.getDownloadManager call build a new
            // manager, cache and database provider.
            reset(PlayerUtil.class, name);
        }
        reset(DownloadTracker.class, "instance");
        ((Map<?, ?>) reset(DownloadService.class, "downloadManagerHelpers")).clear();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Zero not-met requirements confirms the manager sees the validated network just set.
        assertEquals(0, PlayerUtil.getDownloadManager(app).getNotMetRequirements());
    }

    /**
     * Reads a static field, releases the old value if it is a DownloadManager or a Cache, and sets
     * every non-Map field to null. It returns the old value so the caller can clear a map; a field
     * that is already null is simply set to null again.
     */
    private static Object reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (old instanceof DownloadManager) {
            ((DownloadManager) old).release();
        } else if (old instanceof Cache) {
            ((Cache) old).release();
        }
        if (!(old instanceof Map)) {
            field.set(null, null);
        }
        return old;
    }

    @After
    public void stopService() {
        // Null when the test never ran the service.
        if (service != null) {
            service.destroy();
        }
    }

    /** Runs the commands the app sent to the download service, as Android would. */
    private List<Intent> runService() {
        List<Intent> sent = new ArrayList<>();
        // Drains Robolectric's queue of started services. The first intent builds and creates the
        // service, and each later one is delivered with withIntent. Start ids count 1, 2, 3 in
        // order, as sent.size() + 1 before each add.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; sent.add(i)) {
            service = service == null ? Robolectric.buildService(DemoDownloadService.class, i).create() : service.withIntent(i);
            service.startCommand(0, sent.size() + 1);
        }
        return sent;
    }

    /**
     * Returns null when the index has no download with this id; checked exceptions from the index
     * are rethrown unchecked.
     */
    private Download download(String id) {
        try {
            return PlayerUtil.getDownloadManager(app).getDownloadIndex().getDownload(id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the video's download popup. */
    private View popup(int vid) throws Exception {
        // The download button is tapped only after the episode list has an adapter, so the popup
        // has episodes to show.
        VidInfoActivity a = Robolectric.buildActivity(VidInfoActivity.class, new Intent().putExtra("videoid", vid)).setup().get();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.playidlist)).getAdapter() != null);
        a.findViewById(R.id.lldownload).performClick();
        // When the tap asks for permissions, they are recorded in asked and granted, so the next
        // popup does not ask again.
        if (shadowOf(a).getLastRequestedPermission() != null) {
            asked.addAll(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
            shadowOf(app).grantPermissions(shadowOf(a).getLastRequestedPermission().requestedPermissions);
        }
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Picks the episodes in the video's download popup (taps in order) and sends them. */
    private List<Intent> pick(int vid, int... taps) throws Exception {
        // A tap toggles an episode, so an even number of taps on one position leaves it unpicked.
        View popup = popup(vid);
        for (int t : taps) {
            item(popup.findViewById(R.id.rcylist), t).performClick();
        }
        popup.findViewById(R.id.btn_addfav_download).performClick();
        return runService();
    }

    private void downloaded(String... ids) throws Exception {
        // Polls until every id exists in the index with the completed state.
        waitFor(() -> Arrays.stream(ids).allMatch(id -> download(id) != null && download(id).state == Download.STATE_COMPLETED));
    }

    @Test
    public void downloadPickedEpisodes() throws Exception {
        // Sending with no episodes picked starts nothing, but opening the popup asked for storage
        // write permission.
        assertTrue(pick(2).isEmpty());
        assertTrue(asked.contains("android.permission.WRITE_EXTERNAL_STORAGE"));
        // Taps 0, 2, 3, 3 pick episodes 1 and 3, because the second tap on 3 undoes the first.
        // This gives two commands whose ids are the title plus a two-digit episode number, and no
        // episode 04 download.
        List<Intent> sent = pick(2, 0, 2, 3, 3);
        assertEquals(2, sent.size());
        DownloadRequest first = sent.get(0).getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST);
        assertEquals("The Long Winter01", first.id);
        // The request points at video 2, episode 1 on the server.
        assertTrue(first.uri.toString().endsWith("/play/2/1/playlist.m3u8"));
        assertEquals("The Long Winter03", ((DownloadRequest) sent.get(1).getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST)).id);
        downloaded("The Long Winter01", "The Long Winter03");
        assertNull(download("The Long Winter04"));

        // Selecting position 0, rebinding the same holder to position 5 and tapping it gives 2
        // selections. This shows selection follows the bound position, not the holder.
        RecyclerView eps = popup(4).findViewById(R.id.rcylist);
        item(eps, 0).performClick();
        RecyclerView.ViewHolder recycled = eps.findViewHolderForAdapterPosition(0);
        eps.getAdapter().bindViewHolder(recycled, 5);
        recycled.itemView.performClick();
        assertEquals(2, ((DownVidAdapter) eps.getAdapter()).getSelectedList().size());
    }

    private DownItemActivity downloads() {
        return Robolectric.buildActivity(DownItemActivity.class).setup().get();
    }

    private static int row(DownItemActivity d, String id) {
        // Index of the download with this request id in the adapter's list, or -1 when it is
        // missing; the wait below relies on -1 after a delete.
        List<Download> all = ((LocalVidAdapter) ((RecyclerView) d.findViewById(R.id.rcylist)).getAdapter()).getDownloads();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).request.id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void downloadsList() throws Exception {
        pick(23, 0, 1, 2);
        downloaded("Robot Academy01", "Robot Academy02", "Robot Academy03");
        for (String id : List.of("Robot Academy01", "Robot Academy02", "Robot Academy03")) {
            // Each finished episode has written some bytes.
            assertTrue(id, download(id).getBytesDownloaded() > 0);
        }
        DownItemActivity d = downloads();
        RecyclerView list = d.findViewById(R.id.rcylist);
        LocalVidAdapter adapter = (LocalVidAdapter) list.getAdapter();
        // Tapping a row starts the player with a playlist of every row, and vpos points at the
        // tapped one.
        item(list, row(d, "Robot Academy02")).performClick();
        LocalPlaylistModel playlist = (LocalPlaylistModel) shadowOf(d).getNextStartedActivity().getSerializableExtra("localvidid");
        assertEquals("Robot Academy02", playlist.getAlist().get(playlist.getVpos()).getVname());
        assertEquals(adapter.getItemCount(), playlist.getAlist().size());

        // Manager mode shows the toolbar; the select-all button selects every row, and a second
        // press clears the selection.
        d.findViewById(R.id.tv_manager).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_tool).getVisibility());
        d.findViewById(R.id.ll_allcheck).performClick();
        assertEquals(adapter.getItemCount(), adapter.getSelectedIds().size());
        d.findViewById(R.id.ll_allcheck).performClick();
        assertTrue(adapter.getSelectedIds().isEmpty());
        // The selection has to survive a rebind: select, notifyDataSetChanged, then tap again to
        // deselect, and a third tap leaves only that episode selected.
        item(list, row(d, "Robot Academy02")).performClick();
        adapter.notifyDataSetChanged();
        item(list, row(d, "Robot Academy02")).performClick();
        assertTrue(adapter.getSelectedIds().isEmpty());
        item(list, row(d, "Robot Academy02")).performClick();
        assertEquals(Arrays.asList("Robot Academy02"), adapter.getSelectedIds());
        // A second list activity is created and destroyed before the delete; the check at the end
        // shows the delete did not replace its adapter.
        ActivityController<DownItemActivity> closed = Robolectric.buildActivity(DownItemActivity.class).setup();
        LocalVidAdapter closedList = closed.pause().stop().destroy().get().getAdapter();
        // Delete leaves manager mode and sends one service command; after it the row and its index
        // entry are gone while episode 03 stays.
        d.findViewById(R.id.ll_alldel).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.ll_tool).getVisibility());
        assertEquals(1, runService().size());
        waitFor(() -> row(d, "Robot Academy02") < 0 && row(d, "Robot Academy03") >= 0);
        assertSame(closedList, closed.get().getAdapter());
        assertNull(download("Robot Academy02"));
        int port = new java.net.URL(server.url).getPort();
        // With the API server stopped, episode 03 must still reach the ready state from local
        // data. The finally block restarts the server on the same port so later steps can reach
        // it.
        server.stop();
        try {
            item(list, row(d, "Robot Academy03")).performClick();
            ready(((LocalPlayActivity) startNext()).getPlayer());
        } finally {
            server = apiserver.ApiServer.start(port);
        }
        // Deleting every row must finally leave the list with no children.
        d.findViewById(R.id.tv_manager).performClick();
        d.findViewById(R.id.ll_allcheck).performClick();
        d.findViewById(R.id.ll_alldel).performClick();
        layout(list);
        runService();
        until(() -> list.getChildCount() == 0);
    }

    /** Waits while the clock runs, as playback needs. */
    static void until(BooleanSupplier condition) throws Exception {
        // Each poll advances the main looper by 10 ms before checking, which playback needs to
        // make progress.
        waitFor(() -> {
            idle(10);
            return condition.getAsBoolean();
        });
    }

    static void ready(Player player) throws Exception {
        // Waits until the player reports STATE_READY.
        until(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void offlinePlay() throws Exception {
        pick(26, 0, 1, 2, 3);
        downloaded("Pixel Knights01", "Pixel Knights02", "Pixel Knights03", "Pixel Knights04");
        DownItemActivity d = downloads();
        // Playback starts at the first of the four downloaded episodes.
        item(d.findViewById(R.id.rcylist), row(d, "Pixel Knights01")).performClick();
        LocalPlayActivity p = startNext();
        TextView name = p.findViewById(R.id.name);
        ready(p.getPlayer());
        assertEquals("Pixel Knights01", name.getText().toString());
        // Next moves to episode 02 straight away.
        p.findViewById(R.id.exo_next_cp).performClick();
        assertEquals("Pixel Knights02", name.getText().toString());
        ready(p.getPlayer());
        // The test then lets episode 02 play until the position leaves 1, and the player has moved
        // on to episode 03 by itself.
        until(() -> p.getPosition() != 1);
        assertEquals("Pixel Knights03", name.getText().toString());
        p.findViewById(R.id.exo_next_cp).performClick();
        // From episode 03 the first Next goes to 04, and the second, at the end of the list, only
        // shows the no-next toast.
        p.findViewById(R.id.exo_next_cp).performClick();
        assertEquals("Pixel Knights04", name.getText().toString());
        assertEquals(p.getString(R.string.pla_next_no), ShadowToast.getTextOfLatestToast());

        // A VIEW intent plays one MP4 of about 2 s (±100 ms), with Next hidden because there is
        // nothing after it.
        LocalPlayActivity view = Robolectric.buildActivity(LocalPlayActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(System.getProperty("api.base.url") + "play/26/1/video.mp4"))).setup().get();
        ready(view.getPlayer());
        assertEquals(2000, view.getPlayer().getDuration(), 100);
        assertEquals(View.GONE, view.findViewById(R.id.exo_next_cp).getVisibility());

        // A short server playlist is followed by a 6 s one. After Next reaches the long item,
        // rotating and dragging across the player shows a seek time ending in the long item's full
        // 00:06.
        LocalPlaylistModel shortThenLong = new LocalPlaylistModel(0, new ArrayList<>(List.of(
                new LocalVidModel("short", server.url + "play/26/1/playlist.m3u8"), new LocalVidModel("long", longPlaylist(3)))));
        LocalPlayActivity q = Robolectric.buildActivity(LocalPlayActivity.class, new Intent().putExtra("localvidid", shortThenLong)).setup().get();
        ready(q.getPlayer());
        q.findViewById(R.id.exo_next_cp).performClick();
        ready(q.getPlayer());
        q.findViewById(R.id.exo_rotate).performClick();
        drag(q.findViewById(R.id.eplayer));
        assertTrue(((TextView) q.findViewById(R.id.tv_tdtime)).getText().toString().endsWith("/00:06"));
    }

    /** Serves an HLS playlist of the server's 2 s segment played n times, so it lasts 2n s. */
    static String longPlaylist(int n) throws Exception {
        // Writes a VOD playlist of n two-second entries, all the same server segment, with a
        // discontinuity tag before every entry but the first. For example, n = 3 gives three
        // entries and 6 s in all.
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < n; i++) {
            m3u8.append(i > 0 ? "#EXT-X-DISCONTINUITY\n" : "").append("#EXTINF:2.0,\n").append(server.url).append("media/hls/seg0.ts\n");
        }
        byte[] body = m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 binds a free loopback port, and every path returns the same body.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // The chosen port is read back from the server's address.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/long.m3u8";
    }

    /** A horizontal drag of 190 px to the right across the player. */
    static void drag(View player) {
        // All three events share down time t, 50 ms apart, at y = 100, moving from x = 10 to x =
        // 200.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
    }
}
