/*
 * Lets the user browse folders and pick a directory or a file, returning the choice as a Message
 * posted to a handler on another dialog's static instance. The "mode" from the "msg" Bundle sets
 * the title, decides whether plain files are listed, and chooses the receiver. dir posts
 * retSelectDir to WebSiteFilesDlg, local posts retSelectLocal to WebSiteDlg, and tapping a file
 * posts retSelectFile to WebSiteFilesDlg. getFileDir rebuilds the parallel items/paths lists
 * behind FileAdapter from Platform.mInstance.list_files. The folder in use is stored under
 * "FilePath" in shared preferences and reopened next time.
 */
package com.main;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.utilities.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager extends ListActivity {

	private static final String TAG = "FileManager";

	private TextView mPath;

	/**
	 * items and paths are parallel: index i of both describes the same row, and onListItemClick
	 * looks up paths by row id.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	private String rootPath = "/";
	private String curPath = "/";
	private String mMode = "";
	/**
	 * Caller-supplied value, sent back unchanged as arg1 of the result message.
	 */
	private int mPosition = 0;
	private Bundle mMsg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_select);
		Intent intent = this.getIntent();
		Bundle bundle = null == icicle ? intent.getBundleExtra("msg") : icicle.getBundle("msg");
		mMsg = bundle;
		mPosition = bundle.getInt("pos");
		mMode = bundle.getString("mode", "");
		intent.removeExtra("msg");

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		if (mMode.equalsIgnoreCase("dir")) {
			tvTitle.setText(getString(R.string.select_download));
		} else if (mMode.equalsIgnoreCase("file")) {
			tvTitle.setText(getString(R.string.select_upload));
		} else if (mMode.equalsIgnoreCase("local")) {
			tvTitle.setText(getString(R.string.select_local));
		} else {
			// Any other mode closes the screen, though the rest of this setup still runs in this
			// call.
			finish();
		}
		mPath = (TextView) findViewById(R.id.mPath);
		Button buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences setting = getSharedPreferences(Platform.PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				// Saving curPath first makes the next FileManager open in the folder confirmed
				// here.
				editor.putString("FilePath", curPath);
				editor.commit();

				Message msg = new Message();
				if (mMode.equalsIgnoreCase("dir")) {
					msg.what = WebSiteFilesDlg.retSelectDir;
					msg.obj = curPath;
					msg.arg1 = mPosition;
					WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
				} else if (mMode.equalsIgnoreCase("file")) {

				} else if (mMode.equalsIgnoreCase("local")) {
					msg.what = WebSiteDlg.retSelectLocal;
					msg.obj = curPath;
					msg.arg1 = mPosition;
					WebSiteDlg.mInstance.mMainHandle.sendMessage(msg);
				}

				FileManager.this.finish();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancle);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileManager.this.finish();
			}
		});

		// Starts in the last saved folder, or in Platform.mFilePath when none was saved.
		SharedPreferences setting = this.getSharedPreferences(Platform.PREFS_NAME, MODE_PRIVATE);
		if (setting != null) {
			curPath = setting.getString("FilePath", Platform.mFilePath);
			getFileDir(curPath);
		} else {
			getFileDir(rootPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("msg", mMsg);
	}

	private void getFileDir(String filePath) {
		try {
			String sListFiles = Platform.mInstance.list_files(filePath);

			items = new ArrayList<String>();
			paths = new ArrayList<String>();
			mPath.setText(filePath);

			// Rows 0 and 1 are fixed entries that point to the root and to the parent folder. The
			// parent is the text before the last '/': "/sdcard/dl" gives "/sdcard", while
			// "/sdcard" has '/' at 0 and maps to "/". At the root both rows point to "/".
			if (!filePath.equals(rootPath)) {
				int pos = filePath.lastIndexOf('/');
				String path = filePath.substring(0, pos);
				if (pos == 0) {
					path = "/";
				}

				items.add("b1");
				paths.add(rootPath);

				items.add("b2");
				paths.add(path);
			} else {
				items.add("b1");
				paths.add(rootPath);

				items.add("b2");
				paths.add(rootPath);
			}

			// An empty listing still shows the two fixed rows.
			if (sListFiles.isEmpty()) {
				setListAdapter(new FileAdapter(this, items, paths));
				return;
			} else if (sListFiles.contentEquals("")) {
				setListAdapter(new FileAdapter(this, items, paths));
				return;
			}

			// list_files returns ';'-separated entries of the form type:path, where type "0" is a
			// plain file and anything else a directory. E.g. "1:/a/x;0:/a/y.txt" gives directory x
			// and, only in file mode, file y.txt.
			String[] files = sListFiles.split(";");
			for (int i = 0; i < files.length; i++) {
				String[] file = files[i].split(":");
				int pos = file[1].lastIndexOf('/');
				String name = file[1].substring(pos + 1);
				if (file[0].equalsIgnoreCase("0")) {
					if (mMode.equalsIgnoreCase("file")) {
						items.add(name);
						paths.add(file[1]);
					}
				} else {
					// Each directory is inserted at index 2, right after the fixed rows. Later
					// directories therefore land above earlier ones, and all directories stay
					// above the files appended at the end.
					items.add(2, name);
					paths.add(2, file[1]);
				}
			}

			setListAdapter(new FileAdapter(this, items, paths));
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (id >= paths.size()) {
			return;
		}

		File file = new File(paths.get((int) id));
		// A directory is opened and listed in place. A file ends the screen through openFile,
		// after its parent folder is saved as the next start folder.
		if (file.isDirectory()) {
			curPath = paths.get(position);
			getFileDir(curPath);
		} else {
			SharedPreferences setting = getSharedPreferences(Platform.PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("FilePath", file.getParent());
			editor.commit();

			openFile(paths.get((int) id));
		}
	}

	/**
	 * Reports to WebSiteFilesDlg with retSelectFile in every mode, then closes.
	 */
	private void openFile(String sFilePath) {
		Message msg = new Message();
		msg.what = WebSiteFilesDlg.retSelectFile;
		msg.obj = sFilePath;
		WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
		this.finish();
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}
}
