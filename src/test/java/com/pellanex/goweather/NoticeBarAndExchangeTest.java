package com.pellanex.goweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The rolling notice bar and the app-exchange wall on WeatherApp's main screen, Chinese locale (ads_config[2], [3]
 * on), against the server stand-in's "adv" rows and the ExchangeViewManager stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NoticeBarAndExchangeTest {

    private static ActivityController<WeatherApp> launch() throws Exception {
        TestServer.start();
        MainScreen.saveCities("London", "UKXX0085");
        return MainScreen.launch(MainScreen.launcherIntent());
    }

    private static void exit(ActivityController<WeatherApp> c) {
        c.get().sendBroadcast(new Intent("weatherAppExit"));
        c.pause().stop().destroy();
        MainScreen.idle();
    }

    @Test
    public void noticeBarShowsServedTitlesAndTapOpensTheLink() throws Exception {
        ActivityController<WeatherApp> c = launch();
        ViewFlipper roll = MainScreen.view(R.id.roll_text);
        // the poll's answer: the Chinese "adv" rows, newest first, one text each in the roll view
        assertTrue(MainScreen.waitFor(() -> roll.getChildCount() == 2));
        assertEquals("2.3版新功能介绍", ((TextView) roll.getChildAt(0)).getText().toString());
        assertEquals("五一出行天气提示", ((TextView) roll.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, MainScreen.view(R.id.roll_view).getVisibility());
        Rect bar = new Rect(), name = new Rect(); // the bar leaves the city's name in sight
        assertTrue(MainScreen.view(R.id.roll_view).getGlobalVisibleRect(bar));
        assertTrue(MainScreen.waitFor(() -> MainScreen.view(R.id.now_city_name).getGlobalVisibleRect(name)));
        assertFalse(Rect.intersects(bar, name));
        // the newest time is kept, so the next poll asks only for newer notices
        assertEquals("20130520090000", RuntimeEnvironment.getApplication()
                .getSharedPreferences("adv_aoyun", 0).getString("timestamp", null));
        roll.getCurrentView().performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://notices.example/admin/notice/notice_info.php?nid=202", open.getDataString());
        assertEquals(View.INVISIBLE, MainScreen.view(R.id.roll_view).getVisibility());
        exit(c);
    }

    @Test
    public void eliteTapCallsTheExchangeWall() throws Exception {
        ActivityController<WeatherApp> c = launch();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ShadowLog.clear();
        TextView elite = MainScreen.view(R.id.elite); // shown for this build's channel, with its word
        assertEquals(View.VISIBLE, elite.getVisibility());
        assertEquals(c.get().getString(R.string.game_description), elite.getText().toString());
        assertTrue(elite.performClick());
        MainScreen.idle();
        // the click is counted for statistics and the SDK is asked for its wall (type 7, no keys, as a dialog)
        assertEquals(1, c.get().getSharedPreferences("statisticsData", 0).getInt("elite_click", 0));
        assertTrue(ShadowLog.getLogsForTag("ExchangeViewManager").stream().anyMatch(l -> l.msg.equals("addView type=7 keys=0")));
        // the signature check (a build not signed by the owner) has finished the activity, so the wall's dialog stays away
        assertTrue(c.get().isFinishing());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        exit(c);
    }
}
