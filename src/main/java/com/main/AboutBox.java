/*
 * Shows the registration screen built around one value: onCreate reads the device IMEI through
 * MobileInfoUtil into mMachineID and displays it, and the copy and activate controls then work
 * from that value. Activation calls Platform.mInstance.reg_active on a one-shot Timer thread and
 * posts the returned code to mMainHandle, which shows the result as a toast on the UI thread. Both
 * copy controls share copyMachine. The buy and main-site controls open the in-app WebBrowser with
 * a URL from string resources.
 */
package com.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.utilities.DialogHelper;
import com.utilities.FileUtils;
import com.utilities.UtilityTools;

import java.util.Timer;
import java.util.TimerTask;

public class AboutBox extends Activity {
	/**
	 * Filled in onCreate; copyMachine and the activation task read it, so they rely on onCreate
	 * having run first.
	 */
	public String mMachineID;

	/* 提示消息 */
	public Handler mMainHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the code returned by reg_active: 0 is reported as success, and any
			// other value, e.g. 3, appears in the failure toast as 错误码(3).
			if (msg.arg1 == 0) {
				DialogHelper.showToast(AboutBox.this, "您的授权已成功激活，感谢您的支持！");
			} else {
				DialogHelper.showToast(AboutBox.this, "您的授权激活失败，错误码(" + msg.arg1 + ")，请您联系我们进一步确认");
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the machine ID to the clipboard as plain text, then also passes it to
	 * UtilityTools.shareText behind a fixed request sentence, so the user can either paste it or
	 * share it.
	 */
	public void copyMachine() {
		ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("zenlenor", mMachineID);
		cmb.setPrimaryClip(clip);
		DialogHelper.showToast(AboutBox.this, "您的机器码已经复制到剪切板内了~");
		UtilityTools.shareText(AboutBox.this, "我想注册这个软件，我的机器码是: " + mMachineID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_box);

		Button btnCancel = (Button) findViewById(R.id.btnExit);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new Timer is made for each click, and the task cancels it first, so the
				// timer's thread ends after this single run.
				final Timer timer = new Timer();
				final String sTitle = getString(R.string.reg_checkin);
				final String sWaiting = getString(R.string.websit_wait);
				final ProgressDialog loadDialog = DialogHelper.showProgressDialog(AboutBox.this, sTitle, sWaiting);

				final TimerTask lTask = new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						// reg_active runs on the timer thread, not the UI thread, so its result
						// goes back through mMainHandle instead of being shown here.
						final int nRet = Platform.mInstance.reg_active(mMachineID);

						Message msg = new Message();
						msg.arg1 = nRet;
						mMainHandle.sendMessage(msg);
						loadDialog.dismiss();
					}
				};

				// Activation starts 500 ms after the click, with the progress dialog already
				// showing.
				timer.schedule(lTask, 500);
			}
		});

		LinearLayout btnBuy = (LinearLayout) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target is the app's own WebBrowser activity, which gets the URL as the
				// intent data.
				Intent intent = new Intent(AboutBox.this, WebBrowser.class);
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(getString(R.string.url_buy));
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		LinearLayout btnMainWeb = (LinearLayout) findViewById(R.id.btnMainWeb);
		btnMainWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutBox.this, WebBrowser.class);
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(getString(R.string.url_main));
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		ImageView ivZFB = (ImageView) findViewById(R.id.imgFull7);
		ivZFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decodes the bundled image and writes it as example_zfb.png under
				// Platform.mFilePath; the toast repeats that full path.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.zfb);
				FileUtils.saveFile(AboutBox.this, bmp, Platform.mFilePath, "example_zfb.png");
				DialogHelper.showToast(AboutBox.this, "图片已经保存在" + Platform.mFilePath + "/example_zfb.png");
			}
		});

		LinearLayout llMachine = (LinearLayout) findViewById(R.id.btnPolicy);
		llMachine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copyMachine();
			}
		});

		Button btnCopy = (Button) findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copyMachine();
			}
		});

		TextView tvMachine = (TextView) findViewById(R.id.tvMachine);
		// This must be set before any click handler runs, because copying and activation both read
		// mMachineID.
		mMachineID = MobileInfoUtil.getIMEI(this);
		tvMachine.setText(getString(R.string.reg_machine) + mMachineID);
	}
}
