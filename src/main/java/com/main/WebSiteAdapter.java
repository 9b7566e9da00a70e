/*
 * Backs an expandable list in which each group is a WebClassData from the shared static list
 * Platform.mWebClasses and each child is one of that class's WebSiteData entries. The add, modify
 * and delete methods edit that shared list in place and then call notifyDataSetChanged so the list
 * redraws. getGroupView and getChildView read the same list back and highlight whatever
 * setSelectItem last chose. Child-row buttons do not change data here; they post Messages to
 * ZenleNor.mInstance.mMainHandle and leave the work to that handler. mParent must be assigned
 * before any view is built, because inflation uses it as the Context.
 */
package com.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.ScanResult;
import com.rensabex.WebClassData;
import com.rensabex.WebSiteData;
import com.utilities.UtilityTools;

import java.util.ArrayList;

public class WebSiteAdapter extends BaseExpandableListAdapter {
	/**
	 * Supplies the Context for inflating rows and for getGenericView, so it must be assigned from
	 * outside before the list first draws.
	 */
	public ZenleNor mParent = null;
	public int mSelectGroup = 0;
	/**
	 * A value of -1 means the group itself is selected rather than one of its children.
	 */
	public int mSelectItem = -1;
	 
	public WebSiteAdapter() {
	}
	
	public void addClass(WebClassData webClass) {
		Platform.mWebClasses.add(webClass);
		this.notifyDataSetChanged();
	}
	
	/**
	 * groupIdx starts at -1, so this always renames the class at mSelectGroup, and an out-of-range
	 * selection is ignored.
	 */
	public void mdfClass(String sNewName) {
		int groupIdx = -1;
		if (-1 == groupIdx) {
			groupIdx = mSelectGroup;
		}
		if (groupIdx >= 0
			&& groupIdx < Platform.mWebClasses.size()) {
			Platform.mWebClasses.get(groupIdx).mName = sNewName;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first site with a matching mID in each class gets the result, though every class is
	 * searched; sites with no match keep their old result, and the list redraws either way.
	 */
	public void updateWebSite(ScanResult result) {
		for (int i = 0; i < Platform.mWebClasses.size(); i++) {
			WebClassData webClass = Platform.mWebClasses.get(i);
			ArrayList<WebSiteData> webSites = webClass.webSites;
			for (int j = 0; j < webSites.size(); j++) {
				WebSiteData tmpWebSite = webSites.get(j);
				if (result.mID == tmpWebSite.mID)
				{
					tmpWebSite.mResult = result;
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * No bounds check here: a groupIdx outside the list makes ArrayList.get throw
	 * IndexOutOfBoundsException.
	 */
	public void addWebSite(int groupIdx, WebSiteData webSite) {
		WebClassData webClass = Platform.mWebClasses.get(groupIdx);
		webClass.webSites.add(webSite);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Moves an edited site. It removes the first entry with the same mID across all classes, then
	 * appends the new object to the class whose mID equals webSite.mClass. For example, site 7
	 * found in the class at index 0 and edited to mClass 3 is dropped from index 0 and added at
	 * the end of the class with mID 3. If no class has that mID, the site ends up removed and not
	 * re-added.
	 */
	public void mdfWebSite(int groupIdx, WebSiteData webSite) {
		boolean bProcess = false;
		for (int i = 0; i < Platform.mWebClasses.size(); i++) {
			WebClassData webClass = Platform.mWebClasses.get(i);
			ArrayList<WebSiteData> webSites = webClass.webSites;
			for (int j = 0; j < webSites.size(); j++) {
				WebSiteData tmpWebSite = webSites.get(j);
				if (webSite.mID == tmpWebSite.mID)
				{
					bProcess = true;
					webSites.remove(j);
					break;
				}
			}
			if (bProcess)
			{
				break;
			}
		}
		// Re-insertion runs only after a removal, so a site that was never listed is not added.
		if (bProcess)
		{
			for (int i = 0; i < Platform.mWebClasses.size(); i++) {
				WebClassData webClass = Platform.mWebClasses.get(i);
				if (webClass.mID == webSite.mClass)
				{
					webClass.webSites.add(webSite);
					break;
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Works by position, so the indexes must still match the list; the delete message carries the
	 * positions captured when the row was drawn.
	 */
	public void delWebSite(int groupIdx, int itemIdx) {
		WebClassData webClass = (WebClassData) getGroup(groupIdx);
		webClass.webSites.remove(itemIdx);
		this.notifyDataSetChanged();
	}

	/**
	 * Passing -1 as childPosition selects the group row itself; invalidation makes every visible
	 * row rebind and repaint its highlight.
	 */
	public void setSelectItem(int groupPosition, int childPosition) {
		mSelectGroup = groupPosition;
		mSelectItem = childPosition;
		this.notifyDataSetInvalidated();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		WebClassData webClass = (WebClassData)getGroup(groupPosition);
		return webClass.webSites.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The site's mID serves as the child id, which hasStableIds relies on.
		return ((WebSiteData)getChild(groupPosition, childPosition)).mID;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A position of -1 resolves to the selected group, and an out-of-range index yields 0
		// children instead of throwing.
		int groupIdx = groupPosition;
		if (-1 == groupIdx) {
			groupIdx = mSelectGroup;
		}
		if (groupIdx < 0
			 || groupIdx >= Platform.mWebClasses.size()) {
			return 0;
		}
		WebClassData webClass = (WebClassData)getGroup(groupPosition);
		return webClass.webSites.size();
	}

	 public TextView getGenericView() {
		 // The height of 24 is in pixels, because LayoutParams take raw pixel sizes.
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		            ViewGroup.LayoutParams.MATCH_PARENT, 24);

		 TextView textView = new TextView(mParent);
		 textView.setLayoutParams(lp);
		 textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		 textView.setPadding(4, 0, 0, 0);
		 return textView;
	}
	 
	/**
	 * Holds the row's subviews in the view tag, so recycled rows skip the findViewById lookups.
	 */
	static class ChildViewHolder {
		ImageView icon;
		TextView name;
		TextView scan;
		TextView url;
		ImageView ivScan;
	}
	 
	@Override
	public View getChildView(final int groupPosition, 
							final int childPosition, 
				               boolean isLastChild, 
				               View contentView, 
				               ViewGroup parent) {
		ChildViewHolder holder;
		final int webClassIdx = groupPosition;
		final int webSiteIdx = childPosition;
		final WebSiteData webSite = (WebSiteData)getChild(groupPosition, childPosition);
		// A null contentView means there is no recycled row, so the layout is inflated and its
		// holder attached; otherwise the existing holder is reused.
		if (contentView == null) {
			LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.main_child, null);
			holder =  new ChildViewHolder();
			holder.icon = (ImageView)contentView.findViewById(R.id.ivTitle);
			holder.name = (TextView)contentView.findViewById(R.id.name);
			holder.url = (TextView)contentView.findViewById(R.id.tvUrl);
			holder.scan = (TextView)contentView.findViewById(R.id.tvScan);
			holder.ivScan = (ImageView)contentView.findViewById(R.id.ivScan);
			contentView.setTag(holder);
      } else {
    	  holder = (ChildViewHolder)contentView.getTag();
      }
      
      // Builds a scan-time status line. With a result, it shows the recent date plus a safe or
      // risky label and icon. Without one, it shows a prompt to scan now and always uses the
      // danger icon.
      String sMessage = "扫描时间: ";
      if (null != webSite.mResult)
      {
    	  sMessage += UtilityTools.getRecentDate(webSite.mResult.mBegin) + "  ";
    	  sMessage += webSite.mResult.isSafe() ? "安全" : "有风险";
    	  int resDraw = webSite.mResult.isSafe() ? R.drawable.safe : R.drawable.danger;
    	  Drawable draw = parent.getResources().getDrawable(resDraw);
    	  holder.ivScan.setImageDrawable(draw);
      }
      else 
      {
    	  sMessage += "无 建议您立即进行扫描！";
    	  Drawable draw = parent.getResources().getDrawable(R.drawable.danger);
    	  holder.ivScan.setImageDrawable(draw);
      }
      
      holder.name.setText(webSite.mName);
      holder.url.setText(webSite.mUrl);
      holder.scan.setText(sMessage);
      // Listeners are set again on every bind, so a recycled row's buttons act on the site
      // currently shown and not on the one the row was first built for.
      Button btnEdit = (Button)contentView.findViewById(R.id.btnEdit);
      btnEdit.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  Message msg = new Message();
			  // arg1 carries the group index for the handler; the report message below sends only
			  // the site.
			  msg.what = ZenleNor.retMdfWebSite;
			  msg.obj = webSite;
			  msg.arg1 = webClassIdx;
			  ZenleNor.mInstance.mMainHandle.sendMessage(msg);
		  }
      });
      Button btnReport = (Button)contentView.findViewById(R.id.btnReport);
      btnReport.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  Message msg = new Message();
			  msg.what = ZenleNor.retReportWebSite;
			  msg.obj = webSite;
			  ZenleNor.mInstance.mMainHandle.sendMessage(msg);
		  }
      });
      Button btnManager = (Button)contentView.findViewById(R.id.btnManager);
      btnManager.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  Message msg = new Message();
			  msg.what = ZenleNor.retManagerWebSite;
			  msg.obj = webSite;
			  msg.arg1 = webClassIdx;
			  ZenleNor.mInstance.mMainHandle.sendMessage(msg);
		  }
      });
      Button btnScan = (Button)contentView.findViewById(R.id.btnScan);
      btnScan.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  Message msg = new Message();
			  msg.what = ZenleNor.retScanWebSite;
			  msg.obj = webSite;
			  msg.arg1 = webClassIdx;
			  ZenleNor.mInstance.mMainHandle.sendMessage(msg);
		  }
      });
      Button btnDel = (Button)contentView.findViewById(R.id.btnDel);
      btnDel.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			  // The delete asks for confirmation first, and only the positive button posts
			  // retDelWebSite, carrying both the group and child positions.
			  AlertDialog.Builder builder = new AlertDialog.Builder(ZenleNor.mInstance);
			  builder.setTitle(R.string.tip);
			  builder.setMessage(R.string.ask_delwebsite);
			  builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  Message msg = new Message();
					  msg.what = ZenleNor.retDelWebSite;
					  msg.obj = webSite;
					  msg.arg1 = webClassIdx;
					  msg.arg2 = webSiteIdx;
					  ZenleNor.mInstance.mMainHandle.sendMessage(msg);
					  dialog.dismiss();
				  }
			  });
			  builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			  });
			  // builder.show() already displays the dialog. Setting weight 1 on both buttons makes
			  // them share the width equally, which depends on their parent being a LinearLayout
			  // for the cast to succeed.
			  AlertDialog dialog = builder.show();  
			  Button btnPositive=dialog.getButton(AlertDialog.BUTTON_POSITIVE);  
			  Button btnNegative=dialog.getButton(AlertDialog.BUTTON_NEUTRAL);  
			  LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();  
			  layoutParams.weight = 1;  
			  btnPositive.setLayoutParams(layoutParams);  
			  layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();   
			  layoutParams.weight = 1;  
			  btnNegative.setLayoutParams(layoutParams);  
			  dialog.show();
		  }
      });
      
      // A child is highlighted only when both indexes match, so while a group itself is selected
      // (mSelectItem -1), none of its children are highlighted.
      if (mSelectGroup == groupPosition
    	   && mSelectItem == childPosition)
      {
    	int bgcolor = contentView.getResources().getColor(R.color.qinglv);
        contentView.setBackgroundColor(bgcolor);
      }
      else
      {
         contentView.setBackgroundColor(Color.TRANSPARENT);
      }
      return contentView;
	}

	 @Override
     public Object getGroup(int groupPosition) {
		 // A position of -1 maps to the selected group, and an out-of-range index returns null,
		 // which getChild and getGroupView cast and dereference directly.
		 int groupIdx = groupPosition;
		 if (-1 == groupIdx) {
			 groupIdx = mSelectGroup;
		 }
		 if (groupIdx >= 0
			&& groupIdx < Platform.mWebClasses.size()) {
			 return Platform.mWebClasses.get(groupIdx);
		 }
		 return null;
	}

	/**
	 * Removes the whole class together with all of its sites; -1 targets the selected group, and
	 * an out-of-range index changes nothing.
	 */
	public void delGroup(int groupIdx) {
		if (-1 == groupIdx) {
			groupIdx = mSelectGroup;
		}
		if (groupIdx >= 0
			&& groupIdx < Platform.mWebClasses.size()) {
			Platform.mWebClasses.remove(groupIdx);
			this.notifyDataSetChanged();
		}
	}

	 @Override
	public int getGroupCount() {
		return Platform.mWebClasses.size();
	}
	 
	public String getGroupName(int groupPosition) {
		// Returns an empty string when the resolved index is out of range.
		int groupIdx = groupPosition;
		if (-1 == groupIdx) {
			groupIdx = mSelectGroup;
		}
		if (groupIdx >= 0
			&& groupIdx < Platform.mWebClasses.size()) {
			return Platform.mWebClasses.get(groupIdx).mName;
		}
		return "";
	}

    @Override
    public long getGroupId(int groupPosition) {
    	// The id is the class's mID, and -1 is returned when the resolved index is out of range.
    	int groupIdx = groupPosition;
		if (-1 == groupIdx) {
			groupIdx = mSelectGroup;
		}
		if (groupIdx >= 0
			&& groupIdx < Platform.mWebClasses.size()) {
			return Platform.mWebClasses.get(groupIdx).mID;
		}
		return -1;
    }
    
    static class GroupViewHolder {
		TextView name;
		@SuppressWarnings("unused")
		TextView count;
	}

    @Override
    public View getGroupView(final int groupPosition,
							 boolean isExpanded, 
							 View contentView,
							 ViewGroup parent) {
       GroupViewHolder holder;
       if (contentView == null) {
    	   LayoutInflater inflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	   contentView = inflater.inflate(R.layout.main_group, null);
    	   holder = new GroupViewHolder();
    	   holder.name = (TextView)contentView.findViewById(R.id.groupName);
    	   contentView.setTag(holder);
       } else {
    	   holder = (GroupViewHolder)contentView.getTag();
       }
       // The yellow highlight applies only when this group is selected and no child is selected.
       if (mSelectGroup == groupPosition
    		   && -1 == mSelectItem)
       {
    	   int bgcolor = contentView.getResources().getColor(R.color.yellow);
          contentView.setBackgroundColor(bgcolor);
       }
       else
       {
          contentView.setBackgroundColor(Color.TRANSPARENT);
       }
       
       WebClassData webClass = (WebClassData)getGroup(groupPosition);
       holder.name.setText(webClass.mName);
       
       return contentView;
    }

    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
