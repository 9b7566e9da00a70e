/*
 * Shows one file's diff report in a WebView and lets the user run the diff again under another
 * character set. Input arrives as a Bundle under "msg" (data, name, charset). On recreation that
 * Bundle comes from saved state instead of the intent. Choosing a new charset builds a request
 * from ScanResultDlg.scanResult with XmlFactory.diffScanResult and sends it to
 * Platform.mInstance.rediff_website_file on a Timer thread. The reply is parsed, and the matching
 * file's mDiff is posted to mMainHandle, which reloads the WebView on the UI thread.
 */
package com.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.ScanResult;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DiffFileDlg extends Activity {
	public String mFileName;
	public String mCharset;
	/**
	 * Kept for onSaveInstanceState, because onCreate removes the intent extra and recreation then
	 * reads this Bundle back.
	 */
	private Bundle mMsg;

	public Handler mMainHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String sData = (String) msg.obj;

			setWebView(sData);

			super.handleMessage(msg);
		}
	};

	public void setWebView(String sData) {
		// Newlines become <br> so line breaks survive HTML rendering, and &para; entities are
		// dropped; e.g. "a\nb&para;" loads as "a<br>b".
		String s = sData.replace("\n", "<br>").replace("&para;", "");
		WebView webView = (WebView) findViewById(R.id.diffWeb);
		// The content is decoded with the current mCharset, so a later charset change affects
		// every load that follows.
		webView.loadDataWithBaseURL(null, s, "text/html", mCharset, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diff_file);
		Intent intent = this.getIntent();
		Bundle bundle = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
		mMsg = bundle;
		String sData = bundle.getString("data", "");
		mFileName = bundle.getString("name", "");
		mCharset = bundle.getString("charset", "");
		intent.removeExtra("msg");

		setWebView(sData);
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.scan_report) + "(编码：" + mCharset + ")");

		ImageView ivBack = (ImageView) findViewById(R.id.imgBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		ImageView ivCharset = (ImageView) findViewById(R.id.ivCharset);
		ivCharset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String[] args = { "gbk", "utf-8" };

				// Preselects the current charset in the chooser; a value matching neither entry
				// leaves index 0, gbk, selected.
				int nIndex = 0;
				for (int i = 0; i < args.length; i++) {
					if (mCharset.equalsIgnoreCase(args[i])) {
						nIndex = i;
						break;
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(DiffFileDlg.this);
				builder.setTitle("选择编码");
				builder.setSingleChoiceItems(args, nIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking the charset already in use only closes the dialog. A new one is
						// stored before the task is scheduled, so diffScanResult and the report
						// both use it.
						if (!mCharset.equalsIgnoreCase(args[which])) {
							mCharset = args[which];

							final Timer timer = new Timer();
							final String sTitle = getString(R.string.rediff_file);
							final String sWaiting = getString(R.string.websit_wait);
							final ProgressDialog loadDialog = DialogHelper.showProgressDialog(DiffFileDlg.this, sTitle,
									sWaiting);

							final TimerTask lTask = new TimerTask() {
								@Override
								public void run() {
									timer.cancel();
									String sData = XmlFactory.diffScanResult(ScanResultDlg.scanResult, mFileName,
											mCharset);
									sData = Platform.mInstance.rediff_website_file(sData);

									ArrayList<ScanResult> newResult = new ArrayList<ScanResult>();
									XmlFactory.parse_scanresult(sData, newResult);

									// Only the first parsed ScanResult is searched, and only the
									// entry whose name equals mFileName, ignoring case, is posted.
									// If nothing matches, no message is sent and the old report
									// stays.
									if (newResult.size() > 0) {
										ScanResult result = newResult.get(0);
										for (int i = 0; i < result.mdfQue.size(); i++) {
											ScanResult.DirFile dirFile = result.mdfQue.get(i);
											if (dirFile.mName.equalsIgnoreCase(mFileName)) {
												Message msg = new Message();
												msg.obj = dirFile.mDiff;
												mMainHandle.sendMessage(msg);
												break;
											}
										}
									}
									loadDialog.dismiss();
								}
							};

							timer.schedule(lTask, 500);

							// The title changes at once, before the background rediff finishes.
							tvTitle.setText(getString(R.string.scan_report) + "(编码：" + args[which] + ")");
						}

						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original request so recreation rebuilds the same report.
		outState.putBundle("msg", mMsg);
	}
}
