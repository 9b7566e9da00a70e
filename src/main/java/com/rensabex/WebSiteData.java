/*
 * Holds one site's connection settings, scan result and filter. The constructor sets defaults and
 * then calls reset, which sets most of them again.
 */
package com.rensabex;

public class WebSiteData 
{
	public int	  mClass;
	public int    mID;
	public String mName;
	public String mCharset;
	public String mUrl;
	public String mUserName;
	public String mPassword;
	public String mPath;
	public int    mPolicy;	
	public int    mUpload;
	public int    mDownload;
	public boolean mIsLocal;
	public ScanResult mResult;
	public FilterData mFilter;
	
	public WebSiteData() {
		mClass    = 0;
		mID       = 1;
		mName     = "";
		mCharset  = "";
		mUrl      = "";
		mUserName = "";
		mPassword = "";	
		mPath     = "";
		mPolicy   = 0;
		mUpload   = 0;
		mDownload = 0;
		mIsLocal  = false;
		
		mResult   = null;
		
		mFilter   = new FilterData();
		
		// reset calls mFilter.reset, so the filter must be created before this call.
		reset();
	}
	
	/**
	 * Leaves mCharset and mResult unchanged, so both keep their values after a reset.
	 */
	public void reset () {
		mClass    = 0;
		mID       = 1;
		mName     = "";
		mUrl      = "";
		mUserName = "";
		mPassword = "";
		mPolicy   = 0;
		mUpload   = 0;
		mDownload = 0;
		mIsLocal  = false;
		mPath     = "";
		mFilter.reset();
	}
}
