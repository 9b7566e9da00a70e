/*
 * Holds one parsed policy, with empty strings, the scanType mode and auto off set as defaults.
 */
package com.rensabex;

public class PolicyData 
{
	public int     mID;
	public String  mName;
	public String  mType;
	public String  mFile;	
	public String  mPath;	
	public String  mDiff;	
	public int     mMode;
	public boolean mAuto;
	public ExecTimePoint[] weeks;
	
	public final static int    scanNone   = 0;
	public final static int    scanAll    = 1;
	public final static int    scanType   = 2;
	public final static int    scanSpec   = 3;

	/**
	 * A non-static inner class, so each instance needs an enclosing policy, as in policy.new
	 * ExecTimePoint().
	 */
	public class ExecTimePoint
	{
		public boolean mEnable;
		public String  mExecTimePoint;
		public ExecTimePoint()
		{
			mEnable  = false;
			mExecTimePoint = "";
		}
	}
	
	public PolicyData()
	{
		mName = "";
		mType = "";
		mFile = "";	
		mPath = "";	
		mDiff = "";	
		mMode = scanType;
		mAuto = false;
		// Stays null until the schedule entries are assigned.
		weeks = null;
	}	
}
