/*
 * Shows a promotional screen whose button sends the user to a store listing for another weather
 * app, while seven cloud images drift left to right across the screen. The button handler first
 * tries the store link restricted to one store package, falls back to a direct download link if no
 * activity handles that, and closes the screen either way. Each cloud gets a one-shot
 * TranslateAnimation from its own starting offset to the screen's right edge. When that ends, its
 * listener swaps in an endlessly repeating animation that starts the cloud fully off the left
 * edge, so every cloud loops at a steady speed after a staggered first pass.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

public class RecommendWeatherEx extends Activity {
	/**
	 * Store link opened first; the intent that uses it is pinned to a single store package with
	 * setPackage.
	 */
	public static final String GO_WEATHER_EX_PLAY_URL = "market://details?id=com.gau.go.launcherex.gowidget.weatherwidget&referrer=utm_source%3Dweather_old%26utm_medium%3Dhyperlink%26utm_campaign%3Dweather_old";
	/**
	 * Fallback link, opened with no package restriction, so any app that handles ACTION_VIEW for
	 * it may take it.
	 */
	public static final String GO_WEATHER_EX_HTTP_URL = "https://203.0.113.10/soft/3GHeart/golauncher/widget/qudao/goweatherex/goweatherex_206.apk";
	
	private Button mButton;
	/**
	 * Screen density factor, used to turn the dp starting offsets of the first passes into pixels.
	 */
	private float mDensity;
	/**
	 * Screen width in pixels; every animation ends at this x offset, which moves each cloud toward
	 * the right edge.
	 */
	private float mWidth;
	
	private ImageView mCloud_Left_Down;
	private ImageView mCloud_Right_Up;
	private ImageView mCloud_Middle;
	private ImageView mCloud_Right_Down;
	
	private ImageView mCloud_Left_Down2;
	private ImageView mCloud_Right_Up2;
	private ImageView mCloud_Middle2;
	
	
	/**
	 * Bitmap pixel widths of the four cloud drawables; the looping animations start at minus this
	 * width so the cloud begins just past the left edge.
	 */
	private float mWidth_Left_Down;
	private float mWidth_Right_Up;
	private float mWidth_Middle;
	private float mWidth_Right_Down;

	private Animation mAnimation_Left_Down;
	private Animation mAnimation_Right_Up;
	private Animation mAnimation_Middle;
	private Animation mAnimation_Right_Down;

	/**
	 * The second set of clouds reuses the left-down, right-up and middle drawable widths, and
	 * there is no second right-down cloud.
	 */
	private Animation mAnimation_Left_Down2;
	private Animation mAnimation_Right_Up2;
	private Animation mAnimation_Middle2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_recommend_weather_ex);
		mButton = (Button) findViewById(R.id.button_recommend);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(GO_WEATHER_EX_PLAY_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Restricts resolution to that one package; if it is not installed, startActivity
				// throws ActivityNotFoundException and the fallback below runs.
				intent.setPackage("com.android.vending");
				// Needed because the task is started from a click listener; the screen is finished
				// right after, so the new activity must not depend on this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no market app: fall back to the direct download link
					uri = Uri.parse(GO_WEATHER_EX_HTTP_URL);
					intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e1) {
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not either launch succeeded, so the screen always closes after a
				// tap.
				finish();
			}
		});
		mDensity = getResources().getDisplayMetrics().density;
		mWidth = getResources().getDisplayMetrics().widthPixels;
		
		mCloud_Left_Down	= (ImageView) findViewById(R.id.cloud_left_down);
		mCloud_Right_Up		= (ImageView) findViewById(R.id.cloud_right_up);
		mCloud_Middle		= (ImageView) findViewById(R.id.cloud__middle);
		mCloud_Right_Down	= (ImageView) findViewById(R.id.cloud_right_down);
		
		mCloud_Left_Down2 = (ImageView) findViewById(R.id.cloud_left_down2);
		mCloud_Right_Up2 = (ImageView) findViewById(R.id.cloud_right_up2);
		mCloud_Middle2 = (ImageView) findViewById(R.id.cloud__middle2);
		
		// get the width of every cloud
		mWidth_Left_Down	= BitmapFactory.decodeResource(getResources(), R.drawable.z_cloud_left_down, new BitmapFactory.Options()).getWidth();
		mWidth_Right_Up		= BitmapFactory.decodeResource(getResources(), R.drawable.z_cloud_right_up, new BitmapFactory.Options()).getWidth();
		mWidth_Middle		= BitmapFactory.decodeResource(getResources(), R.drawable.z_cloud__middle, new BitmapFactory.Options()).getWidth();
		mWidth_Right_Down	= BitmapFactory.decodeResource(getResources(), R.drawable.z_cloud_right_down, new BitmapFactory.Options()).getWidth();
		
		// Animation for the cloud at left-down
		mAnimation_Left_Down = new TranslateAnimation	(100 * mDensity, mWidth, 0, 0);
		// Zero repeats, so this pass ends once and fires onAnimationEnd, which installs the
		// looping version.
		mAnimation_Left_Down.setRepeatCount(0);
		mAnimation_Left_Down.setDuration(6000);
		mAnimation_Left_Down.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The replacement starts one cloud width left of the view's position and travels
				// to the screen width, for example from -150 px to 720 px if the bitmap is 150 px
				// wide.
				mAnimation_Left_Down = new TranslateAnimation	(-mWidth_Left_Down, mWidth, 0, 0);
				// -1 is Animation.INFINITE; the replacement has no listener, so it keeps looping
				// and is never swapped again.
				mAnimation_Left_Down.setRepeatCount(-1);
				mAnimation_Left_Down.setDuration(18000);
				
				mCloud_Left_Down.setAnimation(mAnimation_Left_Down);
				
			}
		});
		mCloud_Left_Down.setAnimation(mAnimation_Left_Down);
		
		// Animation for the cloud at right-up
		mAnimation_Right_Up = new TranslateAnimation(20 * mDensity, mWidth, 0, 0);
		mAnimation_Right_Up.setRepeatCount(0);
		mAnimation_Right_Up.setDuration(8000);
		mAnimation_Right_Up.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Right_Up = new TranslateAnimation	(-mWidth_Right_Up, mWidth, 0, 0);
				mAnimation_Right_Up.setRepeatCount(-1);
				mAnimation_Right_Up.setDuration(17500);
				
				mCloud_Right_Up.setAnimation(mAnimation_Right_Up);
			}
		});
		mCloud_Right_Up.setAnimation(mAnimation_Right_Up);
		
		// Animation for the cloud at middle
		mAnimation_Middle = new TranslateAnimation(170 * mDensity, mWidth, 0, 0);
		mAnimation_Middle.setRepeatCount(0);
		mAnimation_Middle.setDuration(4000);
		mAnimation_Middle.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Middle = new TranslateAnimation	(-mWidth_Middle, mWidth, 0, 0);
				mAnimation_Middle.setRepeatCount(-1);
				mAnimation_Middle.setDuration(20000);
				
				mCloud_Middle.setAnimation(mAnimation_Middle);
			}
		});
		mCloud_Middle.setAnimation(mAnimation_Middle);
		
		// Animation for the cloud at right-down
		mAnimation_Right_Down = new TranslateAnimation(-230 * mDensity, mWidth, 0, 0);
		mAnimation_Right_Down.setRepeatCount(0);
		mAnimation_Right_Down.setDuration(15000);
		mAnimation_Right_Down.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Right_Down = new TranslateAnimation	(-mWidth_Right_Down, mWidth, 0, 0);
				mAnimation_Right_Down.setRepeatCount(-1);
				mAnimation_Right_Down.setDuration(16000);
				
				mCloud_Right_Down.setAnimation(mAnimation_Right_Down);
			}
		});
		mCloud_Right_Down.setAnimation(mAnimation_Right_Down);
		
		// Animation for the cloud at left-down2
		mAnimation_Left_Down2 = new TranslateAnimation(-230 * mDensity, mWidth, 0, 0);
		mAnimation_Left_Down2.setRepeatCount(0);
		mAnimation_Left_Down2.setDuration(15000);
		mAnimation_Left_Down2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Left_Down2 = new TranslateAnimation	(-mWidth_Left_Down, mWidth, 0, 0);
				mAnimation_Left_Down2.setRepeatCount(-1);
				mAnimation_Left_Down2.setDuration(18000);
				
				// The second left-down cloud loops with the same width and 18 s period as the
				// first, but its first pass starts further left and lasts longer, so the two stay
				// apart.
				mCloud_Left_Down2.setAnimation(mAnimation_Left_Down2);
				
			}
		});
		mCloud_Left_Down2.setAnimation(mAnimation_Left_Down2);
		
		// Animation for the cloud at right-up2
		mAnimation_Right_Up2 = new TranslateAnimation(-300 * mDensity, mWidth, 0, 0);
		mAnimation_Right_Up2.setRepeatCount(0);
		mAnimation_Right_Up2.setDuration(17000);
		mAnimation_Right_Up2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Right_Up2 = new TranslateAnimation	(-mWidth_Right_Up, mWidth, 0, 0);
				mAnimation_Right_Up2.setRepeatCount(-1);
				mAnimation_Right_Up2.setDuration(17500);
				
				mCloud_Right_Up2.setAnimation(mAnimation_Right_Up2);
			}
		});
		mCloud_Right_Up2.setAnimation(mAnimation_Right_Up2);
		
		// Animation for the cloud at middle2
		mAnimation_Middle2 = new TranslateAnimation(-200 * mDensity, mWidth, 0, 0);
		mAnimation_Middle2.setRepeatCount(0);
		mAnimation_Middle2.setDuration(14000);
		mAnimation_Middle2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation_Middle2 = new TranslateAnimation	(-mWidth_Middle, mWidth, 0, 0);
				mAnimation_Middle2.setRepeatCount(-1);
				mAnimation_Middle2.setDuration(20000);
				
				mCloud_Middle2.setAnimation(mAnimation_Middle2);
			}
		});
		mCloud_Middle2.setAnimation(mAnimation_Middle2);
	}
}
