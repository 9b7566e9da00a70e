/*
 * Plain holder for one listing entry: directory flag, name, size and time as text.
 */
package com.rensabex;

public class FileItemData 
{
	public boolean mIsDir;
	public String mFileName;     
	public String mFileSize;     
	public String mFileTime;     

}
