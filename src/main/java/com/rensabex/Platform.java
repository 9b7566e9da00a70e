/*
 * Wraps a native core loaded from the "platform" library and caches the web policies, web classes
 * and websites it reports. inital() creates the core, stores its handle in mCore and starts a
 * timer that calls TaskIterator every 100 ms. It then fills static lists by parsing XML strings
 * from native getters. Most other public methods forward their arguments plus mCore to a native
 * call and return its result. uninital() stops the timer and releases the core under the same lock
 * the timer task takes.
 */
package com.rensabex;

import android.os.Message;
import android.util.Log;

import com.main.ZenleNor;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Platform implements PlatformListener 
{
	public final static int retSuccess    = 0;
	public final static int retFail       = 1;
	public static final int retException  = 2;
	
	public final static int retGroup      = 3;
	public final static int retFriends    = 4;
	public final static int retFinish     = 5;
	public final static int retMessage    = 6;
	public final static int retStatus     = 7;
	public final static int retDisconnect = 8;
	
	public final static int retAskFriend    = 9;
	public final static int retAgreeFriend  = 10;
	public final static int retRefuseFriend = 11;

	// 好友群组操作
	public final static int retAddGroup     = 12;
	public final static int retMdfGroup     = 13;
	public final static int retDelGroup     = 14;
	public final static int retMoveMember   = 15;

	public final static int retNoteClasses  = 16;
	public final static int retNoteItems    = 17;
	public final static int retNoteItem     = 18;
	public final static int retUserLogon    = 19;
	
	public final static int retLeaveword    = 20;
	public final static int retProgress     = 21;
	public static final int retAudio        = 22;
	public static final int retVideo        = 23;
	public final static int retPeerInfo     = 24;
	public final static int retPeerCard     = 25;
	
	public final static int retSignature    = 26;
	public final static int retLoading      = 27;
	public final static int retBulletin     = 28;
	public final static int retTimer     	= 29;

	public final static int retDebug        = -1;
	
	public static final String PREFS_NAME = "QiyiccPrefsFile";
	
	static 
	{
		// Runs once when the class initializes, before any native method is bound; if the library
		// cannot be loaded, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("platform");
	}
	
	/**
	 * One background thread runs the periodic core tick; a cancelled Timer cannot be scheduled
	 * again, so calling inital after uninital on the same instance throws IllegalStateException.
	 */
	private Timer mTimer = new Timer("CoreTimer");
	
	static   public Platform mInstance = null;
	
	/**
	 * Static, so shared by every Platform instance; both stay null until buildPolicy or
	 * buildWebClass runs, and the lookups below throw NullPointerException before then.
	 */
	static   public ArrayList<PolicyData>   mPolicies = null;
	static   public ArrayList<WebClassData> mWebClasses = null;	
	
	public void buildPolicy()
	{
		// A fresh list on each call means rebuilding replaces the old entries instead of appending
		// to them.
		mPolicies = new ArrayList<PolicyData>();
 		String sData = getWebPolicy(mCore);
		XmlFactory.parse_webpolicy(sData, mPolicies);
	}
	
	// 根据列表框索引值返回策略ID
	public int getWebPolicyID(int nIndex)
	{
		// With three policies, index 2 returns the third policy's ID, while 3 or -1 returns -1.
		int nCount = mPolicies.size();
		if( nIndex < 0 || nIndex >= nCount)
			return -1;
		
		return mPolicies.get(nIndex).mID;
	}
	
	// 根据策略ID返回列表框索引
	public int getWebPolicyIdx(int nID)
	{
		// Linear search where the first match wins if IDs repeat; -1 means the ID is not in the
		// list.
		int nCount = mPolicies.size();
		for( int i = 0; i< nCount; i++)
		{
			if( mPolicies.get(i).mID == nID )
				return i;
		}
		
		return -1;
	}	
	
	public String[] getWebPolicy()
	{
		int nCount = mPolicies.size();
		
		// Names stay in list order, so an array position is the same index that getWebPolicyID
		// accepts.
		String[] args = new String[nCount];
		for( int i = 0; i< nCount; i++)
		{
		    args[i] = mPolicies.get(i).mName;
		}
		
		return args;		
	}

	// 根据列表框索引值返回网站分类ID
	public int getWebClassID(int nIndex)
	{
		// Same bounds rule as getWebPolicyID, applied to the web class list.
		int nCount = mWebClasses.size();
		if( nIndex < 0 || nIndex >= nCount)
			return -1;
		
		return mWebClasses.get(nIndex).mID;
	}
	
	// 根据分类ID返回列表框索引
	public int getWebClassIdx(int nID)
	{
		int nCount = mWebClasses.size();
		for( int i = 0; i< nCount; i++)
		{
			if( mWebClasses.get(i).mID == nID )
				return i;
		}
		
		return -1;
	}	
	
	public String[] getWebClass()
	{
		int nCount = mWebClasses.size();
		
		String[] args = new String[nCount];
		for( int i = 0; i< nCount; i++)
		{
		    args[i] = mWebClasses.get(i).mName;
		}
		
		return args;		
	}
	
	public void buildWebClass()
	{
		// Must run before buildWebSite, which attaches each site to one of these class objects.
		mWebClasses = new ArrayList<WebClassData>();
		
 		String sData = getWebClass(mCore);
		XmlFactory.parse_webclass(sData, mWebClasses);
	}
	
	public void buildWebSite()
	{
		// The list is local, so a site is kept only through the web class it is attached to below.
		ArrayList<WebSiteData> webSites = new ArrayList<WebSiteData>();
		
 		String sData = getWebSite(mCore);
		XmlFactory.parse_website(sData, webSites);
		
		for(int i = 0; i< webSites.size(); i++)
		{
			WebSiteData webSite = webSites.get(i);
			
			ArrayList<ScanResult> results = new ArrayList<ScanResult>();
			// One native call per site fetches its stored scan result; only the first parsed
			// result is kept, and mResult is left unchanged when none parses.
			String sResult = getWebSiteResult(mCore, webSite.mID);
			XmlFactory.parse_scanresult(sResult, results);
			if( results.size() > 0 )
			{
				webSite.mResult = results.get(0);
			}
			
			// A site goes to the first class whose ID equals its mClass; a site with no matching
			// class is dropped.
			for(int j = 0; j< mWebClasses.size(); j++)
			{
				WebClassData webClass = mWebClasses.get(j);
				if( webClass.mID == webSite.mClass )
				{
					webClass.webSites.add(webSite);
					break;
				}
			}
		}
	}
		
	@Override
	public int process_xml(int type, byte[] xml)
	{
		// The type and xml arguments are not read; every call posts a retRegUserTip message, so
		// the work happens on the thread that runs ZenleNor's main handler.
		Message msg = new Message();
		
		msg.what = ZenleNor.retRegUserTip;
		
		ZenleNor.mInstance.mMainHandle.sendMessage(msg);

		return 0;
	}
		
	public void inital(String sPath, String sDeviceID)
	{
		// Passes this object as the listener; the returned handle is nonzero while a core exists.
		mCore = Inital(this, sPath);
		setDeviceID(mCore, sDeviceID);
		Log.d("SIP", "Platform::inital()");

		TimerTask lTask = new TimerTask() 
		{	
			@Override
			public void run() 
			{
				// Same monitor as the synchronized uninital, so a tick and teardown never run at
				// the same time.
				synchronized (Platform.this)
				{
					// Stops a tick that starts after uninital from passing the released handle,
					// which uninital has set to 0.
					if (0 != mCore)
						TaskIterator(mCore);
				}
			}
		};			
		
		// First tick runs at once, then every 100 ms; at a fixed rate, ticks that fall behind run
		// in quick succession to catch up.
		mTimer.scheduleAtFixedRate(lTask, 0, 100);
		
		// Order matters: web classes must exist before buildWebSite can attach sites to them.
		buildPolicy();
		buildWebClass();
		buildWebSite();
	}
	
	// waits for a running TaskIterator; a tick already taken from the timer finds the core gone
	public synchronized void uninital()
	{
		mTimer.cancel();
		// Releases the core while the lock is still held, so no tick can use the handle between
		// this call and the reset to 0.
		UnInital(mCore);
		mCore = 0;
	}
	
	public int add_webpolicy(String sXml)
	{
		// Like the other wrappers, this passes the current handle and returns the native result
		// unchanged; none of them rebuilds the cached lists, so the lists change only when the
		// build methods run again.
		return addWebPolicy(mCore, sXml);
	}

	public int mdf_webpolicy(String sXml)
	{
		return mdfWebPolicy(mCore, sXml);
	}
	
	public int del_webpolicy(int nID)
	{
		// The int ID is widened to the native long parameter.
		return delWebPolicy(mCore, nID);
	}
	
	public int connect_test(String sXml)
	{
		return connectTest(mCore, sXml);
	}
	
	public int add_webclass(String sXml)
	{
		return addWebClass(mCore, sXml);
	}
	
	public int mdf_webclass(String sXml)
	{
		return mdfWebClass(mCore, sXml);
	}
	
	public int del_webclass(int nID)
	{
		return delWebClass(mCore, nID);
	}
	
	public int add_website(String sXml)
	{
		return addWebSite(mCore, sXml);
	}
	
	public int mdf_website(String sXml)
	{
		return mdfWebSite(mCore, sXml);
	}

	public int del_website(int nID)
	{
		return delWebSite(mCore, nID);
	}
	
	public int build_website(String sXml)
	{
		return buildWebSite(mCore, sXml);
	}
	
	public int delete_website_file(int nID, String sXml)
	{
		return deleteWebSiteFile(mCore, nID, sXml);
	}
	
    public int rename_website_file(int nID, String oldName, String newName)
	{
		return renameWebSiteFile(mCore, nID, oldName, newName);
	}
	
	public int upload_website_file(int nID, String sName, String sLocalPath)
	{
		return uploadWebSiteFile(mCore, nID, sName, sLocalPath);
	}
	
	public int download_website_file(int nID, String sName, String sLocalPath)
	{
		return downloadWebSiteFile(mCore, nID, sName, sLocalPath);
	}
	
	public int reg_active(String sData)
	{
		// Reuses setDeviceID with a suffix, so "abc" is sent as "abc:regActive".
		return setDeviceID(mCore, sData + ":regActive");
	}
	
	public String scan_website(int nID)
	{
		return scanWebSite(mCore, nID);
	}	
	
	public String get_website_result(int nID)
	{
		return getWebSiteResult(mCore, nID);
	}
	
	public String restore_website(String sXml)
	{
		return restoreWebSite(mCore, sXml);
	}
	
	public String rediff_website_file(String sXml)
	{
		return rediffWebSiteFile(mCore, sXml);
	}
	
	public String get_website_files(int nID, String sPath)
	{
		return getWebSiteFiles(mCore, nID, sPath);
	}
	
	public String list_files(String sPath)
	{
		return listFiles(mCore, sPath);		
	}
	
	/**
	 * Checks for a duplicate name, ignoring case, across every class's sites. An ID of 0 is
	 * treated as a new site: any name match counts. Otherwise only a match with another ID counts.
	 * With "Home" stored under ID 5: "home" with ID 0 gives true, ID 5 gives false, and ID 7 gives
	 * true.
	 */
	public boolean has_website(WebSiteData webSite)
	{
		for(int i = 0; i<mWebClasses.size(); i++)
		{
			WebClassData webClass = mWebClasses.get(i);
			for(int j = 0; j < webClass.webSites.size(); j++)
			{
				int nID  = webClass.webSites.get(j).mID;
				String sName = webClass.webSites.get(j).mName;
				if( sName.equalsIgnoreCase(webSite.mName) )
				{
					if( webSite.mID == 0 )
						return true;
					
					if( nID != webSite.mID )
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Native handle read by every wrapper; 0 means no core, both before inital and after uninital.
	 */
	public long mCore = 0;
	
	static public String mFilePath = null;        
    protected native int  setDeviceID(long core, String sDeviceID);
	
    protected native long Inital(Platform listener, String sPath);
	protected native int  TaskIterator(long core);
	protected native void UnInital(long core);
	
	protected native String getWebPolicy(long core);
	protected native int    addWebPolicy(long core, String sXml);
	protected native int    mdfWebPolicy(long core, String sXml);
	protected native int    delWebPolicy(long core, long nID);
	protected native int    connectTest(long core, String sXml);
	
	protected native String getWebClass(long core);
	protected native int    addWebClass(long core, String sXml);
	protected native int    mdfWebClass(long core, String sXml);
	protected native int    delWebClass(long core, long nID);

	protected native String getWebSite(long core);
	protected native int    addWebSite(long core, String sXml);
	protected native int    mdfWebSite(long core, String sXml);
	protected native int    delWebSite(long core, long nID);	
	protected native int    buildWebSite(long core, String sXml);	

	protected native int    deleteWebSiteFile(long core, long nID, String sXml);
	protected native int    renameWebSiteFile(long core, long nID, String oldName, String newName);
	protected native int    uploadWebSiteFile(long core, long nID, String sName, String sLocalPath);
	protected native int    downloadWebSiteFile(long core, long nID, String sName, String sLocalPath);
	protected native String getWebSiteFiles(long core, long nID, String sPath);
	
	protected native String listFiles(long core, String sPath);
	
	protected native String scanWebSite(long core, long nID);
	protected native String getWebSiteResult(long core, long nID);
	protected native String restoreWebSite(long core, String sXml);	
	protected native String rediffWebSiteFile(long core, String sXml);	
}
