package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.pellanex.goweather.data.AoYunInfo;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.samsung.bean.ADBean;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.util.OperationUtil;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import com.pellanex.goweather.ui.WeatherView;
import com.pellanex.goweather.util.Util;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Main weather screen. Besides the UI listeners, it acts as the Handler callback, and
 * handleMessage branches on msg.what.
 */
public class WeatherApp extends Activity implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, View.OnClickListener, Animation.AnimationListener, Handler.Callback,
        ScrollGroup.IEventListener, SlidingSwitch.IEventListener, WeatherNow.IEventListener,
        WeatherForecast.IEventListener, ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener{

    private SlidingSwitch day_night_switch;
    private TextView more_less_more;
    private TextView more_less_less;
    private City curCity;
    private int city_groupId;
    private int wwwrss_day_bgId;
    private int wwwrss_night_bgId;
    private int iNextVideoIdx = -1;
    private boolean bStartFromGoBrowser = false;
    private boolean bClickUpdate = false;
    Toast toast1;
    AlertDialog mDialog;
    private ScrollGroup city_group;
    private PopupWindow main_layer;
    private WeatherForecast forecast_drawer;
    private WeatherView cur_weather_view;
    private Animation mBtnRightIn;
    boolean isScroll;

    // AOYunInfos
    private View rollView;
    private ViewFlipper rollText;
    private boolean bOn = false;
    private List<AoYunInfo> aoYunInfos;
    
    /**
     * ad
     */
	private DBAdapter mDBAdapter;
	private String MEDIA_FILE_FORDER;
	private Button mButton;
	private ADBean bean;
	private ImageView mAdImageView;
	
    @Override
    public void onSlidingSwitchSelChanged(boolean checked) {
        // With no valid city the video type is 0, and the switch maps checked to 0 and unchecked
        // to 1, the same encoding as day_or_night below.
        if (curCity == null || !curCity.isValid())
            playBgVideo(0, checked ? 0 : 1, true);
        else
            playBgVideo(forecast_drawer!=null && forecast_drawer.getBriefItemCurSel() >= 0 ?
                            curCity.getForecastInfo(forecast_drawer.getBriefItemCurSel()).getType() :
                            curCity.getNow().getType(),
                    checked ? 0 : 1, true);
    }

    @Override
    public void onMoreLessLayoutUpdated(boolean lessMore) {
        // The tag of more_less_more must already hold a Boolean, since unboxing a null tag throws.
        showHideMoreLess((Boolean) more_less_more.getTag() ? more_less_less : more_less_more, true, true);
    }

    @Override
    public void onForecastBriefItemUpdateStatus(int itemIdx, boolean checked, boolean bAllowExpand) {
        bOn = checked;

        // An invalid current city is reloaded from its saved file. The location city uses the
        // location file name and other cities use their code. The loaded copy replaces curCity
        // only if it is valid.
        if (curCity != null && !curCity.isValid()) {
            String path = getFilesDir().getAbsolutePath();
            // This makes sure exactly one '/' joins the folder and the file name, so ".../files"
            // becomes ".../files/123.dat".
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            City city_cmp = City.deserialize(path+(curCity.isMyLocationCity()?Global.getLctFileNameStr(this):curCity.getCode())+".dat",
                    curCity.getCityType(),
                    this);
                if (city_cmp != null && city_cmp.isValid())
                    curCity = city_cmp;
       }

        if ((curCity != null) && curCity.isValid() && (cur_weather_view != null)) {
            // itemIdx must lie in 0..count-1 before getForecastInfo is called.
            if ((checked) && (itemIdx >=0) && (itemIdx < curCity.getForecastInfoCount()) && (curCity.getForecastInfo(itemIdx) != null)) {
                cur_weather_view.setNowContentMode(itemIdx);

                // The single | evaluates both sides, so getNow() is read even when the city type
                // test is already true. getNow() must be non-null here.
                if (bAllowExpand && ((curCity.getCityType()!=7) | (!curCity.getNow().getDesp().equals("n/a") && !curCity.getNow().getZiwaixian().equals("--") && !curCity.getNow().getZiwaixian().equals("n/a"))))
                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, true);
                else
                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);

                City.ForecastInfo fi = curCity.getForecastInfo(itemIdx);
                int iType = fi.getType();
                // "tonight" gives 1 and "today" gives -1, ignoring case; any other date, null
                // included, gives 0. A date of "Tonight" therefore yields 1.
                int day_or_night = (fi.getDate()!=null && fi.getDate().equalsIgnoreCase("tonight"))?1:(fi.getDate()!=null && fi.getDate().equalsIgnoreCase("today")?-1:0);
                // The switch is left alone for the "today" item (-1); otherwise it shows day for 0
                // and night for 1.
                if (day_night_switch!=null && day_or_night!=-1)
                    day_night_switch.setSwitchMode(day_or_night == 0, true, false);
                playBgVideo(iType, day_or_night, true);
            } else if (!checked && (curCity.getNow() != null)) {
                if ((curCity.getCityType() == 7) && curCity.getNow().getDesp().equals("n/a")) {
                    cur_weather_view.setNowContentMode(-1);

                    showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);

                    int type = 0;
                    if (curCity.getForecastInfoCount()>0 && (curCity.getCityType()==7))
                        type = curCity.getForecastInfo(0).getType();
                    // The video is not switched mid-scroll; the what == 2 branch plays it and
                    // clears isScroll.
                    if (!isScroll)
                    playBgVideo(type, -1, true);
                } else {
                    cur_weather_view.setNowContentMode(-1);

                    if ((curCity.getCityType()!=7) | (!curCity.getNow().getZiwaixian().equals("--") && !curCity.getNow().getZiwaixian().equals("n/a")))
                    {
                        if (bAllowExpand)
                            showHideMoreLess(isShowMore()?more_less_less:more_less_more, true, true);
                    } else {
                        showHideMoreLess(isShowMore()?more_less_less:more_less_more, false, false);
                    }

                    int iType = curCity.getNow().getType();
                    if (!isScroll)
                    playBgVideo(iType, -1, true);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // This branch plays the requested video (type in arg1, day/night in arg2) and ends the
        // scroll state.
        if (msg.what == 2) {
            playBgVideo(msg.arg1, msg.arg2, true);
            isScroll=false;
        }else if(msg.what==1) {
            // city_group is looked up once, so the splash and ad setup below run only on the first
            // message of this kind.
            if(city_group==null) {
                city_group = (ScrollGroup) main_layer.getContentView().findViewById(city_groupId);
                city_group.setEventListener(this);

                if (!bStartFromGoBrowser)
                    endSplash();
                else
                    prepareAndShowWeather(true);
            
				if (mDBAdapter != null) {
					bean = mDBAdapter.getAllAdData();
				}
				// The ad appears only when the stored bean has mLimit > 0 and at least one media
				// file decodes.
				if (bean != null && bean.mLimit > 0) {
				
				bean.mMediaBitmaps = new ArrayList<Bitmap>();
				Bitmap bitmap;
				for (String name : bean.mMediaNames) {
					bitmap = BitmapFactory.decodeFile(MEDIA_FILE_FORDER + File.separator + name);
					if (bitmap != null) {
						bean.mMediaBitmaps.add(bitmap);
					}
				}
				// Returning here skips the media cleanup and the log line at the end of this
				// branch.
				if (bean.mMediaBitmaps.isEmpty()) {
					return true;
				}
				
				// remove cached media files that the ad no longer uses
				if (bean.bClean) {
					final List<String> bmpNames = bean.mMediaNames;
					File dir = new File(MEDIA_FILE_FORDER);
					// Every file in the media folder whose name is not in mMediaNames is deleted.
					// File.list returns null when the folder is missing, so the folder must exist
					// before the loop runs.
					String[] files = dir.list(new FilenameFilter() {
						
						@Override
						public boolean accept(File dir, String filename) {
							return !bmpNames.contains(filename);
						}
					});
					
					for (String name : files) {
						new File(MEDIA_FILE_FORDER + File.separator + name).delete();
					}
					// The flag is reset on the in-memory bean. In this class it reaches storage
					// only through the saveAdData call on a later click.
					bean.bClean = false;
				}
				
				// Only the first decoded bitmap is used, as the button background.
				mButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bean.mMediaBitmaps.get(0)));
				mButton.setVisibility(View.VISIBLE);
				mButton.startAnimation(mBtnRightIn);
				// The click handler goes on mAdImageView, not mButton. Each click increments the
				// count and saves it before the operation runs.
				mAdImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bean.mClick++;
						mDBAdapter.saveAdData(bean);
						OperationUtil.doOperation(WeatherApp.this, bean.mOperator, bean.mOperatorData);
					}
				});
				}
			} 
            log("============HANDLE_SPLASH_DELAY=============");
        } else if(msg.what == 12) {
            int cityCode = msg.arg1;
            int city_type = msg.arg2;
            String k = Integer.toString(cityCode);
            log(" no need to update citycode = " + k);
            String path = getFilesDir().getAbsolutePath();
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            log("path = " + (path+k+".dat"));
            int exsit = Global.findCityInList(k);
            log("city count = " + Global.getCityCount() + " exsit = " +exsit);
            // Returning false marks the message unhandled when there are no cities or the code is
            // not in the list.
            if( (Global.getCityCount() <1) || exsit==-1)
                return false;
            if(city_group!=null) {
                log("update city ui");
                // The child index in city_group is assumed to match the index in the Global city
                // list.
                WeatherView  weather_view =(WeatherView)city_group.getChildAt(exsit);
                if(weather_view!=null) {
                    weather_view.startStopLoadingUI(false);
                }
            }
        }
        else if(msg.what == 9) {
			City city_cmp;
            int cityCode = msg.arg1;
            int city_type = msg.arg2;
            String k = Integer.toString(cityCode);
            String path = getFilesDir().getAbsolutePath();
            if (path.charAt(path.length()-1) != '/')
                path += "/";
            path+=k+".dat";
            log("path = " + path);
            city_cmp = City.deserialize(path, city_type, this);
            int exsit = Global.findCityInList(k);
            log("city count = " + Global.getCityCount() + " exsit = " +exsit);
            if( (Global.getCityCount() <1) || exsit==-1)
                return false;
            if(city_group!=null) {
            	log("update city ui");
                WeatherView  weather_view =(WeatherView)city_group.getChildAt(exsit);
                if(weather_view!=null) {
                	weather_view.onWeatherDataStored(city_cmp, true, false, false, false);
                }
            }
            City city2 = Global.getCity(exsit);
            if(city2 != null) {
                // cancel() is called on the list's city only after the view has received the
                // stored data.
                city2.cancel();
            }
        } else if (msg.what == 3) {
            dismissProgressDlg();
            Util.showUpdateInfoDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj,
                    R.string.update_now, R.string.update_later, new Util.OnDialogButtonClick() {
						
						@Override
						public void onButtonClick(int button, Object data) {
							if (button == DialogInterface.BUTTON_POSITIVE) {
								Uri uri = Uri.parse("market://search?q=com.pellanex.goweather");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								goToMarket.setPackage("com.android.vending");
								goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
								List<ResolveInfo> list = getPackageManager().queryIntentActivities(goToMarket, 0);
								int channleid = Util.getChannelNumber(WeatherApp.this);
								// The app opens UpdateInfo.updateUrl when the channel is flagged
								// for FTP download or no activity resolves the store intent.
								// Otherwise it calls downAPK.
								if (Util.isDownFromFTP(WeatherApp.this, channleid) || list == null || list.size()==0) {
									String apkUrl = UpdateInfo.updateUrl;
									System.out.println(apkUrl);
									Util.gotoUrl(WeatherApp.this, apkUrl);
								} else {
									downAPK(WeatherApp.this);
								}
							} 			
						}
					}, true);
        } else if (msg.what == 8) {
            dismissProgressDlg();
            Util.showUpdateInfoDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj,
                    R.string.update_now, R.string.exitapp, new Util.OnDialogButtonClick() {
						
						@Override
						public void onButtonClick(int button, Object data) {
							if (button == DialogInterface.BUTTON_POSITIVE) {
								Uri uri = Uri.parse("market://search?q=com.pellanex.goweather");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								goToMarket.setPackage("com.android.vending");
								goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
								List<ResolveInfo> list = getPackageManager().queryIntentActivities(goToMarket, 0);
								int channleid = Util.getChannelNumber(WeatherApp.this);
								if (Util.isDownFromFTP(WeatherApp.this, channleid) || list == null || list.size()==0) {
									String apkUrl = UpdateInfo.updateUrl;
									System.out.println(apkUrl);
									Util.gotoUrl(WeatherApp.this, apkUrl);
								} else {
									downAPK(WeatherApp.this);
								}
								// In this dialog both buttons end in exitApp. The negative one
								// sends the forceexit broadcast first, and the dialog is created
								// with false where the optional one passes true.
								exitApp();
							} else if (button == DialogInterface.BUTTON_NEGATIVE) {
								Intent intent = new Intent("com.pellanex.goweather.forceexit");
								sendBroadcast(intent);
								exitApp();
							}			
						}
					}, false);
        } else if(msg.what == 4) {
			if (city_group != null) {
				// An automatic refresh is dropped unless the user clicked update. bClickUpdate is
				// already false on this return.
				if (Global.bAutoCloseUpdate
						&& Global.bSettingAutoCloseUpdate
						&& !bClickUpdate)
					return false;
					if (Global.bSettingUpdateAll
							|| Global.update) {
						City city_cmp;
						Global.getMyLocationStatus(this);
						// Every child view's city is refreshed. With my-location on, the first
						// child's city is marked as the location city first.
						for (int i = 0; i < city_group.getChildCount(); i++) {
							city_cmp = null;
							if (Global.getMyLocationStatus(this)) {
								if (i == 0) {
									WeatherView weatherView = (WeatherView) city_group
											.getChildAt(0);
									if (weatherView != null)
										city_cmp = weatherView.getCity();
									if (city_cmp != null)
										city_cmp.setMyLocationCity(true);
								} else {
									WeatherView weatherView = (WeatherView) city_group
											.getChildAt(i);
									if (weatherView != null)
										city_cmp = weatherView.getCity();
								}
							} else {
								WeatherView weatherView = (WeatherView) city_group
										.getChildAt(i);
								if (weatherView != null)
									city_cmp = weatherView.getCity();
							}
							if (city_cmp != null) {
								city_cmp.refresh(false, false);
								((WeatherView) city_group.getChildAt(i))
										.startStopLoadingUI(true);
							}
						}
						// Once this flag is cleared, later refreshes cover only the current city
						// unless bSettingUpdateAll is set.
						Global.update = false;
					} else {
						if (curCity != null) {
							curCity.refresh(false, false);
							// Any exception here is ignored, so a missing child at the current
							// index does not prevent setCurCityIdx.
							try {
								int index = city_group.getCurSelIdx();
								((WeatherView) city_group.getChildAt(index)).startStopLoadingUI(true);
							} catch (Exception e) {
							}
							Global.setCurCityIdx(city_group.getCurSelIdx());
						}
					}
            }
			bClickUpdate = false;
        } else if(msg.what == 5) {
            dismissProgressDlg();
            Util.showOkMessageDialog(this, getString(R.string.update_title, Global.getAppVersion(this)), (String)msg.obj, null);
        } else if (msg.what == 6) {
            if (!Global.bSettingUpdateAll)
                startStopCurCityRefresh(true);
            else
                startStopAllCityRefresh(true);
        }else if(msg.what==7){
        	dismissProgressDlg();
        	// Cancelling before reuse makes a repeated network error replace the toast on screen
        	// instead of queuing another.
        	toast1.cancel();
            toast1.setText(getString(R.string.network_excepiton));
            toast1.show();
        }else if (msg.what == 20){
			final String fileroot = Global.getSDCardDir()+"/"+"goweatherlog";
			final String logfile = fileroot+"/"+"log.txt";
			
			File fileRoot = new File(fileroot);
			if (!fileRoot.exists())
			{
				fileRoot.mkdir();
			}
			
			final File f = new File(logfile);
			// A log over 1,000,000 bytes gets a confirmation dialog first. A smaller log goes
			// straight to the share chooser with the same attachment.
			if (f.length() > 1000000)
			{
				try{
			mDialog = new AlertDialog.Builder(WeatherApp.this)
					.setIcon(R.drawable.icon)
					.setTitle(
							getResources().getString(
									R.string.feedback_dialog_alert))
					.setMessage(
							"\n"
									+ getResources().getString(
											R.string.feedback_dialog_alert_conent))
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent1 = new Intent(Intent.ACTION_SEND);
									intent1.setType("plain/text");
									String emial = "support@mail.example";
									final String issuedetail = "";
									String[] emails = { emial };
									String[] items = getResources().getStringArray(R.array.bug_list_label);
									intent1.putExtra(Intent.EXTRA_EMAIL, emails);
									intent1.putExtra(Intent.EXTRA_SUBJECT,"GPS_ALPHA_FEEDBACK");
									intent1.putExtra(Intent.EXTRA_TEXT,issuedetail);
									intent1.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(f));
									// Because the log file always ends in ".txt", the type becomes
									// text/plain and replaces the one set above.
									if (f.getName().endsWith(".gz")) {
									    intent1.setType("application/x-gzip");
									    } else if (f.getName().endsWith(".txt")) {
									    intent1.setType("text/plain");
									    } else {
									    intent1.setType("application/octet-stream");
									    }
									startActivity(Intent.createChooser(intent1, "Sending mail..."));
								}
							}).create();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
			}catch(Exception e){
				
			}
		} else {
			Intent intent1 = new Intent(
					Intent.ACTION_SEND);
			intent1.setType("plain/text");
			String emial = "support@mail.example";
			final String issuedetail = "";
			String[] emails = { emial };
			String[] items = getResources().getStringArray(
					R.array.bug_list_label);
			intent1.putExtra(Intent.EXTRA_EMAIL, emails);
			intent1.putExtra(Intent.EXTRA_SUBJECT,"GPS_ALPHA_FEEDBACK");
			intent1.putExtra(Intent.EXTRA_TEXT,
					issuedetail);
			intent1.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(f));
			if (f.getName().endsWith(".gz")) {
				intent1.setType("application/x-gzip");
			} else if (f.getName().endsWith(".txt")) {
				intent1.setType("text/plain");
			} else {
				intent1.setType("application/octet-stream");
			}
			startActivity(Intent.createChooser(
					intent1, "Sending mail..."));
		}
		
    }else if(msg.what==17){
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main P To R");
    }else if(msg.what==18){
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main Open MyLocation");
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_MyLocation Enable");
    }else if(msg.what==19){
        if(Global.getMyLocationStatus(this)){
            Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_MyLocation Enable");
            if(Global.loadBooleanSetting(this, "followMyLocation", false))
                Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "_Follow Enable");
        }
    }else if(msg.what==21){
        Global.analyticsOnEvent(this, "MY_LOCATION_STATUS", "Main Create");
        }
        else if(msg.what==23){
        Global.analyticsSetReportPolicy(this, 1);
            Global.analyticsOnError(this);
        }else if(msg.what==14) {
            dismissProgressDlg();
        }else if(msg.what==24){
        	// aoYunInfos must be non-null; an empty list shows nothing but still counts as
        	// handled.
        	if(aoYunInfos.size()==0) return true;
        	//show roll again
        	rollText.removeAllViews();
        	rollText.clearAnimation();
        	LayoutInflater mInflater = LayoutInflater.from(this);
        	
        	for(int i=0;i<aoYunInfos.size();i++){
        		final AoYunInfo info = aoYunInfos.get(i);
        		TextView view = (TextView) mInflater.inflate(R.layout.marquee_textview, null);
        		// The tag holds the item's position in aoYunInfos.
        		view.setTag(i);
        		view.setText(info.getInfo());
        		// Text is white when iNextVideoIdx is 0 and black otherwise; the same test picks
        		// the bar background below.
        		view.setTextColor((iNextVideoIdx == 0) ? Color.WHITE : Color.BLACK);
        		view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						rollView.setVisibility(View.INVISIBLE);
						gotoURL(info.getLink());
					}
				});
        		view.setSelected(true);
        		rollText.addView(view);
        	}
        	
        	// The background is set only while the bar is hidden. Clicking an item hides it, so
        	// the next message restyles it.
        	if (rollView.getVisibility() == View.INVISIBLE) {
	        	rollView.setBackgroundResource((iNextVideoIdx == 0) ? wwwrss_day_bgId : wwwrss_night_bgId);
	        	rollView.setVisibility(View.VISIBLE);
        	}
        	// Each message advances the flipper by one item.
        	rollText.showNext();
        }
        return true;
    }

    /**
     * startActivity throws ActivityNotFoundException when no activity handles the URI.
     */
    private void gotoURL(String rul) {
        Uri uri = Uri.parse(rul);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(myIntent);
    }
}
