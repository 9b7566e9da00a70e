package com.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.PolicyData;

/**
 * List adapter over the shared Platform.mPolicies list. It keeps no copy, so every change made
 * here is seen by all other code that reads that list.
 */
public class PolicyAdapter extends BaseAdapter
{
	public Context parentContext;
	public LayoutInflater mInflater;

	public PolicyAdapter(Context context)
	{
		parentContext = context;
		mInflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addPolicy(PolicyData policy)
	{
		Platform.mPolicies.add(policy);
		notifyDataSetChanged();
	}

	/**
	 * Replaces only the first entry whose mID matches. With no match the list stays the same, but
	 * the view is still refreshed.
	 */
	public void mdfPolicy(PolicyData policy)
	{
		for(int i=0; i<Platform.mPolicies.size(); i++)
		{
			if(Platform.mPolicies.get(i).mID == policy.mID)
			{
				Platform.mPolicies.set(i, policy);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first entry with a matching mID. No match leaves the list unchanged.
	 */
	public void delPolicy(PolicyData policy)
	{
		for(int i=0; i<Platform.mPolicies.size(); i++)
		{
			if(Platform.mPolicies.get(i).mID == policy.mID)
			{
				Platform.mPolicies.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return Platform.mPolicies.size();
	}

	@Override
	public Object getItem(int position)
	{
		return Platform.mPolicies.get(position);
	}

	/**
	 * Every row reports id 0, so click listeners cannot tell rows apart by id and must use the
	 * position.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final PolicyData policy = Platform.mPolicies.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.policy_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are rebound on every call, not only when the row is inflated, because a
		// recycled row must capture the policy at its new position.
		Button btnMdf = (Button) convertView.findViewById(R.id.btnMdf);
		btnMdf.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The edit happens in PolicyManager's handler, not here.
				Message msg = new Message();
				msg.what = PolicyManager.retMdfPolicy;
				msg.obj = policy;
				PolicyManager.mInstance.mMainHandle.sendMessage(msg);
			}
		});
		
		Button btnDel = (Button) convertView.findViewById(R.id.btnDel);
		btnDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(PolicyManager.mInstance);
				builder.setTitle(R.string.tip);
				builder.setMessage(R.string.ask_delpolicy);
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Message msg = new Message();
						msg.what = PolicyManager.retDelPolicy;
						msg.obj = policy;
						PolicyManager.mInstance.mMainHandle.sendMessage(msg);			
						dialog.dismiss();
					}
				});
				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.show();
				
				// getButton returns the buttons only after show(), so the equal weights are set
				// afterwards. The cast assumes the button bar is a LinearLayout.
				Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);  
				Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);  
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();  
				layoutParams.weight = 1;  
				btnPositive.setLayoutParams(layoutParams);  
				layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();  
				layoutParams.weight = 1;  
				btnNegative.setLayoutParams(layoutParams);
				
				dialog.show();
			}
		});
		
		holder.name.setText(policy.mName);
		// Inflating against the parent gives the row its layout params, so this is not null. The
		// height of 160 is in pixels.
		ViewGroup.LayoutParams params= convertView.getLayoutParams();  
        params.height = 160;// 设置高度  
        convertView.setLayoutParams(params); 

		return convertView;
	}

	static class ViewHolder
	{
		TextView name;
		TextView signature;
		ImageView icon;
		Button add;
	}

	public enum RecentType
	{
		rtNone, rtPeer, rtCluster, rtChatRoom, rtBulletin, rtNew
	};

	public class RecentItem
	{
		RecentType type;
		Object obj;
		String sDate;
	}

	public static final int ItemHeight = 48;
	
	public AdapterView.OnItemClickListener recentListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}
	};
}
