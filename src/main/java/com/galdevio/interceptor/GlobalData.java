/*
 * Holds app-wide constants and one piece of shared mutable state: a lazily created singleton whose
 * only instance field is the current server tag. Launcher stores the tag returned by the server
 * through setCurrentTag. It compares ServerTag action and product values against the ACTION_ and
 * PRODUCT_ codes here to choose what to show. getVersionName reads the installed version name from
 * the package manager.
 */
package com.galdevio.interceptor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class GlobalData{
	/**
	 * Created on the first getInstance call. Launcher's onDestroy kills the process, so this
	 * instance and its stored tag do not outlive that activity.
	 */
	private static GlobalData instance = null;
    protected GlobalData() {}
    
    /**
     * LOCAL DEBUG SETTINGS, MAKE SURE TO DISABLE FOR PRODUCTION
     */
    public static final boolean PAYLOAD_ENCRYPTED = true;
    public static final String PAYLOAD_PASSPHRASE = "YOUR_PAYLOAD_PASSPHRASE";
    /**
     * Gates Launcher.finisher: while false, no delayed close is scheduled and the screen stays
     * until Continue is pressed.
     */
    public static final boolean AUTO_CLOSE = false;
	public static final boolean DEBUG_LOG = false;
	public static final boolean DEBUG_WAIT = false;
	
	
	public static final String LOGTAG = "interceptor";
    
    /**
     * API KEY FOR SERVER CONNECTION
     */
    public static final String APIKEY = "YOUR_API_KEY";
    public static final String APISECRET = "YOUR_API_SECRET";
    
    private ServerTag currentTag = null;
    
    /**
     * Compared with ServerTag.getAction() in Launcher.processTag, where only ACTION_CUSTOM and
     * ACTION_MARKET get their own branch and every other code takes the default branch.
     */
    public static final int ACTION_URL = 0;
    public static final int ACTION_URI = 1;
    public static final int ACTION_CALL = 2;
    public static final int ACTION_SMS = 3;
    public static final int ACTION_PLAINTEXT = 4;
    public static final int ACTION_EMAIL = 5;
    public static final int ACTION_CONTACT = 6;
    public static final int ACTION_BLUETOOTH = 7;
    public static final int ACTION_WIFI = 8;
    public static final int ACTION_MARKET = 9;
    public static final int ACTION_FACEBOOK = 10;
    public static final int ACTION_FOURSQUARE = 11;
    public static final int ACTION_COUPON = 12;
    public static final int ACTION_TWITTER = 13;
    public static final int ACTION_YOUTUBE = 14;
    public static final int ACTION_CUSTOM = 99;
    
    /**
     * Product types
     */
    public static final int PRODUCT_NUT = 51;
    /**
     * Launcher treats 51, 52 and 53 as one set: a tag for any one of them asks the server for the
     * other two.
     */
    public static final int PRODUCT_SUNSHROOM = 52;
    public static final int PRODUCT_FUZZ = 53;
    public static final int PRODUCT_LEGS = 61;
    public static final int PRODUCT_BODY = 62;
    public static final int PRODUCT_HEAD = 63;

    
    public static GlobalData getInstance() {
      if(instance == null) {
         instance = new GlobalData();
      }
      return instance;
    }
    
    /*
     * Application version
     */
    public static String getVersionName(Context context) {
    	String VersionName = "";
    	PackageManager pm = context.getPackageManager();

    	// If the package lookup throws, the stack trace is printed and the empty string set above
    	// is returned.
    	try {
    	    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
    	    VersionName = pi.versionName;
    	} catch (NameNotFoundException e) {
    	    e.printStackTrace();
    	} 
    	 
    	return VersionName;
    }
	
	/**
	 * Overwrites any earlier tag without checks; null is accepted.
	 */
	public void setCurrentTag(ServerTag mTag) {
		currentTag = mTag;
	}
	
	public ServerTag getCurrentTag() {
		return currentTag;
	}
    
}
