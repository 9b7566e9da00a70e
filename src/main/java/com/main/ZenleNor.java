/*
 * Main screen that shows website groups and their sites in an expandable tree and sends group and
 * site edits to the shared Platform.mInstance. Buttons go through clickListener to small btn
 * methods, group names typed in a text dialog come back through MainInputValue, and site actions
 * arrive as Messages on mMainHandle keyed by the ret constants. Slow Platform calls for delete,
 * scan and file listing run on mTimer 500 ms later behind a progress dialog, and their results are
 * posted back to mMainHandle through the static mInstance. onCreate sets mInstance and creates
 * Platform.mInstance before the tree is built, and onDestroy undoes both.
 */
package com.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.ScanResult;
import com.rensabex.WebClassData;
import com.rensabex.WebSiteData;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;
import com.utilities.MainInputCallback;
import com.utilities.UtilityTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ZenleNor extends Activity {

	/**
	 * Runs the delayed work scheduled by the delete, scan and file-listing handlers; a Timer has
	 * one thread, so these tasks run one after another, never in parallel.
	 */
	public Timer mTimer = new Timer();
	public LinearLayout root;
	public WebSiteAdapter webSiteAdapter;
	/**
	 * retAddWebClass and retMdfWebClass choose the action in MainInputValue; most of the others
	 * are what codes handled by mMainHandle.
	 */
	public static final int retRegUserTip = 1;
	public static final int retAddWebClass = 2;
	public static final int retMdfWebClass = 3;
	public static final int retDelWebClass = 4;
	public static final int retAddWebSite = 6;
	public static final int retMdfWebSite = 7;
	public static final int retDelWebSite = 8;
	public static final int retScanWebSite = 9;
	public static final int retScanFinish = 10;
	public static final int retRestoreFinish = 11;
	public static final int retReportWebSite = 12;
	public static final int retManagerWebSite = 13;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy; timer tasks
	 * use it to reach the handler and as the progress-dialog context.
	 */
	public static ZenleNor mInstance = null;
	/**
	 * Created on the main thread, so handleMessage runs there even when a timer task sends the
	 * message; that is how background results reach the adapter.
	 */
	public Handler mMainHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case retRegUserTip:
				btnAbout();
				break;
			// This label comes from WebSiteDlg, so as a case label it must be a constant different
			// from every other label in this switch; arg1 is the position handed to mdfWebSite.
			case WebSiteDlg.retMdfWebSite:
			{
				// Replace an edited site entry in the list
				WebSiteData webSite = (WebSiteData)msg.obj;
				webSiteAdapter.mdfWebSite(msg.arg1, webSite);
			}
				break;
			case retAddWebSite:
			{
				WebSiteData webSite = (WebSiteData)msg.obj;
				// The site is serialised to XML for Platform; add_website returns its ID, and only
				// an ID above 0 adds it to the tree at position arg1.
				String sData = XmlFactory.addWebSite(webSite);
				webSite.mID = Platform.mInstance.add_website(sData);
				if(webSite.mID > 0)
					webSiteAdapter.addWebSite(msg.arg1, webSite);
			}
				break;
			case retMdfWebSite:
			{
				// Editing is not done here: the site is sent as XML to WebSiteDlg in mdf mode.
				WebSiteData website = (WebSiteData) msg.obj;
				String webSiteData = XmlFactory.addWebSite(website);

				Intent intent = new Intent( ZenleNor.this, WebSiteDlg.class);
				Bundle bundle = new Bundle();
				bundle.putString("mode", "mdf");
				bundle.putString("website", webSiteData);
				intent.putExtra("msg", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
				break;
			case retDelWebSite:
			{
				// This case runs twice: first with the site object, which starts the delete in the
				// background, then with obj null, posted by the task when del_website returns 0,
				// which removes the row on the main thread. Deleting child 2 of group 0, for
				// example, sends arg1 0 and arg2 2 back.
				final int nGroup = msg.arg1;
				final int nChild = msg.arg2;
				WebSiteData website = (WebSiteData)msg.obj;
				if (website == null) {
					webSiteAdapter.delWebSite(nGroup, nChild);
				}
				else 
				{
					final int nID = website.mID;
					String sTitle = getString(R.string.scan_websit);
					String sWaiting = getString(R.string.websit_wait);
					final ProgressDialog loadDialog = DialogHelper.showProgressDialog(ZenleNor.mInstance, sTitle, sWaiting);
					
					TimerTask lTask = new TimerTask(){
						@Override
						public void run() {
							int nRet = Platform.mInstance.del_website(nID);
							if(nRet == 0) {
								Message msg = new Message();
								msg.what = retDelWebSite;
								msg.obj = null;
								msg.arg1 = nGroup;
								msg.arg2 = nChild;
								mInstance.mMainHandle.sendMessage(msg);
							}
							// Dismissed whether or not the delete succeeded; on a non-zero return
							// the row simply stays in the tree.
							loadDialog.dismiss();
						}
					};
					
					// Run 500 ms later on the timer thread, so the handler returns at once and the
					// progress dialog can draw while Platform works.
					mTimer.schedule(lTask, 500);
				}
			}
				break;
			case retScanWebSite:
			{
				WebSiteData website = (WebSiteData) msg.obj;
				final int nID = website.mID;
				String sTitle = getString(R.string.scan_websit) + "\"" + website.mName + "\"";
				String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(ZenleNor.mInstance, sTitle, sWaiting);
				
				TimerTask lTask = new TimerTask(){
					@Override
					public void run() {
						// scan_website returns XML that parse_scanresult fills into scans; only
						// the first result is used, and an empty list ends the task silently once
						// the dialog is closed.
						String sData = Platform.mInstance.scan_website(nID);
						ArrayList<ScanResult> scans = new ArrayList<ScanResult>();
						XmlFactory.parse_scanresult(sData, scans);
						loadDialog.dismiss();
						if(scans.size() <= 0)
							return;
						// Kept in the static ScanResultDlg.scanResult before branching, so it is
						// set both when the result is safe and when the dialog is opened.
						ScanResultDlg.scanResult = scans.get(0);
						
						// A safe result only refreshes the row, via retScanFinish on the main
						// thread with the site ID in arg1; an unsafe one opens ScanResultDlg with
						// the full scan XML.
						if(ScanResultDlg.scanResult.isSafe()) {
							Message msg = new Message();
							msg.arg1 = nID;
							msg.obj = ScanResultDlg.scanResult;
							msg.what = ZenleNor.retScanFinish;
							mInstance.mMainHandle.sendMessage(msg);
						} else {
							Intent intent = new Intent( ZenleNor.this, ScanResultDlg.class);
							Bundle bundle = new Bundle();
							bundle.putString("data", sData );
							intent.putExtra("msg", bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				};
				
				mTimer.schedule(lTask, 500);
			}
				break;
			case retScanFinish:
			case retRestoreFinish:
			{
				// Both codes refresh the row from the ScanResult; the toast appears only for a
				// safe result, reading website_restore for retRestoreFinish and website_safe for
				// retScanFinish.
				ScanResult scanResult = (ScanResult)msg.obj;
				webSiteAdapter.updateWebSite(scanResult);
				if(scanResult.isSafe()) {
					int resid;
					if (msg.what == retRestoreFinish)
						resid = R.string.website_restore;
					else resid = R.string.website_safe;
					DialogHelper.showToast(ZenleNor.this, getString(resid));
				}
			}
				break;
			case retReportWebSite:
			{
				WebSiteData website = (WebSiteData) msg.obj;
				// Unlike scanning, the stored result is read synchronously on the main thread with
				// no progress dialog; when parsing yields no results, nothing opens.
				String sData = Platform.mInstance.get_website_result(website.mID);
				ArrayList<ScanResult> scans = new ArrayList<ScanResult>();
				XmlFactory.parse_scanresult(sData, scans);
				if(scans.size() <= 0)
					break;
				ScanResultDlg.scanResult = scans.get(0);
				Intent intent = new Intent( ZenleNor.this, ScanResultDlg.class);
				Bundle bundle = new Bundle();
				bundle.putString("data", sData );
				intent.putExtra("msg", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
				break;
			case retManagerWebSite:
			{
				WebSiteData website = (WebSiteData) msg.obj;
				final int nID = website.mID;
				
				String sTitle = getString(R.string.website_files);
				String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(ZenleNor.mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask(){
					@Override
					public void run() {
						// Lists the site's files with an empty second argument and hands the ID
						// and XML to WebSiteFilesDlg; the progress dialog is dismissed only after
						// the activity has been started.
						String sData = Platform.mInstance.get_website_files(nID, "");
						
						Intent intent = new Intent( ZenleNor.this, WebSiteFilesDlg.class);
						Bundle bundle = new Bundle();
						bundle.putInt( "id", nID);
						bundle.putString("data", sData );
						intent.putExtra("msg", bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						loadDialog.dismiss();
					}
				};
				
				mTimer.schedule(lTask, 500);
			}
				break;
			default:
				break;
			}
			// super is called for every code, including ones no case matches.
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Maps each button ID from the main layout to its btn method; an ID without a case does
	 * nothing.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener(){
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.btnAddWebClass:
				btnAddWebClass();
				break;
			case R.id.btnMdfWebClass:
				btnMdfWebClass();
				break;
			case R.id.btnDelWebClass:
				btnDelWebClass();
				break;
			case R.id.btnAddWebSite:
				btnAddWebSite();
				break;
			case R.id.btnPolicy:
				btnPolicySetup();
				break;
			case R.id.btnAbout:
				btnAbout();
				break;
			case R.id.btnUpgrade:
				btnUpgrade();
				break;
			case R.id.btnShare:
				btnShare();
				break;
			case R.id.btnBBS:
				btnBBS();
				break;
			}
		}

	};
	
	/**
	 * One shared callback serves both group-name actions, so its type must be set before each
	 * dialog opens; inputValue reads mType to choose what to do with the text.
	 */
	private MainInputValue inputValue = new MainInputValue();
	public class MainInputValue extends MainInputCallback {
		/**
		 * No check is made here on the entered text; whatever arrives is stored as the group name.
		 */
		public void inputValue(String sValue){
			
			switch (mType) {
			case retAddWebClass:
			{
				WebClassData webClass = new WebClassData();
				webClass.mName = sValue;
				String sXml = XmlFactory.addWebClass(webClass);
				// add_webclass returns the new group ID; only a positive ID adds the group to the
				// tree.
				webClass.mID = Platform.mInstance.add_webclass(sXml);
				if (webClass.mID > 0) {
					webSiteAdapter.addClass(webClass);
				}
			} break;
			
			case retMdfWebClass:{
				// The -1 position is passed to the adapter unchanged, and the adapter picks the
				// group; a null group ends the edit without any Platform call.
				WebClassData webClass = (WebClassData) webSiteAdapter.getGroup(-1);
				if(webClass == null)break;
				webClass.mName = sValue;
				String sData = XmlFactory.addWebClass(webClass);
				// mdf_webclass returns 0 on success; only then is the label in the tree changed.
				int nRet = Platform.mInstance.mdf_webclass(sData);
				if(nRet == 0)
					webSiteAdapter.mdfClass(sValue);
			} break;
			
			default:
				break;
			}
		}
	}
	private void btnAddWebClass(){
		inputValue.setType(retAddWebClass);
		// btnMdfWebClass passes the current group name here instead of an empty string.
		inputValue.setMessage("");
		DialogHelper.showDialog(ZenleNor.this, "分类名称", inputValue);
	}
	private void btnMdfWebClass(){
		inputValue.setType(retMdfWebClass);
		inputValue.setMessage(webSiteAdapter.getGroupName(-1));
		DialogHelper.showDialog(ZenleNor.this, "分类名称",inputValue);
	}
	private void btnDelWebClass(){
		// Two checks run before the user is asked: a group that still holds sites is refused, and
		// so is the group whose ID is 1; neither case calls Platform.
		if(0 != webSiteAdapter.getChildrenCount(-1)){
			String tip = getString(R.string.del_webclass_tip1);
			DialogHelper.showToast(ZenleNor.this, tip);
			return;
		}
		final int nID = (int)webSiteAdapter.getGroupId(-1);
		if(1 == nID){
			String tip = getString(R.string.del_webclass_tip0);
			DialogHelper.showToast(ZenleNor.this, tip);
			return;
		}

		// The delete button calls del_webclass and removes the group from the tree only when it
		// returns 0; the dialog closes either way.
		AlertDialog.Builder builder = new AlertDialog.Builder(mInstance);

        builder.setTitle(R.string.tip);
		builder.setMessage(R.string.ask_delclass);
		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	int nRet = Platform.mInstance.del_webclass(nID);
				if(nRet == 0)
					webSiteAdapter.delGroup(-1);
            	dialog.dismiss();
            }
        });

		builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });

		// AlertDialog buttons exist only once the dialog has been created, so their equal weights
		// of 1 are set after the first show.
		AlertDialog dialog = builder.show();
		Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
        layoutParams.weight = 1;
        btnPositive.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams)btnNegative.getLayoutParams();
        layoutParams.weight = 1;
        btnNegative.setLayoutParams(layoutParams);
        dialog.show();
	}

	/**
	 * Add mode sends no site payload, unlike the mdf path in the handler, which passes the site
	 * XML.
	 */
	private void btnAddWebSite(){
		Intent intent = new Intent(this, WebSiteDlg.class);
		Bundle bundle = new Bundle();
		bundle.putString("mode", "add");
		intent.putExtra("msg", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void btnPolicySetup(){
		Intent intent = new Intent(this, PolicyManager.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void btnAbout(){
		Intent intent = new Intent(this, AboutBox.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Upgrade opens its URL in whatever app handles ACTION_VIEW, while btnBBS sends its URL to the
	 * in-app WebBrowser activity.
	 */
	private void btnUpgrade(){
		Intent intent= new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(getString(R.string.url_upgrade));
		intent.setData(content_url);
		startActivity(intent);
	}
	private void btnBBS(){
		Intent intent= new Intent(this, WebBrowser.class);
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(getString(R.string.url_bbs));
		intent.setData(content_url);
		startActivity(intent);
	}
	private void btnShare(){
		UtilityTools.shareText(this, getString(R.string.share_url));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		// Platform data lives in a zenlenor folder on external storage, created here before
		// Platform is initialised with that path and the device IMEI.
		String sPath = Environment.getExternalStorageDirectory().getPath();
		Platform.mFilePath = sPath + "/zenlenor";
		UtilityTools.createPath(Platform.mFilePath);
		// Set before anything can post to the handler, because the handler and the timer tasks
		// reach the activity through it.
		mInstance = this;
		
		Platform.mInstance = new Platform();
		Platform.mInstance.inital(Platform.mFilePath, MobileInfoUtil.getIMEI(this));
		
		Button addWebClass = (Button) findViewById(R.id.btnAddWebClass);
		addWebClass.setOnClickListener(clickListener);
		
		Button mdfWebClass = (Button) findViewById(R.id.btnMdfWebClass);
		mdfWebClass.setOnClickListener(clickListener);
		
		Button delWebClass = (Button) findViewById(R.id.btnDelWebClass);
		delWebClass.setOnClickListener(clickListener);
		
		Button addWebSite = (Button) findViewById(R.id.btnAddWebSite);
		addWebSite.setOnClickListener(clickListener);
		
		Button policySetup = (Button) findViewById(R.id.btnPolicy);
		policySetup.setOnClickListener(clickListener);
		
		Button aboutDlg = (Button) findViewById(R.id.btnAbout);
		aboutDlg.setOnClickListener(clickListener);
		
		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(clickListener);
		
		Button btnBBS = (Button) findViewById(R.id.btnBBS);
		btnBBS.setOnClickListener(clickListener);
		
		Button btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(clickListener);

		// Built last, since it looks up the treeWebSite container in the layout set above.
		buildWebClass();
	}
	
	private void buildWebClass()
	{
		webSiteAdapter = new WebSiteAdapter();
		webSiteAdapter.mParent = this;
		ExpandableListView listWebSite = new ExpandableListView( this );
		listWebSite.setAdapter( webSiteAdapter );
		listWebSite.setCacheColorHint(0);
		listWebSite.setDivider(null);
		listWebSite.setVisibility(View.VISIBLE);	
		
		// Both click listeners record the selection in the adapter and return false, so the list
		// still expands, collapses or handles the child click by itself.
		listWebSite.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id ) {
				
				webSiteAdapter.setSelectItem( groupPosition, -1 );
				return false;
			}
		});
		
		listWebSite.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent,
										View view,
										int groupPosition,
										int childPosition,
										long id) {

				webSiteAdapter.setSelectItem( groupPosition, childPosition );
				return false;
			}
			
		});
		
		listWebSite.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ){
				ExpandableListView.ExpandableListContextMenuInfo se = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
				ExpandableListView.getPackedPositionType(se.packedPosition);
			}
		});
		
 		Drawable draw = getResources().getDrawable(R.drawable.expander_ic_folder );
 		listWebSite.setGroupIndicator(draw);
 		// The folder indicator is drawn between 0 and 24 pixels from the row's left edge.
 		listWebSite.setIndicatorBounds(0, 24);
 		registerForContextMenu(listWebSite);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
				 										  						ViewGroup.LayoutParams.FILL_PARENT );
		root = (LinearLayout)findViewById(R.id.treeWebSite);
		root.addView(listWebSite, rl);
	
		webSiteAdapter.notifyDataSetChanged();
		// Group 0 is opened at start, after the adapter has been told its data changed.
		listWebSite.expandGroup(0);
	}

	public void onDestroy(){
		// Cancelling the timer drops delete, scan and file-list tasks that have not started yet,
		// so they do not post to a destroyed activity.
		if(null != mTimer)
			mTimer.cancel();
		mInstance = null;
		// Platform.mInstance is shut down but not cleared; the next onCreate replaces it with a
		// new instance.
		Platform.mInstance.uninital();
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is swallowed so the main screen stays open
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
}
