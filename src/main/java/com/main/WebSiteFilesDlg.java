package com.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.FileItemData;
import com.rensabex.Platform;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;
import com.utilities.FileUtils;
import com.utilities.UtilityTools;

import java.util.Timer;
import java.util.TimerTask;

public class WebSiteFilesDlg extends Activity {
	public WebSiteFileAdapter webSiteFileAdapter = null;
	public TextView tvRootPath;
	public LinearLayout root;
	public int mWebSiteID;
	private Bundle mMsg;
	
	public static final int retOpenDir = 1;
	public static final int retRefresh = 2;
	public static final int retRename = 3;
	public static final int retUpdate = 4;
	public static final int retDelete = 5;
	public static final int retSelectDir = 6;
	public static final int retDownloadFinish =7;
	public static final int retSelectFile = 8;
	public static final int retUploadFinish = 9;
	
	/**
	 * Set in onCreate and used by the adapter and the timer tasks to reach this activity and its
	 * handler.
	 */
	public static WebSiteFilesDlg mInstance = null;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.website_file_dlg);
        mInstance = this;
        
        ImageView ivBack = (ImageView) findViewById(R.id.imgBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				WebSiteFilesDlg.this.finish();
			}
		});

        tvRootPath = (TextView) findViewById(R.id.tvSignature);
        tvRootPath.setText("当前路径: /");
        webSiteFileAdapter = new WebSiteFileAdapter(this);
		ListView webSiteListView = new ListView(this);
		webSiteListView.setAdapter(webSiteFileAdapter);		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rl.leftMargin = 30;
		root = (LinearLayout) findViewById(R.id.treeFileItem);
		root.addView(webSiteListView, rl);
		
		Intent intent = getIntent();
		// The extra is removed from the intent below, so on recreation the bundle kept in
		// onSaveInstanceState is the source.
		Bundle bundle = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
		mMsg = bundle;
		mWebSiteID = bundle.getInt("id");
		String sData = bundle.getString("data", "");
		intent.removeExtra("msg");
		
		XmlFactory.parse_fileitem(sData, webSiteFileAdapter.listItem);
		webSiteFileAdapter.mRootPath = "";
		// An empty path means the root, so no ".." row is added on first display.
		webSiteFileAdapter.update(webSiteFileAdapter.mRootPath.isEmpty());
		
		Button btnUpload = (Button) findViewById(R.id.btnUpload);
		btnUpload.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebSiteFilesDlg.mInstance,FileManager.class);
				Bundle bundle = new Bundle();
		        bundle.putString("mode", "file");
		        intent.putExtra("msg", bundle);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																		
				WebSiteFilesDlg.mInstance.startActivity(intent);
			}
		});
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("msg", mMsg);
	}

	/**
	 * Created on the main thread with no Looper argument, so every message sent from a timer
	 * thread is handled on the UI thread.
	 */
	public Handler mMainHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case retOpenDir: // 刷新
			{	
				// Each request uses its own Timer and runs 500 ms later on the timer's thread.
				// That keeps the server call off the UI thread and lets the progress dialog appear
				// first.
				Timer timer = new Timer();
				final FileItemData item = (FileItemData)msg.obj;				
				
				final String sTitle = getString(R.string.website_files);									
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask() {					
					public void run() {																				
						// Cancelling at the start lets this one-shot timer's thread end after the
						// task.
						timer.cancel();
						// ".." drops the last "/" segment. For example, "a/b" becomes "a" and "a"
						// becomes "". At the root there is nowhere to go, so no request is made.
						if (item.mFileName.equalsIgnoreCase("..")){
							int nIdx = webSiteFileAdapter.mRootPath.lastIndexOf("/");
							if (nIdx >= 0) {
								webSiteFileAdapter.mRootPath = webSiteFileAdapter.mRootPath.substring(0, nIdx);
							} else {
								if (webSiteFileAdapter.mRootPath.isEmpty()) {									
									loadDialog.dismiss();
									return;
								} else {
									webSiteFileAdapter.mRootPath = "";
								}
							}
						}
						else{
							// Item names are paths from the root, so the name becomes the new
							// current path.
							webSiteFileAdapter.mRootPath = item.mFileName;
						}
						
						String sData = Platform.mInstance.get_website_files(mWebSiteID, webSiteFileAdapter.mRootPath);
						Message msg = new Message();
						msg.what = retRefresh;
						msg.obj = sData;
						WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
						loadDialog.dismiss();
					}
				};
				timer.schedule(lTask, 500);
				break;
			}
			case retRefresh: {
				String sData = (String)msg.obj;				
				// The list is cleared before parsing and update runs last, so the ".." row ends up
				// only at index 0.
				webSiteFileAdapter.listItem.clear();
				XmlFactory.parse_fileitem(sData, webSiteFileAdapter.listItem);				
				tvRootPath.setText(webSiteFileAdapter.mRootPath);
				webSiteFileAdapter.update(webSiteFileAdapter.mRootPath.isEmpty());
				break;
			}
			case retRename: {
				Timer timer = new Timer();
				final FileItemData item = webSiteFileAdapter.listItem.get(msg.arg1);
				final String newName = (String)msg.obj;
				final String sTitle = getString(R.string.website_renmae);									
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask() {					
					public void run() {																			
						timer.cancel();
						// The server is given the item's full path. The local name changes only
						// when the call returns 0.
						int nRet = Platform.mInstance.rename_website_file(mWebSiteID, item.mFileName, newName);
						if (nRet == 0)
							item.mFileName = newName;					
						Message msg = new Message();
						msg.obj = item;
				        msg.arg1 = nRet;
				        msg.what = retUpdate;						
				        mInstance.mMainHandle.sendMessage(msg);
				        loadDialog.dismiss();						
					}
				};
				timer.schedule(lTask, 500);				
				break;
			}
			// Shared by rename and delete: arg1 0 refreshes the list, and any other value is shown
			// as an error code.
			case retUpdate: {
				FileItemData item = (FileItemData)msg.obj;
				if (msg.arg1 == 0)
					webSiteFileAdapter.notifyDataSetChanged();
				else {
					String sMessage = "重命名文件" + item.mFileName + "错误:" + msg.arg1; 
					DialogHelper.showToast(mInstance, sMessage);
				}							
				break;
			}
			case retDelete:	{
				Timer timer = new Timer();
				final int nPosition = msg.arg1;
				final FileItemData item = (FileItemData)msg.obj;				
				final String sTitle = getString(R.string.delete_file);									
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask() {					
					public void run() {												
						timer.cancel();
						// The item is serialized and sent as the delete request.
						String sData = XmlFactory.addFileItem(item);
						int nRet = Platform.mInstance.delete_website_file(mWebSiteID, sData);
						if (nRet == 0)
							runOnUiThread(new Runnable() {
								public void run() {
									webSiteFileAdapter.listItem.remove(nPosition);
								}
							});
						Message msg = new Message();				                       
						msg.obj = item;
						msg.arg1 = nRet;
						msg.what = retUpdate;						
				        mInstance.mMainHandle.sendMessage(msg);
				        loadDialog.dismiss();
					}
				};
				timer.schedule(lTask, 500);
				break;
			}
			case retSelectDir: {				
				Timer timer = new Timer();
				final String sPath = (String)msg.obj;
				// arg1 is the listItem position of the file chosen for download.
				final FileItemData item = webSiteFileAdapter.listItem.get(msg.arg1);				
				final String sTitle = getString(R.string.download_file);									
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask() {					
					public void run() {												
						timer.cancel();
						// The file is saved in the chosen local folder under the name
						// FileUtils.getFileName gives for the remote path.
						String sLocal = sPath + "/" + FileUtils.getFileName(item.mFileName);
						int nRet = Platform.mInstance.download_website_file(mWebSiteID, item.mFileName, sLocal);
						Message msg = new Message();				                       
						msg.arg1 = nRet;
						msg.obj = sLocal;
						msg.what = retDownloadFinish;
				        mInstance.mMainHandle.sendMessage(msg);
				        loadDialog.dismiss();
					}
				};
				timer.schedule(lTask, 500);
				break;
			}
			case retDownloadFinish: {
				String sLocal = (String)msg.obj;
				if (msg.arg1 == 0)
					DialogHelper.showToast(mInstance, "文件" + sLocal + "下载成功");
				else {
					DialogHelper.showToast(mInstance, "文件" + sLocal + "下载失败:" + msg.arg1);	
				}									
				break;
			}
			case retSelectFile: {
				Timer timer = new Timer();
				final String sPath = (String) msg.obj;
				final String sTitle = getString(R.string.upload_file);
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(mInstance, sTitle, sWaiting);
				TimerTask lTask = new TimerTask() {
					public void run() {
						timer.cancel();
						String sName = FileUtils.getFileName(sPath);
						// The upload goes into the current folder. For example, with mRootPath
						// "docs" the name "x.txt" becomes "docs/x.txt", and at the root it stays
						// "x.txt".
						if (!webSiteFileAdapter.mRootPath.isEmpty())
							sName = webSiteFileAdapter.mRootPath + "/" + sName;
						int nRet = Platform.mInstance.upload_website_file(mWebSiteID, sName, sPath);
						Message msg = new Message();
						msg.arg1 = nRet;
						msg.what = retUploadFinish;
						// Name and size travel as one string joined by ';'. A ';' inside the name
						// would split into the wrong fields.
						msg.obj = sName + ";" + FileUtils.getAutoFileOrFilesSize(sPath);
						mInstance.mMainHandle.sendMessage(msg);
						loadDialog.dismiss();
					}
				};
				timer.schedule(lTask, 500);
				break;
			}
			case retUploadFinish:{
				FileItemData item;
				if (msg.arg1 == 0){
					String[] files = ((String)msg.obj).split(";");
					item = new FileItemData();
					item.mIsDir = false;
					// The new row is added at the end with the local current time instead of a
					// server listing.
					item.mFileName = files[0];
					item.mFileTime = UtilityTools.getNowDate();
					item.mFileSize = files[1];
					webSiteFileAdapter.listItem.add(item);
					webSiteFileAdapter.notifyDataSetChanged();					
					DialogHelper.showToast(mInstance, "文件" + files[0] + "上传成功");
				}												
				else {
					String[] files = ((String)msg.obj).split(";");
					String sMessage = "文件" + files[0] + "上传失败:" + msg.arg1; 
					DialogHelper.showToast(mInstance, sMessage);
				}	
				break;
			}
			}
			super.handleMessage(msg);
		}
	};
}
