package com.norvario.core.base;

import android.app.Application;

/**
 * Blank application class. Extend if necessary.
 */
public class BaseApplication extends Application {
	/**
	 * Adds no behaviour beyond Application.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
