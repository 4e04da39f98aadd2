/*
 * Wraps one AlertDialog holding a hidden progress bar and a message line, with localized strings
 * read from InternationalUtil when it is built. showProgress switches it to a loading state and
 * showException to an error state. Both states reuse the single positive button and replace its
 * click handler each time. The back key and the loading-state button clear the static
 * AdHttpAdapter.isShowDefaultListDialog flag, and destroyDialog dismisses the dialog if it is
 * showing.
 */
package com.evrotia.goads.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.goads.AdHttpAdapter;

/**
 * 功能简述:显示广告联盟加载进度的对话框
 */
public class DialogFrame {
	
	private ProgressBar mProgressBar = null;
	private TextView mMessageTextView = null;
	private AlertDialog mAlertDialog = null;
	
	private String mTitle = null;
	private String mMessageText = null;
	private String mButton = null;
	
	private Context mContext = null;
	
    public DialogFrame(Context context) {
    	mContext = context;
		mAlertDialog = new AlertDialog.Builder(context).create();
		// Returning false lets the back key still reach the dialog's default handling, which
		// cancels it because setCancelable(true) is set; the flag is cleared first.
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AdHttpAdapter.isShowDefaultListDialog = false;
				}

				return false;
			}
		});
		
		// Strings must be loaded before initDialog, which reads mTitle and mButton.
		initStringRes();
		initDialog();
	}
    
    private void initStringRes(){
		InternationalUtil util = InternationalUtil.getInstance();
		// Reloading picks up a locale change made after the singleton was created; each value may
		// be null if no resource file was found.
		util.reloadLanguageResource(mContext);
		mTitle = util.getValue(PublicDefine.TITLE);
		mMessageText = util.getValue(PublicDefine.GETTING);
		mButton = util.getValue(PublicDefine.CANCEL);
	}
	
	/**
	 * 初始化对话框，包括布局
	 */
	private void initDialog() {

		// 初始化ProgressBar
		initProgressBar();

		// 设置标题
		mAlertDialog.setCancelable(true);
		mAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		mAlertDialog.setTitle(mTitle);
		// The button is registered here with an empty listener so that it exists once the dialog
		// is shown; the show methods later override its click behaviour through the Button view.
		mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mButton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
		});
	}
	
	/**
	 * 初始化进度显示条
	 */
	private void initProgressBar()
	{
		LinearLayout parentLayout = new LinearLayout(mContext);
		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parentLayout.setLayoutParams(llp);
		
		// 进度条
		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setProgress(50);// 一级进度
		mProgressBar.setMax(100);// 最大进度
		mProgressBar.setSecondaryProgress(70);// 二级进度
		// The bar stays hidden until showProgress makes it visible.
		mProgressBar.setVisibility(View.GONE);
		
		ViewGroup.LayoutParams progressLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mProgressBar.setLayoutParams(progressLayoutParams);
		parentLayout.addView(mProgressBar);
		
		// 文字提示
		mMessageTextView = new TextView(mContext);
		mMessageTextView.setTextColor(Color.WHITE);
		mMessageTextView.setTextSize(15);
		mMessageTextView.setLayoutParams(llp);
		parentLayout.addView(mMessageTextView);
		
		// 设置view到dialog上
		mAlertDialog.setView(parentLayout);
	}
	
	/**
	 * 显示异常提示
	 * @param error 错误类型
	 */
	public void showException(int error) {
		// Only error codes 0 to 3 change the dialog; any other value leaves it untouched.
		switch (error) {
		case 0:
		case 1:
		case 2:
		case 3:{
			// 隐藏进度条，提示错误
			if (null != mProgressBar) {
				mProgressBar.setVisibility(View.GONE);
			}
			
			// 设置提示文字
			if (null != mMessageTextView) {
				InternationalUtil internationalUtil = InternationalUtil.getInstance();
				String temp = internationalUtil
						.getValue(PublicDefine.HTTP_EXCEPTION);
				mMessageTextView.setText(temp);
			}
				
			// show() can throw when the context's window is no longer valid; in that case the
			// method returns before touching the button.
			if (!mAlertDialog.isShowing()) {
				try{
					mAlertDialog.show();
				}catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			
			// 设置默认按钮可见
			Button btnDefault = mAlertDialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			// getButton returns null until the dialog has been shown, so this check comes after
			// show().
			if (null != btnDefault) {
				btnDefault.setText(InternationalUtil.getInstance().getValue(
						PublicDefine.CANCEL));
				btnDefault.setVisibility(View.VISIBLE);
				// In the error state the button only dismisses; unlike the loading state, it does
				// not clear isShowDefaultListDialog.
				btnDefault.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 关闭对话框
						mAlertDialog.dismiss();
					}
				});
			}
			break;
		}

		default:
			break;
		}
	}
	
	/**
	 * 显示进度
	 */
	public void showProgress() {
		// 设置进度可见
		if (null != mProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// 设置提示文字
		if (null != mMessageTextView) {
			mMessageTextView.setText(mMessageText);
		}

		if (!mAlertDialog.isShowing()) {
			try {
				mAlertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// 设置默认按钮可见
		Button btnDefault = mAlertDialog
				.getButton(AlertDialog.BUTTON_POSITIVE);
		if (null != btnDefault) {
			btnDefault.setVisibility(View.VISIBLE);
			btnDefault.setText(mButton);
			// Cancelling while loading clears the shared flag before dismissing.
			btnDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置对话框不再显示
					AdHttpAdapter.isShowDefaultListDialog = false;
					mAlertDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void destroyDialog() {
		// The isShowing guard makes repeated calls harmless, and a failure to dismiss is printed
		// and ignored.
		if (null != mAlertDialog && mAlertDialog.isShowing()) {
			try{
				mAlertDialog.dismiss();
			}catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
}
