/*
 * List adapter for file browser rows, built from two parallel lists: display names and full paths
 * at matching positions. Rows 0 and 1 may hold the navigation markers "b1" and "b2". Every other
 * row gets a folder or file icon by checking its path on disk.
 */
package com.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenleNor.R;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<String> mItems;
	/**
	 * Must cover every position that is not a marker row, because getView indexes it with the same
	 * position as mItems.
	 */
	private List<String> mPaths;

	public FileAdapter(Context context, List<String> items, List<String> paths)
	{
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mPaths = paths;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused, and every branch below resets both the icon and the text, so
		// no stale content remains.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.file_row, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		String sItem = mItems.get(position);
		// A marker counts only at its fixed position, so "b1" anywhere else is shown as an
		// ordinary entry.
		if (position == 0 && sItem.equals("b1"))
		{
			icon.setImageResource(R.drawable.file_back01);
			text.setText("返回根目录");
		}
		else if (position == 1 && sItem.equals("b2"))
		{
			icon.setImageResource(R.drawable.file_back02);
			text.setText("返回上一层");
		}
		else
		{
			boolean isDir = new File(mPaths.get(position)).isDirectory();
			icon.setImageResource(isDir ? R.drawable.folder : R.drawable.file);
			text.setText(sItem);
		}
		return convertView;
	}
}
