/*
 * Starts AdService twice under Robolectric and checks what it left in DBAdapter's database and in
 * the files/samsung folder. The helper waitForAd decides a run is done from two things: a stored
 * ad and the number of funid 6 entries in TestServer's /adlog. Before the second start, the test
 * saves the ad with a display count of 2. It then expects the logged request to carry aid 12, the
 * same three picture names, bClean false, and no change in the folder's file count.
 */
package com.pellanex.goweather.samsung.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.pellanex.goweather.TestServer;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** The flip-page promo: AdService fetches the promo from the ad stand-in, DBAdapter keeps it, its pictures in files/samsung. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AdServiceTest {

    /**
     * Polls up to 200 times at 50 ms each, roughly 10 seconds. On timeout it returns whatever is
     * stored, possibly null, so the caller's asserts fail.
     */
    private static ADBean waitForAd(DBAdapter db, int requests) throws Exception {
        for (int i = 0; i < 200; i++) {
            ADBean ad = db.getAllAdData();
            // With limit -1, split keeps trailing empty pieces, so pieces minus one always counts
            // matches; a log with two matches, one at its very end, splits into 3 pieces, giving
            // 2.
            if (ad != null && TestServer.get("/adlog").split("\"funid\":\"6\"", -1).length - 1 >= requests) {
                Thread.sleep(200); // the answer is stored right after the request
                return db.getAllAdData();
            }
            Thread.sleep(50);
        }
        return db.getAllAdData();
    }

    @Test
    public void promoAndItsPicturesAreStoredAndKeptOnTheNextFetch() throws Exception {
        TestServer.start();
        Context app = RuntimeEnvironment.getApplication();
        DBAdapter db = new DBAdapter(app);
        // as WeatherApp starts it on a Chinese device
        ServiceController<AdService> service = Robolectric.buildService(AdService.class, new Intent(app, AdService.class));
        // Flags 0 and startId 1; the second start on the same controller uses startId 2.
        service.create().startCommand(0, 1);
        ADBean ad = waitForAd(db, 1);
        assertEquals(12, ad.mId);
        assertEquals(5, ad.mLimit);
        assertEquals(5, ad.mOperator);
        assertEquals("http://downloads.example/samsung/promo.html", ad.mOperatorData);
        assertEquals(Arrays.asList("ad12_1.png", "ad12_2.png", "ad12_3.png"), ad.mMediaNames);
        assertTrue(ad.bClean);
        File dir = new File(app.getFilesDir(), "samsung");
        for (String name : ad.mMediaNames) {
            // decodeFile returns null for a missing or unreadable image, so each named picture
            // must exist and decode.
            assertTrue(android.graphics.BitmapFactory.decodeFile(new File(dir, name).getPath()) != null);
        }

        // next start: the app names the ad it keeps, the server sends no pictures, the kept ones stay
        ad.mDisplayCount = 2;
        // Stored before the second start so that run finds a kept ad to name in its request.
        db.saveAdData(ad);
        service.startCommand(0, 2);
        ADBean again = waitForAd(db, 2);
        String log = TestServer.get("/adlog");
        assertTrue(log.contains("\"aid\":\"12\""));
        assertEquals(Arrays.asList("ad12_1.png", "ad12_2.png", "ad12_3.png"), again.mMediaNames);
        assertFalse(again.bClean);
        // Exactly three files: the second run neither added nor deleted pictures.
        assertEquals(3, dir.list().length);
        db.close();
    }
}
