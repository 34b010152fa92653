/*
 * After registration and login, drawer item 4 opens the help screen. The action bar then shows the
 * help title, the web view loads help.html from the app's assets, and that asset is checked to be
 * readable and non-empty.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import java.io.InputStream;

import alrinia.mobileToken.ui.help.HelpFragment;

public class HelpTest extends AppTest {
    @Test
    public void helpLoadsTheBundledPage() throws Exception {
        register(0, PASSWORD);
        SettingsTest.loginAndOpen(this, 4);
        assertTrue(String.valueOf(shown()), shown() instanceof HelpFragment);
        assertEquals(context().getString(R.string.drawer_help), main.get().getSupportActionBar().getTitle());
        WebView page = view(R.id.webview_helpfragment);
        // The WebView does not render under Robolectric, so the shadow's last loaded URL is what
        // can be checked.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = context().getAssets().open("help.html")) {
            assertTrue(in.read() >= 0);
        }
    }
}
