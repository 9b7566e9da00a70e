package com.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.FileItemData;
import com.utilities.DialogHelper;
import com.utilities.FileUtils;
import com.utilities.MainInputCallback;

import java.util.ArrayList;

public class WebSiteFileAdapter extends BaseAdapter {
	public Context parentContext;
	public LayoutInflater mInflater;
	public String mRootPath = "";
	public boolean mIsRoot = false;
	public ArrayList<FileItemData> listItem = new ArrayList<FileItemData>();
	private MainInputValue inputValue = new MainInputValue();
	
	public WebSiteFileAdapter(Context context) {
		parentContext = context;				
		mInflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Must be called right after listItem has been refilled. When not at the root it puts a ".."
	 * row at index 0, so calling it twice without clearing adds two ".." rows.
	 */
	public void update(boolean isRoot) {
		if (!isRoot) {
			FileItemData parent = new FileItemData();
			parent.mIsDir = true;
			parent.mFileName = "..";
			listItem.add(0, parent);
		}
		mIsRoot = isRoot;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileItemData item = listItem.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.website_file_item, parent,
					false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.other = (TextView) convertView.findViewById(R.id.other);
			holder.btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
			holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
			holder.btnRename = (Button) convertView.findViewById(R.id.btnRename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Listeners are reattached on every bind because a recycled row now shows a different
		// position and item.
		Button btnRename = (Button) convertView.findViewById(R.id.btnRename);
		btnRename.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One shared MainInputValue serves every row, so the last dialog opened sets the
				// type and position that its callback reads.
				inputValue.setType(retRename);
				inputValue.setPosition(position);
				inputValue.setMessage(item.mFileName);				
				DialogHelper.showDialog(parentContext, parentContext.getString(R.string.website_renmae), inputValue);
			}
		});
		
		Button btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Directories cannot be downloaded, so the button does nothing for them.
				if (item.mIsDir) return;
				Intent intent = new Intent(WebSiteFilesDlg.mInstance,FileManager.class);
				Bundle bundle = new Bundle();
		        // The position is an index into listItem, which counts the ".." row when there is
		        // one.
		        bundle.putInt("pos", position);
		        bundle.putString("mode", "dir");
		        intent.putExtra("msg", bundle);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);													
				WebSiteFilesDlg.mInstance.startActivity(intent);					
			}
		});
		
		Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputValue.setType(retDelete);
				inputValue.setPosition(position);
				inputValue.setMessage("您要删除服务器上的文件\"" + item.mFileName + "\"吗，不可以恢复?");
				DialogHelper.showAskDialog(parentContext, parentContext.getString(R.string.delete_file), inputValue);
			}
		});
		
		if (item != null) {
			Drawable draw;			
			String sOther = item.mFileTime;
			String sName = FileUtils.getFileName(item.mFileName);
			if (item.mIsDir) {
				int resDraw = R.drawable.folder;
				// Only the ".." row, at position 0 below the root, gets the back icon.
				if (mIsRoot || position != 0)
					resDraw = R.drawable.folder;
				else
					resDraw =R.drawable.file_back02;				
				draw = parent.getResources().getDrawable(resDraw);				
				holder.icon.setImageDrawable(draw);
			} else {				
				draw = parent.getResources().getDrawable(R.drawable.file);
				holder.icon.setImageDrawable(draw);
				sOther += ("  大小: " + item.mFileSize);
			}
			holder.name.setText(sName);
			holder.other.setText(sOther);
			// The ".." row offers no actions. Visibility is reset in both branches because
			// recycled rows keep their previous state.
			if (position == 0 && !mIsRoot) {
				holder.btnDelete.setVisibility(View.GONE);
				holder.btnRename.setVisibility(View.GONE);
				holder.btnDownload.setVisibility(View.GONE);
			}
			else {
				holder.btnDelete.setVisibility(View.VISIBLE);
				holder.btnRename.setVisibility(View.VISIBLE);
				holder.btnDownload.setVisibility(View.VISIBLE);
			}
		}
		
		// Tapping a row opens it only when it is a directory. The handler works out the new path
		// from the item.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (item.mIsDir) {
					Message msg = new Message();
					msg.obj = item;
					msg.what = WebSiteFilesDlg.retOpenDir;
					WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
				}
			}
		});
		
		// The row was inflated with its parent, so layout params exist. Its height is a fixed 160
		// pixels, set on every bind.
		ViewGroup.LayoutParams lp = convertView.getLayoutParams();
		lp.height = 160;
		convertView.setLayoutParams(lp);
		
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
		TextView other;
		Button btnDownload;
		Button btnRename;
		Button btnDelete;
	}
	
    /**
     * These are dialog types, separate from the message codes in WebSiteFilesDlg, where rename is
     * 3 and delete is 5.
     */
    public static final int retRename = 1;
    public static final int retDelete = 2;
    
    public class MainInputValue extends MainInputCallback{   
    	
    	/**
    	 * Stays -1 until a button sets it. A callback before that would make listItem.get(-1)
    	 * throw.
    	 */
    	public int nPosition = -1;
		void setPosition(int val) {
			nPosition = val;
		}
		
		public void inputValue(String value){
			FileItemData item = listItem.get(nPosition);
			switch(mType){
			// Rename sends only the position and the new name. The handler looks the item up again
			// itself.
			case retRename:
				Message msg = new Message();
				msg.what = WebSiteFilesDlg.retRename;
				msg.obj = value;
				msg.arg1 = nPosition;
				WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
				break;
				
			case retDelete:
				msg = new Message();
				msg.obj = item;
				msg.arg1 = nPosition;
				msg.what = WebSiteFilesDlg.retDelete;
				WebSiteFilesDlg.mInstance.mMainHandle.sendMessage(msg);
				break;
			}
		}			
	}
}
