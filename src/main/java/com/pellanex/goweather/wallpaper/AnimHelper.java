package com.pellanex.goweather.wallpaper;

import com.pellanex.goweather.R;

/**
 * Animation layers of the wallpaper's weather picture, one pair of tables per weather type
 * (0 sun, 1 partly cloudy, 2 overcast, 3 rain, 4 snow, 5 fog). Entry i of an ANIM table is the
 * animation that AnimPlayer applies to the bitmap in entry i of the BMP table of the same type,
 * so the two tables of a type must have the same length. Layers are drawn in table order.
 */
public class AnimHelper {
    /** Sun: a glow that pulses behind the sun, then the sun itself. */
    public static final int[] SUNANIM = { R.anim.weather_guangyun, R.anim.weather_sun };
    public static final int[] SUNBMP = { R.drawable.sun, R.drawable.sun };

    /** Partly cloudy (duoyun): sun and cloud. */
    public static final int[] DUOYUNANIM = { R.anim.weather_duoyun_yun1 };
    public static final int[] DUOYUNBMP = { R.drawable.cloudsun };

    /** Overcast (yintian): dark clouds. */
    public static final int[] YINTIANANIM = { R.anim.weather_duoyun2_yun1 };
    public static final int[] YINTIANBMP = { R.drawable.dark_cloud };

    /** Rain (xiayu). */
    public static final int[] XIAYUANIM = { R.anim.weather_xiayu_xiayu };
    public static final int[] XIAYUBMP = { R.drawable.rain };

    /** Snow (xiaxue): there is no snow animation of its own, the snow cloud drifts like the overcast one. */
    public static final int[] XIAXUEANIM = { R.anim.weather_duoyun2_yun2 };
    public static final int[] XIAXUEBMP = { R.drawable.snow };

    /** Fog. */
    public static final int[] FOGANIM = { R.anim.weather_fog };
    public static final int[] FOGBMP = { R.drawable.fog };
}
