/*
 * Runs an Android screen that adds or edits one website entry, picked by the "mode" value ("add"
 * or "mdf") in the launching intent's "msg" bundle. onCreate fills the text views with defaults or
 * with a site parsed from XML, and the row click handlers edit those views through dialogs.
 * Connection tests and clone builds run on mTimer's background thread and report to mMainHandle,
 * whose retConnect and retBuildClone cases can call btnAdd or btnMdf again through msg.arg2. The
 * shared webSite object and the mTest and mBuild flags carry state between these steps. A finished
 * add or edit is posted to ZenleNor's handler before the activity closes.
 */
package com.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ZenleNor.R;
import com.rensabex.FilterData;
import com.rensabex.Platform;
import com.rensabex.WebSiteData;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;
import com.utilities.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WebSiteDlg extends Activity 
{
	/**
	 * Message codes for mMainHandle. retConnect and retBuildClone are posted by this class's timer
	 * tasks. retMdfWebSite is sent to ZenleNor's handler. retFilter and retSelectLocal are handled
	 * here but are not sent anywhere in this class.
	 */
	public static final int retFilter      = 100;
	public static final int retConnect     = 101;
	public static final int retBuildClone  = 102;
	public static final int retMdfWebSite  = 103;
	public static final int retSelectLocal = 104;
	
	/**
	 * Public static, assigned in onCreate to the latest created instance; btnLocal starts
	 * FileManager through it.
	 */
	public static WebSiteDlg mInstance = null;
	
	private TextView mWebSiteName = null;
	private TextView mWebSiteUrl  = null;
	private TextView mWebSitePath = null;
	private TextView mWebSiteCharset  = null;
	private TextView mWebSiteUserName = null;
	private TextView mWebSitePassword = null;
	private TextView mWebSiteUpload   = null;
	private TextView mWebSiteDownload = null;
	private TextView mWebSiteTest     = null;
	
	/**
	 * Timer whose single thread runs the delayed connect-test and clone-build tasks; onDestroy
	 * cancels it.
	 */
	private Timer      mTimer = new Timer();
	/**
	 * Working copy of the site. Fields are copied in from the views before each test, build or
	 * add, and in mdf mode the whole object is replaced by the parsed site.
	 */
	private WebSiteData webSite = new WebSiteData();
	
	/**
	 * Index into Platform's class list, not the class ID; btnAdd and btnMdf map it to an ID with
	 * getWebClassID.
	 */
	private int mGroup    = 0;
	
	/**
	 * Index into Platform's policy list; btnAdd and btnMdf map it to an ID with getWebPolicyID.
	 */
	private int mPolicy    = 0;
	/**
	 * Expected to be "add" or "mdf"; any other value, including the empty default, makes btnOK do
	 * nothing.
	 */
	private String mMode = "";
	/**
	 * The launch bundle, kept so onSaveInstanceState can hand it back to onCreate after the
	 * activity is recreated.
	 */
	private Bundle mMsg;
	/**
	 * True after the last connection test returned 0; btnAdd requires it for local sites.
	 */
	private boolean mTest= false;
	/**
	 * True after the last clone build returned 0; btnAdd requires it for clone sites.
	 */
	private boolean mBuild=false;

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread's looper; timer tasks post here so results reach the views on that thread.
	 */
	public Handler mMainHandle = new Handler() 
	{
    	public void handleMessage(android.os.Message msg) 
    	{
    		switch (msg.what) 
    		{ 
    		case retFilter:
    			{
    				// Replaces the site's filter with the FilterData carried in msg.obj; btnFilter
    				// serialises this same field when it opens FilterDlg.
    				FilterData webFilter = (FilterData)msg.obj;
    				webSite.mFilter = webFilter;
    			}
    			break;
    		case retConnect:
    			{
    				String sMessage = "";
    				// arg1 is connect_test's return code, and only 0 counts as success.
    				if (msg.arg1 == 0){
    					sMessage = "链接测试成功！";
    				}else{
    					sMessage = "链接测试失败！";
    				}
    				mWebSiteTest.setText(sMessage);
    				mTest = msg.arg1 == 0;
    				showToast(sMessage);
    				
    				// arg2 is the style passed to btnTest. 1 means btnAdd started the test, so a
    				// success resumes the add; 0 (the Test button) only shows the result.
    				if (mTest && 1 == msg.arg2){
    					btnAdd();
    				}
    			}
    			break;
    		case retBuildClone:
    			{
    				String sMessage = "";
    				if (msg.arg1 == 0){
    					sMessage = "克隆建源成功！";
    				}else{
    					sMessage = "克隆建源失败！";
    				}
    				// mBuild keeps the result so a resumed btnAdd does not clone again.
    				mBuild = msg.arg1 == 0;
    				showToast(sMessage);
    				
    				// arg2 1 resumes btnAdd and 2 resumes btnMdf after a successful build; 0 from
    				// the Build button stops here.
    				if (mBuild && 1 == msg.arg2){
    					btnAdd();
    				}else if (mBuild && 2 == msg.arg2){
    					btnMdf();
    				}
    			}
    			break;
    		case retSelectLocal:
    			{
    				// msg.obj is the chosen local path as a String.
    				String sPath = (String)msg.obj;
    				mWebSitePath.setText(sPath);
    			}
    			break;
    		default:
    			break;
    		}   
    		
    		super.handleMessage(msg);
    	};
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() 
	{  
        @Override  
        public void onClick(View v) 
        {  
            // Routes each clickable row or button to its action; Cancel and the two radio buttons
            // get their own listeners in onCreate.
            switch(v.getId()) 
            {  
            case R.id.btnClass:
            	btnClass();            	
            	break;
            case R.id.btnOk:
            	btnOK();            	
            	break;            
            case R.id.btnName:
            	btnName();            	
            	break;
            case R.id.btnUrl:
            	btnUrl();            	
            	break;
            case R.id.btnCharset:
            	btnCharset();            	
            	break;
            case R.id.btnUserName:
            	btnUserName();            	
            	break;
            case R.id.btnPassword:
            	btnPassword();            	
            	break;
            case R.id.btnTest:
            	btnTest(0);            	
            	break;
            case R.id.btnPolicy:
            	btnPolicy();            	
            	break;
            case R.id.btnUpload:
            	btnUpload();            	
            	break;
            case R.id.btnDownload:
            	btnDownload();            	
            	break;
            case R.id.btnFilter:
            	btnFilter();            	
            	break;
            case R.id.btnBuild:
            	btnBuild(0);            	
            	break;
            case R.id.btnLocal:
            	btnLocal();            	
            	break;
            }  
        }  
    };
    
    void btnClass()
    {
		// Names shown in the picker; only the chosen index is stored, in mGroup.
		final String[] args = Platform.mInstance.getWebClass();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("选择分类");
    	
    	// mGroup preselects the current choice.
    	builder.setSingleChoiceItems(args, mGroup, new DialogInterface.OnClickListener()
    	{  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
            	TextView tvClass = (TextView) findViewById(R.id.edClass);
    			tvClass.setText(args[which]);
    			mGroup = which;
    			  
                dialog.dismiss();
            }  
        });  
    	
    	Dialog dlgPick = builder.create();  
    	dlgPick.show();
    }
    
    void btnName()
    {
    	DialogHelper.showDialog(this,"修改站点名称", mWebSiteName);
    }
    
    void btnUpload()
    {
    	DialogHelper.showDialog(this,"上传速度( KB/s )", mWebSiteUpload);
    }
    
    void btnDownload()
    {
    	DialogHelper.showDialog(this,"下载速度( KB/s )", mWebSiteDownload);
    }
    
    void btnUrl()
    {
    	// In mdf mode the URL cannot be edited, so the row click returns without opening a dialog.
    	if (mMode.equalsIgnoreCase("mdf")){
    		return;
    	}
    	
    	DialogHelper.showDialog(this,"修改站点网址", mWebSiteUrl);
    }
    
    void btnCharset()
    {
    	// Only these two charsets are offered. The current text is matched ignoring case, so
    	// "UTF-8" preselects index 1; text matching neither preselects index 0.
    	String[] args={"gbk", "utf-8"};
    	int nIndex = 0;
    	for (int i = 0; i < args.length; i++)
    	{
    		if (mWebSiteCharset.getText().toString().equalsIgnoreCase(args[i])){
    			nIndex = i;
    			break;
    		}
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("选择编码");
    	
    	builder.setSingleChoiceItems(args, nIndex, new DialogInterface.OnClickListener()
    	{  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
            	mWebSiteCharset.setText(args[which]);
                  
                dialog.dismiss();
            }  
        });  
    	
    	Dialog dlgPick = builder.create();  
    	dlgPick.show();
    }
    
    void btnUserName()
    {
    	DialogHelper.showDialog(this,"修改账号名称", mWebSiteUserName);
    }
    
    void btnPassword()
    {
    	DialogHelper.showDialog(this,"修改账号密码", mWebSitePassword);
    }
     
    void btnTest(final int style)
    {
    	// Copies only the name, URL, credentials and local flag from the views; charset, path and
    	// the other fields keep whatever webSite already held.
    	webSite.mName     = mWebSiteName.getText().toString();
    	webSite.mUrl      = mWebSiteUrl.getText().toString();
    	webSite.mUserName = mWebSiteUserName.getText().toString();
    	webSite.mPassword = mWebSitePassword.getText().toString();
    	RadioButton rbClone = (RadioButton)findViewById(R.id.rbClone);
    	// The local flag is the inverse of the clone radio button.
    	webSite.mIsLocal  = !rbClone.isChecked();
    	
    	// Clears the previous result while the new test runs.
    	mWebSiteTest.setText("");
    	
    	String sTitle   = getString(R.string.websit_test);
 	    String sWaiting = getString(R.string.websit_wait);
 	    
 	    final ProgressDialog loadDialog = DialogHelper.showProgressDialog(this,sTitle,sWaiting);
 	    
 	   // Runs on mTimer's thread after 500 ms. It serialises webSite to XML, calls connect_test,
 	   // posts the code to mMainHandle with style in arg2, and then dismisses the progress dialog.
 	   TimerTask lTask = new TimerTask()
	    {
			@Override
			public void run() 
			{
				Message msg = new Message();
				String sXml = XmlFactory.addWebSite(webSite);
				msg.what = retConnect;
				msg.arg1 = Platform.mInstance.connect_test(sXml);
				msg.arg2 = style;
				mMainHandle.sendMessage(msg); 
		 	    
				loadDialog.dismiss();
			}
		};
			
		mTimer.schedule(lTask,500);
    }
  
    void btnPolicy()
    {
    	// Same picker pattern as btnClass, storing the chosen index in mPolicy.
    	final String[] args = Platform.mInstance.getWebPolicy();
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("选择策略");
    	
    	builder.setSingleChoiceItems(args, mPolicy, new DialogInterface.OnClickListener()
    	{  
            @Override  
            public void onClick(DialogInterface dialog, int which) 
            {  
            	TextView tvPolicy = (TextView) findViewById(R.id.edPolicy);
    			tvPolicy.setText(args[which]);
    			mPolicy = which;
    			  
                dialog.dismiss(); 
            }  
        });  
    	
    	Dialog dlgPick = builder.create();  
    	dlgPick.show();
    }
    
    void btnFilter()
    {
    	Intent intent = new Intent(this, FilterDlg.class);
 		// The current filter goes to FilterDlg as XML together with the mode. mMainHandle's
 		// retFilter case is where a FilterData replaces webSite.mFilter.
 		String  sData = XmlFactory.addFilter(webSite.mFilter);
 		Bundle bundle = new Bundle();

 		bundle.putString("mode", mMode);
        bundle.putString("filter", sData);
 		intent.putExtra("msg", bundle);
 		
 		// With FLAG_ACTIVITY_CLEAR_TOP, a FilterDlg already in the task is brought forward and the
 		// activities above it are cleared.
 		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		startActivity(intent);
    }
    
    void btnBuild(final int style)
    {
    	// Unlike btnTest, this also copies the charset before the site is serialised.
    	webSite.mName     = mWebSiteName.getText().toString();
    	webSite.mUrl      = mWebSiteUrl.getText().toString();
    	webSite.mCharset  = mWebSiteCharset.getText().toString();
    	webSite.mUserName = mWebSiteUserName.getText().toString();
    	webSite.mPassword = mWebSitePassword.getText().toString();
    	RadioButton rbClone = (RadioButton)findViewById(R.id.rbClone);
    	webSite.mIsLocal  = !rbClone.isChecked();
    	
    	// Local sites are not cloned. The method returns without posting a message, and mBuild
    	// stays unchanged.
    	if (webSite.mIsLocal){
    		return;
    	}
    	

   	    // The duplicate-name check runs before cloning. On a duplicate, the name dialog opens and
   	    // no task is scheduled.
   	    if (Platform.mInstance.has_website(webSite))
	    {
   	    	showToast("网站名称不能重复，请您重新命名.");
	    	btnName();
	    	return;
	    }
   	    
    	String sTitle   = getString(R.string.websit_clone);
 	    String sWaiting = getString(R.string.websit_wait);
 	    
 	    final ProgressDialog loadDialog = DialogHelper.showProgressDialog(this,sTitle,sWaiting);
 	    
 	   // Same timer pattern as btnTest, but it calls build_website, and the result goes to the
 	   // retBuildClone case.
 	   TimerTask lTask = new TimerTask()
	    {
			@Override
			public void run() 
			{
				Message msg = new Message();
				String sXml = XmlFactory.addWebSite(webSite);
				
				msg.what = retBuildClone;
				msg.arg1 = Platform.mInstance.build_website(sXml);
				msg.arg2 = style;
				mMainHandle.sendMessage(msg); 
		 	    
				loadDialog.dismiss();
			}
		};
			
		mTimer.schedule(lTask, 500);
    }
    
    void btnLocal()
    {
    	// Path selection works only while the local radio button is checked.
    	RadioButton rbLocal = (RadioButton)findViewById(R.id.rbLocal);
		if (!rbLocal.isChecked()){
			return;
		}
		
		// FileManager is started with mode "local"; mMainHandle's retSelectLocal case writes a
		// returned path String into mWebSitePath.
		Intent intent = new Intent(mInstance, FileManager.class);
	    Bundle bundle = new Bundle();

        bundle.putString("mode", "local");
        intent.putExtra("msg", bundle);
        
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mInstance.startActivity(intent);
    }
    
    void btnAdd()
    {
		RadioButton rbClone = (RadioButton)findViewById(R.id.rbClone);
		
		// A new site is sent with ID 0.
		webSite.mID = 0;
		webSite.mName     = mWebSiteName.getText().toString();
		webSite.mUrl      = mWebSiteUrl.getText().toString();
		webSite.mPath     = mWebSitePath.getText().toString();
		webSite.mCharset  = mWebSiteCharset.getText().toString();
		webSite.mUserName = mWebSiteUserName.getText().toString();
		webSite.mPassword = mWebSitePassword.getText().toString();
		webSite.mIsLocal  = !rbClone.isChecked();    //选中克隆, 则mIsLocal为false
		webSite.mClass    = Platform.mInstance.getWebClassID(mGroup);
		webSite.mPolicy   = Platform.mInstance.getWebPolicyID(mPolicy);
		// The views hold KB/s, and the stored values are bytes per second, so "512" becomes
		// 524288. The text must parse as an int, or parseInt throws NumberFormatException.
		webSite.mUpload   = Integer.parseInt(mWebSiteUpload.getText().toString()) * 1024;
		webSite.mDownload = Integer.parseInt(mWebSiteDownload.getText().toString()) * 1024;
		
		//1, 站点是否存在;
    	if (Platform.mInstance.has_website(webSite))
        {
        	showToast("网站名称不能重复，请您重新命名.");
        	btnName();
        	return;
        }
		
		//2, 新增站点信息, 如果是克隆站点, 则需要先克隆建源; 本地站点, 则需要做一次链接测试并选择路径;
		if (!webSite.mIsLocal)
		{
			// First pass for a clone site: btnBuild(1) runs the clone, and on success the handler
			// calls btnAdd again with mBuild true.
			if (!mBuild){
	    		btnBuild(1);
			    return;
			}
		}
		else
		{
			// Local sites need a successful test first. btnTest(1) re-enters btnAdd on success,
			// and the toast shows while the test runs.
			if (!mTest)
			{
		    	btnTest(1);
		    	showToast("首先请您进行链接测试，请点击\"链接测试\"按钮.");
		    	return;
		    }
		    
		    // The path check comes after the test, so a resumed add can still stop here if no
		    // local path was chosen.
		    if (webSite.mPath.isEmpty()){
		    	showToast("您需要指定一个本地源路径，请您点击\"路径选择\"按钮进行选择.");
		    	return;
		    }
		}
		
		// The finished site goes to ZenleNor's handler with the class and policy indices, and this
		// activity then closes.
		Message msg = new Message();
	    msg.what = ZenleNor.retAddWebSite;
	    msg.obj  = webSite;
	    msg.arg1 = mGroup;
	    msg.arg2 = mPolicy;
	    ZenleNor.mInstance.mMainHandle.sendMessage(msg);

	    finish();
    }
    
    void btnMdf()
    {
		// A fresh object is built so that webSite keeps the old name, which is needed to rename
		// the clone folder and to undo that rename if the update fails.
		WebSiteData newWebSite = new WebSiteData();
		RadioButton rbClone = (RadioButton)findViewById(R.id.rbClone);
		
		newWebSite.mID = webSite.mID;
		newWebSite.mFilter = webSite.mFilter;
		newWebSite.mPath     = mWebSitePath.getText().toString();
		newWebSite.mName     = mWebSiteName.getText().toString();
		newWebSite.mUrl      = mWebSiteUrl.getText().toString();
		newWebSite.mCharset  = mWebSiteCharset.getText().toString();
		newWebSite.mUserName = mWebSiteUserName.getText().toString();
		newWebSite.mPassword = mWebSitePassword.getText().toString();
		newWebSite.mIsLocal  = !rbClone.isChecked();    //选中克隆, 则mIsLocal为false
		newWebSite.mClass    = Platform.mInstance.getWebClassID(mGroup);
		newWebSite.mPolicy   = Platform.mInstance.getWebPolicyID(mPolicy);
		newWebSite.mUpload   = Integer.parseInt(mWebSiteUpload.getText().toString()) * 1024;
		newWebSite.mDownload = Integer.parseInt(mWebSiteDownload.getText().toString()) * 1024;
		
		// Unlike btnAdd, a duplicate name here only shows the toast and does not reopen the name
		// dialog.
		if (Platform.mInstance.has_website(newWebSite))
        {
			showToast("网站名称不能重复，请您重新命名.");
        	return;
        }
		
		if (!newWebSite.mIsLocal)
		{
			// Clone data sits in a folder under Platform.mFilePath named after the site. A name
			// change renames it first, so renaming "a" to "b" moves mFilePath/a to mFilePath/b.
			String sOldPath = Platform.mFilePath + "/" + webSite.mName;
			String sNewPath = Platform.mFilePath + "/" + newWebSite.mName;
			if (!webSite.mName.equalsIgnoreCase(newWebSite.mName))
				FileUtils.renameFile(sOldPath,sNewPath);
			
			// A missing origin subfolder means the clone is not built yet, so btnBuild(2) builds
			// it and on success calls btnMdf again. btnBuild copies the new name into webSite, so
			// on that second pass the names match and no further rename happens.
			File file = new File(sNewPath +"/origin");
			if (!file.exists()){
				btnBuild(2);
				return;
			}
		}
		else
		{
		    if (newWebSite.mPath.isEmpty()){
		    	showToast("您需要指定一个本地源路径，请您点击\"路径选择\"按钮进行选择.");
		    	return;
		    }
		}
		
		// The edited site is sent as XML, and mdf_website's result 0 is treated as success.
		String  sData = XmlFactory.addWebSite(newWebSite);
		int nRet = Platform.mInstance.mdf_website(sData);
		if (nRet == 0)
		{
			Message msg = new Message();
		    msg.what = retMdfWebSite;
		    msg.obj  = newWebSite;
		    msg.arg1 = mGroup;
		    msg.arg2 = mPolicy;
		    ZenleNor.mInstance.mMainHandle.sendMessage(msg);

		    finish();
		}
		else
		{
			// On failure the folder rename is reversed, so the folder name matches the unchanged
			// stored name again.
			if (!newWebSite.mIsLocal && !webSite.mName.equalsIgnoreCase(newWebSite.mName))
				FileUtils.renameFile(Platform.mFilePath + "/" + newWebSite.mName, Platform.mFilePath + "/" + webSite.mName);
			showToast("修改站点信息失败！");
		}
    }
    
    void btnOK()
    {
    	// The mode comparison ignores case.
    	if (mMode.equalsIgnoreCase("add"))
    	{
    		btnAdd();
    	}
    	else if (mMode.equalsIgnoreCase("mdf"))
    	{
    		btnMdf();
    	}
    }
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.website_dlg);
        // Published before the views are set up; btnLocal relies on this reference.
        mInstance = this;
        
        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(clickListener);
        
        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				finish();
			}
        });
        
        LinearLayout btnClass = (LinearLayout)findViewById(R.id.btnClass);
        btnClass.setOnClickListener(clickListener);
        
        LinearLayout btnName = (LinearLayout)findViewById(R.id.btnName);
        btnName.setOnClickListener(clickListener);
        
        LinearLayout btnUrl = (LinearLayout)findViewById(R.id.btnUrl);
        btnUrl.setOnClickListener(clickListener);
        
        LinearLayout btnCharset = (LinearLayout)findViewById(R.id.btnCharset);
        btnCharset.setOnClickListener(clickListener);
        
        LinearLayout btnUserName = (LinearLayout)findViewById(R.id.btnUserName);
        btnUserName.setOnClickListener(clickListener);
        
        LinearLayout btnPassword = (LinearLayout)findViewById(R.id.btnPassword);
        btnPassword.setOnClickListener(clickListener);
        
        LinearLayout btnTest = (LinearLayout)findViewById(R.id.btnTest);
        btnTest.setOnClickListener(clickListener);
        
        LinearLayout btnPolicy = (LinearLayout)findViewById(R.id.btnPolicy);
        btnPolicy.setOnClickListener(clickListener);
        
        LinearLayout btnUpload = (LinearLayout)findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(clickListener);
        
        LinearLayout btnDownload = (LinearLayout)findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(clickListener);
        
        Button btnFilter = (Button)findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(clickListener);
        
        Button btnBuild = (Button)findViewById(R.id.btnBuild);
        btnBuild.setOnClickListener(clickListener);
        
        Button btnLocal = (Button)findViewById(R.id.btnLocal);
        btnLocal.setOnClickListener(clickListener);
        
        RadioButton rbClone = (RadioButton)findViewById(R.id.rbClone);
        // Clone is the default selection. Clicking rbClone hides the path view, and clicking
        // rbLocal shows it filled with webSite.mPath.
        rbClone.setChecked(true);
		rbClone.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mWebSitePath.setVisibility(View.GONE);
			}
		});
        
		RadioButton rbLocal = (RadioButton)findViewById(R.id.rbLocal);
		rbLocal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				mWebSitePath.setVisibility(View.VISIBLE);
				mWebSitePath.setText(webSite.mPath);
			}
		});
		
		mWebSiteName     = (TextView)findViewById(R.id.edName);
		mWebSiteUrl      = (TextView)findViewById(R.id.edUrl);
		mWebSiteUpload   = (TextView)findViewById(R.id.edUpload);
		mWebSiteDownload = (TextView)findViewById(R.id.edDownload);
		mWebSiteCharset  = (TextView)findViewById(R.id.edCharset);
		mWebSiteUserName = (TextView)findViewById(R.id.edUserName);
		mWebSitePassword = (TextView)findViewById(R.id.edPassword);
		mWebSiteTest     = (TextView)findViewById(R.id.edTest);
		mWebSitePath     = (TextView)findViewById(R.id.tvLocal);
		
        Intent   intent = getIntent();  
        // After recreation, the bundle saved by onSaveInstanceState is used, because the intent's
        // extra is removed at the end of onCreate.
        Bundle   bundle = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
        mMsg = bundle;
        // A bundle without "mode" yields "", which leaves the defaults unset and makes OK do
        // nothing.
        mMode  = bundle.getString("mode","");
        
        if (mMode.equalsIgnoreCase("add"))
        {
        	// Add mode starts from a reset site, with sample values in the views that the user
        	// edits.
        	webSite.reset();
        	
        	mWebSiteName.setText("示例站点");
    		mWebSiteUrl.setText("www.site.example");
    		mWebSiteUpload.setText("512");
    		mWebSiteDownload.setText("1024");
    		mWebSiteCharset.setText("gbk");
    		mWebSiteUserName.setText("admin");
    		mWebSitePassword.setText("123456");
        }
        else if (mMode.equalsIgnoreCase("mdf"))
        {
        	final String[] argsClass  = Platform.mInstance.getWebClass();
        	final String[] argsPolicy = Platform.mInstance.getWebPolicy();
        	
        	btnOk.setText(getString(R.string.modify));
        	
        	ArrayList<WebSiteData> args = new ArrayList<WebSiteData>();
        	String sData = bundle.getString("website","");
        	// parse_website fills args from the XML. Only the first site is used, and if none is
        	// parsed, webSite stays as constructed.
        	XmlFactory.parse_website(sData,args);
        	
        	if (args.size() > 0){
        		webSite = args.get(0);
        	}
        	
        	// An index of -1 marks an ID that is not in Platform's list; index 0 is then used and
        	// the stored ID is set to 1.
        	mGroup  = Platform.mInstance.getWebClassIdx(webSite.mClass);
        	mPolicy = Platform.mInstance.getWebPolicyIdx(webSite.mPolicy);
        	if (mGroup == -1)
        	{
        		mGroup          = 0;
        		webSite.mClass  = 1;
        	}
        	if (mPolicy == -1)
        	{
        		mPolicy         = 0;
        		webSite.mPolicy = 1;
        	}
        	
        	((TextView) findViewById(R.id.tvTitle)).setText(R.string.mdf_websit);
            
            TextView tvClass = (TextView) findViewById(R.id.edClass);
            tvClass.setText(argsClass[mGroup]);
            TextView tvPolicy = (TextView) findViewById(R.id.edPolicy);
            tvPolicy.setText(argsPolicy[mPolicy]);
        	
            mWebSiteName.setText(webSite.mName);
    		mWebSiteUrl.setText(webSite.mUrl);
    		mWebSitePath.setText(webSite.mPath);
    		mWebSiteCharset.setText(webSite.mCharset);
    		mWebSiteUserName.setText(webSite.mUserName);
    		mWebSitePassword.setText(webSite.mPassword);
    		// Stored bytes per second are shown as whole KB/s, and integer division drops the
    		// remainder, so 1500 shows as 1.
    		mWebSiteUpload.setText(String.valueOf(webSite.mUpload / 1024));
    		mWebSiteDownload.setText(String.valueOf(webSite.mDownload / 1024));
        	
    		// Local sites check rbLocal and show the path view, since only the default clone
    		// selection was set above.
    		if (webSite.mIsLocal)
    		{
    			rbLocal.setChecked(true);
    			
    			mWebSitePath.setVisibility(View.VISIBLE);
    		}
        }
        
        // After this removal, mMsg is the only copy of the launch bundle, and onSaveInstanceState
        // saves it.
        intent.removeExtra("msg");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	outState.putBundle("msg", mMsg);
    }
    
    @Override
    public void onDestroy() 
    {
    	// Stops mTimer's thread and drops any test or build task still waiting to run.
    	mTimer.cancel();
    	super.onDestroy();
    }  
    
    public void showToast(CharSequence msg)
    {
		// Short toast on this activity; the handler calls it on the main thread.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
