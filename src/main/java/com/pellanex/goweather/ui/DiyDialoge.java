/*
 * Wraps one AlertDialog that holds a hidden progress spinner and a white message line, all built
 * once in the constructor. showProgress() reveals the spinner with a loading message,
 * showException() replaces it with a localized network error for result codes 0 to 3, and
 * destroyDialog() dismisses the dialog. The back key and the loading-mode Cancel button both clear
 * the static AdHttpAdapter.isShowDefaultListDialog flag.
 */
package com.pellanex.goweather.ui;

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
import com.evrotia.goads.ui.InternationalUtil;
import com.evrotia.goads.ui.PublicDefine;

public class DiyDialoge {
	private ProgressBar mProgressBar = null;
	private TextView mMessageTextView = null;
	private AlertDialog mAlertDialog = null;
	private String mTitle = null;
	private String mMessageText = null;
	private String mButton = null;
	private Context mContext = null;

	public DiyDialoge(Context context) {
		mContext = context;
		mAlertDialog = new AlertDialog.Builder(context).create();
		// Returning false leaves the back key to the dialog's default handling, which closes it
		// because the dialog is cancelable.
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					AdHttpAdapter.isShowDefaultListDialog = false;
				}
				return false;
			}
		});
		// The strings must be set before initDialog(), which reads mTitle and mButton.
		initStringRes();
		initDialog();
	}

	private void initStringRes() {
		mTitle = "DiyDialoge";
		mMessageText = "Loading Data";
		mButton = "Cancel";
	}

	private void initDialog() {
		initProgressBar();
		mAlertDialog.setCancelable(true);
		mAlertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		mAlertDialog.setTitle(mTitle);
		// This placeholder listener only makes the dialog create a positive button; its real click
		// behavior is set after show() in showProgress() and showException().
		mAlertDialog.setButton(
				AlertDialog.BUTTON_POSITIVE,
				mButton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	/**
	 * Both views go into one horizontal LinearLayout used as the dialog's content. The spinner
	 * starts GONE, so only the message shows until showProgress().
	 */
	private void initProgressBar() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);

		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setProgress(50);
		mProgressBar.setMax(100);
		mProgressBar.setSecondaryProgress(70);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.addView(mProgressBar);

		mMessageTextView = new TextView(mContext);
		mMessageTextView.setTextColor(Color.WHITE);
		mMessageTextView.setTextSize(15);
		mMessageTextView.setLayoutParams(layoutParams);
		linearLayout.addView(mMessageTextView);
		mAlertDialog.setView(linearLayout);
	}

	/**
	 * Codes 0 through 3 all produce the same error view; any other code leaves the dialog
	 * untouched.
	 */
	public void showException(int httpResult) {
		switch (httpResult) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (null != mProgressBar) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (null != mMessageTextView) {
				String httpExceptionString = InternationalUtil.getInstance().getValue(PublicDefine.HTTP_EXCEPTION);
				mMessageTextView.setText(httpExceptionString);
			}
			// If show() throws, the method returns before touching the button.
			if (!mAlertDialog.isShowing()) {
				try {
					mAlertDialog.show();
				} catch (Exception e) {
					return;
				}
			}
			// getButton() finds the button only after the dialog has been shown, so this step must
			// follow show(). A View.OnClickListener replaces the dialog's own click handling, so
			// the listener has to dismiss explicitly; this one leaves the flag as it is.
			Button button = mAlertDialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			if (null != button) {
				button.setText(InternationalUtil.getInstance().getValue(PublicDefine.CANCEL));
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	public void showProgress() {
		if (null != mProgressBar) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		if (null != mMessageTextView) {
			mMessageTextView.setText(mMessageText);
		}
		if (!mAlertDialog.isShowing()) {
			try {
				mAlertDialog.show();
			} catch (Exception e) {
				return;
			}
		}
		// Same pattern as in showException(), but this Cancel also clears
		// AdHttpAdapter.isShowDefaultListDialog before dismissing.
		Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (null != button) {
			button.setVisibility(View.VISIBLE);
			button.setText(mButton);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdHttpAdapter.isShowDefaultListDialog = false;
					mAlertDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Dismisses only while the dialog is showing, and any exception from dismiss() is swallowed,
	 * so it can be called whether or not the dialog is up.
	 */
	public void destroyDialog() {
		if (null != mAlertDialog) {
			if (mAlertDialog.isShowing()) {
				try {
					mAlertDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

}
