/*
 * Shows that ThemeManager's lookups follow the package given to the most recent reset, whatever
 * package name each lookup passes. After a reset to the default theme, a layout resolves to the
 * app's own id. After a reset to an uninstalled package, the theme context is null, layouts give 0
 * and drawables throw NotFoundException. Skin view ids follow the same rule. String lookups keep
 * returning the app's own text.
 */
package com.pellanex.goweather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pellanex.goweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Theme and widget-skin lookups resolve in the package reset last; the default ones are the app's own. */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void lookupsUseThePackageResetLast() {
        Context app = RuntimeEnvironment.getApplication();
        ThemeManager tm = ThemeManager.getInstance(app);

        tm.resetThemePackage(app, "com.pellanex.goweather.defaulttheme");
        assertEquals(R.layout.main_layer, tm.getRLayoutId("main_layer", "com.pellanex.goweather.defaulttheme"));
        tm.resetThemePackage(app, "com.example.theme.not.installed");
        assertNull(tm.getThemeContext());
        assertEquals(0, tm.getRLayoutId("main_layer", "com.pellanex.goweather.defaulttheme"));
        try {
            tm.getRDrawable("forecast_brief_bg", "com.pellanex.goweather.defaulttheme");
            fail("a theme that cannot be loaded has no drawables");
        } catch (android.content.res.Resources.NotFoundException expected) {
        }

        // the widget settings read the old skin, then the new one (ThemeSettingActivity)
        tm.resetSkinPackage(app, "com.pellanex.goweather.default");
        // The package named here is not installed, yet the app's id comes back, because only the
        // skin last reset decides.
        assertEquals(R.id.widget_bg, tm.getViewId("widget_bg", "com.example.skin.not.installed"));
        tm.resetSkinPackage(app, "com.example.skin.not.installed");
        // The default package name is passed here, but the uninstalled skin reset just before
        // wins, so the result is 0.
        assertEquals(0, tm.getViewId("widget_bg", "com.pellanex.goweather.default"));
        // With an unloadable skin active, getString still returns the app's own string for the
        // given name.
        assertEquals(app.getString(R.string.app_name), tm.getString("app_name", R.string.app_name));
    }
}
