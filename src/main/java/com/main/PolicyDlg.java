package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ZenleNor.R;
import com.rensabex.PolicyData;
import com.utilities.DialogHelper;

/**
 * Activity that edits one policy. The launching intent must carry a "msg" bundle whose "mode" is
 * "add" or "mdf". For "mdf", the static mPolicy must be set before launch, because onCreate reads
 * it and OK changes it in place.
 */
public class PolicyDlg extends Activity
{
	public static PolicyData mPolicy = null;
	private String mMode;
	private Bundle mMsg;
	private TextView mName;
	private TextView mType;
	private TextView mFile;
	private TextView mPath;
	private TextView mDiff;
	
	void btnType()
	{
		DialogHelper.showDialog(this, "文件类型", mType);
	}
	
	void btnFile()
	{
		DialogHelper.showDialog(this, "文件名称", mFile);
	}

	void btnPath()
	{
		DialogHelper.showDialog(this, "目录路径", mPath);
	}

	/**
	 * Tapping the row flips the toggle, so the whole row works as the switch.
	 */
	void btnAuto()
	{
		ToggleButton btnAuto = (ToggleButton) findViewById(R.id.tbAuto);
		boolean bChecked = btnAuto.isChecked();
		btnAuto.setChecked(!bChecked);
	}

	void btnTrack()
	{
		DialogHelper.showDialog(this, "跟踪文件类型", mDiff);
	}

	void btnName()
	{
		// In modify mode the policy with mID 1 keeps its name, and tapping the name row does
		// nothing.
		if(mMode.equalsIgnoreCase("mdf"))
		{
			if(null != mPolicy && 1 == mPolicy.mID)
				return;
		}
		DialogHelper.showDialog(this, "策略名称", mName);
	}

	/**
	 * For any mode other than "add" or "mdf", OK does nothing and the activity stays open.
	 */
	void btnOk()
	{
		if (mMode.equalsIgnoreCase("add"))
			btnAdd();
		else if (mMode.equalsIgnoreCase("mdf"))
			btnMdf();
	}

	/**
	 * A new policy always gets mID 0 here. Only the fields of the selected scan mode are filled,
	 * and the rest keep PolicyData's defaults. If no radio button is checked, mMode also keeps its
	 * default.
	 */
	void btnAdd()
	{
		PolicyData policy = new PolicyData();

		policy.mID = 0;
		policy.mName = mName.getText().toString();
		policy.mDiff = mDiff.getText().toString();
		
	
		RadioButton rbAll = (RadioButton) findViewById(R.id.rbScanAll);
		RadioButton rbType = (RadioButton) findViewById(R.id.rbScanType);
		RadioButton rbSpec = (RadioButton) findViewById(R.id.rbScanSpec);
		ToggleButton tbAuto = (ToggleButton) findViewById(R.id.tbAuto);
		
		policy.mAuto = tbAuto.isChecked();

		if (rbAll.isChecked())
		{
			policy.mMode = PolicyData.scanAll;
		}
		else if (rbType.isChecked())
		{
			policy.mMode = PolicyData.scanType;
			policy.mType = mType.getText().toString();
		}

		else if (rbSpec.isChecked())
		{
			policy.mMode = PolicyData.scanSpec;
			policy.mFile = mFile.getText().toString();
			policy.mPath = mPath.getText().toString();
		}

		PolicyManager.mInstance.addPolicy(policy);
		finish();
	}

	/**
	 * Writes straight into the shared mPolicy object before passing it on. Fields of the scan
	 * modes not selected keep their old values, so switching modes does not clear them.
	 */
	void btnMdf()
	{
		mPolicy.mName = mName.getText().toString();
		mPolicy.mDiff = mDiff.getText().toString();

		RadioButton rbAll = (RadioButton) findViewById(R.id.rbScanAll);
		RadioButton rbType = (RadioButton) findViewById(R.id.rbScanType);
		RadioButton rbSpec = (RadioButton) findViewById(R.id.rbScanSpec);
		ToggleButton tbAuto = (ToggleButton) findViewById(R.id.tbAuto);
		
		mPolicy.mAuto = tbAuto.isChecked();

		if (rbAll.isChecked())
		{
			mPolicy.mMode = PolicyData.scanAll;
		}
		else if (rbType.isChecked())
		{
			mPolicy.mMode = PolicyData.scanType;
			mPolicy.mType = mType.getText().toString();
		}
		else if (rbSpec.isChecked())
		{
			mPolicy.mMode = PolicyData.scanSpec;
			mPolicy.mFile = mFile.getText().toString();
			mPolicy.mPath = mPath.getText().toString();
		}
		PolicyManager.mInstance.mdfPolicy(mPolicy);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.policy_dlg);
		
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(clickListener);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// Each scan-mode radio shows only the input rows that mode uses: "all" hides all three,
		// "type" shows the type row, and "spec" shows the file and path rows.
		final Button btnScanAll = (Button) findViewById(R.id.rbScanAll);
		btnScanAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LinearLayout loScanType = (LinearLayout) findViewById(R.id.loScanType);
				loScanType.setVisibility(View.GONE);

				LinearLayout loScanFile = (LinearLayout) findViewById(R.id.loScanFile);
				loScanFile.setVisibility(View.GONE);
				LinearLayout loScanPath = (LinearLayout) findViewById(R.id.loScanPath);
				loScanPath.setVisibility(View.GONE);
			}
		});

		Button btnScanType = (Button) findViewById(R.id.rbScanType);
		btnScanType.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LinearLayout loScanType = (LinearLayout) findViewById(R.id.loScanType);
				loScanType.setVisibility(View.VISIBLE);

				LinearLayout loScanFile = (LinearLayout) findViewById(R.id.loScanFile);
				loScanFile.setVisibility(View.GONE);
				LinearLayout loScanPath = (LinearLayout) findViewById(R.id.loScanPath);
				loScanPath.setVisibility(View.GONE);
			}
		});

		Button btnScanSpec = (Button) findViewById(R.id.rbScanSpec);
		btnScanSpec.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LinearLayout loScanType = (LinearLayout) findViewById(R.id.loScanType);
				loScanType.setVisibility(View.GONE);

				LinearLayout loScanFile = (LinearLayout) findViewById(R.id.loScanFile);
				loScanFile.setVisibility(View.VISIBLE);
				LinearLayout loScanPath = (LinearLayout) findViewById(R.id.loScanPath);
				loScanPath.setVisibility(View.VISIBLE);
			}
		});
		
		LinearLayout btnName = (LinearLayout) findViewById(R.id.btnName);
		btnName.setOnClickListener(clickListener);
		
		LinearLayout loScanType = (LinearLayout) findViewById(R.id.loScanType);
		loScanType.setOnClickListener(clickListener);

		LinearLayout loScanFile = (LinearLayout) findViewById(R.id.loScanFile);
		loScanFile.setOnClickListener(clickListener);
		LinearLayout loScanPath = (LinearLayout) findViewById(R.id.loScanPath);
		loScanPath.setOnClickListener(clickListener);

		LinearLayout loAutoProc = (LinearLayout) findViewById(R.id.loAutoProc);
		loAutoProc.setOnClickListener(clickListener);
		
		LinearLayout loTrackType = (LinearLayout) findViewById(R.id.loTrackType);
		loTrackType.setOnClickListener(clickListener);

		mName = (TextView) findViewById(R.id.edName);
		mType = (TextView) findViewById(R.id.edType);
		mFile = (TextView) findViewById(R.id.edFile);
		mPath = (TextView) findViewById(R.id.edPath);
		mDiff = (TextView) findViewById(R.id.edTrack);

		Intent intent = getIntent();
		// The extra is removed from the intent just below, so after recreation the bundle has to
		// come from the saved state that onSaveInstanceState fills.
		mMsg = null == savedInstanceState ? intent.getBundleExtra("msg") : savedInstanceState.getBundle("msg");
		mMode = mMsg.getString("mode", "");
		intent.removeExtra("msg");
		// In add mode the type row stays visible at first while file and path are hidden, and this
		// code checks no radio button.
		if (mMode.equalsIgnoreCase("add"))
		{
			loScanFile.setVisibility(View.GONE);
			loScanPath.setVisibility(View.GONE);
		}
		else if (mMode.equalsIgnoreCase("mdf"))
		{
			mName.setText(mPolicy.mName);
			mType.setText(mPolicy.mType);
			mFile.setText(mPolicy.mFile);
			mPath.setText(mPolicy.mPath);
			mDiff.setText(mPolicy.mDiff);

			RadioButton rbAll = (RadioButton) findViewById(R.id.rbScanAll);
			RadioButton rbType = (RadioButton) findViewById(R.id.rbScanType);
			RadioButton rbSpec = (RadioButton) findViewById(R.id.rbScanSpec);
			ToggleButton tbAuto = (ToggleButton) findViewById(R.id.tbAuto);
			
			tbAuto.setChecked(mPolicy.mAuto);
			// An unknown mMode checks no radio button and leaves all three rows visible. For
			// scanType the type row stays visible, and for scanSpec the file and path rows stay
			// visible.
			if (mPolicy.mMode == PolicyData.scanAll)
			{
				rbAll.setChecked(true);
				loScanType.setVisibility(View.GONE);
				loScanFile.setVisibility(View.GONE);
				loScanPath.setVisibility(View.GONE);
			}
			else if (mPolicy.mMode == PolicyData.scanType)
			{
				rbType.setChecked(true);
				loScanFile.setVisibility(View.GONE);
				loScanPath.setVisibility(View.GONE);
			}
			else if (mPolicy.mMode == PolicyData.scanSpec)
			{
				rbSpec.setChecked(true);
				loScanType.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBundle("msg", mMsg);
	}

	/**
	 * One shared listener for the tappable rows and OK, told apart by view id. Ids not listed are
	 * ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btnName:
				btnName();
				break;
			case R.id.loScanType:
				btnType();
				break;
			case R.id.loScanFile:
				btnFile();
				break;
			case R.id.loScanPath:
				btnPath();
				break;
			case R.id.loAutoProc:
				btnAuto();
				break;
			case R.id.loTrackType:
				btnTrack();
				break;
			case R.id.btnOk:
				btnOk();
				break;
			default:
				break;
			}
		}
	};
}
