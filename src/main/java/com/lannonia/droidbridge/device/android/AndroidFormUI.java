/*
 * Shows an LCDUI form as an Android list with one row per item and keeps that list in step with
 * the form's items. Each change to the items edits mItems under MIDletScreen.LOCK, then posts one
 * coalesced refresh that copies mItems into mAdapterItems, the snapshot that the adapter and the
 * list listeners read on the UI thread. List selection, list clicks and focus reports from items
 * all go through changeSelectedItem, which tracks the selected item and its UI and announces
 * command changes. D-pad key-downs on the list are passed to a selected custom item as traversals,
 * and the last key seen also drives the first traversal when the list moves onto a custom item.
 */
package com.lannonia.droidbridge.device.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonia.droidbridge.app.DroidBridge;
import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.app.ui.MIDletScreen;
import com.lannonia.droidbridge.common.util.UIUtils;
import com.lannonia.droidbridge.device.interfaces.FormUI;
import com.lannonia.droidbridge.device.interfaces.ICustomItemAccessor;
import com.lannonia.droidbridge.device.interfaces.ItemUI;
import com.lannonia.droidbridge.device.ui.AndroidDisplayableUI;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;

public class AndroidFormUI extends AndroidDisplayableUI implements FormUI {

	/**
	 * True while a refresh runnable is posted but has not yet run, so further changes ride on that
	 * one post.
	 */
	private boolean listRefreshRequested = false;
	/**
	 * The form's items in order, changed only under MIDletScreen.LOCK; list positions do not index
	 * this list.
	 */
	private ArrayList<Item> mItems;
	/**
	 * Copy of mItems taken at the last refresh; it can lag mItems until the posted refresh runs.
	 */
	private ArrayList<Item> mAdapterItems;

	private AndroidListView mListView;
	private AndroidListAdapter mListAdapter;

	private Item mSelectedItem;
	/**
	 * Last key code seen by the list's key listener, read by onItemSelected to pick a traversal
	 * direction.
	 */
	private int mLastKeyCode;

	public AndroidFormUI(MIDLetManager manager, Form form) {
		super(manager, form);

		// create item lists
		mItems = new ArrayList<Item>();
		mAdapterItems = new ArrayList<Item>();

		scheduleCreateAndroidView();
	}

	@Override
	protected void createAndroidView() {
		view = new LinearLayout(activity);
		((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		addTicker(view);

		// A positive style id selects the three-argument constructor, which passes it as the
		// default style.
		if (DroidBridge.mFormListViewStyleId > 0) {
			mListView = new AndroidListView(activity, null,
					DroidBridge.mFormListViewStyleId);
		} else {
			mListView = new AndroidListView(activity);
		}
		mListAdapter = new AndroidListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mListView.setOnItemSelectedListener(itemSelectedListener);

		// must register a click handler to change the select item to the item
		// that was just clicked
		mListView.setOnItemClickListener(itemClickedListener);	
		mListView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean res = false;
				// With no selected item UI (nothing selected, or an item without a UI) the key is
				// left to the ListView.
				if (mSelectedItemUI == null)
					return false;
				// Recorded for every key and action, including key-up, before the D-pad check.
				mLastKeyCode = keyCode;
				ICustomItemAccessor ci;
				switch (mLastKeyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Only key-down goes to traverseItem, and its return becomes the result: true
					// consumes the key so the selection stays inside the custom item, false lets
					// the ListView move to the next row.
					if(mSelectedItemUI instanceof AndroidCustomItemUI && event.getAction() == KeyEvent.ACTION_DOWN )
					{
						int visRect_inout[] = new int[4];
						AndroidCustomItemUI activeCItemUI = (AndroidCustomItemUI) mSelectedItemUI;
						ci = activeCItemUI.getAccessor();
						res = ci.traverseItem(Canvas.DOWN, ci
							.getPrefContentWidthItem(-1), ci
							.getPrefContentHeightItem(-1), visRect_inout);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if(mSelectedItemUI instanceof AndroidCustomItemUI && event.getAction() == KeyEvent.ACTION_DOWN )
					{
						int visRect_inout[] = new int[4];
						AndroidCustomItemUI activeCItemUI = (AndroidCustomItemUI) mSelectedItemUI;
						ci = activeCItemUI.getAccessor();
						res = ci.traverseItem(Canvas.UP, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if(mSelectedItemUI instanceof AndroidCustomItemUI && event.getAction() == KeyEvent.ACTION_DOWN )
					{
						int visRect_inout[] = new int[4];
						AndroidCustomItemUI activeCItemUI = (AndroidCustomItemUI) mSelectedItemUI;
						ci = activeCItemUI.getAccessor();
						res = ci.traverseItem(Canvas.LEFT, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if(mSelectedItemUI instanceof AndroidCustomItemUI && event.getAction() == KeyEvent.ACTION_DOWN )
					{
						int visRect_inout[] = new int[4];
						AndroidCustomItemUI activeCItemUI = (AndroidCustomItemUI) mSelectedItemUI;
						ci = activeCItemUI.getAccessor();
						res = ci.traverseItem(Canvas.RIGHT, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);				
					}
					break;
				}
				return res;
			}
		});
		((LinearLayout) view).addView(mListView);
	}

	/*
	 * Form Items
	 */

	public int append(Item item) {
		int res;

		synchronized (MIDletScreen.LOCK) {
			verifyItem(item);
			// The index is the size before adding, e.g. appending to a form of 3 items returns 3.
			res = mItems.size();
			mItems.add(item);
		}

		// Called outside the lock; it only schedules the UI update.
		refreshListView();

		return res;
	}

	public void itemContentsChanged(Item item) {
		ItemUI ui = item.getItemUI();
		if (ui != null) {
			ui.itemContentsChanged(item);
		}
	}

	public void delete(int itemNum) {
		boolean doUpdate = false;

		synchronized (MIDletScreen.LOCK) {
			// An out-of-range index is ignored with no exception, unlike insert and set.
			if (itemNum >= 0 && itemNum < mItems.size()) {
				Item item = mItems.get(itemNum);
				mItems.remove(itemNum);
				// Clearing the owner lets the item pass verifyItem when added to a form again.
				item.setOwner(null);
				doUpdate = true;
			}
		}

		if (doUpdate) {
			refreshListView();
		}
	}

	public void deleteAll() {
		boolean deleted = false;

		synchronized (MIDletScreen.LOCK) {
			if (mItems.size() != 0) {
				for (int i=0;i<mItems.size();i++) {
					mItems.get(i).setOwner(null);
				}
				mItems.clear();
				deleted = true;
			}
		}

		if (deleted) {
			refreshListView();
		}
	}

	public void insert(int itemNum, Item item) {
		boolean doUpdate = false;

		synchronized (MIDletScreen.LOCK) {
			// itemNum equal to size is allowed and inserts at the end.
			if (itemNum < 0 || itemNum > mItems.size()) {
				throw new IndexOutOfBoundsException("invalid item index");
			}

			verifyItem(item);
			mItems.add(itemNum, item);
			doUpdate = true;
		}

		if (doUpdate) {
			refreshListView();
		}
	}

	public void set(int itemNum, Item item) {
		boolean doUpdate = false;

		synchronized (MIDletScreen.LOCK) {
			if (itemNum < 0 || itemNum >= mItems.size()) {
				throw new IndexOutOfBoundsException("invalid item index");
			}

			verifyItem(item);
			// ArrayList.set returns the replaced item, whose owner is cleared. verifyItem runs
			// first, so a rejected item leaves the list unchanged; an item already in this form
			// has an owner and is rejected too.
			mItems.set(itemNum, item).setOwner(null);
			doUpdate = true;
		}

		if (doUpdate) {
			refreshListView();
		}
	}

	/*
	 * Local utilities
	 */

	private void refreshListView() {
		synchronized (MIDletScreen.LOCK) {
			if (!listRefreshRequested) {
				listRefreshRequested = true;

				// Several changes before the post runs share this one runnable.
				UIUtils.post(new Runnable() {
					public void run() {
						synchronized (MIDletScreen.LOCK) {
							// The flag is cleared under the lock before copying, so a change made
							// after the copy posts a new refresh.
							listRefreshRequested = false;
							mAdapterItems = (ArrayList<Item>) mItems.clone();
						}

						// Notified outside the lock, after mAdapterItems already holds the new
						// snapshot.
						mListAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	public int size() {
		// Reads mItems without taking MIDletScreen.LOCK.
		return mItems.size();
	}

	public Item getItem(int itemNum) {
		return mItems.get(itemNum);
	}

	private void verifyItem(Item item) {
		if (item == null) {
			throw new NullPointerException("item is null");
		}
		if (item.getOwner() != null) {
			throw new IllegalStateException("item is already owned");
		}
		// The owner is set only after both checks pass, so a thrown exception leaves the item
		// untouched.
		item.setOwner((Screen) displayable);
	}

	public Item getSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * changes the selected item
	 * 
	 * @param newSelectedItem
	 */
	private void changeSelectedItem(Item newSelectedItem) {
		Item oldSelectedItem = mSelectedItem;
		mSelectedItem = newSelectedItem;
		// Null for an item without a UI; the key listener then ignores keys.
		mSelectedItemUI = (AndroidItemUI) newSelectedItem.getItemUI();

		synchronized (MIDletScreen.LOCK) {
			boolean commandsWereVisible = (oldSelectedItem != null)
					&& oldSelectedItem.hasCommands();
			boolean commandsVisible = mSelectedItem.hasCommands();
			// Commands are re-announced only if the old or new item has commands; moving between
			// two items without commands sends nothing.
			if (commandsWereVisible || commandsVisible) {
				Display.getInstance().notifyCommandsChanged(getDisplayable());
			}
		}
	}

	/**
	 * Sets the focused item in the form.
	 * 
	 * @param item
	 *            the item to focus
	 */
	public void setCurrentItem(final Item item) {
		synchronized (MIDletScreen.LOCK) {
			// The index comes from mItems now, while the list selection is applied later on the UI
			// thread.
			final int index = mItems.indexOf(item);
			if (index >= 0) {
				UIUtils.post(new Runnable() {
					public void run() {
						setCurrentItemUI(item, index);
					}
				});
			}
		}
	}

	private void setCurrentItemUI(Item item, int index) {
		if (mListView != null) {
			mListView.setSelection(index);
		}

		AndroidItemUI itemUI = (AndroidItemUI) item.getItemUI();
		// an unsupported item has no UI to focus
		if (itemUI != null) {
			itemUI.requestFocus();
		}
	}

	/*
	 * Event handling
	 */

	public void itemFocusReceived(Item item) {
		// Null and the already selected item are ignored.
		if (item != null && item != mSelectedItem) {
			changeSelectedItem(item);
		}
	}

	public void itemClicked(Item item) {
		if (item != mSelectedItem) {
			changeSelectedItem(item);
		}

		// The default command is sent even when the item was already selected.
		manager.getDisplayAccess().dispatchDefaultItemCommand(item);
	}

	/*
	 * Event handling - internal
	 */

	/**
	 * The callback received when an item in this list has been selected.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parentView, View view,
				int position, long id) {
			Item item = null;
			try {
				// Positions index the adapter's snapshot, the rows shown. Positions past its end are
				// ignored and leave the selection unchanged.
				item = mAdapterItems.get(position);
			} catch (IndexOutOfBoundsException e) {
				// ignore
			}

			// only update focus if this is a real item; the selected item again after
			// onNothingSelected gets its UI back
			if (item != null && (item != mSelectedItem || mSelectedItemUI == null)) {
				// Also re-selects the same item when mSelectedItemUI was cleared by
				// onNothingSelected, restoring its UI.
				changeSelectedItem(item);

				// set the acitve custom item --------
				if (mSelectedItemUI instanceof AndroidCustomItemUI) {
					int visRect_inout[] = new int[4];
					AndroidCustomItemUI activeCItemUI = (AndroidCustomItemUI) mSelectedItemUI;
					ICustomItemAccessor ci = activeCItemUI.getAccessor();

					// mLastKeyCode holds the last key seen on the list. A selection not caused by a
					// D-pad key does not match these cases and sends no traversal.
					switch (mLastKeyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// The traversal result is not used here, unlike in the key listener.
						ci.traverseItem(Canvas.DOWN, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						ci.traverseItem(Canvas.UP, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						ci.traverseItem(Canvas.LEFT, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						ci.traverseItem(Canvas.RIGHT, ci
								.getPrefContentWidthItem(-1), ci
								.getPrefContentHeightItem(-1), visRect_inout);
						break;
					default:
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Until a row is selected again the key listener returns false for every key.
			mSelectedItemUI = null;
		}
	};

	/**
	 * The callback received when an item has been clicked on
	 */
	private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parentView, View view,
				int viewPosition, long rowId) {
			Item item = null;
			try {
				item = mAdapterItems.get(viewPosition);
			} catch (IndexOutOfBoundsException e) {
				// ignore
			}

			if (item != null) {
				// only update focus if this is a real item
				if (item != mSelectedItem) {
					changeSelectedItem(item);
				}

				manager.getDisplayAccess().dispatchDefaultItemCommand(item);
			}
		}
	};

	private class AndroidListAdapter extends BaseAdapter {

		public int getCount() {
			// Counts the snapshot, so rows match mAdapterItems rather than mItems.
			return mAdapterItems.size();
		}

		public Object getItem(int itemNum) {
			return mAdapterItems.get(itemNum);
		}

		public long getItemId(int itemNum) {
			// The row id is its position in the snapshot.
			return itemNum;
		}

		@Override
		public int getItemViewType(int itemNum) {
			// item views are not recycled
			return -1;
		}

		/**
		 * convertView is never used; each item supplies its own view.
		 */
		public View getView(int itemNum, View convertView, ViewGroup parent) {
			View view;

			Item item = null;
			try {
				item = mAdapterItems.get(itemNum);
			} catch (ArrayIndexOutOfBoundsException e) {
				// ignore
			}

			// A position with no item gets an empty layout rather than an error.
			if (item == null) {
				// this is a bogus item, return empty layout
				view = new LinearLayout(activity);
			} else {
				AndroidItemUI itemUI = (AndroidItemUI) item.getItemUI();
				if (itemUI == null) {
					// this is an unsupported item, just display its string
					TextView unsup;
					unsup = new TextView(activity);
					unsup.setText(item.toString());
					view = unsup;
				} else {
					// AndroidItemUI.getView builds the item's widgets under MIDletScreen.LOCK on
					// first call and returns the same view after that.
					view = itemUI.getView();
				}
			}

			return view;
		}
	};

	/**
	 * Adds no behaviour; it exists so createAndroidView can pick the styled or plain ListView
	 * constructor.
	 */
	private class AndroidListView extends ListView {

		public AndroidListView(Context context, AttributeSet attr, int styleId) {
			super(context, attr, styleId);
		}

		public AndroidListView(Context context) {
			super(context);
		}
	}

	/**
	 * UI of the selected item; null when nothing is selected or the selected item has no UI, which
	 * the key listener checks first.
	 */
	private AndroidItemUI mSelectedItemUI = null;

}
