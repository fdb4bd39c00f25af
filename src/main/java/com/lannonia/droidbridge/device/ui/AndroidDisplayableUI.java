package com.lannonia.droidbridge.device.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

/**
 * The Android side of a Displayable: builds its view on the UI thread.
 */
public abstract class AndroidDisplayableUI {
	protected View view;
	protected Activity activity;
	protected MIDLetManager manager;
	protected Displayable displayable;

	private TextView tickerView;

	public AndroidDisplayableUI(MIDLetManager manager, Displayable displayable) {
		this.manager = manager;
		this.activity = manager.getActivity();
		this.displayable = displayable;
	}

	/**
	 * Builds the view on the UI thread.
	 */
	protected void scheduleCreateAndroidView() {
		UIUtils.post(new Runnable() {
			public void run() {
				getView();
			}
		});
	}

	/**
	 * Sets {@link #view}; runs on the UI thread.
	 */
	protected abstract void createAndroidView();

	/**
	 * Returns the view, building it first if needed. UI thread only.
	 */
	public View getView() {
		if (view == null) {
			createAndroidView();
		}
		return view;
	}

	/**
	 * Puts the ticker line at the top of the given layout. It shows the
	 * displayable's ticker and is hidden while there is none.
	 */
	protected void addTicker(View parent) {
		tickerView = new TextView(activity);
		tickerView.setSingleLine();
		tickerView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tickerView.setMarqueeRepeatLimit(-1);
		tickerView.setSelected(true);
		((ViewGroup) parent).addView(tickerView, 0);
		updateTickerView();
	}

	/**
	 * Shows the displayable's current ticker.
	 */
	public void tickerChanged() {
		UIUtils.post(new Runnable() {
			public void run() {
				updateTickerView();
			}
		});
	}

	private void updateTickerView() {
		if (tickerView != null) {
			Ticker ticker = displayable.getTicker();
			tickerView.setText(ticker == null ? "" : ticker.getString());
			tickerView.setVisibility(ticker == null ? View.GONE : View.VISIBLE);
		}
	}

	public Displayable getDisplayable() {
		return displayable;
	}
}
