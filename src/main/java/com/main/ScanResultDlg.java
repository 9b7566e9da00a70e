/*
 * Shows one scan result as an expandable tree and lets the user act on it. It takes a bundle from
 * the extra msg or from saved state, builds an ExpandableListView around ScanResultAdapter in
 * code, and adds it to the treeScanResult layout. The result lives in the static scanResult field,
 * which the adapter and the title read directly. Two buttons run restore in either mode on a timer
 * thread and reload the tree from the parsed reply. A third button hands the current result to the
 * main handler as restore-finished and closes the screen.
 */
package com.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.ScanResult;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ScanResultDlg extends Activity {
    /**
     * Static, so the adapter and every instance share it. restore replaces it on the UI thread
     * with the parsed reply.
     */
    public static ScanResult scanResult = new ScanResult();
    public ScanResultAdapter scanResultAdapter;
    /**
     * Kept so onSaveInstanceState can put the same bundle back under msg for a recreated activity.
     */
    private Bundle mMsg;

	public LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result);

        ImageView ivBack = (ImageView) findViewById(R.id.imgBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}        	
        });

        Intent intent = getIntent();
		// On recreation the bundle comes from saved state, which onSaveInstanceState fills from
		// mMsg. Otherwise it comes from the launch intent.
		Bundle bundle = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
		mMsg = bundle;
  		bundle.getString("data", "");
		intent.removeExtra("msg");//清除当前的Intent资源

        scanResultAdapter = new ScanResultAdapter();
        // Must be set before setAdapter below, since the adapter's view methods inflate through
        // mParent.
        scanResultAdapter.mParent = this;

		final ExpandableListView siteListView = new ExpandableListView(this);
		siteListView.setAdapter(scanResultAdapter);
		// A cache colour hint of 0 lets the list draw over a transparent background while
		// scrolling.
		siteListView.setCacheColorHint(0);
		siteListView.setDivider(null);
		siteListView.setVisibility(View.VISIBLE);
		siteListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int groupPosition, long arg3) {
				// Child -1 selects the header. Returning false leaves the list to perform its
				// default expand or collapse.
				scanResultAdapter.setSelectItem(groupPosition, -1);
				return false;
			}});

		siteListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				// Selects this child. Returning false keeps the list's default click handling.
				scanResultAdapter.setSelectItem(groupPosition, childPosition);
				return false;
			}});

		siteListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
	      @Override  
	      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
	    	  ExpandableListContextMenuInfo info =   
	    	      (ExpandableListContextMenuInfo) menuInfo;	    	      
	    	  ExpandableListView.getPackedPositionType(info.packedPosition);
	      }  
		}); 

		Drawable draw = getResources().getDrawable(R.drawable.expander_ic_folder);
		siteListView.setGroupIndicator(draw);
		registerForContextMenu(siteListView);  

		// Layout parameters for the ExpandableListView
    	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	// A 30-pixel left indent for the tree inside the root layout.
    	rl.leftMargin = 30;
    	root = (LinearLayout)findViewById(R.id.treeScanResult);
    	root.addView(siteListView, rl);
    	scanResultAdapter.notifyDataSetChanged();
    	
    	String sTitle = "扫描时间: ";
    	// The title is a fixed label, then the begin and end values separated by a dash.
    	sTitle += scanResult.mBegin + " - " + scanResult.mEnd;
    	TextView tvSignature = (TextView)findViewById(R.id.tvSignature);
    	tvSignature.setText(sTitle);

    	Button btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
    	btnUpgrade.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// false and true choose the two restore modes described above restore.
  				restore(false);
  			}
    	});

    	Button btnFixit = (Button)findViewById(R.id.btnFixit);
    	btnFixit.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
  				restore(true);
  			}
    	});

    	Button btnKeep = (Button)findViewById(R.id.btnKeep);
    	btnKeep.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View arg0) {
				// Sends the current result unchanged as a restore-finished message to the main
				// screen's handler, then closes this screen.
				Message msg = new Message();
				msg.obj = scanResult;
				msg.what = ZenleNor.retRestoreFinish;
				ZenleNor.mInstance.mMainHandle.sendMessage(msg);
  				finish();
  			}
    	});

    }

	// fixit puts the site back as the baseline; else the site's changes are taken into the baseline
	void restore(final boolean bFixit) {
		// The work runs once on a Timer thread 500 ms later, which keeps serialising and the
		// platform call off the UI thread. The task cancels its own timer on entry, so the thread
		// ends after this single run.
		Timer timer = new Timer();
		String sTitle = getString(R.string.scan_fixit);
		String sWaiting = getString(R.string.websit_wait);
		final ProgressDialog loadDialog = DialogHelper.showProgressDialog(scanResultAdapter.mParent, sTitle, sWaiting);
		TimerTask lTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				String sXml = XmlFactory.addScanResult(scanResult, bFixit);
				sXml = Platform.mInstance.restore_website(sXml);
				// The dialog is dismissed before the reply is checked. An empty reply therefore
				// just closes the dialog and leaves the tree as it was.
				loadDialog.dismiss();
				if (!sXml.isEmpty()) {
					ArrayList<ScanResult> args = new ArrayList<ScanResult>();
					XmlFactory.parse_scanresult(sXml, args);
					// Only the first parsed result is used.
					final ScanResult result = args.get(0);
					// The static field and the adapter are updated on the UI thread, because list
					// views may only be touched there.
					runOnUiThread(new Runnable() {
						public void run() {
							scanResult = result;
							scanResultAdapter.notifyDataSetChanged();
						}
					});
					// A safe result is reported to the main handler and the screen closes.
					// Otherwise the screen stays open on the reloaded tree.
					if (result.isSafe()) {
						Message msg = new Message();
						msg.obj = result;
						msg.what = ZenleNor.retRestoreFinish;
						ZenleNor.mInstance.mMainHandle.sendMessage(msg);
						finish();
					}
				}
			}
		};
		timer.schedule(lTask, 500);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the original bundle under msg so onCreate can read it back after recreation.
        outState.putBundle("msg", mMsg);
    }
}
