/*
 * Drives VidInfoActivity under Robolectric and checks what the details screen shows and what it
 * starts. open() builds the activity from a "videoid" extra and waits until the episode list has
 * an adapter. tapEpisode() clicks one episode row and returns the intent that click started, or
 * null if it started none. details covers the header, the description, favouriting, the error
 * report and sharing; the other two tests cover the prompt before playing and resuming from saved
 * history. Each read of a started activity takes the next unread intent, so clicks and reads must
 * stay paired in order.
 */
package com.lanridor.kboxth;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanridor.kboxth.activity.LoginActivity;
import com.lanridor.kboxth.activity.VidInfoActivity;
import com.lanridor.kboxth.activity.XexoPlayActivity;
import com.lanridor.kboxth.model.OneHistoryBean;
import com.lanridor.kboxth.model.PidModel;
import com.lanridor.kboxth.model.VinfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.video.util.AppSettings;
import unnamed.PidAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDetailsTest extends Steps {
    /**
     * setup() takes the activity through create, start and resume; rows can only be tapped once
     * the list has an adapter, so the helper waits for it.
     */
    private static VidInfoActivity open(int id) throws Exception {
        VidInfoActivity a = Robolectric.buildActivity(VidInfoActivity.class,
                new Intent().putExtra("videoid", id)).setup().get();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.playidlist)).getAdapter() != null);
        return a;
    }

    /**
     * getNextStartedActivity takes the next started intent off the shadow's queue, so a click that
     * only shows a dialog yields null and no intent is seen twice.
     */
    private static Intent tapEpisode(VidInfoActivity a, int pos) {
        item(a.findViewById(R.id.playidlist), pos).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void details() throws Exception {
        VidInfoActivity a = open(1);
        assertEquals("Harbor Lights", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Updated to ep. 9", ((TextView) a.findViewById(R.id.tv_play_state)).getText().toString());
        // A non-null Glide view-target tag means an image load was started into the background
        // view.
        assertNotNull(a.findViewById(R.id.iv_bg).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        TextView des = a.findViewById(R.id.tv_des);
        assertTrue(des.getText().toString().endsWith(a.getString(R.string.expand)));
        Spanned spanned = (Spanned) des.getText();
        // Clicking the first clickable span of the collapsed text must replace it with the full
        // description.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(des);
        assertTrue(des.getText().toString().startsWith("[") && des.getText().length() > 200);
        assertEquals(9, ((RecyclerView) a.findViewById(R.id.playidlist)).getAdapter().getItemCount());

        // While logged out, the favourite button opens LoginActivity; after newUser() the same
        // button must add video 1, which the favourites query for that ucode then lists.
        a.findViewById(R.id.ll_fav).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        String ucode = newUser();
        a.findViewById(R.id.ll_fav).performClick();
        waitFor(() -> a.getString(R.string.add_fav_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("hjkqfavs/", "v=17&token=x&page=0&size=30&ucode=" + ucode).contains("\"id\":1,"));

        a.findViewById(R.id.ll_pinlun).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The first EditText in the dialog takes the report text; the wait ends once the server
        // holds a report for video 1 with that text, and the dialog must be closed by then.
        first(d.getWindow().getDecorView(), EditText.class).setText("sound is out of sync");
        tap(d.getWindow().getDecorView(), a.getString(R.string.submit));
        waitFor(() -> server.reports.stream().anyMatch(r -> r[0].equals("1") && r[1].startsWith("sound")));
        assertFalse(d.isShowing());

        a.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        // A hand-built response with a 130-character description and empty pd and vd lists must
        // still show the description collapsed behind the expand label.
        a.showVideoInfo(new Gson().fromJson("{\"code\":200,\"info\":{\"if\":{\"v_id\":1,\"v_actor\":\"A\",\"v_des\":\""
                + "x".repeat(130) + "\"},\"pd\":[],\"vd\":[]}}", VinfoBean.class));
        assertTrue(des.getText().toString().endsWith(a.getString(R.string.expand)));
    }

    @Test
    public void episodeTapLoggedOutAsksOnce() throws Exception {
        // With the setting on and no login, a tap starts nothing and shows a dialog, and showing
        // it must turn the setting off.
        AppSettings.setEnabled(true);
        VidInfoActivity a = open(2);
        assertNull(tapEpisode(a, 1));
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(AppSettings.isEnabled());
        // Play in that dialog starts the player for the tapped row (cpos 1); the later tap on row
        // 3 starts it at once because the setting is now off.
        tap(d.getWindow().getDecorView(), a.getString(R.string.play));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(XexoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, ((PidModel) play.getSerializableExtra("pmodel")).getCpos());
        Intent again = tapEpisode(a, 3);
        assertEquals(3, ((PidModel) again.getSerializableExtra("pmodel")).getCpos());

        // Turning the setting back on brings the dialog back, and its login button opens
        // LoginActivity.
        AppSettings.setEnabled(true);
        tapEpisode(a, 0);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.login));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyMarksEpisodeAndResumesOnlyThere() throws Exception {
        String ucode = newUser();
        // Stores a history entry for video 5 at position 2 and time 7000 before the screen opens.
        post("hjkinhis/", "v=17&token=x&ucode=" + ucode + "&vid=5&name=n&pic=p&pos=2&time=7000");
        VidInfoActivity a = open(5);
        RecyclerView list = a.findViewById(R.id.playidlist);
        PidAdapter eps = (PidAdapter) list.getAdapter();
        // Colours are compared only after eps.p reaches the stored position 2; only row 2 gets
        // colorAccent, and only its tap carries histime 7000.
        waitFor(() -> eps.p == 2);
        int marked = a.getResources().getColor(R.color.colorAccent);
        assertEquals(marked, ((TextView) item(list, 2)).getCurrentTextColor());
        assertTrue(marked != ((TextView) item(list, 1)).getCurrentTextColor());
        assertEquals(7000, ((PidModel) tapEpisode(a, 2).getSerializableExtra("pmodel")).getHistime());

        // Row 4 has no history, so it starts at 0; the result with code 213 and a newpos bean of
        // position 6 and time 123000 then moves the mark, so row 6 resumes at 123000 and row 5
        // starts at 0.
        Intent player = tapEpisode(a, 4);
        assertEquals(0, ((PidModel) player.getSerializableExtra("pmodel")).getHistime());
        shadowOf(a).receiveResult(player, 213, new Intent().putExtra("newpos",
                new OneHistoryBean(200, new OneHistoryBean.InfoBean("6", "123000"))));
        assertEquals(6, eps.p);
        assertEquals(123000, ((PidModel) tapEpisode(a, 6).getSerializableExtra("pmodel")).getHistime());
        assertEquals(0, ((PidModel) tapEpisode(a, 5).getSerializableExtra("pmodel")).getHistime());
    }
}
