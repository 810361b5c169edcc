/*
 * Drives the account tab of MainActivity against the test server. Before login, each tapped row
 * opens LoginActivity. After a new user is made, the rows open their own screens, toggle stored
 * preferences and open web pages. Logging out through the dialog clears the stored codes, and the
 * rows go back to opening LoginActivity.
 */
package com.lanridor.kboxth;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanridor.kboxth.activity.DownItemActivity;
import com.lanridor.kboxth.activity.FavActivity;
import com.lanridor.kboxth.activity.HistoryActivity;
import com.lanridor.kboxth.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.video.util.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends Steps {
    private MainActivity main;

    /**
     * Taps the row with this text and reports what it started: the class name for an explicit
     * intent, otherwise the action and data of an implicit one.
     */
    private String opens(String row) {
        tap(main.getWindow().getDecorView(), row);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
    }

    @Test
    public void accountPage() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        View root = main.getWindow().getDecorView();
        ((BottomNavigationView) main.findViewById(R.id.nav)).setSelectedItemId(R.id.nav_account);
        // The record row appearing shows the account page has been drawn.
        waitFor(() -> {
            idle(50);
            return find(root, main.getString(R.string.record)) != null;
        });
        assertEquals(LoginActivity.class.getName(), opens(main.getString(R.string.account)));
        assertEquals(LoginActivity.class.getName(), opens(main.getString(R.string.fav)));

        newUser();
        // The page is paused and resumed before the rows are checked again as a logged-in user.
        c.pause().resume();
        // The email is read here because the logout dialog is opened by tapping the row that shows
        // it.
        String email = PrefsUtil.getString("emailcode", "", main);
        assertEquals(HistoryActivity.class.getName(), opens(main.getString(R.string.record)));
        assertEquals(FavActivity.class.getName(), opens(main.getString(R.string.fav)));
        assertEquals(DownItemActivity.class.getName(), opens(main.getString(R.string.nora)));
        // The first tap stores guan and the second kai, so the row toggles the stored value.
        tap(root, main.getString(R.string.notice));
        assertEquals("guan", PrefsUtil.getString("noticespp", "", main));
        tap(root, main.getString(R.string.notice));
        assertEquals("kai", PrefsUtil.getString("noticespp", "", main));
        // A single tap of the danmaku switch stores guan.
        tap(root, main.getString(R.string.danmukg));
        assertEquals("guan", PrefsUtil.getString("danmuswitch", "", main));
        assertEquals("android.intent.action.VIEW http://www.videoapp.example/pri.html", opens(main.getString(R.string.pri)));
        assertEquals("android.intent.action.VIEW http://www.videoapp.example/lxwm.html", opens(main.getString(R.string.yaoqing)));
        tap(root, main.getString(R.string.gg));
        assertEquals(main.getString(R.string.wgg), ShadowToast.getTextOfLatestToast());

        // The logout button is looked up inside the latest dialog's own window, not in the
        // activity.
        tap(root, email);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.clzh));
        // The default x tells a cleared empty value apart from a missing key.
        assertEquals("", PrefsUtil.getString("usercode", "x", main));
        assertEquals("", PrefsUtil.getString("emailcode", "x", main));
        // Rows open LoginActivity again, showing the logout took effect.
        assertEquals(LoginActivity.class.getName(), opens(main.getString(R.string.account)));
        assertEquals(LoginActivity.class.getName(), opens(main.getString(R.string.record)));
    }
}
