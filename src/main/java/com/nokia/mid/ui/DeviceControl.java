package com.nokia.mid.ui;

import android.app.Activity;
import android.view.WindowManager;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.common.util.UIUtils;

public class DeviceControl {

	/**
	 * Sets the screen's backlight: the launcher window's brightness becomes level / 100, and the
	 * screen is kept on while the level is above 0.
	 * 
	 * @param num the light (only the display's exists here)
	 * @param level 0 to 100
	 */
	public static void setLights(int num, final int level) {
		final Activity activity = MIDLetManager.getInstance().getActivity();
		UIUtils.post(new Runnable() {
			public void run() {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = Math.max(0, Math.min(level, 100)) / 100f;
				activity.getWindow().setAttributes(params);
				if (level > 0) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
}
