/*
 * Checks that CusWebActivity loads its "weburl" extra into a WebView with JavaScript enabled, and
 * that the exit button and certain loaded addresses finish it.
 */
package com.lanridor.kboxth;

import android.content.Intent;
import android.webkit.WebView;

import com.lanridor.kboxth.activity.CusWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends Steps {
    private static CusWebActivity open() {
        return Robolectric.buildActivity(CusWebActivity.class,
                new Intent().putExtra("weburl", System.getProperty("api.base.url") + "media/x.html")).setup().get();
    }

    @Test
    public void loadsAndCloses() {
        CusWebActivity a = open();
        WebView web = a.findViewById(R.id.webcus);
        assertEquals(System.getProperty("api.base.url") + "media/x.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        a.findViewById(R.id.rl_exit).performClick();
        assertTrue(a.isFinishing());

        // onLoadResource must leave the activity open for the login page with a query string, and
        // must finish it for the portal root and for the bare login page.
        for (String url : new String[]{"https://portal.example/", "https://portal.example/login.php"}) {
            a = open();
            web = a.findViewById(R.id.webcus);
            shadowOf(web).getWebViewClient().onLoadResource(web, "https://portal.example/login.php?x=1");
            assertFalse(a.isFinishing());
            shadowOf(web).getWebViewClient().onLoadResource(web, url);
            assertTrue(a.isFinishing());
        }
    }
}
