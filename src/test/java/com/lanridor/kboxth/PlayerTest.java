/*
 * Plays videos end to end: it opens a video's details as a logged-in user, taps an episode, and
 * builds the player activity from the intent the details screen started. It then checks controls,
 * history, subtitles, quality and danmaku against the server. The fields info, started and ucode
 * carry the details screen, its started intent and the user from open to tap, so tap must follow
 * open. Every player built is recorded in players, and closePlayers tears down those still alive
 * after each test. server wraps post with the common form fields, and parse runs a body through
 * the ACFun loader and DanmakuParser.
 */
package com.lanridor.kboxth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.activity.XexoPlayActivity;
import com.lanridor.kboxth.model.OneHistoryBean;
import com.lanridor.kboxth.model.PidModel;
import com.lanridor.kboxth.model.VinfoBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.video.danmaku.DanmakuParser;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;
import unnamed.PidAdapter;

import static com.lanridor.kboxth.DownloadTest.drag;
import static com.lanridor.kboxth.DownloadTest.longPlaylist;
import static com.lanridor.kboxth.DownloadTest.ready;
import static com.lanridor.kboxth.DownloadTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends Steps {
    private VidInfoActivity info;
    private Intent started;
    private String ucode;
    /**
     * Every player built by tap or directly in a test, so closePlayers can release it even when an
     * assertion fails midway.
     */
    private final List<ActivityController<XexoPlayActivity>> players = new ArrayList<>();

    @After
    public void closePlayers() {
        for (ActivityController<XexoPlayActivity> c : players) {
            // Players a test already destroyed, as onlinePlay does at its end, are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Opens the video's details as a logged-in user. */
    private PidAdapter open(int vid) throws Exception {
        // Keeps a user the test already made, so history posted for that ucode belongs to the same
        // user the details screen reads from prefs.
        ucode = ucode == null ? newUser() : ucode;
        info = Robolectric.buildActivity(VidInfoActivity.class, new Intent().putExtra("videoid", vid)).setup().get();
        // The episode list gets its adapter only after the details answer arrives.
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.playidlist)).getAdapter() != null);
        return (PidAdapter) ((RecyclerView) info.findViewById(R.id.playidlist)).getAdapter();
    }

    /** Taps the episode in the details and starts the player the app asks for. */
    private ActivityController<XexoPlayActivity> tap(int pos) throws Exception {
        item(info.findViewById(R.id.playidlist), pos).performClick();
        // Kept in started because onlinePlay later delivers the player's result to the details
        // screen against this same intent.
        started = shadowOf(info).getNextStartedActivity();
        // The player is built from that very intent, so it gets whatever extras the details screen
        // put in.
        ActivityController<XexoPlayActivity> c = Robolectric.buildActivity(XexoPlayActivity.class, started).setup();
        players.add(c);
        ready(c.get().exoPlayer);
        return c;
    }

    private ActivityController<XexoPlayActivity> play(int vid, int pos) throws Exception {
        open(vid);
        return tap(pos);
    }

    private static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void onlinePlay() throws Exception {
        ActivityController<XexoPlayActivity> c = play(1, 0);
        XexoPlayActivity p = c.get();
        // Episode names are the video name plus a two-digit number, so position 0 shows -01.
        assertEquals("Harbor Lights-01", name(p));
        p.findViewById(R.id.exo_next_cp).performClick();
        assertEquals("Harbor Lights-02", name(p));
        ready(p.exoPlayer);
        // The condition holds once playModel leaves position 1 without a tap; the name then shows
        // -03, so playback moved on by itself when episode 2 ended.
        until(() -> p.playModel.getCpos() != 1);
        assertEquals("Harbor Lights-03", name(p));
        p.findViewById(R.id.exo_rotate).performClick();
        // Rotate requests landscape; the back press further down must first return to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        p.findViewById(R.id.tv_speed).performClick();
        p.findViewById(R.id.tv_sp_d).performClick();
        // The tv_sp_d choice must set playback speed 1.5.
        assertEquals(1.5f, p.exoPlayer.getPlaybackParameters().speed, 0);
        p.findViewById(R.id.tv_screenbili).performClick();
        p.findViewById(R.id.tv_spro_c).performClick();
        assertEquals(1, ((PlayerView) p.findViewById(R.id.player)).getResizeMode());
        // The quality menu offers only some choices for this episode: tv_quality_a is hidden while
        // tv_quality_d is shown.
        assertEquals(View.GONE, p.findViewById(R.id.tv_quality_a).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_quality_d).getVisibility());
        p.findViewById(R.id.tv_quality).performClick();
        p.findViewById(R.id.tv_quality_b).performClick();
        assertEquals("360P", ((TextView) p.findViewById(R.id.tv_quality)).getText().toString());
        // Picking 360P replaces the media item with a URL carrying pid=3 and pp=360p instead of
        // only relabelling the button.
        assertTrue(p.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString().contains("&pid=3&pp=360p&"));
        ready(p.exoPlayer);
        p.findViewById(R.id.ib_lock).performClick();
        // While locked the top bar hides and a back press is swallowed, so isFinishing stays
        // false.
        assertEquals(View.GONE, p.findViewById(R.id.rl_topbar).getVisibility());
        p.onBackPressed();
        assertFalse(p.isFinishing());
        p.findViewById(R.id.ib_lock).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl_topbar).getVisibility());
        // Once unlocked, the first back press only leaves landscape; the back button then finishes
        // the screen.
        p.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        p.findViewById(R.id.back).performClick();
        assertTrue(p.isFinishing());
        Intent result = shadowOf(p).getResultIntent();
        // The result carries a OneHistoryBean whose pos is the string 2, matching the third
        // episode, -03, reached from position 0.
        assertEquals("2", ((OneHistoryBean) result.getSerializableExtra("newpos")).getInfo().getPos());
        c.pause().stop().destroy();
        // After the player is destroyed, the server's history for vid 1 and this user must come to
        // hold pos 2.
        waitFor(() -> server("hjkqohis/", "vid=1&ucode=" + ucode).contains("\"pos\":\"2\""));
        // Result code 213 is handed back to the details screen, after which its adapter's p must
        // be 2.
        shadowOf(info).receiveResult(started, 213, result);
        assertEquals(2, ((PidAdapter) ((RecyclerView) info.findViewById(R.id.playidlist)).getAdapter()).p);
    }

    @Test
    public void resumesSavedTimeOnlyPastOneMinuteAndOnlyOnce() throws Exception {
        ucode = newUser();
        // Saved history for vid 5: position 3 at 90000 ms, past one minute.
        post("hjkinhis/", "v=17&token=x&ucode=" + ucode + "&vid=5&name=n&pic=p&pos=3&time=90000");
        PidAdapter eps = open(5);
        waitFor(() -> eps.p == 3);
        XexoPlayActivity p = tap(3).get();
        // The saved time reaches the player, yet once it is ready on position 4 the playhead is
        // under 2 s, so the resume applied to episode 3 only and not again to the next one.
        assertEquals(90000, p.playModel.getHistime());
        until(() -> p.playModel.getCpos() == 4 && p.exoPlayer.getPlaybackState() == 3);
        assertTrue(p.exoPlayer.getCurrentPosition() < 2000);
        // 60000 ms is exactly one minute, which the test name requires to be exceeded, so episode
        // 3 of vid 20 must start near zero.
        post("hjkinhis/", "v=17&token=x&ucode=" + ucode + "&vid=20&name=n&pic=p&pos=3&time=60000");
        PidAdapter eps2 = open(20);
        waitFor(() -> eps2.p == 3);
        XexoPlayActivity q = tap(3).get();
        assertEquals(60000, q.playModel.getHistime());
        assertEquals(3, q.playModel.getCpos());
        assertTrue(q.exoPlayer.getCurrentPosition() < 2000);
    }

    @Test
    public void subtitlesFromNoteAndNickname() throws Exception {
        XexoPlayActivity p = play(21, 0).get();
        p.findViewById(R.id.exo_rotate).performClick();
        // In landscape this episode shows the CC button and hides the quality button.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_cc).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.tv_quality).getVisibility());
        assertEquals("en", ((TextView) p.findViewById(R.id.tv_cc_en)).getText().toString());
        assertEquals("zh", ((TextView) p.findViewById(R.id.tv_cc_zh)).getText().toString());
        // Subtitle index 1 is the zh track, served at /play/21/1/zh.ass.
        assertTrue(p.exoPlayer.getCurrentMediaItem().playbackProperties.subtitles.get(1).uri.toString().endsWith("/play/21/1/zh.ass"));
        p.findViewById(R.id.tv_cc).performClick();
        p.findViewById(R.id.tv_cc_zh).performClick();
        // The text-track switch happens inside ExoPlayer; the condition scans the current
        // selections for a format whose language is zh.
        waitFor(() -> {
            for (TrackSelection s : p.exoPlayer.getCurrentTrackSelections().getAll()) {
                if (s != null && "zh".equals(s.getFormat(0).language)) {
                    return true;
                }
            }
            return false;
        });
        p.findViewById(R.id.exo_next_cp).performClick();
        // The next episode carries no subtitles, so CC hides and the new media item has an empty
        // subtitle list.
        assertEquals(View.GONE, p.findViewById(R.id.tv_cc).getVisibility());
        assertTrue(p.exoPlayer.getCurrentMediaItem().playbackProperties.subtitles.isEmpty());
    }

    @Test
    public void laterEpisodeWithoutQualityLinkAndOfItsOwnLength() throws Exception {
        // Two hand-built episodes: the first a server link with quality parameters in its URL, the
        // second longPlaylist(3); the player is then opened directly from a PidModel without the
        // details screen.
        ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX> plays = new Gson().fromJson("[{\"num\":\"1\",\"rlink\":\"" + server.url
                + "vmvm/?vid=1&pid=1&pp=360p&type=.mp4&q=b-d\"},{\"num\":\"2\",\"rlink\":\"" + longPlaylist(3) + "\"}]",
                new TypeToken<ArrayList<VinfoBean.InfoBean.PdBean.LinkBeanX>>() {}.getType());
        ActivityController<XexoPlayActivity> c = Robolectric.buildActivity(XexoPlayActivity.class,
                new Intent().putExtra("pmodel", new PidModel(plays, 0, 1, "Mixed", "", 0, "", ""))).setup();
        players.add(c);
        XexoPlayActivity p = c.get();
        ready(p.exoPlayer);
        p.findViewById(R.id.exo_next_cp).performClick();
        ready(p.exoPlayer);
        p.findViewById(R.id.exo_rotate).performClick();
        // For the second episode the quality button stays hidden.
        assertEquals(View.GONE, p.findViewById(R.id.tv_quality).getVisibility());
        drag(p.findViewById(R.id.player));
        // After the drag the time label's total must be 00:06, the second episode's own length.
        assertTrue(((TextView) p.findViewById(R.id.tv_tdtime)).getText().toString().endsWith("/00:06"));
    }

    private static String server(String path, String form) {
        try {
            return post(path, "v=17&token=x&" + form);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void danmaku() throws Exception {
        XexoPlayActivity p = play(1, 0).get();
        // The test rotates to landscape before waiting for the danmaku view to be prepared.
        p.findViewById(R.id.exo_rotate).performClick();
        DanmakuView view = p.findViewById(R.id.mDanmakuView);
        waitFor(view::isPrepared);
        assertEquals(View.VISIBLE, view.getVisibility());
        // rldanmu toggles the danmaku view between gone and visible.
        p.findViewById(R.id.rldanmu).performClick();
        assertEquals(View.GONE, view.getVisibility());
        p.findViewById(R.id.rldanmu).performClick();
        assertEquals(View.VISIBLE, view.getVisibility());
        p.findViewById(R.id.ibdmsettings).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_dm_settings).getVisibility());
        // tv_zb closes the settings panel again.
        p.findViewById(R.id.tv_zb).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.ll_dm_settings).getVisibility());
        p.findViewById(R.id.ibdmsettings).performClick();
        // tv_hong picks the colour the sent item must carry, checked by its int value in the
        // server query below; et_dmsend opens the input dialog.
        p.findViewById(R.id.tv_hong).performClick();
        p.findViewById(R.id.et_dmsend).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String text = "hi " + UUID.randomUUID();
        // The surrounding spaces must be trimmed before sending, and the UUID makes the server
        // match unique to this run.
        first(dialog, EditText.class).setText(" " + text + " ");
        tap(dialog, p.getString(R.string.send));
        // The regex looks for one JSON object holding that colour and then exactly the trimmed
        // text; (?s) lets .* cross line breaks.
        waitFor(() -> server("hjkqdanmu/", "vid=1&pid=0").matches("(?s).*\\{[^}]*\"color\":-2815977,[^}]*\"text\":\"" + text + "\"}.*"));
    }

    private static List<BaseDanmaku> parse(String body) {
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
        try {
            loader.load(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (IllegalDataException e) {
            // as the player does: the parser then has no data
        }
        // The parsed collection is read by index in danmakuParsing, so its order is the order of
        // the items' times.
        return new DanmakuParser().load(loader.getDataSource()).setConfig(DanmakuContext.create()).getDanmakus().getCollection();
    }

    @Test
    public void danmakuParsing() {
        // Danmaku the server holds for vid 1, pid 0: the first item at 200 ms, the second at 800
        // ms.
        List<BaseDanmaku> items = parse(server("hjkqdanmu/", "vid=1&pid=0"));
        assertEquals("First!", items.get(0).text);
        assertEquals(200, items.get(0).getTime());
        assertEquals(800, items.get(1).getTime());
        assertEquals(-2816233, items.get(1).textColor);
        assertEquals(20f, items.get(1).textSize, 0);
        assertEquals(1, items.get(1).getType());
        // A bare array whose first element is a number and second an object gives one item, and
        // time 83.5 seconds becomes 83500 ms.
        assertEquals(1, parse("[7, {\"time\": 83.5, \"text\": \"x\"}]").size());
        assertEquals(83500, parse("[7, {\"time\": 83.5, \"text\": \"x\"}]").get(0).getTime());
        // An empty array, a JSON object and text that is not JSON all yield an empty list rather
        // than an exception.
        assertTrue(parse("[]").isEmpty());
        assertTrue(parse("{\"code\": 200}").isEmpty());
        assertTrue(parse("not json").isEmpty());
    }
}
