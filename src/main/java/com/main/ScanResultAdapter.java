/*
 * Feeds an ExpandableListView with three fixed groups taken from the shared static
 * ScanResultDlg.scanResult: added entries in group 0, modified in group 1 and deleted in group 2.
 * getGroup and getChild both map a position to one of those lists, so changing the group order
 * means changing both, plus the titles in getGroupView and the group-1 branch in getChildView.
 * Selection lives in mSelectGroup and mSelectItem. The owning activity's click listeners set them
 * through setSelectItem, and both view methods read them to paint the highlighted row.
 */
package com.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.ScanResult.DirFile;
import com.utilities.UtilityTools;

import java.util.ArrayList;

public class ScanResultAdapter extends BaseExpandableListAdapter {

	/**
	 * Owning activity. Every inflation and the report button's intent use it as their Context, so
	 * it has to be assigned before the list asks for any view.
	 */
	public ScanResultDlg mParent;
	
	/**
	 * Selected group and child. A child index of -1 means the group header itself is selected, so
	 * the defaults select the header of group 0.
	 */
	public int mSelectGroup = 0;
	public int mSelectItem = -1;
	
	/**
	 * Views of a group header row, kept in the row's tag so a recycled row skips findViewById.
	 */
	static class GroupViewHolder {
		TextView name;
		TextView count;
	}
	
	/**
	 * Views of a child row, cached the same way. proc shows the safe or danger icon for modified
	 * files, and btnReport opens the diff screen.
	 */
	static class ChildViewHolder {
		ImageView icon;
		TextView name;
		TextView diff;
		ImageView proc;
		Button btnReport;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for any group outside 0–2. A child index past the end of its list throws
		// from ArrayList.get.
		if (groupPosition == 0)
			return ScanResultDlg.scanResult.addQue.get(childPosition);
		else if (groupPosition == 1)
			return ScanResultDlg.scanResult.mdfQue.get(childPosition);
		else if (groupPosition == 2)
			return ScanResultDlg.scanResult.delQue.get(childPosition);
		
		return null;
	}

    public void setSelectItem(int nSelectGroup, int nSelectItem) 
    {
	    mSelectGroup = nSelectGroup;
		mSelectItem = nSelectItem;
	    // Invalidating makes the list rebuild every visible row, so the old highlight is cleared
	    // while the new one is drawn.
	    this.notifyDataSetInvalidated ();
    }

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just the index inside the group, so the third added entry and the third deleted
		// entry both get id 2.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		@SuppressWarnings("unchecked")
		ArrayList<DirFile> items = (ArrayList<DirFile> )getGroup(groupPosition);
		return items.size();
	}
	
	public TextView getGenericView() {
	    // Layout parameters for the ExpandableListView
	    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, 24);

	    TextView textView = new TextView(mParent);
	    textView.setLayoutParams(lp);
	    // Center the text vertically
	    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    // Set the text starting position
	    textView.setPadding(4, 0, 0, 0);
	    return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        int resDraw;
        String sMessage;

		final DirFile item = (DirFile)getChild(groupPosition, childPosition);
		
		ChildViewHolder holder;
        // Inflates and caches a new row only when the list offers no recycled view. Otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mParent.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.result_child, null);
            
            holder = new ChildViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.contactIcon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.diff = (TextView) convertView.findViewById(R.id.tvDiff);
            holder.proc = (ImageView) convertView.findViewById(R.id.ivDiff);
            holder.btnReport = (Button) convertView.findViewById(R.id.btnReport);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row reports its current item
        holder.btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener captures the final item, so each click sends that row's diff text,
				// name and charset, packed in a bundle under the extra key msg. CLEAR_TOP brings
				// back an existing DiffFileDlg in the task rather than stacking a second one.
				Intent intent = new Intent(mParent, DiffFileDlg.class);
				Bundle bundle = new Bundle();
				bundle.putString("data", item.mDiff);
				bundle.putString("name", item.mName);
				bundle.putString("charset", item.mCharset);
				intent.putExtra("msg", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mParent.startActivity(intent);
			}
        });

        // For group 1 the status text is replaced by a time label with the date from
        // getRecentDate, and a safe or danger icon is set. Other groups show mResult as is and
        // clear the icon, so a recycled modified row does not keep it.
        if (item != null) {
        	sMessage = item.mResult;
        	if (groupPosition == 1)  {
    			// Any casing of "success" picks the safe icon. Every other value, including an
    			// empty string, picks danger.
    			if (item.mResult.equalsIgnoreCase("success"))
    				resDraw = R.drawable.safe;
    			else
    				resDraw = R.drawable.danger;
    			
    			Drawable draw = parent.getResources().getDrawable(resDraw);
    			holder.proc.setImageDrawable(draw);
    			sMessage = "修改时间: " + UtilityTools.getRecentDate(item.newTime);
        	}
        	else
        		holder.proc.setImageDrawable(null);
        	holder.name.setText(item.mName);
        	holder.diff.setText(sMessage);
        	// Visibility is set both ways because a recycled row may still carry the last item's
        	// state. The button shows only when there is diff text.
        	if (item.mDiff.isEmpty()) {
        		holder.btnReport.setVisibility(View.GONE);
        	}
        	else {
        		holder.btnReport.setVisibility(View.VISIBLE);
        	}
        }

        // Same recycling reason: the selected child gets the qinglv colour, and every other row is
        // reset to transparent.
        if (mSelectGroup == groupPosition && mSelectItem == childPosition) {
        	int bgcolor = convertView.getResources().getColor(R.color.qinglv);
        	convertView.setBackgroundColor(bgcolor);
        }
        else {
        	convertView.setBackgroundColor(Color.TRANSPARENT);
        }
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the live list fields themselves. When ScanResultDlg replaces scanResult, later
		// calls read the new lists.
		if (groupPosition == 0)
			return ScanResultDlg.scanResult.addQue;
		else if (groupPosition == 1)
			return ScanResultDlg.scanResult.mdfQue;
		else if (groupPosition == 2)
			return ScanResultDlg.scanResult.delQue;
		return null;
	}

	@Override
	public int getGroupCount() {
		// Always three, even when a list is empty. An empty group still shows, with a count of 0.
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		
    	GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mParent.getSystemService
              (Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.main_group, null);
            
            holder = new GroupViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.groupName);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The header is highlighted only while the group itself, not one of its children, is
        // selected.
        if (mSelectGroup == groupPosition && mSelectItem == -1) {
        	int bgcolor = convertView.getResources().getColor(R.color.yellow);
        	convertView.setBackgroundColor(bgcolor);
        }
        else {
        	convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // Each title is a fixed label plus the current list size in brackets. For example, 5
        // modified files give the group-1 label followed by "[ 5 ]".
        if (groupPosition == 0)
        	holder.name.setText("被添加的文件或目录 [ " + ScanResultDlg.scanResult.addQue.size() + " ]");
        else if (groupPosition == 1)
        	holder.name.setText("被修改的文件 [ " + ScanResultDlg.scanResult.mdfQue.size() + " ]");
        else if (groupPosition == 2)
        	holder.name.setText("被删除的文件或目录 [ " + ScanResultDlg.scanResult.delQue.size() + " ]");
        
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the activity's onChildClick listener.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
