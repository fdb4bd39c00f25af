/*
 * Shows a MIDP CustomItem in the Android form by adding a ContentView to the layout the base class
 * builds. The view's size comes from the item's preferred content size, and its drawing is handed
 * to the accessor's paintItem. When the item changes, updateItemUI asks for both a new measure and
 * a redraw.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;

import javax.microedition.lcdui.CustomItem;

/**
 * Shows a CustomItem: its label above a view the item paints, sized by the
 * item's preferred content size.
 */
public class AndroidCustomItemUI extends AndroidItemUI {

	private final ICustomItemAccessor mAccessor;
	private View mContentView;

	public AndroidCustomItemUI(MIDLetManager manager, CustomItem item,
			ICustomItemAccessor accessor) {
		super(manager, item);
		mAccessor = accessor;
	}

	public ICustomItemAccessor getAccessor() {
		return mAccessor;
	}

	protected void createAndroidWidgets() {
		super.createAndroidWidgets();
		mContentView = new ContentView(mActivity);
		mContentView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((LinearLayout) mView).addView(mContentView);
	}

	protected void updateItemUI() {
		super.updateItemUI();
		// requestLayout runs onMeasure again so a changed preferred size is picked up; invalidate
		// alone would only repaint at the old size.
		mContentView.requestLayout();
		mContentView.invalidate();
	}

	private class ContentView extends View {
		ContentView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// -1 passes no tentative size for the other axis. resolveSize keeps the preferred size
			// unless the parent's spec caps it (AT_MOST) or fixes it (EXACTLY); for example, a
			// preferred width of 300 under AT_MOST 240 gives 240.
			setMeasuredDimension(
					resolveSize(mAccessor.getPrefContentWidthItem(-1),
							widthMeasureSpec),
					resolveSize(mAccessor.getPrefContentHeightItem(-1),
							heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mAccessor.paintItem(canvas, getWidth(), getHeight());
		}
	}
}
