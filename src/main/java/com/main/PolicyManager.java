/*
 * Shows the web policies in a ListView fed by PolicyAdapter, and lets the user add, edit or delete
 * them. The plus icon and retMdfPolicy messages posted to mMainHandle open PolicyDlg in "add" or
 * "mdf" mode. retDelPolicy messages delete a policy. addPolicy and mdfPolicy send the policy to
 * Platform as XML and update the adapter only when the platform reports success.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ZenleNor.R;
import com.rensabex.Platform;
import com.rensabex.PolicyData;
import com.rensabex.XmlFactory;
import com.utilities.DialogHelper;

public class PolicyManager extends Activity
{
	/**
	 * Set in onCreate and stays null until then; the delete branch's toast uses it as its context.
	 */
	public static PolicyManager mInstance = null;
	
	public LinearLayout root;
	public PolicyAdapter policyAdapter = null;
	
	/**
	 * Codes matched against msg.what in mMainHandle; both expect a PolicyData in msg.obj.
	 */
	public static final int retMdfPolicy = 1;
	public static final int retDelPolicy = 2;
	
	public Handler mMainHandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case retMdfPolicy:
				{
					// The policy reaches PolicyDlg through this static field, while only the mode
					// string travels in the "msg" bundle.
					PolicyDlg.mPolicy = (PolicyData)msg.obj;
					Intent intent = new Intent(PolicyManager.this, PolicyDlg.class);
					Bundle b = new Bundle();
					b.putString("mode", "mdf");
					intent.putExtra("msg", b);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PolicyManager.this.startActivity(intent);
					break;
				}
				case retDelPolicy:
				{
					PolicyData policy = (PolicyData)msg.obj;
					// Policy ID 1 is refused with a toast before any platform call.
					if(1 == policy.mID)
					{
						DialogHelper.showToast(mInstance, "默认策略不能删除！");
						break;
					}
					int nRet = Platform.mInstance.del_webpolicy(policy.mID);
					if(nRet == 0)
						policyAdapter.delPolicy(policy);
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.policy_manager);
		mInstance = this;

		ImageView ivBack = (ImageView) findViewById(R.id.imgBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		ImageView ivPlus = (ImageView) findViewById(R.id.imgPlus);
		ivPlus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(PolicyManager.this, PolicyDlg.class);
				Bundle b = new Bundle();
				b.putString("mode", "add");
				intent.putExtra("msg", b);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PolicyManager.this.startActivity(intent);
			}
		});

		policyAdapter = new PolicyAdapter(this);
		ListView policyListView = new ListView(this);
		policyListView.setAdapter(policyAdapter);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Insets the list by 30 pixels from the left.
		rl.leftMargin = 30;

	    root = (LinearLayout) findViewById(R.id.treePolicy);
		root.addView(policyListView, rl);
		policyAdapter.notifyDataSetChanged();
	}
	
	void addPolicy(PolicyData policy)
	{
		String sXml = XmlFactory.addWebPolicy(policy);
		// Overwrites the ID with the platform's result, even when that result is 0 or negative and
		// the adapter is left unchanged.
		policy.mID = Platform.mInstance.add_webpolicy(sXml);
		if (policy.mID > 0)
			policyAdapter.addPolicy(policy);
	}
	
	void mdfPolicy(PolicyData policy)
	{
		String sXml = XmlFactory.addWebPolicy(policy);
		// Success here is a return of 0, unlike addPolicy, which treats a positive ID as success.
		int nRet = Platform.mInstance.mdf_webpolicy(sXml);
		if(nRet == 0)
			policyAdapter.mdfPolicy(policy);
	}
}
