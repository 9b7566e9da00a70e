/*
 * Static file helpers: renaming, taking the name from a path, giving the readable size of a file
 * or a whole directory tree, and saving a bitmap as a PNG.
 */
package com.utilities;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class FileUtils
{
	public static boolean renameFile(String sOldPath, String sNewPath)
	{
		return new File(sOldPath).renameTo(new File(sNewPath));
	}

	public static String getFileName(String sPath)
	{
		// With no slash, lastIndexOf returns -1, so the whole string comes back; a trailing slash
		// yields an empty name.
		return sPath.substring(sPath.lastIndexOf('/') + 1);
	}

	public static String getAutoFileOrFilesSize(String sPath)
	{
		long size = getSize(new File(sPath));
		DecimalFormat df = new DecimalFormat("#.##");
		// Example: 1536 bytes is not under 1024 but is under 1048576, so it prints "1.5KB".
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}

	private static long getSize(File file)
	{
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		// listFiles returns null for unreadable directories, which then count as zero bytes.
		for (int i = 0; files != null && i < files.length; i++)
			size += getSize(files[i]);
		return size;
	}

	public static boolean saveFile(Context ct, Bitmap bmp, String sPath, String sName)
	{
		UtilityTools.createPath(sPath);
		try
		{
			FileOutputStream fos = new FileOutputStream(new File(sPath, sName));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
