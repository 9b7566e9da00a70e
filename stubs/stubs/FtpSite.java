/*
 * Stand-in part: one website of the engine stand-in (ShadowPlatform), reached over FTP with
 * commons-net: its URL ("host", "host:port", with or without "ftp://", then an optional "/folder"
 * that is the site's root), account, password and charset, and the local baseline it is kept against.
 */
package stubs;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

public class FtpSite implements AutoCloseable
{
	public FTPClient mFtp = new FTPClient();
	public String mRoot;

	public FtpSite(Node site) throws IOException
	{
		String sUrl = site.get("url").trim().replaceFirst("(?i)^ftp://", "");
		int nSlash = sUrl.indexOf('/');
		String sHost = nSlash < 0 ? sUrl : sUrl.substring(0, nSlash);
		mRoot = nSlash < 0 ? "" : sUrl.substring(nSlash).replaceAll("/+$", "");
		int nColon = sHost.lastIndexOf(':');
		int nPort = nColon < 0 ? FTP.DEFAULT_PORT : Integer.parseInt(sHost.substring(nColon + 1));
		if (nColon >= 0)
			sHost = sHost.substring(0, nColon);
		if (!site.get("charset").isEmpty())
			mFtp.setControlEncoding(site.get("charset"));
		mFtp.setConnectTimeout(10000);
		mFtp.setDefaultTimeout(30000);
		mFtp.connect(sHost, nPort);
		if (!mFtp.login(site.get("username"), site.get("password")))
		{
			close();
			throw new IOException("login refused: " + mFtp.getReplyString());
		}
		mFtp.enterLocalPassiveMode();
		mFtp.setFileType(FTP.BINARY_FILE_TYPE);
	}

	// the server path of a name relative to the site root
	public String path(String sName)
	{
		if (sName.isEmpty())
			return mRoot.isEmpty() ? "." : mRoot;
		return mRoot.isEmpty() ? sName : mRoot + "/" + sName;
	}

	public static String join(String sFolder, String sName)
	{
		return sFolder.isEmpty() ? sName : sFolder + "/" + sName;
	}

	public FTPFile[] list(String sFolder) throws IOException
	{
		FTPFile[] files = mFtp.listFiles(path(sFolder));
		if (files == null || mFtp.getReplyCode() >= 400)
			throw new IOException("cannot list " + sFolder + ": " + mFtp.getReplyString());
		return files;
	}

	// every file and folder below sFolder, by name relative to the site root
	public void walk(String sFolder, Map<String, FTPFile> items) throws IOException
	{
		for (FTPFile file : list(sFolder))
		{
			if (file.getName().equals(".") || file.getName().equals(".."))
				continue;
			String sName = join(sFolder, file.getName());
			items.put(sName, file);
			if (file.isDirectory())
				walk(sName, items);
		}
	}

	public byte[] read(String sName) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!mFtp.retrieveFile(path(sName), out))
			throw new IOException("cannot download " + sName + ": " + mFtp.getReplyString());
		return out.toByteArray();
	}

	public void download(String sName, File local) throws IOException
	{
		local.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(local))
		{
			if (!mFtp.retrieveFile(path(sName), out))
				throw new IOException("cannot download " + sName + ": " + mFtp.getReplyString());
		}
	}

	// a file, or a folder with all it holds
	public void downloadAll(String sName, File local) throws IOException
	{
		TreeMap<String, FTPFile> items = new TreeMap<String, FTPFile>();
		walk(sName, items);
		local.mkdirs();
		for (Map.Entry<String, FTPFile> e : items.entrySet())
		{
			File target = new File(local, e.getKey().substring(sName.isEmpty() ? 0 : sName.length() + 1));
			if (e.getValue().isDirectory())
				target.mkdirs();
			else
				download(e.getKey(), target);
		}
	}

	public void upload(String sName, File local) throws IOException
	{
		if (local.isDirectory())
		{
			mFtp.makeDirectory(path(sName));
			File[] files = local.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				upload(join(sName, files[i].getName()), files[i]);
			return;
		}
		try (InputStream in = new FileInputStream(local))
		{
			if (!mFtp.storeFile(path(sName), in))
				throw new IOException("cannot upload " + sName + ": " + mFtp.getReplyString());
		}
	}

	public void delete(String sName, boolean bDir) throws IOException
	{
		if (bDir)
		{
			for (FTPFile file : list(sName))
				if (!file.getName().equals(".") && !file.getName().equals(".."))
					delete(join(sName, file.getName()), file.isDirectory());
		}
		if (!(bDir ? mFtp.removeDirectory(path(sName)) : mFtp.deleteFile(path(sName))))
			throw new IOException("cannot delete " + sName + ": " + mFtp.getReplyString());
	}

	public void rename(String sOld, String sNew) throws IOException
	{
		if (!mFtp.rename(path(sOld), path(sNew)))
			throw new IOException("cannot rename " + sOld + ": " + mFtp.getReplyString());
	}

	@Override
	public void close()
	{
		try
		{
			if (mFtp.isConnected())
			{
				mFtp.logout();
				mFtp.disconnect();
			}
		}
		catch (IOException e)
		{
		}
	}
}
