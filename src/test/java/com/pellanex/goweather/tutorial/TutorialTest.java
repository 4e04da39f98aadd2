package com.pellanex.goweather.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.service.HttpConn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The tutorial pages, their buttons and dots, and the pictures fetched in the background. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        WeatherApp.lastScreen = 0; // as in a new process: no tutorial page is being restored
    }

    @Test
    public void tutorialPagesForwardAndBackWithDownloadedPictures() throws Exception {
        WeatherL a = Robolectric.buildActivity(WeatherL.class).setup().get();
        GalleryView pages = a.findViewById(R.id.learn_context);
        View pre = a.findViewById(R.id.pre_button);
        assertEquals(10, pages.getCount());
        assertFalse(pre.isEnabled());

        // each page shown fetches the next page's picture
        waitForPicture(Global.vList, 1);
        click(a, R.id.next_button);
        assertEquals(1, pages.getSelectedItemPosition());
        assertEquals(1, ((GuideView) a.findViewById(R.id.guide_view)).selectedId);
        assertTrue(pre.isEnabled());
        waitForPicture(Global.vList, 2);

        click(a, R.id.pre_button);
        assertEquals(0, pages.getSelectedItemPosition());
        assertFalse(pre.isEnabled());

        for (int i = 1; i <= 9; i++) {
            click(a, R.id.next_button);
        }
        assertEquals(9, pages.getSelectedItemPosition());
        click(a, R.id.next_button); // the last page's next ends the tutorial
        assertTrue(a.isFinishing());
    }

    @Test
    public void newTutorialWorksWhenStartedDirectly() throws Exception {
        Global.titleNewStrArr = null; // a process where the main screen has not built the new pages
        Global.vList = null; // nor the old tutorial's, so none of their pictures is shown
        // as on a device, setSelection in onCreate calls no listener (the shadow's stand-in would, before
        // WeatherLNew has its dot view)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        WeatherLNew a;
        try {
            a = Robolectric.buildActivity(WeatherLNew.class).setup().get();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        GalleryView pages = a.findViewById(R.id.learn_context);
        assertEquals(5, pages.getCount());
        waitForPicture(Global.vNewList, 1);
        HttpConn.networkAvailable = false; // offline, a page whose picture is shown gets no warning
        try {
            click(a, R.id.next_button);
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getLatestToast());
        } finally {
            HttpConn.networkAvailable = true;
        }
        assertEquals(1, pages.getSelectedItemPosition());
        waitForPicture(Global.vNewList, 2);
        click(a, R.id.next_button);
        waitForPicture(Global.vNewList, 3);
        click(a, R.id.next_button);
        waitForPicture(Global.vNewList, 4);
        // the last page shows its own picture, file 12
        String name = "tutorial_1.4.0.10_en_12.dat";
        File file = new File(WeatherLNew.tootpath + "/goweather/tutorial/" + name);
        Bitmap shown = ((BitmapDrawable) ((ImageView) Global.vNewList.get(4).findViewById(R.id.context)).getDrawable()).getBitmap();
        assertTrue(BitmapFactory.decodeFile((file.exists() ? file : new File(a.getFilesDir(), "tutorial/" + name)).getPath()).sameAs(shown));
        click(a, R.id.pre_button);
        assertEquals(2, pages.getSelectedItemPosition());
    }

    /** Clicks and lets the page scroll run out (it reposts itself until its time is up, so the clock is stepped). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 300 && !looper.getNextScheduledTaskTime().isZero(); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private static void waitForPicture(List<View> pageViews, int page) throws InterruptedException {
        ImageView img = pageViews.get(page).findViewById(R.id.context);
        for (int i = 0; i < 500 && img.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (img.getVisibility() != View.VISIBLE) fail("picture of page " + page + " not shown");
        assertEquals(View.GONE, pageViews.get(page).findViewById(R.id.load_text).getVisibility());
        assertEquals(160, ((BitmapDrawable) img.getDrawable()).getBitmap().getHeight());
    }
}
