/*
 * Edits a four-field filter (type, file, path, size) and returns it to WebSiteDlg. The starting
 * values come from parsing the "filter" string in the "msg" Bundle with XmlFactory.parseFilter. OK
 * puts the fields' current text into a new FilterData and posts it to
 * WebSiteDlg.mInstance.mMainHandle with what = retFilter. In "add" mode each row opens a
 * DialogHelper.showDialog input bound to its field. In "mdf" mode the rows are not wired and OK is
 * hidden, so the filter can only be viewed. Any other mode closes the screen.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.FilterData;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;

public class FilterDlg extends Activity {

	private TextView mType = null;
	private TextView mFile = null;
	private TextView mPath = null;
	private TextView mSize = null;
	private Bundle mMsg;

	/**
	 * One listener shared by the four rows, dispatching on view id; it is attached only in add
	 * mode.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnType:
				btnType();
				break;
			case R.id.btnFile:
				btnFile();
				break;
			case R.id.btnPath:
				btnPath();
				break;
			case R.id.btnSize:
				btnSize();
				break;
			default:
				break;
			}
		}
	};

	void btnType() {
		DialogHelper.showDialog(FilterDlg.this, "设置过滤类型 ( 例如: gz;apk;zip )", mType);
	}

	void btnFile() {
		DialogHelper.showDialog(FilterDlg.this, "设置过滤文件 ( 例如: download/abc.apk )", mFile);
	}

	void btnPath() {
		DialogHelper.showDialog(FilterDlg.this, "设置过滤目录 ( 例如: bbs/cache;bbs/log )", mPath);
	}

	void btnSize() {
		// The size stays the typed string; the prompt gives MB as the unit and 0 for no filtering,
		// but nothing here converts it.
		DialogHelper.showDialog(FilterDlg.this, "设置过滤大小（ 单位: MB, 0 表示不过滤 ）", mSize);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_dlg);

		Intent intent = this.getIntent();
		Bundle bundle = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
		mMsg = bundle;
		String sMode = bundle.getString("mode", "");
		String sData = bundle.getString("filter");
		// When parseFilter returns null, the fields keep their layout defaults.
		FilterData filter = XmlFactory.parseFilter(sData);
		intent.removeExtra("msg");

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
				// A new FilterData is built from what the fields show at click time, not from the
				// one parsed at startup.
				FilterData filter = new FilterData();
				filter.mType = mType.getText().toString();
				filter.mFile = mFile.getText().toString();
				filter.mPath = mPath.getText().toString();
				filter.mFileSize = mSize.getText().toString();
				msg.obj = filter;
				msg.what = WebSiteDlg.retFilter;
				WebSiteDlg.mInstance.mMainHandle.sendMessage(msg);
				FilterDlg.this.finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FilterDlg.this.finish();
			}
		});

		// The OK listener reads these fields only when clicked, so they just need to be assigned
		// before the first click.
		mType = (TextView) findViewById(R.id.edType);
		mFile = (TextView) findViewById(R.id.edFile);
		mPath = (TextView) findViewById(R.id.edPath);
		mSize = (TextView) findViewById(R.id.edSize);

		if (filter != null) {
			mType.setText(filter.mType);
			mFile.setText(filter.mFile);
			mPath.setText(filter.mPath);
			mSize.setText(filter.mFileSize);
		}

		if (sMode.equalsIgnoreCase("add")) {
			LinearLayout btnType = (LinearLayout) findViewById(R.id.btnType);
			btnType.setOnClickListener(clickListener);
			LinearLayout btnFile = (LinearLayout) findViewById(R.id.btnFile);
			btnFile.setOnClickListener(clickListener);
			LinearLayout btnPath = (LinearLayout) findViewById(R.id.btnPath);
			btnPath.setOnClickListener(clickListener);
			LinearLayout btnSize = (LinearLayout) findViewById(R.id.btnSize);
			btnSize.setOnClickListener(clickListener);
		} else if (sMode.equalsIgnoreCase("mdf")) {
			btnOk.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the original Bundle, since onCreate removed the intent extra, so recreation reads
		// the same mode and filter.
		outState.putBundle("msg", mMsg);
	}
}
