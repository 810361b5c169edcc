/*
 * Drives the main activity under Robolectric to check three things: the ViewPager2 and the bottom
 * navigation keep each other in step both ways, starting the screen starts DemoDownloadService,
 * and the update dialog follows the server's version answer. hasPage reads attached fragments out
 * of the fragment manager. shown reads the dialog's view tree. The app field gives access to the
 * services and activities the screen started. The second test creates and destroys one activity
 * before setting up another, so a late answer for the first must not add a dialog.
 */
package com.lanridor.kboxth;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lanridor.kboxth.exodownutils.DemoDownloadService;
import com.lanridor.kboxth.fragment.AccountFragment;
import com.lanridor.kboxth.fragment.IndexFragment;
import com.lanridor.kboxth.model.BanbenBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: pages and bottom navigation in step both ways, download service, update dialog. */
public class MainScreenTest extends Steps {
    /**
     * Robolectric's application; its shadow records the services and activities the screen starts,
     * which the first test reads back in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean hasPage(MainActivity main, Class<? extends Fragment> type) {
        idle(50);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Both the type and getView are checked, so a fragment that is added but has not
            // inflated its view yet does not count as a shown page.
            if (type.isInstance(f) && f.getView() != null) {
                return true;
            }
        }
        return false;
    }

    /** The dialog's texts; QMUI ends the title with a zero-width space. */
    private static List<String> shown(Dialog dialog) {
        // Removing the U+200B characters lets the exact-string containsAll check below match the
        // title.
        return texts(dialog.getWindow().getDecorView()).stream().map(t -> t.replace("\u200B", "")).toList();
    }

    @Test
    public void pagesFollowNavigationAndUpdateDialogShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = main.findViewById(R.id.viewpager);
        BottomNavigationView nav = main.findViewById(R.id.nav);
        // Three pages: home at 0, browse at 1 and account at 2, matching the nav items the asserts
        // pair them with.
        assertEquals(3, pager.getAdapter().getItemCount());
        // The pager index is asserted right after the selection without waiting, so the
        // nav-to-pager step must happen synchronously.
        nav.setSelectedItemId(R.id.nav_browse);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> hasPage(main, IndexFragment.class));
        // With smoothScroll false the page switch is immediate; this checks the other direction,
        // pager change updating the nav selection.
        pager.setCurrentItem(2, false);
        assertEquals(R.id.nav_account, nav.getSelectedItemId());
        waitFor(() -> hasPage(main, AccountFragment.class));
        pager.setCurrentItem(0, false);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());

        // getNextStartedService hands back the earliest service started and not yet read, so the
        // download service must be the first one the screen starts.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DemoDownloadService.class.getName(), service.getComponent().getClassName());

        // The update check answers asynchronously, so the dialog appears only after the server
        // replies.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = shown(dialog);
        // Passing the texts as the message shows what the dialog did hold when the check fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("New version 18", "Faster start and a new player.", "Later", "Update")));
        // Update must start a VIEW intent on the update page built from the api.base.url system
        // property.
        find(dialog.getWindow().getDecorView(), "Update").performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(System.getProperty("api.base.url") + "media/update.html", view.getDataString());
    }

    @Test
    public void updateAnswerAfterTheScreenClosedShowsNoDialog() throws Exception {
        // A first screen created and destroyed at once; its pending update answer must not open a
        // dialog for a dead activity.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        // After the live screen's dialog shows, the sleep and idle give the destroyed screen's
        // answer time to land; exactly one shown dialog means it was dropped.
        Thread.sleep(300);
        idle(50);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateDialogOnlyForStrictlyNewerVersion() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup shows one dialog; the explicit showUpdateDialog calls below then exercise the
        // version comparison directly.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        // The bean titled same must show nothing, so the count stays at the startup dialog's one.
        main.showUpdateDialog(new Gson().fromJson("{\"v\":17,\"title\":\"same\"}", BanbenBean.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog first = ShadowDialog.getLatestDialog();
        // Later closes the dialog, so the next one is checked on its own.
        find(first.getWindow().getDecorView(), "Later").performClick();
        assertFalse(first.isShowing());
        // The bean titled newer opens a second dialog whose texts include its title.
        main.showUpdateDialog(new Gson().fromJson("{\"v\":19,\"title\":\"newer\"}", BanbenBean.class));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("newer"));
    }
}
