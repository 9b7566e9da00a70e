/*
 * Collects one scan's outcome as three queues of added, modified and deleted entries, each with
 * its name, result, diff, charset and old and new times. isSafe checks the add queue, then modify,
 * then delete, and returns false at the first entry whose result is not "success" in any letter
 * case.
 */
package com.rensabex;

import java.util.ArrayList;

public class ScanResult 
{
	public int           mID;
	public String        mBegin;
	public String        mEnd;	
	public ArrayList<DirFile>  addQue;		
	public ArrayList<DirFile>  delQue;	
	public ArrayList<DirFile>  mdfQue;		

	public final static int  scanAdd  = 1;
	public final static int  scanMdf  = 2;
	public final static int  scanDel  = 3;
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing ScanResult instance.
	 */
	public class DirFile
	{
		public String  mName ;
		public String  mResult;		
		public String  mDiff;	
		public String  mCharset;
		public String  oldTime;	
		public String  newTime;	
		public boolean mIsDir;
		
		/**
		 * A new entry's empty result makes isSafe return false until the result is set.
		 */
		public DirFile()
		{
			mName   = "";
			mResult = "";			
			mDiff   = "";	
			mCharset = "";	
			oldTime = "";	
			newTime = "";		
			mIsDir  = false;
		}
	}	
	
	
	// Safe when every queued change has a "success" result
	public boolean isSafe()
	{
		boolean ret = true;
		
		// Empty queues count as safe; ret never becomes false, so only the early returns in the
		// loops report failure.
		if( addQue.size() == 0 && mdfQue.size() == 0 && delQue.size() == 0 )
		{
			ret = true;
		}
		else
		{
			for(int i = 0; i < addQue.size(); i++ )
			{
				DirFile file = addQue.get(i);
				if( !file.mResult.equalsIgnoreCase("success") )
				{
					return false;
				}
			}			

			for(int i = 0; i < mdfQue.size(); i++ )
			{
				DirFile file = mdfQue.get(i);
				if( !file.mResult.equalsIgnoreCase("success") )
				{
				    return false;	
				}
			}	
			
			for(int i = 0; i < delQue.size(); i++ )
			{
				DirFile file = delQue.get(i);
				if( !file.mResult.equalsIgnoreCase("success") )
				{
					return false;
				}
			}			
		}
			
		return ret;
	}

	
	public ScanResult()
	{
		mID   = 0;
		addQue = new ArrayList<ScanResult.DirFile>(); 
		delQue = new ArrayList<ScanResult.DirFile>(); 
		mdfQue = new ArrayList<ScanResult.DirFile>();
	}
}
