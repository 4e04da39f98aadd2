/*
 * Drives the recommended-apps request on a zh-rCN configuration. ask sends the same request the
 * main screen's menu does, a progress dialog appears, and once the served list arrives a second
 * dialog takes its place. The test then taps a row and checks the store intent and the click
 * record kept in preferences. Finally it sets the HTTP proxy port to 1 so the request cannot
 * connect, and checks that the progress dialog shows its failure text instead of a list.
 * TestServer must be running before ask, and it is started again in finally.
 */
package com.evrotia.goads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recommended apps (menu Other): goads AdHttpAdapter, DialogFrame, ListDialogFrame against the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RecommendedAppsTest {

    /** as WeatherApp's menu item 14 asks */
    private static void ask(Activity activity) {
        // The answer arrives only after the main looper has been run for a while, so callers poll
        // it afterwards, as waitForNewDialog does.
        new AdHttpAdapter(activity, null).getAdData(null, null, Global.getAppVersion(activity), null, "102", 0, null,
                UpdateInfo.alnum, UpdateInfo.imei);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s). Each round idles the main looper so posted
     * results reach the UI, then returns the first showing dialog that is not old. On timeout it
     * returns the latest dialog, which may still be old, so the caller's assertNotSame is what
     * reports a timeout.
     */
    private static AlertDialog waitForNewDialog(AlertDialog old) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != old && d.isShowing()) return d;
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listShowsServedAppsOpensStoreAndReportsFailure() throws Exception {
        TestServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ask(activity);
        // This is read before any looper idling, so the progress dialog must already be shown by
        // the time ask returns.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        assertEquals("精品推荐", shadowOf(progress).getTitle().toString());

        AlertDialog list = waitForNewDialog(progress);
        assertNotSame(progress, list);
        // The list takes the place of the progress dialog rather than stacking on top of it.
        assertTrue(!progress.isShowing());
        ListAdapter items = list.getListView().getAdapter();
        assertEquals(3, items.getCount()); // the Chinese apps and the one for every language
        // Row 1 is built directly through the adapter. Its left compound drawable, index 0 of
        // getCompoundDrawables, must be set.
        TextView row = (TextView) items.getView(1, null, list.getListView());
        assertEquals("短信", row.getText().toString());
        assertTrue(row.getCompoundDrawables()[0] != null);

        shadowOf(list).clickOnItem(1); // a store app: its store page
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.sms", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // The click leaves a record in the userData preferences, keyed by the package name plus a
        // suffix. Its value is compared as a whole.
        assertEquals("0_102_4_1_1_0", activity.getSharedPreferences("userData", 0).getString("com.example.sms_5", null));
        list.dismiss();

        // no network: the progress dialog says so
        System.setProperty("http.proxyPort", "1");
        // TestServer.start runs again in finally, so later tests find the server even if an
        // assertion here throws.
        try {
            ask(activity);
            AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
            String text = null;
            // The loop ends as soon as a TextView starting with the failure prefix is found
            // anywhere under the dialog's decor view, or after 200 rounds.
            for (int i = 0; i < 200 && text == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                TextView message = findText(failing.getWindow().getDecorView(), "暂时无法获取列表");
                text = message == null ? null : message.getText().toString();
                Thread.sleep(50);
            }
            assertTrue(text != null);
            // No list dialog replaced the progress dialog: it is still the latest dialog.
            assertTrue(failing == ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            TestServer.start();
        }
    }

    /**
     * Searches the view tree depth first and returns the first TextView whose text starts with
     * prefix, or null when there is none.
     */
    private static TextView findText(android.view.View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }
}
