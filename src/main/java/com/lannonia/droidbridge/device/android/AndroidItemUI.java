package com.lannonia.droidbridge.device.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.ItemUI;

import javax.microedition.lcdui.Item;

public abstract class AndroidItemUI implements ItemUI {
	/**
	 * This represents the default UI label size which is used unless overriden
	 * by a style rule
	 */
	public static final int DEFAULT_TEXT_SIZE = 16;

	protected MIDLetManager mManager;
	protected Activity mActivity;
	protected Item mItem;
	protected View mView;
	protected TextView mLabelView;
	private boolean mItemContentsUpdatePending;

	/**
	 * Constructor
	 * 
	 * @param manager
	 *            the midlet manager
	 * @param item
	 *            the item we represent
	 */
	public AndroidItemUI(MIDLetManager manager, Item item) {
		mItemContentsUpdatePending = false;
		mManager = manager;
		mActivity = manager.getActivity();
		mItem = item;
	}

	/**
	 * Create widgets in the UI. Should be called once and derived classes
	 * should override, call super and then set the real view here.
	 */
	protected void createAndroidWidgets() {
		mView = new LinearLayout(mActivity);
		((LinearLayout) mView).setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Update the widgets in the UI
	 */
	protected void updateItemUI() {
		updateItemLabelUI();
	}

	/**
	 * Dispatches the default command for this item.
	 */
	protected void dispatchDefaultItemCommand() {
		mManager.getDisplayAccess().dispatchDefaultItemCommand(mItem);
	}

	/**
	 * Dispatches the Ok command.
	 */
	protected void dispatchOkCommand() {
		mManager.getDisplayAccess().dispatchOkCommand();
	}

	public Item getItem() {
		return mItem;
	}

	/**
	 * Returns the Android view that renders this UI.
	 * 
	 * @return the Android view.
	 */
	public View getView() {
		// The view is built lazily on first request and refreshed right away. clearView forces a
		// rebuild on the next call.
		synchronized (MIDletScreen.LOCK) {
			if (mView == null) {
				// see if we need to create widget
				createAndroidWidgets();
				updateItemUI();
			}
			return mView;
		}
	}

	/**
	 * clears the view
	 */
	public void clearView() {
		synchronized (MIDletScreen.LOCK) {
			mView = null;
			// the label view belongs to the old layout; the rebuild makes a new one
			mLabelView = null;
		}
	}

	public void itemContentsChanged(Item item) {
		synchronized (MIDletScreen.LOCK) {
			// Coalesces updates into one posted refresh. With no view yet, nothing is posted,
			// because getView runs updateItemUI when it builds the view.
			if (!mItemContentsUpdatePending && mView != null) {
				mItemContentsUpdatePending = true;
				UIUtils.post(new Runnable() {
					public void run() {
						synchronized (MIDletScreen.LOCK) {
							mItemContentsUpdatePending = false;
							// A view cleared since the post is refreshed when getView rebuilds it.
							if (mView != null) {
								updateItemUI();
							}
						}
					}
				});
			}
		}
	}

	public void requestFocus() {
		// NYI
	}

	private void updateItemLabelUI() {
		String label = mItem.getLabel();
		// A null or empty label removes any existing label view.
		if (TextUtils.isEmpty(label)) {
			if (mLabelView != null) {
				((ViewGroup) mView).removeView(mLabelView);
				mLabelView = null;
			}
		} else {
			if (mLabelView == null) {
				mLabelView = new TextView(mActivity);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 8;
				mLabelView.setLayoutParams(lp);
				((ViewGroup) mView).addView(mLabelView, 0);
				// A positive style id means a configured text appearance. Otherwise the default
				// size applies.
				if (DroidBridge.mFormLabelTextStyleId > 0) {
					mLabelView.setTextAppearance(mActivity,
							DroidBridge.mFormLabelTextStyleId);
				} else {
					mLabelView.setTextSize(DEFAULT_TEXT_SIZE);
				}
			}

			SpannableString spanLabel = new SpannableString(label);
			// The bold span covers the whole label, from 0 to its length.
			spanLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLabelView.setText(spanLabel);
		}
	}
}
