package com.pellanex.goweather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.jb.notification.NoticeUtils;
import com.evrotia.advsdk.adview.AdLoadView;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.samsung.db.DBAdapter;
import com.pellanex.goweather.samsung.service.AdService;
import com.pellanex.goweather.samsung.transition.Machine;
import com.pellanex.goweather.samsung.transition.PageFlipTransitionView;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import java.io.File;
import java.util.List;

public class WeatherApp
        extends Activity
        implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener,
        View.OnClickListener,
        Animation.AnimationListener,
        Handler.Callback,
        ScrollGroup.IEventListener,
        SlidingSwitch.IEventListener,
        WeatherNow.IEventListener,
        WeatherForecast.IEventListener,
        ContextMenuManager.OnContextListener,
        AdFoldingView.FoldingListener
{

    public static WeatherApp instance;
    static Bundle InstanceState;
    private static String[] insertSQL;
    private static String[] insertSQL2;
    private static String[] delSQLId;

    private View app_view, splash2;
    private SurfaceHolder holder;
    private TextView versionText;

    private String version;

    private List<String> city_resources;
    private SQLiteDatabase database;

    String[] changeID = {"5028","5049","2527","2528"};

    private Handler hActionDelay;

    private SurfaceView video_bg;
    private PopupWindow main_layer;

    private boolean isShowBannerAds = false;
    private boolean isShowLoadAds = false;
    private boolean isShowAoyun = false;
    private boolean isShowElite = false;
    private boolean isShowNotifyAds = false;
    private SharedPreferences aoyunSharedPreferences;
    private int screenWidth;
    private SharedPreferences dateSharedPreferences;

    /**
     * 三星地产厂商定制
     */
    private String MEDIA_FILE_FORDER; // 广告素材保存目录
    private DBAdapter mDBAdapter;
    private float mAnthorX, mAnthorY; //广告页翻转中心点
    private float mDensity;

    /**
     * 三星地产广告显示相关
     */
    private Button mButton;
    private PageFlipTransitionView mPageFlipView;
    private View mMainView;
    private View mAdView;
    private ImageView mAdImageView;
    private Animation mBtnRightOut;
    private Animation mBtnRightIn;
    private boolean mAnimationFlag;
    private boolean mIsFromGuideNotify;

    private static boolean bEditChanged = false;

    public static void setBEditChanged(boolean bEditChanged) {
        WeatherApp.bEditChanged = bEditChanged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {//检查签名
            PackageManager pkmanager = this.getPackageManager();
            PackageInfo packargs = pkmanager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packargs.signatures;
            if (signs.length > 0) {
                String currentSign = signs[0].toCharsString();
                String ownSign = "30820243308201aca00302010202044c6de35b300d06092a864886f70d01010505003066310c300a0603550406130330323031123010060355040813096775616e67646f6e6731123010060355040713096775616e677a686f75310e300c060355040a130533672e636e310e300c060355040b130533672e636e310e300c0603550403130533672e636e301e170d3130303832303032303732335a170d3335303831343032303732335a3066310c300a0603550406130330323031123010060355040813096775616e67646f6e6731123010060355040713096775616e677a686f75310e300c060355040a130533672e636e310e300c060355040b130533672e636e310e300c0603550403130533672e636e30819f300d06092a864886f70d010101050003818d0030818902818100a3344d555c9995c51f46d30dabff1da3d8b0ae5f42ef8f85eb4c65ec99066cc0eb5343d7de5b58db0767ff6f17a2aa56f531d59e2663428683f1ea56562071a07d6468b22f1b03b161ab32d7c6e76c3e5d86abe7a6198fd7b0be10cd01d89eecb124b9f59afb2d32ba9dbb851f2e8f6d6e8bf245ebe3beb8ebd171371179f39d0203010001300d06092a864886f70d010105050003818100353d4e1323788745de39237c15e49da44a793445f8a13c1491e76251bd1e3d74da1b06f3822fd985af0ebf26d951181a8101ecf79bcee7b6abfec9d8605a04eef790952fd41fd3cfc0d7087590b1373c374344e1146c82e64b7898fbaaf87354611b980dfafcfe6557db25158a30ae7eec0a9fe61dc645777d52b045cb9cb97d";
                if (!currentSign.equals(ownSign)) {
                    Toast.makeText(this, R.string.signature_fail, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mIsFromGuideNotify = getIntent().getBooleanExtra("isFromNotify", false);
        if (mIsFromGuideNotify) {
            Intent intent = new Intent(this, GuideToEXActivity.class);
            intent.putExtra("isFromNotify", true);
            startActivity(intent);
        }

        int[] array = null;
        try {
            array = getResources().getIntArray(R.array.ads_config);
            isShowLoadAds = (array[0] == 1)?true:false;
            isShowBannerAds = (array[1] == 1)?true:false;
            isShowElite = (array[2]==1)?true:false;
            isShowAoyun = (array[3]==1)?true:false;
            isShowNotifyAds = (array[4]==1)?true:false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isShowNotifyAds) {
            NoticeUtils.StartNoticeService(this);
        }
        aoyunSharedPreferences = getSharedPreferences("adv_aoyun", 0);
        dateSharedPreferences = getSharedPreferences("adv_golauncher", 0);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();

        app_view = LayoutInflater.from(this).inflate(R.layout.act_main_layout, null);
        setContentView(app_view);

        splash2 = app_view.findViewById(R.id.layer_splash_mask);
        splash2.setOnClickListener(this);

        hActionDelay = new Handler(this);
        
        versionText=(TextView) this.findViewById(R.id.application_version);
        Global.getAppVersion(this);
        versionText.setText(getString(R.string.version, Global.strAppVersion));
        startSplash();
        video_bg = (SurfaceView) this.findViewById(R.id.video_bg);
        holder = video_bg.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        instance = this;
        InstanceState = savedInstanceState;

        // 初始化应用
        Global.init(this, false);
        
        // 应用默认模板
        LayoutInflater inflater = null;
        if ((Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) || (Global.strCurrentThemeSkin.equals("")) || (!Global.isApkExist(this, Global.strCurrentThemeSkin))) {
            inflater = LayoutInflater.from(this);
        } else {
            ThemeManager.getInstance(this).resetThemePackage(this, Global.strCurrentThemeSkin);
            if (ThemeManager.getInstance(this).getThemeContext() != null) {
                inflater = LayoutInflater.from(ThemeManager.getInstance(WeatherApp.this).getThemeContext());
            } else {
                Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
                inflater = LayoutInflater.from(this);
            }
        }

        mDensity = WeatherApp.this.getResources().getDisplayMetrics().density;
        mAnthorX = WeatherApp.this.getResources().getDimension(R.dimen.samsung_page_anthor_x);
        mAnthorY = WeatherApp.this.getResources().getDimension(R.dimen.samsung_page_anthor_y);
        loadTheme(inflater, true);

        //加载三星旗下厂商定制化广告
        if (Global.isChineseLocale(this)) {
            MEDIA_FILE_FORDER = this.getFilesDir().getAbsolutePath() + File.separator + "samsung";
            mDBAdapter = new DBAdapter(this);
            mButton = (Button) main_layer.getContentView().findViewById(R.id.btn_icon);
            mButton.setOnClickListener(this);
            mPageFlipView = (PageFlipTransitionView) main_layer.getContentView().findViewById(R.id.flipPage);
            Machine.setHardwareAccelerated(mPageFlipView, Machine.LAYER_TYPE_SOFTWARE);
            mMainView = main_layer.getContentView().findViewById(R.id.main_info_layout);
            mAdView = main_layer.getContentView().findViewById(R.id.adPage);
            mAdImageView = (ImageView) main_layer.getContentView().findViewById(R.id.img_ad);
            mBtnRightOut = AnimationUtils.loadAnimation(this, R.anim.btn_right_out);
            mBtnRightOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mAnimationFlag = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAnimationFlag = false;
                    openFlipPage();
                }
            });

            mBtnRightIn = AnimationUtils.loadAnimation(this, R.anim.btn_right_in);
            mPageFlipView.setViews(mMainView, mAdView);
            mPageFlipView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.equals(mPageFlipView)) {
                        if (event.getY() <= mPageFlipView.getHeight() / 2) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN && !mAnimationFlag) {
                                closeFlipPage();
                            }
                        }
                    } else {
                        return true;
                    }
                    return false;
                }
            });
            //开启广告更新服务
            Intent serviceIntent = new Intent(this, AdService.class);
            startService(serviceIntent);
        }

        new Thread(new Runnable() {
            public void run() {
                // 强制切换.......
                if (insertSQL != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        Cursor c = database.rawQuery("select * from city where name like ?", new String[]{"绿春"});
                        if (c.getCount() <= 0) {
                            c.close();
                            for (int i = 0; i < insertSQL.length; i++) {
                                database.execSQL(insertSQL[i]);
                            }
                            insertSQL = null;
                        }
                        if (!c.isClosed()) {
                            c.close();
                        }
                        database.close();
                    } catch (Exception e) {
                    }
                }
                
                // 重新写入贵州罗甸、独山, url=1
                try {
                    database = Global.openDatabase(WeatherApp.this);
                    Cursor c = database.rawQuery("select * from city where parent like?", new String[]{"都匀"});
                    if (c.getCount() > 0) {
                        c.moveToFirst();

                        database.execSQL("delete from city where _id=2527");
                        database.execSQL("delete from city where _id=2528");
                        database.execSQL("insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) "
                        		+ "values ('2527','贵州','黔南','罗甸','Luodian','0854','550100','106.730','25.415','101260408','1')");
                        database.execSQL("insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) "
                        		+ "values ('2528','贵州','黔南','独山','Dushan','0854','558200','107.568','25.613','101260410','1')");
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                    database.close();
                } catch (Exception e) {
                }
                // 强制切换......
                if (insertSQL2 != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        Cursor c = database.rawQuery("select * from city where name like ?", new String[]{"都兰"});
                        if (c.getCount() > 0) {
                            c.close();
                        }
                        else {
                            c.close();
                            for (int i = 0; i < insertSQL2.length; i++) {
                                database.execSQL(insertSQL2[i]);
                            }
                        }
                        insertSQL2 = null;
                        if (!c.isClosed()) {
                            c.close();
                        }
                        
                        database.close();
                    } catch (Exception e) {
                    }
                }
                // 强制更新逻辑....
                if (delSQLId != null) {
                    try {
                        database = Global.openDatabase(WeatherApp.this);
                        for (int i = 0; i < delSQLId.length; i++) {
                            Cursor c = database.rawQuery("select * from city where _id like ?", new String[]{delSQLId[i]});
                            if (c.getCount() > 0) {
                                database.execSQL("delete from city where _id like ?", new String[]{delSQLId[i]});
                            }
                            c.close();
                        }
                        
                        delSQLId = null;
                        database.close();
                    } catch (Exception e) {
                    }
                }
                
                try {
                    database = Global.openDatabase(WeatherApp.this);
                    version = Global.readCityResourcesVersion(WeatherApp.this, "city_resources_version.xml");
                    if(version.equals("1.0"))
                    {                              
                        for(int i = 0; i < changeID.length;i++)
                        {
                            Cursor c = database.rawQuery("select * from city where _id=?", new String[]{changeID[i]});
                            if(c.getCount() > 0)
                            {
                                database.execSQL("delete from city where _id=" + changeID[i]);
                            }
                            if (!c.isClosed()) {
                                c.close();
                            }
                        }    
                    }
                    database.close();
                } 
                catch (Exception e) {
                    version = "0.0";
                    try {
                        if (database != null && database.isOpen()) {
                            database.close();
                        }
                    } catch (Exception ee) {
                    }
                }
                
                // 更新城市库
                try {
                    city_resources = Global.getCityResources(WeatherApp.this, "http://" + Global.strServerHost + "/weather/j-loch.php?sv=" + version);
                } catch (Exception e) {
                    city_resources = null;
                }
                
                try {
                    if (database == null | !database.isOpen()) {
                        database = Global.openDatabase(WeatherApp.this);
                    }
                    
                    if (city_resources != null && city_resources.size() > 0 && database != null) {
                        for (int i = 0; i < city_resources.size(); i++) {
                        	String city = city_resources.get(i);
                        	String Str =  city.substring(91);
                        	String ID = Str.substring(0,Str.indexOf("'"));
                            Cursor c = database.rawQuery("select * from city where _id=?", new String[]{ID});
                            if (c.getCount() > 0) {
                                c.close();
                            }
        					else
        					{
        						c.close();
        						database.execSQL(city_resources.get(i));
        					}  
                        }
                        city_resources = null;
                    }
                    database.close();
                } catch (Exception e) {
                    try {
                        if (database != null) {
                            database.close();
                        }
                    } catch (Exception ee) {
                    }
                    try {
                        Global.saveCityResourcesVersion(version, WeatherApp.this, "city_resources_version.xml");
                    } catch (Exception eee) {
                    }
                }    
            }
        }).start();
        if (Global.isChineseLocale(this) && isShowLoadAds) {
            AdLoadView.showAdv(this, null, 1, "Loading...", "YOUR_AD_APP_ID");
        }
        
    }

}
