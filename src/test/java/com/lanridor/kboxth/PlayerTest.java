package com.lanridor.kboxth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.activity.XexoPlayActivity;
import com.lanridor.kboxth.model.OneHistoryBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.PidAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends Steps {
    private VidInfoActivity info;
    private Intent started;

    /** Opens the video's details and taps the episode, as a logged-in user does; returns the player. */
    private ActivityController<XexoPlayActivity> play(int vid, int pos) throws Exception {
        info = Robolectric.buildActivity(VidInfoActivity.class, new Intent().putExtra("videoid", vid)).setup().get();
        waitFor(() -> ((RecyclerView) info.findViewById(R.id.playidlist)).getAdapter() != null);
        idle(100);
        item(info.findViewById(R.id.playidlist), pos).performClick();
        started = shadowOf(info).getNextStartedActivity();
        ActivityController<XexoPlayActivity> c = Robolectric.buildActivity(XexoPlayActivity.class, started).setup();
        waitFor(() -> c.get().exoPlayer.getPlaybackState() == 3);
        return c;
    }

    private static String name(Activity a) {
        return ((TextView) a.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void onlinePlay() throws Exception {
        String ucode = newUser();
        ActivityController<XexoPlayActivity> c = play(1, 0);
        XexoPlayActivity p = c.get();
        assertEquals("Harbor Lights-01", name(p));
        p.findViewById(R.id.exo_next_cp).performClick();
        assertEquals("Harbor Lights-02", name(p));
        waitFor(() -> p.exoPlayer.getPlaybackState() == 3);
        for (int i = 0; i < 400 && p.playModel.getCpos() == 1; i++) {
            idle(10);
        }
        System.err.println("T3 cpos " + p.playModel.getCpos() + " state " + p.exoPlayer.getPlaybackState() + " pos " + p.exoPlayer.getCurrentPosition());
        assertEquals("Harbor Lights-03", name(p));
        p.findViewById(R.id.exo_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        p.findViewById(R.id.tv_speed).performClick();
        p.findViewById(R.id.tv_sp_d).performClick();
        assertEquals(1.5f, p.exoPlayer.getPlaybackParameters().speed, 0);
        p.findViewById(R.id.tv_screenbili).performClick();
        p.findViewById(R.id.tv_spro_c).performClick();
        assertEquals(1, ((PlayerView) p.findViewById(R.id.player)).getResizeMode());
        p.findViewById(R.id.ib_lock).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.rl_topbar).getVisibility());
        p.onBackPressed();
        assertFalse(p.isFinishing());
        p.findViewById(R.id.ib_lock).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.rl_topbar).getVisibility());
        p.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        p.findViewById(R.id.back).performClick();
        assertTrue(p.isFinishing());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("2", ((OneHistoryBean) result.getSerializableExtra("newpos")).getInfo().getPos());
        c.pause().stop().destroy();
        waitFor(() -> {
            try {
                return post("hjkqohis/", "v=17&token=x&vid=1&ucode=" + ucode).contains("\"pos\":\"2\"");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadowOf(info).receiveResult(started, 213, result);
        assertEquals(2, ((PidAdapter) ((RecyclerView) info.findViewById(R.id.playidlist)).getAdapter()).p);
    }
}
