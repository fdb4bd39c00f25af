package com.lannonia.droidbridge.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class MIDletLauncher extends Activity {

	/**
	 * Action name for calling the MIDlet Launcher activity to get
	 * its preferences. These preferences are returned in a bundle.
	 */
	public static final String ACTION_GET_PREFERENCES = "com.lannonia.db.GET_PREFERENCES";
	

	/**
	 * Action name for calling the MIDlet Launcher activity to set
	 * its preferences. This requires a preferences bundle.
	 * @see #INTENT_PREFERENCES_KEY 
	 */
	public static final String ACTION_SET_PREFERENCES = "com.lannonia.db.SET_PREFERENCES";

	/**
	 * Action signaling that an activity has been paused.
	 */
    public static final String ACTION_ON_PAUSE =
        "com.lannonia.droidbridge.notify.onPause";
    
    /**
     * Action signaling that an activity has been resumed.
     */
    public static final String ACTION_ON_RESUME =
        "com.lannonia.droidbridge.notify.onResume";
	
    /**
     * Action signaling that an activity has been destroyed.
     */
    public static final String ACTION_ON_DESTROY =
        "com.lannonia.droidbridge.notify.onDestroy";
    
    /**
     * Action signaling that an activity has returned control to us.
     */
    public static final String ACTION_ON_ACTIVITY_RESULT =
        "com.lannonia.droidbridge.notify.onActivityResult";

    /**
     * Extra for returning activity result code.
     */    
    public static final String ACTION_EXTRA_RESULT_CODE = "resultCode";

    /**
     * Extra for returning activity requested code.
     */
    public static final String ACTION_EXTRA_REQUEST_CODE = "requestCode";

    /**
     * Extra for returning activity result data.  If result data
     * was not returned (such as in the case where the result
     * of the intent was RESULT_CANCELLED, this extra data
     * will be null.
     */
    public static final String ACTION_EXTRA_RESULT_DATA = "resultData";
    
	/**
	 * Intent extra key for preferences.
	 */
	public static final String INTENT_PREFERENCES_KEY = "com.lannonia.db.PREFERENCES";
	
	private static final String TAG = "MIDletLauncher";

	private static final String DB_COMM_CLASS = "com.lannonia.droidbridge.app.DroidBridge";

	/*
	 * Activity that receives forwarded events and lifecycle notifications.
	 */
	private Activity activityDelegate;
	
	private Handler handler = new Handler();


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
		
		if ((action == null) || action.equals(Intent.ACTION_MAIN)) {
       		/* 
       		 * Just execute the midlet suite.
       		 */
			runMIDletSuite(intent);
		} 
		else if (action.equals(ACTION_GET_PREFERENCES)) {
			// fetch our own private shared preferences
			// and send these back to whoever requested them
 			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			Bundle prefBundle = 
				PreferencesUtil.sharedPreferencesToBundle(prefs);
			
			Intent retIntent = new Intent();
			retIntent.putExtra(
					INTENT_PREFERENCES_KEY, prefBundle);
			setResult(RESULT_OK, retIntent);
			finish();
		} 
		else if (action.equals(ACTION_SET_PREFERENCES)) {
			// set our preferences by first getting the
			// pref bundle from our intent and then
			// converting that bundle to preferences
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			
			Bundle prefBundle =
				intent.getBundleExtra(INTENT_PREFERENCES_KEY);
			PreferencesUtil.bundleToSharedPreferences(prefBundle, prefs);
			
			setResult(RESULT_OK);
			finish();
		} 
		else {
			Log.e( TAG, "unknown action: " + action.toString() );
		}
	}

	/*
	 * Runs the MIDlet Suite.
	 */
	@SuppressWarnings("unchecked")
	protected void runMIDletSuite(Intent intent) {
        // use reflection to redirect runMIDletSuite
        // to the static method in DroidBridge
        try {
            ClassLoader cl = DBClassLoader.getInstance( this );
            Class bridgeClass = cl.loadClass(DB_COMM_CLASS);
            Method runMethod = bridgeClass.getMethod("runMIDletSuite", new Class[] {Activity.class, Intent.class});
            runMethod.invoke(null, new Object[] {this, intent});
        } catch ( Throwable t ) {
            t.printStackTrace();
            showErrorAndExit( "Problem starting MIDlet. Please check that DroidBridge is installed " +
                              " (Error:  " + t.toString() + " )");
            
        }
	}
	
	/**
	 * Displays a dialog-based error message.
	 * 
	 * @param msg the message to display
	 * @param onClick the object to run if the OK button 
	 * 		on the dialog is clicked.  
	 */
	public void showErrorDialog(final CharSequence msg, final Runnable onClick) {
		post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(MIDletLauncher.this)
			        .setIcon(android.R.drawable.stat_notify_error)
			        .setTitle( "Error")
			        .setMessage(msg)
			        .setPositiveButton("OK", new DialogInterface.OnClickListener() 
			        {
			            public void onClick(DialogInterface dialog, int whichButton)
			            {
			            	onClick.run();
			            }
			        })
			        .show();
			}
		});
	}
	
	/**
	 * Displays a dialog-based error message and stops the launcher activity,
	 * setting the result code to 0.
	 * 
	 * @param msg the message to display
	 */
	public void showErrorAndExit(final CharSequence msg) {
		showErrorDialog(msg, new Runnable() {
			public void run() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	public boolean post(Runnable r) {
		return handler.post(r);
	}
	
	public void setActivityDelegate(Activity activity) {
		activityDelegate = activity;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return activityDelegate != null ? activityDelegate.onPrepareOptionsMenu(menu) : false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return activityDelegate != null ? activityDelegate.onOptionsItemSelected(item) : false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (activityDelegate != null) handled = activityDelegate.onKeyDown(keyCode, event);
		return !handled ? super.onKeyDown(keyCode, event) : handled;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (activityDelegate != null) handled = activityDelegate.onKeyUp(keyCode, event);
		return !handled ? super.onKeyUp(keyCode, event) : handled;
	}

	@Override
	public void onPause()
    {
        super.onPause();

		if (activityDelegate != null) {
			Intent intent = new Intent(ACTION_ON_PAUSE);
			activityDelegate.setIntent(intent);
		}
    }

    @Override
	public void onResume()
    {
        super.onResume();

		if (activityDelegate != null) {
			Intent intent = new Intent(ACTION_ON_RESUME);
			activityDelegate.setIntent(intent);
		}
    }

    @Override
	protected void onDestroy()
    {
        super.onDestroy();

		if (activityDelegate != null) {
			Intent intent = new Intent(ACTION_ON_DESTROY);
			activityDelegate.setIntent(intent);
		}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (activityDelegate != null) activityDelegate.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean handled = false;
		if (this.activityDelegate != null) handled = this.activityDelegate.onTrackballEvent(event);
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityDelegate != null) {
			Intent intent = new Intent(ACTION_ON_ACTIVITY_RESULT);
			intent.putExtra(ACTION_EXTRA_REQUEST_CODE,
					requestCode);
			intent.putExtra(ACTION_EXTRA_RESULT_CODE,
					resultCode);
			intent.putExtra(ACTION_EXTRA_RESULT_DATA,
					data);

			activityDelegate.setIntent(intent);
		}		
	}
}
