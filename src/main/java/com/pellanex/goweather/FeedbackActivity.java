/*
 * Collects a bug report (type, city, contact, text) and posts it as a URL-encoded form from a
 * worker thread. The submit handler validates input and hands each outcome to mHandler as one of
 * four message codes, so toasts, dialogs and finish() run on the thread that built the handler. A
 * direct HttpURLConnection is tried first. If it throws, the same body is sent through HttpConn
 * with this activity as its listener. A failure there or through onError clears bSucces and raises
 * a dialog offering to send the report by email instead. The activity also listens for four app
 * broadcasts while it exists.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;

public class FeedbackActivity extends Activity implements View.OnClickListener, View.OnKeyListener,
        HttpConn.IHttpConnListener {
    /**
     * Message codes posted to mHandler; each one selects one branch of handleMessage.
     */
    private static final int FEEDBACK_SUCCESS = 0;
    private static final int FEEDBACK_FAIL = 1;
    private static final int FEEDBACK_EMPTY = 2;
    private static final int FEEDBACK_NONE_OPTION = 3;
    private EditText cityEdit;
    private EditText contactEdit;
    private EditText infoEdit;
    private Button button;
    private TextView subTitle;
    private View selectBugV;
    
    private LayoutInflater inflater;
    /**
     * Outcome flag shared by the worker thread and onError. It is reset to true before each send,
     * cleared on any failure, and read once at the end of the worker to decide whether to post
     * FEEDBACK_SUCCESS.
     */
    boolean bSucces = true;
    AlertDialog mDialog;
    /**
     * Set at the end of onCreate and cleared in onDestroy only if it still points at the activity
     * being destroyed, so destroying an older instance does not null out a newer one.
     */
    public static FeedbackActivity instance; 
    
	/**
	 * Built on the main thread during field initialisation without an explicit Looper, so it is
	 * bound to that thread and messages from the worker thread are handled there.
	 */
	Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case FEEDBACK_SUCCESS:
				Util.showInfo(FeedbackActivity.this, R.string.weather_feedback_succ);
				// A successful post closes the form.
				finish();
				break;
			case FEEDBACK_FAIL:
				Util.showInfo(FeedbackActivity.this, R.string.weather_feedback_fail);
				// Re-enables submit, which onClick disabled while the request ran.
				button.setEnabled(true);
				// Failures while building or showing the dialog are swallowed; the toast and the
				// re-enabled button remain.
				try {
					// At most one fallback dialog shows at a time; a repeated failure while it is
					// visible only toasts.
					if (mDialog == null || !mDialog.isShowing()) {
					    mDialog = new AlertDialog.Builder(FeedbackActivity.this).setIcon(R.drawable.icon)
	                        .setTitle(getResources().getString(R.string.feedback_dialog_title))
	                        .setMessage("\n" + getResources().getString(R.string.feedback_dialog_content))
		                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
		
		                            public void onClick(DialogInterface dialog, int whichButton) {
		                                Intent intent = new Intent(Intent.ACTION_SEND);
		                                intent.setType("plain/text");
		                                String[] reciver = new String[] {"feedback@mail.example"};
		                                String[] myEmailSubject = FeedbackActivity.this.getResources().getStringArray(R.array.bug_list_label);
		                                String myEmailBody = getResources().getString(R.string.feedback_email_city)
		                                                    + cityEdit.getText().toString() + "\n"
		                                                    + getResources().getString(R.string.feedback_email_content) + infoEdit.getText().toString() + "\n"
		                                                    + getResources().getString(R.string.feedback_email_bug_type) + myEmailSubject[Global.getBugType()];
		                                
		                                intent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
		                                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, myEmailSubject[Global.getBugType()]);
		                                intent.putExtra(android.content.Intent.EXTRA_TEXT, myEmailBody);
		                                // Wraps the send intent in a chooser so the user picks the
		                                // mail app.
		                                FeedbackActivity.this.startActivity(Intent.createChooser(intent, "Sending mail..."));
		                            }
		                        }).create();
		                mDialog.setCanceledOnTouchOutside(true);
		                mDialog.show();
					}
				}catch (Exception e) {
					
				}
				break;
			case FEEDBACK_EMPTY:
			    Util.showInfo(FeedbackActivity.this, R.string.weather_feeback_empty);
			    break;
			case FEEDBACK_NONE_OPTION:
			    Util.showInfo(FeedbackActivity.this, R.string.weather_feeback_no_option);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and unregistered in onDestroy; fbActReceiver handles
        // the four actions.
        IntentFilter aIntentFilter = new IntentFilter();

        aIntentFilter.addAction("showToAddCityActS");
        aIntentFilter.addAction("showToAddCityActD");
        aIntentFilter.addAction("showSelectCityAlertDialog");
        aIntentFilter.addAction("closeTheAlertDialog");
        
        Global.registerAppReceiver(this, fbActReceiver, aIntentFilter);
        
        inflater = getLayoutInflater();
        
        setContentView(R.layout.feedback_layout);
        
        selectBugV = findViewById(R.id.feedback_problem_title);
        selectBugV.setOnClickListener(this);
        String[] myEmailSubject = FeedbackActivity.this.getResources().getStringArray(R.array.bug_list_label);
        subTitle = (TextView)selectBugV.findViewById(R.id.feedback_bug_subtitle);
        // A negative bug type means none has been chosen, so a prompt is shown instead of a label;
        // otherwise the value indexes bug_list_label.
        if (Global.getBugType() < 0) {
            subTitle.setText(R.string.feedback_bug_type_subtitle);
        } else {
            subTitle.setText(myEmailSubject[Global.getBugType()]);
        }
        
        cityEdit = (EditText) findViewById(R.id.city_edit);
        cityEdit.setOnKeyListener(this);
        
        contactEdit = (EditText) findViewById(R.id.contact_edit);
        contactEdit.setOnKeyListener(this);
        
        infoEdit = (EditText) findViewById(R.id.content_edit);
        infoEdit.setOnKeyListener(this);
        
        button = (Button) findViewById(R.id.feedback_submit_button);
        button.setOnClickListener(this);
        
        instance = this;
    }

    /**
     * Replaces the bug-type label; other code can call it through the static instance while this
     * activity exists.
     */
    public void changeSubTitle(String text) {
        subTitle.setText(text);
    }
    
    @Override
    protected void onResume() {
        // Records this screen's number before the superclass resumes.
        WeatherApp.lastScreen = 9;
        super.onResume();
        Global.analyticsOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.analyticsOnPause(this);
    }
    
    @Override
    protected void onDestroy() {
        this.unregisterReceiver(fbActReceiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the connection through the platform's default HTTP proxy when a default host is set,
     * otherwise directly; nothing is sent until the caller connects.
     */
    private static HttpURLConnection getURLConnection(String strURL) throws Exception {
        HttpURLConnection urlConnection;
        if (android.net.Proxy.getDefaultHost() != null) {
            java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                    new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
            URL url = new URL(strURL);
            urlConnection = (HttpURLConnection) url.openConnection(proxy);

        } else {
            URL url = new URL(strURL);
            urlConnection = (HttpURLConnection) url.openConnection();
            
        }
        return urlConnection;
    }
    
    public void onClick(View v) {
        String url = "http://feedback.example/ajax_post.php";
        if (v == selectBugV) {
            gotoSelectBugScreen();
        } else if (v == button) {
            // Validation order: a missing bug type is reported before empty text, and neither case
            // disables the button or starts a thread.
            if (Global.getBugType() < 0) {
                mHandler.sendEmptyMessage(FEEDBACK_NONE_OPTION);
            } else if (infoEdit.getText().toString() == null || infoEdit.getText().toString().equals("")) {
    			mHandler.sendEmptyMessage(FEEDBACK_EMPTY);
    		} else {
    		    // The reset keeps a failure from an earlier attempt from suppressing this
    		    // attempt's success. Disabling the button stops a second tap from starting a
    		    // parallel send until FEEDBACK_FAIL re-enables it or FEEDBACK_SUCCESS finishes the
    		    // activity.
    		    bSucces = true;
    		    button.setEnabled(false);
    			new Thread() {
    				@Override
                    public void run() {
    				    // The body is built once and reused by the fallback. User fields are
    				    // URL-encoded with the platform default charset, while the language code,
    				    // bug type and app version are appended as they are.
    				    String strParam = "lang=" + (Global.isChineseLocale(FeedbackActivity.this) ? "CN" : "EN")
    				                + "&contact=" + URLEncoder.encode(contactEdit.getText().toString()) 
                                    + "&content_city=" + URLEncoder.encode(cityEdit.getText().toString()) 
                                    + "&txtmsg=" + URLEncoder.encode(infoEdit.getText().toString())
                                    + "&btype=" + Global.getBugType()
                                    + "&s=" + Global.getAppVersion(FeedbackActivity.this);
    				    HttpURLConnection urlConnection = null;
    				    try {
	                        urlConnection = getURLConnection(url);


	                        urlConnection.setRequestProperty("Accept",
	                                "application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
	                        urlConnection.setDoInput(true);
	                        urlConnection.setDoOutput(true);
	                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	                        // The body is written after connect(); the request goes out no later
	                        // than when the response stream is requested.
	                        urlConnection.connect();

	                        DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
	                        out.writeBytes(strParam);
	                        out.flush();
	                        out.close();

	                        // drain the response
	                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	                        // Reads the whole response and discards it. Reaching the stream is
	                        // what confirms the post, because an HTTP error status makes
	                        // getInputStream throw and sends control to the fallback.
	                        while (in.readLine() != null) {
	                        }
	                        in.close();
	                        
    				    } catch (Exception e) {
    				        // Any exception in the direct path, an error status included, tears
    				        // down the connection and resends the same bytes through HttpConn as a
    				        // POST, with this activity as the listener for onError.
    				        if (urlConnection != null) {
    				            urlConnection.disconnect();
    				        }
    				        try {
    				            HttpConn aConn = new HttpConn();
    				            aConn.doRequest(url, "POST", null, null, strParam.getBytes(), null, FeedbackActivity.this);
    				        } catch(Exception e1) {
    				            // Only an exception thrown by doRequest itself lands here; errors
    				            // that HttpConn reports arrive through onError.
    				            bSucces = false;
                                mHandler.sendEmptyMessage(FEEDBACK_FAIL);  
    				        }
    				    }
                        
                        // Success is posted only if neither the fallback's exception nor an
                        // onError call has cleared the flag by this point.
                        if (bSucces) {
                            mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
                        }
    				}
    			}.start();
    		}
        }
    }
    
    /**
     * Returns false so key events reach the EditText fields unchanged.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed: it sets lastScreen to 0, finishes and returns true without calling the
        // superclass. Other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            WeatherApp.lastScreen = 0;
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * Dispatches the four registered actions to Global's dialog helpers over this activity. The
     * direction extra defaults to 2. The D variant and the city-select dialog appear only when
     * Global.getMyLocationStatus returns true, and exceptions from the helpers are ignored.
     */
    private BroadcastReceiver fbActReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("showToAddCityActS")) {
                int direction = intent.getIntExtra("type", 2);
                try{
                    Global.showToAddCityActS(FeedbackActivity.this, direction);
                } catch(Exception e){}
            } else if (action.equals("showToAddCityActD")) {
                if (Global.getMyLocationStatus(FeedbackActivity.this)) {
                    int direction = intent.getIntExtra("type", 2);
                    try{
                        Global.showToAddCityActD(FeedbackActivity.this, direction);
                    } catch(Exception e){}
                }
            } else if (action.equals("showSelectCityAlertDialog")) {
                if (Global.getMyLocationStatus(FeedbackActivity.this)) {
                    String[] strings = intent.getStringArrayExtra("strings");
                    try{
                        Global.showSelectAlert(FeedbackActivity.this, strings);
                    } catch(Exception e){}
                }
            } else if (action.equals("closeTheAlertDialog")) {
                Global.closeAlert();
            }
        }
    };

    private void gotoWeatherScreen() {
        Intent intent = new Intent();
        intent.putExtra("ACTION", "ACT_SETTING");
        intent.setClass(this, WeatherApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Opens SelectBugActivity on top of this form, which stays in the back stack.
     */
    public void gotoSelectBugScreen() {
        Intent intent = new Intent();
        intent.setClass(this, SelectBugActivity.class);
        startActivity(intent);
    }

    /**
     * Failure callback from the HttpConn fallback: every error code, 4 included, clears bSucces
     * and posts FEEDBACK_FAIL.
     */
    public void onError(com.pellanex.goweather.service.HttpConn conn, int nError) {
        bSucces = false;
        if (4 == nError) {
            mHandler.sendEmptyMessage(FEEDBACK_FAIL);
        } else {
            mHandler.sendEmptyMessage(FEEDBACK_FAIL);
        }
    }

}
