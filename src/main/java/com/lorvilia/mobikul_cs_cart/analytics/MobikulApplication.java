/*
 * Lazily creates one Google Analytics tracker from the app_tracker XML resource, with
 * uncaught-exception reporting turned on, and hands that same tracker to every later caller.
 */
package com.lorvilia.mobikul_cs_cart.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorvilia.mobikul_cs_cart.R;

public class MobikulApplication extends Application{
	   /**
	    * Stays null until the first getDefaultTracker call, then holds the one tracker for the
	    * rest of the application's life.
	    */
	   private Tracker mTracker;

	   /**
	    * Synchronized so that two threads making the first call at once can't both see null and
	    * build two trackers.
	    */
	   public synchronized Tracker getDefaultTracker() {
	        if (mTracker == null) {
	            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
	            mTracker = analytics.newTracker(R.xml.app_tracker);
	            mTracker.enableExceptionReporting(true);
	        }
	        return mTracker;
	    }
	  
		public Class<?> viewAllVendors() {
			return null;
			
		}

		public Class<?> viewProductList() {
			return null;
			
		}

		public Class<?> viewVendorAdministratorList() {
			return null;
		}

		public Class<?> vendorProfile() {
			return null;
			
		}

		public Class<?> vendorProfileEdit() {
			return null;
			
		}

		public Class<?> testProfile() {
			return null;
		}
}
