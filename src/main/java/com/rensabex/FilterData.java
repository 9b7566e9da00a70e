/*
 * Holds file, path, size and type filter strings, and the constructor and reset set the same
 * defaults.
 */
package com.rensabex;

public class FilterData 
{
	public String mFile;
	public String mPath;
	public String mFileSize;
	public String mType;
	
	public FilterData() {
		reset();
	}
	
	public void reset()
	{
		mFile     = "";
		mPath     = "";
		mFileSize = "3";
		mType     = "gz;apk;rar;exe;mp3;mp4;png;gif;jpg;swf;psd";
	}
}
