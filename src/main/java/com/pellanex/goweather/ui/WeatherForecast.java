/*
 * A RelativeLayout that shows a city's forecast as a sliding panel made of a drag bar, a brief
 * strip of up to nine day items in three groups, and a detail area holding a list, a curve and an
 * hourly list. init resolves view, string and drawable ids either from the active theme package
 * through ThemeManager or from the app's own R resources. onMeasure then finds the child views
 * once, and updateContent fills them from the City. The panel's vertical position is this view's
 * scrollY, which drag-bar touches move through a GestureDetector and a Scroller into one of three
 * layout modes. The selected brief item is kept in iCurBriefSel and reported to an IEventListener,
 * and in themed mode a Timer posts to a Handler every 8 seconds to cycle background images.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellanex.goweather.R;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The three interfaces serve the brief items' clicks, page changes of both the brief and the
 * detail ScrollGroup, and the timer message that swaps the background image.
 */
public class WeatherForecast extends RelativeLayout implements View.OnClickListener
		, ScrollGroup.IEventListener, Handler.Callback {

	/**
	 * The brief strip is a grid of groups times items per group, giving a nine-slot brief_item
	 * array indexed group * 3 + item; for example, group 2, item 1 is index 7.
	 */
	private static final int BRIEF_GROUP_COUNT = 3;
	private static final int BRIEF_ITEM_PER_GROUP_COUNT = 3;

	private City city;

	private ScrollGroup brief;
	private ScrollGroup detailG;
	private View hourlyView;
	private View detail;
	private ImageView dragbar;
	private TextView forecastLabel;
	private CurveView detail_curve;
	private ListView detail_list;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private ImageView detail_leftArrow;
	private ImageView detail_rightArrow;
	private ListView hour_list;

	private ImageView dragbar_bg1;
	private ImageView dragbar_bg2;
	private ImageView dragbar_bg3;

	private ListAdapter list_adapter;
	private HourListAdapter hour_adapter;

	/**
	 * Each view carries its own index as its plain tag and its on/off Boolean under the key
	 * TAG_STATUS; onClick and setBriefItemStatus rely on both tags.
	 */
	private View[] brief_item;

	private StyleSpan detail_title_span;

	private ArrayList<DetailItem> lstDetailItem;

	private IEventListener listener;
	/**
	 * Used as the background of the selected brief item; unselected items get a null background.
	 */
	private BitmapDrawable drwBriefItemOf;

	/**
	 * setLayoutMode maps each mode to a target scrollY that leaves only the drag bar, the drag bar
	 * plus brief, or everything up to the detail area visible at the bottom.
	 */
	public static final int LAYOUT_COLLAPSE = 0;
	public static final int LAYOUT_BRIEF = 1;
	public static final int LAYOUT_DETAIL = 2;

	/**
	 * iLayoutMode is the requested mode, even while the scroll animation toward it is still
	 * running; bFirstLayout lets the first sized onLayout apply it, because the child heights are
	 * unknown before then.
	 */
	private int iLayoutMode;
	private boolean bFirstLayout;

	/**
	 * A pixel distance that the finger must move vertically from the down point before onScroll
	 * starts moving the panel.
	 */
	private int iStartDraggingThreshold;
	private Point iPointerDown;
	private Point iLastPointer;
	private GestureDetector gesture;
	private Scroller scroller;
	/**
	 * Set in onDown to the finger's y relative to the drag bar top plus scrollY, and added to
	 * every offset in updateContentScrollPosition so the panel keeps its grip point under the
	 * finger; it is zeroed before any animated snap.
	 */
	private int iDragBarOffsetY;
	private boolean bTouchDragBar;
	/**
	 * bStartDragging latches once the drag threshold is passed; bFlyingGesture and bTapGesture
	 * tell onTouchEvent that a fling or tap already picked a mode, so no snap is needed on
	 * release.
	 */
	private boolean bStartDragging;
	private boolean bStartScrolling;
	private boolean bFlyingGesture;
	private boolean bTapGesture;

	/**
	 * Index into brief_item of the highlighted item, or -1 when none is selected.
	 */
	private int iCurBriefSel;

	private static final String TAG = "WeatherForecast";

	public static BitmapFactory.Options mOptions = new BitmapFactory.Options();

	private static final void log(String msg) {
	}
	
	/**
	 * Shared by all instances; init replaces -1 with the resource id
	 * R.integer.forecast_brief_item_tag_status, which then serves as the key for View.setTag(int,
	 * Object).
	 */
	private static int TAG_STATUS = -1;

	/**
	 * Both constructors run init, which must come before measuring because onMeasure uses the ids,
	 * adapters, inflater and scroller that init creates.
	 */
	public WeatherForecast(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WeatherForecast(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Most of the refresh steps skip views that onMeasure has not found yet; the first lookup of
	 * the drag bar calls updateContent again, so a city set early is still shown.
	 */
	public void updateContent(City city) {
		this.city = city;
		updateContent();
	}

	/**
	 * The targets are negative scroll values that push the content down. For example, with a view
	 * height of 800, a drag bar of 40 and a brief of 200, collapse gives -760, which leaves the 40
	 * px bar at the bottom, and brief gives -560. Detail also subtracts dimen * 6. Either path
	 * ends in updateContentScrollPosition, directly or through computeScroll, where the value is
	 * clamped.
	 */
	public void setLayoutMode(int iMode, boolean bSmooth) {
		this.iLayoutMode = iMode;
		if (brief != null && dragbar != null) {
			// Aborting first makes the new animation start from the current getScrollY rather than
			// race the old one.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			int iTrg = 0;
			if (iLayoutMode == LAYOUT_COLLAPSE) {
				iTrg = dragbar.getHeight() - getHeight();
			} else if (iLayoutMode == LAYOUT_BRIEF) {
				iTrg = dragbar.getHeight() + brief.getHeight() - getHeight();
			} else if (iLayoutMode == LAYOUT_DETAIL) {
				iTrg = dragbar.getHeight() + brief.getHeight() + detail.getHeight() - getHeight() - dimen * 6;
			}

			if (bSmooth) {
				// The Scroller only computes positions; computeScroll applies them frame by frame
				// after the invalidate below.
				scroller.startScroll(0, getScrollY(), 0, iTrg - getScrollY());
				bStartScrolling = true;
			} else {
				updateContentScrollPosition(iTrg);
			}
			invalidate();
		}
	}

	@Override
	public int getLayoutMode() {
		return iLayoutMode;
	}

	/**
	 * Does nothing until a valid city and the brief views exist. Selecting acts only on a
	 * different in-range index and clears the old highlight first; re-selecting the same index
	 * neither changes nor notifies. Deselecting clears the given index, or all nine items when
	 * iIdx is negative, and always counts as a change.
	 */
	public void updateBriefItemStatus(int iIdx, boolean bOn, boolean bNotify) {
		if (city != null && city.isValid()) {
			if (brief_item != null) {
				boolean bChanged = false;
				int iPrevSel = this.iCurBriefSel;
				if (bOn) {
					if ((this.iCurBriefSel != iIdx) && iIdx >= 0 && iIdx < brief_item.length) { // 点击未选择情况
						if (this.iCurBriefSel >= 0) {
							setBriefItemStatus(this.iCurBriefSel, false);
						}
						setBriefItemStatus(iIdx, true);
						this.iCurBriefSel = iIdx;
						bChanged = true;
					}
				} else { // 取消选择
					this.iCurBriefSel = -1;
					if (iIdx >= 0) {
						setBriefItemStatus(iIdx, false);
					} else {
						for (int i = 0; i < brief_item.length; i++) {
							setBriefItemStatus(i, false);
						}
					}
					bChanged = true;
				}

				if (bChanged && listener != null && bNotify) {
					// bToggle is true only when the selection appears or disappears: -1 to 4 is
					// true, 4 to 2 is false, and 4 to -1 is true. Clearing when nothing was
					// selected (-1 to -1) still notifies, with false.
					boolean bToggle = (iPrevSel < 0 && this.iCurBriefSel >= 0) || (iPrevSel >= 0 && this.iCurBriefSel < 0);
					listener.onForecastBriefItemUpdateStatus(iIdx, bOn, bToggle);
				}
			}
		}
	}

	public int getBriefItemCurSel() {
		return iCurBriefSel;
	}

	/**
	 * One row of the detail list: a date-like title and its description, copied from
	 * City.DetailInfo in updateDetail.
	 */
	private class DetailItem {
		private String title;
		private String content;

		private DetailItem(String title, String content) {
			this.title = title;
			this.content = content;
		}
	}

	/**
	 * The row count comes straight from the city, so it is 0 until a city is set; each row's
	 * HourView gets the city and its own position and draws itself from them.
	 */
	private class HourListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return city != null ? city.getHourInfoCount() : 0;
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; themed mode looks the
			// layout up by name in the theme package.
			if (null == convertView) {
				if (!Global.strCurrentThemeSkin
						.equals("com.pellanex.goweather.defaulttheme")) {
					convertView = inflater.inflate(ThemeManager.getInstance(
							getContext()).getRLayoutId("weather_forecast_hour_item",
									Global.strCurrentThemeSkin),
									parent, false);

				} else {
					convertView = inflater.inflate(R.layout.weather_forecast_hour_item, parent, false);
				}

			}

			if (convertView != null) {
				HourView hourView;
				if (!Global.strCurrentThemeSkin
						.equals("com.pellanex.goweather.defaulttheme")) {
					hourView = (HourView) convertView.findViewById
							(ThemeManager.getInstance(
									convertView.getContext()).getRViewId("forecast_hour_item",
											Global.strCurrentThemeSkin));
				} else {
					hourView = (HourView) convertView.findViewById(R.id.forecast_hour_item);
				}
				// hourView is not null-checked, so the inflated layout must contain the
				// forecast_hour_item view.
				hourView.setCity(city, position);
			}
			return convertView;
		}
	}

	/**
	 * Backs detail_list with lstDetailItem, which updateDetail rebuilds before calling
	 * notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lstDetailItem.size();
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (lstDetailItem.size() > 0) {
				if (null == convertView) {
					if (!Global.strCurrentThemeSkin
							.equals("com.pellanex.goweather.defaulttheme")) {
						// Chinese-locale rows use the _cn layouts and show only the content text;
						// other locales show "title: content" with the title part in bold.
						if (!Global.isChineseLocale(getContext())) {
							convertView = inflater.inflate(ThemeManager.getInstance(
									getContext()).getRLayoutId("weather_forecast_detail_item",
											Global.strCurrentThemeSkin),
											parent, false);
						} else {
							convertView = inflater.inflate(ThemeManager.getInstance(
									getContext()).getRLayoutId("weather_forecast_detail_item_cn",
											Global.strCurrentThemeSkin),
											parent, false);
						}
					} else {
						if (!Global.isChineseLocale(getContext())) {
							convertView = inflater.inflate(R.layout.weather_forecast_detail_item, parent, false);
						} else {
							convertView = inflater.inflate(R.layout.weather_forecast_detail_item_cn, parent, false);
						}
					}
				}

				DetailItem item = lstDetailItem.get(position);
				// A single bold StyleSpan, created on first use, is shared by every row; each row
				// puts it on its own new SpannableStringBuilder.
				if (detail_title_span == null) {
					detail_title_span = new StyleSpan(Typeface.BOLD);
				}
				if (Global.isChineseLocale(getContext())){
					String str = item.content;
					((TextView) convertView).setText(str == null ? "" : str);
				} else {
					// For example, the title "Mon" and the content "Sunny" give "Mon: Sunny", and
					// the span from 0 to title length + 2 (5) bolds "Mon: ", colon and space
					// included.
					String str = item.title + ": " + (item.content == null ? "" : item.content);
					SpannableStringBuilder ssb = new SpannableStringBuilder(str);
					// When the title is null the row text is blanked rather than shown with a
					// bolded "null: " prefix.
					boolean bApplied = ssb != null & item.title != null;
					if (bApplied) {
						ssb.setSpan(detail_title_span, 0, item.title.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) convertView).setText(ssb);
					} else {
						((TextView) convertView).setText("");
					}
				}
				
			} else {
				// With no detail items there is no row view to return.
				convertView = null;
			}

			return convertView;
		}
	}

	/**
	 * Set Event Listener
	 */
	public void setEventListener(IEventListener listener) {
		// The listener hears every brief selection change made with bNotify set, including the
		// clear-all that updateContent makes.
		this.listener = listener;
	}

	/**
	 * Only ACTION_DOWN can set bTouchDragBar, because the flags are reset on every call. Once this
	 * returns true, the rest of that gesture goes straight to onTouchEvent. The hit area is the
	 * drag bar's rect stretched down by half its height and shifted by -scrollY into this view's
	 * coordinates; for example, a 0..40 bar at scrollY -760 accepts y from 760 to 820.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		resetTouchVars();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (dragbar != null) {
				Rect r = new Rect();
				dragbar.getHitRect(r);
				r.set(r.left, r.top, r.right, r.bottom + r.height() / 2);
				r.offset(0, -getScrollY());
				if (r.contains((int) ev.getX(), (int) ev.getY())) {
					bTouchDragBar = true;
				}
			}
		}

		if (bTouchDragBar) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * On release, a snap is made only if neither a fling nor a tap has already chosen a mode. With
	 * a height of 800, a drag bar of 40, a brief of 200 and a detail of 400, scrollY at or above
	 * -360 snaps to detail, at or above -660 snaps to brief, and below that collapses; the two
	 * middle branches both pick brief.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (bTouchDragBar) {
			gesture.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				if (!bFlyingGesture && !bTapGesture) { // Snap to Closest Viewpoint
					iDragBarOffsetY = 0;
					int i = getScrollY();
					if (i >= dragbar.getHeight() + brief.getHeight() + detail.getHeight() / 2 - getHeight()) { // 后半1/2，跟下半1/2 取中点
						setLayoutMode(LAYOUT_DETAIL, true);
					} else if (i >= dragbar.getHeight() + brief.getHeight() - getHeight()) {
						setLayoutMode(LAYOUT_BRIEF, true);
					} else if (i >= dragbar.getHeight() + brief.getHeight() / 2 - getHeight()) {
						setLayoutMode(LAYOUT_BRIEF, true);
					} else {
						setLayoutMode(LAYOUT_COLLAPSE, true);
					}
				}
				// After the reset, the drag bar goes back to its "off" image, matching the "on"
				// image set in onDown.
				resetTouchVars();
				if (!Global.strCurrentThemeSkin
						.equals("com.pellanex.goweather.defaulttheme")) {
					dragbar.setBackgroundDrawable(ThemeManager.getInstance(
							getContext()).getRDrawable("forecast_drag_bar_off",
									Global.strCurrentThemeSkin));
				} else {
					dragbar.setBackgroundResource(R.drawable.forecast_drag_bar_off);
				}
			}
			invalidate();
		} else {
			// Returning false when the drag bar was not hit lets the touch go on to other views.
			return false;
		}
		return true;
	}

	/**
	 * OnClick
	 */
	@Override
	public void onClick(View v) {
		// Only brief items are given an Integer tag here. The Boolean status tag is inverted, so
		// clicking the selected item deselects it and clicking any other item selects it.
		if (v.getTag() != null) {
			updateBriefItemStatus((Integer) v.getTag(), !(Boolean) v.getTag(TAG_STATUS), true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, on the first layout that has real sizes, and jumps without animation to the
		// initial mode set in init.
		if (changed && bFirstLayout) {
			setLayoutMode(iLayoutMode, false);
			bFirstLayout = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (brief == null) {
			brief = (ScrollGroup) findViewById(weatherview_forecast_briefId);
			brief.setEventListener(this);
			if (Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
				//default not set
			} else {
				if (ThemeManager.getInstance(getContext()).getThemeContext() == null)
					ThemeManager.getInstance(getContext()).resetThemePackage(getContext(),
							Global.strCurrentThemeSkin);
				// fall back to the default theme if the theme package can't supply its drawables
				try {
					ThemeManager.getInstance(getContext())
							.getRDrawable("forecast_brief_bg",
									Global.strCurrentThemeSkin);
				} catch (Exception e) {
					Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
				}
			}

			if (Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
				//default not set
			} else {
				if (ThemeManager.getInstance(getContext()).getThemeContext() == null)
					ThemeManager.getInstance(getContext()).resetThemePackage(getContext(),
							Global.strCurrentThemeSkin);
				brief.setBackgroundDrawable(ThemeManager.getInstance(getContext())
						.getRDrawable("forecast_brief_bg",
								Global.strCurrentThemeSkin));
				// A theme with a picture_bg view gets a cross-fading ImageSwitcher that starts on
				// the first theme image, and a Timer fires every 8 seconds to advance it through
				// handleMessage.
				if (bgID != 0) {
					imageBG = (ImageSwitcher)findViewById(bgID);
					imageBG.setInAnimation(AnimationUtils.loadAnimation(getContext(), 
							android.R.anim.fade_in));
					imageBG.setOutAnimation(AnimationUtils.loadAnimation(getContext(), 
							android.R.anim.fade_out));
					imageBG.setFactory(new ViewSwitcher.ViewFactory() {

						@Override
						public View makeView() {
							// Views are built with the theme context so that the image ids
							// collected from the theme package resolve against its resources.
							ImageView imageView = new ImageView(ThemeManager.getInstance(getContext()).getThemeContext());
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							return imageView;
						}

					});
					if (imageId.size() > 0) {
						imageBG.setImageResource(imageId.get(0));
					}
					mTimer = new Timer();
					mTimer.schedule(task, 8000,8000);
				}
				if (dragbar_bg1Id != 0) {
					dragbar_bg1 = (ImageView)findViewById(dragbar_bg1Id);
					dragbar_bg2 = (ImageView)findViewById(dragbar_bg2Id);
					dragbar_bg3 = (ImageView)findViewById(dragbar_bg3Id);
					// The three drag-bar background views each get their own fade-in animation
					// from the theme, but only when the theme has at least two background images;
					// failures to load them are ignored.
					if (fadeIn != 0 ) {
						if (imageId.size() > 1) {
							ThemeManager themeManager = ThemeManager.getInstance(getContext());
							try {
								Animation fadeIn_1 = AnimationUtils.loadAnimation(themeManager.getThemeContext(), fadeIn);
								dragbar_bg1.setAnimation(fadeIn_1);
								
								Animation fadeIn_2 = AnimationUtils.loadAnimation(themeManager.getThemeContext(), fadeIn2);
								dragbar_bg2.setAnimation(fadeIn_2);

								Animation fadeIn_3 = AnimationUtils.loadAnimation(themeManager.getThemeContext(), fadeIn3);
								dragbar_bg3.setAnimation(fadeIn_3);
							} catch (Exception e) {
								
							}
						}
					}
				}
			}


			// Builds the nine-slot brief_item array, with a Boolean(false) status tag on every
			// slot so that the first click reads "off" and selects.
			brief_item = new View[BRIEF_GROUP_COUNT * BRIEF_ITEM_PER_GROUP_COUNT];
			int[] aGroups = new int[] { forecast_brief_group_1Id, forecast_brief_group_2Id, forecast_brief_group_3Id };
			int[] aItems = new int[] { forecast_brief_item_1Id, forecast_brief_item_2Id, forecast_brief_item_3Id };
			for (int i = 0; i < BRIEF_GROUP_COUNT; i++) {
				View group = findViewById(aGroups[i]);
				for (int j = 0; j < BRIEF_ITEM_PER_GROUP_COUNT; j++) {
					int iIdx = i * BRIEF_ITEM_PER_GROUP_COUNT + j;
					brief_item[iIdx] = group.findViewById(aItems[j]);
					brief_item[iIdx].setTag(new Integer(iIdx));
					brief_item[iIdx].setTag(TAG_STATUS, new Boolean(false));
				}
			}
		}

		// An id of 0 means the theme has no such view, so the hourly list, hourly layout, detail
		// group, curve, label and detail arrows are all optional.
		if (hour_list == null) {
			if (weatherview_forecast_hour_listId != 0) {
				hour_list = (ListView) findViewById(weatherview_forecast_hour_listId);
				hour_list.setAdapter(hour_adapter);
			}
		}

		if (hourlyView == null) {
			if (weatherview_forecast_hour_layoutId != 0) {
				hourlyView = findViewById(weatherview_forecast_hour_layoutId);
			}
		}

		if (detailG == null) {
			if (weatherview_forecast_detailGroupId != 0) {
				detailG = (ScrollGroup)findViewById(weatherview_forecast_detailGroupId);
				if (detailG != null) {
					detailG.setEventListener(this);
				}
			}
		}

		if (detail == null) {
			detail = findViewById(weatherview_forecast_detailId);
			detail_list = (ListView) findViewById(weatherview_forecast_detail_listId);
			detail_list.setAdapter(list_adapter);

		}
		if (detail_curve == null) {
			if (weatherview_forecast_detail_curveId != 0) {
				detail_curve = (CurveView) findViewById(weatherview_forecast_detail_curveId);
			}
		}
		if (forecastLabel == null) {
			if (forecastlabeiId != 0) {
				// The touch listener consumes every touch on the label so that none reach the
				// views beneath it.
				forecastLabel = (TextView) findViewById(forecastlabeiId);
				// consume touches on the label
				forecastLabel.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}

		if (leftArrow == null) {
			leftArrow = (ImageView) findViewById(leftarrowId);
		}
		if (rightArrow == null) {
			rightArrow = (ImageView) findViewById(rightarrowId);
		}

		if (detail_leftArrow == null) {
			if (detailleftarrowId != 0) {
				detail_leftArrow = (ImageView) findViewById(detailleftarrowId);
			}
		}
		if (detail_rightArrow == null) {
			if (detailrightarrowId != 0) {
				detail_rightArrow = (ImageView) findViewById(detailrightarrowId);
			}
		}

		// More than six forecast days give the brief three pages (0 to 2), otherwise two. The left
		// arrow hides on the first page and the right arrow on the last; onScrollGroupFinishScroll
		// applies the same rules after each page change.
		if (city != null && city.getForecastInfoCount() > 6) {
			int id = brief.getCurSelIdx();
			if (id == 0) {
				leftArrow.setVisibility(INVISIBLE);
				rightArrow.setVisibility(VISIBLE);
			} else if (id == 1) {
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(VISIBLE);
			} else if (id == 2) {
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(INVISIBLE);
			}
		} else if (city != null && city.getForecastInfoCount() <= 6) {
			int id = brief.getCurSelIdx();
			if (id == 0) {
				leftArrow.setVisibility(INVISIBLE);
				rightArrow.setVisibility(VISIBLE);
			} else if (id == 1) {
				leftArrow.setVisibility(VISIBLE);
				rightArrow.setVisibility(INVISIBLE);
			}
		} else if (city != null && city.getForecastInfoCount() >= 3) {
			leftArrow.setVisibility(INVISIBLE);
			rightArrow.setVisibility(INVISIBLE);
		} else {
			leftArrow.setVisibility(INVISIBLE);
			rightArrow.setVisibility(INVISIBLE);
		}


		// The drag bar is looked up last, so the updateContent called on its first lookup finds
		// every other child view already in place.
		if (dragbar == null) {
			dragbar = (ImageView) findViewById(weatherview_forecast_dragbarId);

			updateContent();
		}

	}

	/**
	 * computeScrollOffset returns true while the animation runs; each frame applies the new offset
	 * and requests another frame, and once it ends bStartScrolling is cleared.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			updateContentScrollPosition(scroller.getCurrY());
			postInvalidate();
		} else if (bStartScrolling) {
			bStartScrolling = false;
		}
	}

	/**
	 * onDetachedFromWindow cancels and nulls the timer, so reattaching needs a new Timer and a new
	 * TimerTask, because a TimerTask cannot be scheduled twice.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (imageBG != null && mTimer == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					hActionDelay.sendEmptyMessage(1);
				}
			};
			mTimer = new Timer();
			mTimer.schedule(task, 8000, 8000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		hActionDelay.removeMessages(1);
		super.onDetachedFromWindow();
	}

	private Timer mTimer;
	private Handler hActionDelay;
	/**
	 * Fallback type icons indexed by ForecastInfo.getType(), used only when Global.getTypeIcon
	 * fails twice in updateBrief.
	 */
	private int[] iconId = new int[] { R.drawable.sun, R.drawable.cloudsun, R.drawable.dark_cloud, R.drawable.rain, R.drawable.snow, R.drawable.fog};

	/**
	 * Themed mode resolves every id by name from the theme package and also collects the
	 * background images, the drag-bar background views and the fade animations. Default mode takes
	 * the ids from R and leaves those extra ids at 0 and imageId null. In both modes it then sets
	 * dimen, the adapters, the inflater and the gesture and scroll machinery, and starts in
	 * LAYOUT_BRIEF with nothing selected.
	 */
	private void init() {
		hActionDelay = new Handler(this);
		//id for forecast brief and detail

		if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
			ThemeManager themeManager = ThemeManager.getInstance(getContext());
			themeManager.resetThemePackage(getContext(), Global.strCurrentThemeSkin);
			weatherview_forecast_briefId = themeManager.getRViewId("weatherview_forecast_brief",
					Global.strCurrentThemeSkin);
			weatherview_forecast_detailId = themeManager.getRViewId("weatherview_forecast_detail",
					Global.strCurrentThemeSkin);
			weatherview_forecast_detailGroupId = themeManager.getRViewId("weatherview_forecast_detail_container",
					Global.strCurrentThemeSkin);
			forecast_brief_group_1Id = themeManager.getRViewId("forecast_brief_group_1",
					Global.strCurrentThemeSkin);
			forecast_brief_group_2Id = themeManager.getRViewId("forecast_brief_group_2",
					Global.strCurrentThemeSkin);
			forecast_brief_group_3Id = themeManager.getRViewId("forecast_brief_group_3",
					Global.strCurrentThemeSkin);
			forecast_brief_item_1Id = themeManager.getRViewId("forecast_brief_item_1",
					Global.strCurrentThemeSkin);
			forecast_brief_item_2Id = themeManager.getRViewId("forecast_brief_item_2",
					Global.strCurrentThemeSkin);
			forecast_brief_item_3Id = themeManager.getRViewId("forecast_brief_item_3",
					Global.strCurrentThemeSkin);

			weatherview_forecast_hour_listId = themeManager.getRViewId("weatherview_forecast_hour_list",
					Global.strCurrentThemeSkin);
			weatherview_forecast_hour_layoutId = themeManager.getRViewId("weatherview_forecast_hour_layout",
					Global.strCurrentThemeSkin);
			weatherview_forecast_detail_listId = themeManager.getRViewId("weatherview_forecast_detail_list",
					Global.strCurrentThemeSkin);
			weatherview_forecast_detail_curveId = themeManager.getRViewId("forecast_detail_curve",
					Global.strCurrentThemeSkin);
			weatherview_forecast_dragbarId = themeManager.getRViewId("weatherview_forecast_dragbar",
					Global.strCurrentThemeSkin);
			leftarrowId = themeManager.getRViewId("leftarrow",
					Global.strCurrentThemeSkin);
			rightarrowId = themeManager.getRViewId("rightarrow",
					Global.strCurrentThemeSkin);
			detailleftarrowId = themeManager.getRViewId("detail_leftarrow",
					Global.strCurrentThemeSkin);
			detailrightarrowId = themeManager.getRViewId("detail_rightarrow",
					Global.strCurrentThemeSkin);
			forecastlabeiId = themeManager
					.getRViewId("weatherview_forecast_detail_label",
							Global.strCurrentThemeSkin);
			dateId = themeManager
					.getRViewId("date",
							Global.strCurrentThemeSkin);
			type_iconId = themeManager
					.getRViewId("type_icon",
							Global.strCurrentThemeSkin);
			degree_highId = themeManager
					.getRViewId("degree_high",
							Global.strCurrentThemeSkin);
			degree_lowId = themeManager
					.getRViewId("degree_low",
							Global.strCurrentThemeSkin);
			despId = themeManager
					.getRViewId("desp",
							Global.strCurrentThemeSkin);
			bgID = themeManager.getRViewId("picture_bg", Global.strCurrentThemeSkin);
			forecast_detail_title_curveId = themeManager
					.getRStringId("forecast_detail_title_curve",
							Global.strCurrentThemeSkin);
			forecast_detail_titleId = themeManager
					.getRStringId("forecast_detail_title",
							Global.strCurrentThemeSkin);
			forecast_detail_title_hourId = themeManager.getRStringId("forecast_detail_title_hour",
					Global.strCurrentThemeSkin);

			// Collects images_1, images_2 and so on, stopping at the first name the theme lacks,
			// with at most 99 images.
			imageId = new Vector<Integer>(0);
			for(int i = 1; i < 100; i++) {
				int resId = themeManager.getRdrawableId("images_" + i, 
						Global.strCurrentThemeSkin);
				if (resId != 0) {
					imageId.add(resId);
				} else {
					break;
				}

			}
			dragbar_bg1Id = themeManager.getRViewId("weatherview_forecast_dragbar_bg_1",Global.strCurrentThemeSkin);
			dragbar_bg2Id = themeManager.getRViewId("weatherview_forecast_dragbar_bg_2",Global.strCurrentThemeSkin);
			dragbar_bg3Id = themeManager.getRViewId("weatherview_forecast_dragbar_bg_3",Global.strCurrentThemeSkin);
			fadeIn = themeManager.getRAnimId("wfade_in", Global.strCurrentThemeSkin);
			fadeIn2 = themeManager.getRAnimId("wfade_in2", Global.strCurrentThemeSkin);
			fadeIn3 = themeManager.getRAnimId("wfade_in3", Global.strCurrentThemeSkin);
		} else {
			weatherview_forecast_briefId = R.id.weatherview_forecast_brief;
			weatherview_forecast_detailId = R.id.weatherview_forecast_detail;
			weatherview_forecast_detailGroupId = R.id.weatherview_forecast_detail_container;
			forecast_brief_group_1Id =  R.id.forecast_brief_group_1 ;
			forecast_brief_group_2Id =  R.id.forecast_brief_group_2 ;
			forecast_brief_group_3Id =  R.id.forecast_brief_group_3 ;
			forecast_brief_item_1Id = R.id.forecast_brief_item_1;
			forecast_brief_item_2Id = R.id.forecast_brief_item_2;
			forecast_brief_item_3Id = R.id.forecast_brief_item_3;

			weatherview_forecast_hour_listId = R.id.weatherview_forecast_hour_list;
			weatherview_forecast_hour_layoutId = R.id.weatherview_forecast_hour_layout;
			weatherview_forecast_detail_listId = R.id.weatherview_forecast_detail_list;
			weatherview_forecast_detail_curveId = R.id.forecast_detail_curve;
			weatherview_forecast_dragbarId = R.id.weatherview_forecast_dragbar;
			leftarrowId = R.id.leftarrow;
			rightarrowId = R.id.rightarrow;
			detailleftarrowId = R.id.detail_leftarrow;
			detailrightarrowId = R.id.detail_rightarrow;
			forecastlabeiId = R.id.weatherview_forecast_detail_label;
			dateId = R.id.date;
			type_iconId = R.id.type_icon;
			degree_highId = R.id.degree_high;
			degree_lowId = R.id.degree_low;
			despId = R.id.desp;
			forecast_detail_title_curveId = R.string.forecast_detail_title_curve;
			forecast_detail_titleId = R.string.forecast_detail_title;
			forecast_detail_title_hourId = R.string.forecast_detail_title_hour;
		}

		// dimen is a theme- or app-supplied pixel offset subtracted from every scroll position; it
		// is 0 when the resource cannot be read.
		if(!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
			int resId = ThemeManager.getInstance(getContext()).getRDimenId("value_forecast", 
					Global.strCurrentThemeSkin);
			try{
				dimen = (int)ThemeManager.getInstance(getContext()).getThemeContext().getResources().getDimension(resId);
			} catch(Exception e) {
				dimen = 0;
			}
		} else {
			try{
				dimen = (int)getContext().getResources().getDimension(R.dimen.value_forecast);
			} catch(Exception e) {
				dimen = 0;
			}
		}
		

		iStartDraggingThreshold = (int) getContext().getResources().getDimension(R.dimen.citygroup_start_dragging_threshold);
		// The key is set once per process because TAG_STATUS is static.
		if(TAG_STATUS == -1) {
			TAG_STATUS = R.integer.forecast_brief_item_tag_status;
		}

		drwBriefItemOf = new BitmapDrawable(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.forecast_brief_item_on_bg));

		//init views components
		list_adapter = new ListAdapter();
		hour_adapter = new HourListAdapter();
		lstDetailItem = new ArrayList<DetailItem>();
		// In themed mode the inflater uses the theme context so that theme layouts resolve against
		// the theme package's resources.
		if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
			inflater = LayoutInflater.from(ThemeManager.getInstance(getContext()).getThemeContext());
		} else {
			inflater = LayoutInflater.from(getContext());
		}
		// A LayoutInflater accepts a factory only once, so this check skips setFactory on an
		// inflater that already has one. The factory builds this app's custom view classes for the
		// matching tag names, and returns null for every other tag so the inflater creates it in
		// the usual way.
		if (inflater.getFactory() == null) { // Fix - The Factory of this LayoutInflater can only be set once!
			inflater.setFactory(new android.view.LayoutInflater.Factory() {
				@Override
				public View onCreateView(String name, Context context, AttributeSet attrs) {
					return name.equalsIgnoreCase("com.pellanex.goweather.ui.NavIndicator") ? new NavIndicator(inflater.getContext(), attrs) : name.equalsIgnoreCase("com.pellanex.goweather.ui.ScrollGroup") ? new ScrollGroup(inflater.getContext(), attrs) : name.equalsIgnoreCase("com.pellanex.goweather.ui.SlidingSwitch") ? new SlidingSwitch(inflater.getContext(), attrs)
							: name.equalsIgnoreCase("com.pellanex.goweather.ui.WeatherForecast") ? new WeatherForecast(inflater.getContext(), attrs) : name.equalsIgnoreCase("com.pellanex.goweather.ui.AdFoldingView") ? new AdFoldingView(inflater.getContext(), attrs) : name.equalsIgnoreCase("com.pellanex.goweather.ui.CurveView") ? new CurveView(inflater.getContext(), attrs) : name.equalsIgnoreCase("com.pellanex.goweather.ui.HourView") ? new HourView(inflater.getContext(), attrs) : name
											.equalsIgnoreCase("com.pellanex.goweather.ui.HourTitleView") ? new HourTitleView(inflater.getContext(), attrs) : null;
				}
			});
		}

		this.iPointerDown = new Point();
		this.iLastPointer = new Point();

		gesture = new GestureDetector(new MyGestureListener());
		scroller = new Scroller(getContext());
		resetTouchVars();

		// This mode only takes effect on the first sized onLayout, through bFirstLayout.
		this.iLayoutMode = LAYOUT_BRIEF;
		this.bFirstLayout = true;

		iCurBriefSel = -1;
	}

	private List<Integer> imageId;
	private int type_iconId ;/*预报天气的天气状况图片*/
	private int detailleftarrowId;/*详细预报天气箭头，向左方向的*/
	private int weatherview_forecast_detail_curveId;/*详细预报天气图文*/
	private int detailrightarrowId;/*详细预报天气箭头，向右方向的*/
	private int leftarrowId;/*下面的预报天气的左右的箭头，向左方向的箭头*/
	private int rightarrowId;/*下面的预报天气的左右的箭头，向右方向的箭头*/
	private int degree_highId;/*下面的预报天气，最高的气温*/
	private int degree_lowId;/*下面的预报天气，最低的气温*/
	private int despId;

	private int weatherview_forecast_detailGroupId;
	private int forecast_brief_group_1Id;
	private int forecast_brief_group_2Id;
	private int forecast_brief_group_3Id;
	private int weatherview_forecast_briefId;
	private int weatherview_forecast_detailId;
	private int forecast_brief_item_1Id;
	private int forecast_brief_item_2Id;
	private int forecast_brief_item_3Id;

	private int weatherview_forecast_hour_listId;
	private int weatherview_forecast_hour_layoutId;
	private int weatherview_forecast_detail_listId;
	private int weatherview_forecast_dragbarId;
	private int forecastlabeiId;
	private int dateId;
	private int forecast_detail_title_curveId;
	private int forecast_detail_titleId;
	private int forecast_detail_title_hourId;

	private int dragbar_bg1Id;
	private int dragbar_bg2Id;
	private int dragbar_bg3Id;
	private int fadeIn;
	private int fadeIn2;
	private int fadeIn3;
	/**
	 * Index into imageId of the background now shown; handleMessage advances it and wraps to 0.
	 */
	private int imageIndex = 0;
	private int dimen = 0;
	private int bgID;
	private LayoutInflater inflater;
	private ImageSwitcher imageBG;

	/**
	 * Requires a city. It fills the curve, brief and detail data, puts the brief on page 0 and the
	 * detail group on page 1 (the list) with its title, and shows the hourly page only when the
	 * city has hourly data. The detail right arrow is shown only when that hourly page is visible,
	 * and finally every brief selection is cleared with the listener notified.
	 */
	private void updateContent() {

		if (city != null) {
			if (detail_curve != null) {
				detail_curve.setCity(city);
			}

			updateBrief();
			updateDetail();
			if (brief != null) {
				brief.setCurSel(0, true, false);
			}

			if (city.getHourInfoCount() <= 0 && hourlyView != null) {
				hourlyView.setVisibility(GONE);
			} else if (city.getHourInfoCount() > 0 && hourlyView != null) {
				hourlyView.setVisibility(VISIBLE);
				hour_adapter.notifyDataSetChanged();
			}
			if (detail_leftArrow != null) {
				detail_leftArrow.setVisibility(VISIBLE);
			}
			if (detail_rightArrow != null && hourlyView != null && hourlyView.getVisibility() == View.VISIBLE) {
				detail_rightArrow.setVisibility(View.VISIBLE);
			} else if (detail_rightArrow != null){
				detail_rightArrow.setVisibility(View.INVISIBLE);
			}
			if (detailG != null) {
				detailG.setCurSel(1, true, false);

				if (forecastLabel != null) {
					forecastLabel.setText(forecast_detail_titleId);
				}
			}

			updateBriefItemStatus(-1, false, true);
		}
	}

	/**
	 * Fills each of the nine slots from city.getForecastInfo(i) and hides slots that have no data.
	 * A missing slot view ends the method at once, which also skips the group-3 visibility step at
	 * the end.
	 */
	private void updateBrief() {

		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < BRIEF_GROUP_COUNT * BRIEF_ITEM_PER_GROUP_COUNT; i++) {
			if (brief_item != null && brief_item[i]!= null) {
				View item = brief_item[i];
				if (city != null && city.isValid() && city.getForecastInfo(i) != null) {
					City.ForecastInfo info = city.getForecastInfo(i);
					if (item.getVisibility() != View.VISIBLE) {
						item.setVisibility(View.VISIBLE);
					}
					TextView day = (TextView) item.findViewById(dateId);
					ImageView type = (ImageView) item.findViewById(type_iconId);
					TextView degree_high = (TextView) item.findViewById(degree_highId);
					TextView degree_low = (TextView) item.findViewById(degree_lowId);
					TextView desp = (TextView) item.findViewById(despId);

					// A null title format uses getDate. Any format other than "" or "day:default"
					// uses getDate2, or, when that is blank, today plus i days as month/day, with
					// getMonth's 0-based month plus 1. setDate past the month's end rolls over
					// into the next month.
					if(Global.strSettingForecastTitleFormat == null) {
						day.setText(info.getDate());
					} else if(!Global.strSettingForecastTitleFormat.equals("") && !Global.strSettingForecastTitleFormat.equals("day:default")) {
						String date2 = info.getDate2();
						if (date2 == null || date2.trim().equals("")) {
							Date date =  cal.getTime();
							date.setDate(date.getDate() + i);
							if (Global.isChineseLocale(getContext())) {
								date2 = date.getMonth()+1 + "月" + date.getDate() + "日";
							} else {
								date2 = date.getMonth()+1 + "/" + date.getDate();
							}	
						}
						day.setText(date2);
					} else {
						day.setText(info.getDate());
					}

					// If getting the icon throws, the shared bitmaps are initialised again and the
					// call is retried once; if it fails again, the bundled iconId drawable for the
					// type is used.
					try {
						type.setImageBitmap(
								Global.getTypeIcon(info.getType()));
					} catch (Exception e) {
						try {
							Global.initBMP(getContext());
							type.setImageBitmap(
									Global.getTypeIcon(info.getType()));
						} catch (Exception ee) {
							type.setImageResource(iconId[info.getType()]);
						}
					}



					// City type 2 uses the localised high/low formats with getHDegreeStr and
					// getLDegreeStr; types 1 and 7 use fixed Chinese labels with Celsius strings;
					// any other type leaves both texts unchanged.
					if (city.getCityType() == 2) {
						degree_high.setText(String.format(
								Global.getString(getContext(), R.string.forecast_item_high),
								info.getHDegreeStr()));
						degree_low.setText(String.format(
								Global.getString(getContext(), R.string.forecast_item_low),
								info.getLDegreeStr()));
					} else if (city.getCityType() == 1 | city.getCityType() == 7) {
						degree_high.setText(String.format("高 %s", City.getDegressCStr(info.getHDegreeC())));
						degree_low.setText(String.format("低 %s", City.getDegressCStr(info.getLDegreeC())));
					}

					desp.setText(info.getDesp());

					// Only slots that hold data get the click listener, so an empty slot never
					// reaches onClick.
					item.setOnClickListener(this);
				} else { // 不设置数据
					if (brief_item[i] != null)
						brief_item[i].setVisibility(View.INVISIBLE);
				}
			} else {
				return ;
			}
		}
		// With six or fewer forecast days the third group stays invisible, matching the two-page
		// arrow logic.
		if (city != null) {
			if (city.getForecastInfoCount() <= 6) {

				findViewById(forecast_brief_group_3Id).setVisibility(View.INVISIBLE);
			} else {
				findViewById(forecast_brief_group_3Id).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(forecast_brief_group_3Id).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only called from updateContent when the city is non-null. It rebuilds the rows, skipping
	 * null detail entries, and notifies the adapter so detail_list redraws.
	 */
	private void updateDetail() {
		lstDetailItem.clear();
		for (int i = 0; i < city.getDetailInfoCount(); i++) {
			City.DetailInfo detail = city.getDetailInfo(i);
			if (detail != null) {
				lstDetailItem.add(new DetailItem(detail.getDate(), detail.getDesp()));
			}
		}
		list_adapter.notifyDataSetChanged();
	}

	/**
	 * Implemented by the owner to follow brief selection changes; bToggle marks a change between
	 * "none selected" and "one selected".
	 */
	public interface IEventListener {
		public void onForecastBriefItemUpdateStatus(int iIdx, boolean bOn, boolean bToggle);
	}

	/**
	 * ScrollGroup.IEventListener
	 */
	@Override
	public void onScrollGroupStartScroll(ScrollGroup view, int idx) {
	}

	@Override
	public void onScrollGroupStartDragging(ScrollGroup view) {

	}

	/**
	 * Any view other than detailG is treated as the brief strip and only moves its arrows. Detail
	 * pages are 0 for the curve, 1 for the list and 2 for the hourly view, and each sets its
	 * arrows and title. The detail arrows and title change only when forecastLabel exists.
	 */
	@Override
	public void onScrollGroupFinishScroll(ScrollGroup view, int idx) {

		if (view != null) {
			if (view != detailG) {
				if (city != null && city.getForecastInfoCount() > 6) {
					if (idx == 0) {
						leftArrow.setVisibility(INVISIBLE);
						rightArrow.setVisibility(VISIBLE);
					} else if (idx == 1) {
						leftArrow.setVisibility(VISIBLE);
						rightArrow.setVisibility(VISIBLE);
					} else if (idx == 2) {
						leftArrow.setVisibility(VISIBLE);
						rightArrow.setVisibility(INVISIBLE);
					}
				} else if (city != null && city.getForecastInfoCount() <= 6) {
					if (idx == 0) {
						leftArrow.setVisibility(INVISIBLE);
						rightArrow.setVisibility(VISIBLE);
					} else if (idx == 1) {
						leftArrow.setVisibility(VISIBLE);
						rightArrow.setVisibility(INVISIBLE);
					}
				} else if (city == null || city.getForecastInfoCount() < 3){
					leftArrow.setVisibility(INVISIBLE);
					rightArrow.setVisibility(INVISIBLE);
				}
			} else {
				// update txt label
				if (forecastLabel != null) {
					switch (idx) {
					case 0:
						if(detail_leftArrow != null) {
							detail_leftArrow.setVisibility(INVISIBLE);
						}
						if(detail_rightArrow != null) {
							detail_rightArrow.setVisibility(VISIBLE);
						}


						forecastLabel.setText(forecast_detail_title_curveId);
						break;
					case 1:
						if(detail_leftArrow != null) {
							detail_leftArrow.setVisibility(VISIBLE);
						}
						if (detail_rightArrow != null && hourlyView != null && hourlyView.getVisibility() == View.VISIBLE) {
							detail_rightArrow.setVisibility(View.VISIBLE);
						} else if (detail_rightArrow != null){
							detail_rightArrow.setVisibility(View.INVISIBLE);
						}

						forecastLabel.setText(forecast_detail_titleId);
						break;
					case 2:
						if(detail_leftArrow != null) {
							detail_leftArrow.setVisibility(VISIBLE);
						}
						if(detail_rightArrow != null) {
							detail_rightArrow.setVisibility(INVISIBLE);
						}
						forecastLabel.setText(forecast_detail_title_hourId);
						break;
					}
				}

			}
		}
	}

	/**
	 * private
	 */
	private void setBriefItemStatus(int iIdx, boolean bOn) {
		if (iIdx >= 0 && iIdx < brief_item.length && brief_item[iIdx] != null) {
			View v = brief_item[iIdx];
			v.setTag(TAG_STATUS, new Boolean(bOn));
			v.setBackgroundDrawable(bOn ? drwBriefItemOf : null);
		}
	}

	/**
	 * Called for every intercepted event and after each release, so stale gesture flags never
	 * carry over to the next touch.
	 */
	private void resetTouchVars() {
		bTouchDragBar = false;
		bFlyingGesture = false;
		bTapGesture = false;
		bStartDragging = false;
		bStartScrolling = false;
	}

	/**
	 * public
	 */
	public void updateContentScrollPosition(int scrollOffset)
	{
		if (dragbar != null) {
			scrollTo(0, Math.min(0, Math.max(dragbar.getHeight() - getHeight() -dimen,  iDragBarOffsetY + scrollOffset - dimen)));

		}
	}

	/**
	 * Turns drag-bar gestures into scroll moves or mode changes and sets the flags that
	 * onTouchEvent checks on release.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap toggles between collapse and brief, and from detail it falls back to brief.
			iDragBarOffsetY = 0;
			if (iLayoutMode == LAYOUT_COLLAPSE) {
				setLayoutMode(LAYOUT_BRIEF, true);
			} else if (iLayoutMode == LAYOUT_BRIEF) {
				setLayoutMode(LAYOUT_COLLAPSE, true);
			} else if (iLayoutMode == LAYOUT_DETAIL) {
				setLayoutMode(LAYOUT_BRIEF, true);
			}
			bTapGesture = true;
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean bRet = false;
			// flinging is ignored for city types 1 and 7
			if (city != null && !(city.getCityType() == 1 | city.getCityType() == 7)) {
				iDragBarOffsetY = 0;
				if (Math.abs(velocityY) > 500) {
					int y = getScrollY();
					if (velocityY < 0) {
						if (y >= dragbar.getHeight() + brief.getHeight() - getHeight()) {
							setLayoutMode(LAYOUT_DETAIL, true);
						} else if (y >= dragbar.getHeight() - getHeight()) {
							setLayoutMode(LAYOUT_BRIEF, true);
						}
					} else {
						if (y <= dragbar.getHeight() + brief.getHeight() - getHeight()) {
							setLayoutMode(LAYOUT_COLLAPSE, true);
						} else if (y <= dragbar.getHeight() + brief.getHeight() + detail.getHeight() - getHeight()) {
							setLayoutMode(LAYOUT_BRIEF, true);
						}
					}
					bFlyingGesture = true;
				}
				// bRet stays false when the fling branch is skipped for a null city or city type 1
				// or 7.
				bRet = super.onFling(e1, e2, velocityX, velocityY);
			}
			return bRet;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Movement begins only after the finger passes the threshold, and then latches for the
			// rest of the gesture. Passing -y makes the panel follow the finger one to one: moving
			// up 80 px raises scrollY by 80.
			if (bStartDragging || Math.abs(e2.getY() - iPointerDown.y) > iStartDraggingThreshold) {
				bStartDragging = true;
				iLastPointer.y = (int) e2.getY();
				updateContentScrollPosition(-iLastPointer.y);
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			iPointerDown.set((int) e.getX(), (int) e.getY());
			iLastPointer.set(iPointerDown.x, iPointerDown.y);
			bStartDragging = false;
			bFlyingGesture = false;
			bTapGesture = false;
			// The finger's offset into the drag bar, adjusted for the current scroll, keeps the
			// bar's grip point under the finger while dragging.
			iDragBarOffsetY = (int) e.getY() - dragbar.getTop() + getScrollY();
			if (!Global.strCurrentThemeSkin
					.equals("com.pellanex.goweather.defaulttheme")) {
				dragbar.setBackgroundDrawable(ThemeManager.getInstance(
						getContext()).getRDrawable("forecast_drag_bar_on",
								Global.strCurrentThemeSkin));
			} else {
				dragbar.setBackgroundResource(R.drawable.forecast_drag_bar_on);
			}
			return super.onDown(e);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (imageId.size() > 0) {
				imageIndex++;
				if(imageIndex >= imageId.size()) {
					imageIndex = 0;
				}
				try {
					imageBG.setImageResource(imageId.get(imageIndex));
				} catch(java.lang.OutOfMemoryError e) {
					
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Runs on the Timer's thread and only posts a message. hActionDelay was created in init with
	 * the constructing thread's Looper, so the image swap in handleMessage runs on that thread.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			hActionDelay.sendEmptyMessage(1);
		}

	};

}
