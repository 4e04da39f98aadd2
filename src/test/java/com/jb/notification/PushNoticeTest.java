/*
 * Follows one push notice from its fetch to its upload. NoticeUtils starts ShowService, and the
 * test builds the service from that captured intent. It then advances the main looper's clock past
 * the first fetch delay and waits for the notification. A tap is replayed by feeding the
 * notification's saved content intent back to onStartCommand, which must open the link and update
 * the stored statistics. A later clock jump sends those statistics to the server and empties them.
 * The service's posted work runs on the main looper, so every step advances or idles it.
 */
package com.jb.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.pellanex.goweather.R;
import com.pellanex.goweather.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** Push notices: NoticeUtils starts ShowService, which fetches a notice from the stand-in and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PushNoticeTest {

    @Test
    public void fetchedNoticeBecomesNotificationThatOpensItsLink() throws Exception {
        TestServer.start();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NoticeUtils.StartNoticeService(app); // as WeatherApp does when ads_config[4] is on
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ShowService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the captured start intent with start id 1. Id 2 is used
        // later for the tap.
        ShowService service = Robolectric.buildService(ShowService.class, start).create().startCommand(0, 1).get();
        assertTrue(nm.getActiveNotifications().length == 0);

        // the first fetch waits notice_firstInterval (10 minutes)
        Notification shown = null;
        for (int i = 0; i < 300 && shown == null; i++) {
            // Only the first round moves the clock, by 11 minutes, which is past the 10-minute
            // first interval. Later rounds idle without advancing time, while Thread.sleep gives
            // the background fetch time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(i == 0 ? 11 : 0));
            Thread.sleep(50);
            shown = shadowOf(nm).getNotification(12 * 1234);
        }
        assertTrue(shown != null);
        assertEquals("天气2.3", shown.tickerText.toString());
        assertEquals(R.layout.noticead_layout, shown.contentView.getLayoutId());
        assertEquals("20130520090000", app.getSharedPreferences("noticead", 0).getString("server_time_anchor", null));
        // Only the prefix is compared; whatever follows the last underscore is not checked.
        assertTrue(NoticeUtils.getStatisticesNoticead(app).startsWith("20130520090000#12#1#0#0#12_"));

        // a tap goes back to the service, which opens the notice's link
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap's intent is delivered back to the same service instance, as the pending intent
        // would deliver it.
        service.onStartCommand(tap, 0, 2);
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://downloads.example/weatherex/index.html", open.getDataString());
        // Compared with the record taken before the tap, the fourth field has gone from 0 to 1.
        assertTrue(NoticeUtils.getStatisticesNoticead(app).startsWith("20130520090000#12#1#1#0#12_"));

        // five minutes later the records go up to the server (funid=2) and are cleared once it takes them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // The upload runs off the main thread, so this waits up to about 10 s for the stored
        // records to empty.
        for (int i = 0; i < 200 && !NoticeUtils.getStatisticesNoticead(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("", NoticeUtils.getStatisticesNoticead(app));
        assertTrue(TestServer.get("/adlog").contains("\"show\":\"20130520090000#12#1#1#0#12_20130520090000\""));
        service.onDestroy();
    }
}
