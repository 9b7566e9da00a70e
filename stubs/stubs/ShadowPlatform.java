/*
 * Stand-in for the missing native engine (the library "platform" behind the native methods of
 * com.rensabex.Platform): a Robolectric shadow that does the engine's work in Java. It keeps the
 * classes, policies, sites and last scan results in core.xml under the path given to Inital.
 * Sites are reached over FTP (FtpSite, on commons-net) and compared with their baseline, the folder
 * <path>/<site name>/origin of a cloned site or the local source path of a local one; diffs come
 * from diff-match-patch. The licence server is not rebuilt: its stand-in always refuses an activation.
 */
package stubs;

import com.rensabex.Platform;
import com.rensabex.PolicyData;

import org.apache.commons.net.ftp.FTPFile;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@Implements(Platform.class)
public class ShadowPlatform
{
	public static final int retNotFound = 1;
	public static final int retFtpError = 2;
	// what the licence server's stand-in answers to every activation request
	public static final int retLicenceRefused = 403;

	Platform mListener;
	File mDir;
	Node mCore;
	boolean mTipShown = false;

	@Implementation
	protected long Inital(Platform listener, String sPath)
	{
		mListener = listener;
		mDir = new File(sPath);
		mDir.mkdirs();
		try
		{
			mCore = Node.parse(new String(Files.readAllBytes(new File(mDir, "core.xml").toPath()), StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			mCore = null;
		}
		if (mCore == null)
			mCore = new Node("Core").set("next", 2);
		if (mCore.find("WebClass", 1) == null)
			mCore.mKids.add(0, new Node("WebClass").set("id", 1).set("name", "默认分类"));
		if (mCore.find("WebPolicy", 1) == null)
		{
			Node policy = new Node("WebPolicy").set("id", 1).set("name", "默认策略").set("type", "")
				.set("file", "").set("path", "").set("mode", PolicyData.scanAll);
			policy.add(new Node("action").set("diff", "htm;html;php;asp;jsp;js;css;txt").set("auto", false));
			mCore.mKids.add(0, policy);
		}
		save();
		return System.identityHashCode(this);
	}

	@Implementation
	protected void UnInital(long core)
	{
		save();
	}

	@Implementation
	protected int TaskIterator(long core)
	{
		return 0;
	}

	@Implementation
	protected int setDeviceID(long core, String sDeviceID)
	{
		if (sDeviceID != null && sDeviceID.endsWith(":regActive"))
			return retLicenceRefused;
		if (!mTipShown)
		{
			// the device is not registered: once after each start the core asks for the registration tip
			mTipShown = true;
			String sTip = new Node("RegTip").set("machine", sDeviceID).toString();
			mListener.process_xml(0, sTip.getBytes(StandardCharsets.UTF_8));
		}
		return 0;
	}

	synchronized void save()
	{
		try
		{
			Files.write(new File(mDir, "core.xml").toPath(), mCore.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	synchronized String list(String sRoot, String sName)
	{
		Node root = new Node(sRoot);
		root.mKids.addAll(mCore.kids(sName));
		return root.toString();
	}

	synchronized int add(Node node)
	{
		int nID = mCore.getInt("next");
		mCore.set("next", nID + 1);
		node.set("id", nID);
		mCore.add(node);
		save();
		return nID;
	}

	synchronized int replace(Node node)
	{
		Node old = mCore.find(node.mName, node.getInt("id"));
		if (old == null)
			return retNotFound;
		mCore.mKids.set(mCore.mKids.indexOf(old), node);
		save();
		return 0;
	}

	synchronized int remove(String sName, long nID)
	{
		Node old = mCore.find(sName, (int) nID);
		if (old == null)
			return retNotFound;
		mCore.mKids.remove(old);
		save();
		return 0;
	}

	@Implementation
	protected String getWebClass(long core)
	{
		return list("WebClasses", "WebClass");
	}

	@Implementation
	protected int addWebClass(long core, String sXml)
	{
		return add(Node.parse(sXml));
	}

	@Implementation
	protected int mdfWebClass(long core, String sXml)
	{
		return replace(Node.parse(sXml));
	}

	@Implementation
	protected int delWebClass(long core, long nID)
	{
		return remove("WebClass", nID);
	}

	// <Policy id name type file path diff mode auto/> as XmlFactory.addWebPolicy writes it
	static Node policyNode(String sXml)
	{
		Node in = Node.parse(sXml);
		Node policy = new Node("WebPolicy");
		for (String key : Arrays.asList("id", "name", "type", "file", "path", "mode"))
			policy.set(key, in.get(key));
		policy.add(new Node("action").set("diff", in.get("diff")).set("auto", in.get("auto")));
		return policy;
	}

	@Implementation
	protected String getWebPolicy(long core)
	{
		return list("WebPolicies", "WebPolicy");
	}

	@Implementation
	protected int addWebPolicy(long core, String sXml)
	{
		return add(policyNode(sXml));
	}

	@Implementation
	protected int mdfWebPolicy(long core, String sXml)
	{
		return replace(policyNode(sXml));
	}

	@Implementation
	protected int delWebPolicy(long core, long nID)
	{
		return remove("WebPolicy", nID);
	}

	@Implementation
	protected String getWebSite(long core)
	{
		return list("WebSites", "WebSite");
	}

	@Implementation
	protected int addWebSite(long core, String sXml)
	{
		return add(Node.parse(sXml));
	}

	@Implementation
	protected int mdfWebSite(long core, String sXml)
	{
		return replace(Node.parse(sXml));
	}

	@Implementation
	protected int delWebSite(long core, long nID)
	{
		Node site = site(nID);
		if (site != null && !isLocal(site))
		{
			deleteLocal(baseline(site));
			new File(mDir, site.get("name")).delete();
		}
		remove("ScanResult", nID);
		return remove("WebSite", nID);
	}

	@Implementation
	protected String getWebSiteResult(long core, long nID)
	{
		Node result = find("ScanResult", nID);
		return result == null ? "" : result.toString();
	}

	@Implementation
	protected String listFiles(long core, String sPath)
	{
		File[] files = new File(sPath).listFiles();
		if (files == null)
			return "";
		Arrays.sort(files);
		List<String> items = new ArrayList<String>();
		for (File file : files)
			items.add((file.isDirectory() ? "1:" : "0:") + file.getPath());
		return String.join(";", items);
	}

	synchronized Node find(String sName, long nID)
	{
		return mCore.find(sName, (int) nID);
	}

	Node site(long nID)
	{
		return find("WebSite", nID);
	}

	static boolean isLocal(Node site)
	{
		return site.get("local").equalsIgnoreCase("true");
	}

	// the site's baseline: the clone folder of a cloned site, the source path of a local one
	File baseline(Node site)
	{
		return isLocal(site) ? new File(site.get("path")) : new File(new File(mDir, site.get("name")), "origin");
	}

	static void deleteLocal(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			deleteLocal(files[i]);
		file.delete();
	}

	static void walkLocal(File dir, String sFolder, Map<String, File> items)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			String sName = FtpSite.join(sFolder, files[i].getName());
			items.put(sName, files[i]);
			if (files[i].isDirectory())
				walkLocal(files[i], sName, items);
		}
	}

	static String time(long nTime)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(nTime));
	}

	static String time(FTPFile file)
	{
		Calendar cal = file.getTimestamp();
		return cal == null ? "" : time(cal.getTimeInMillis());
	}

	// ';'-separated items of a policy or filter field
	static List<String> items(String sList)
	{
		List<String> items = new ArrayList<String>();
		for (String item : sList.replace('\uff1b', ';').split(";"))
			if (!item.trim().isEmpty())
				items.add(item.trim().replaceAll("^/+|/+$", ""));
		return items;
	}

	static boolean under(String sName, String sFolders)
	{
		for (String folder : items(sFolders))
			if (sName.equals(folder) || sName.startsWith(folder + "/"))
				return true;
		return false;
	}

	static boolean typed(String sName, String sTypes)
	{
		String sExt = sName.substring(sName.lastIndexOf('/') + 1);
		sExt = sExt.contains(".") ? sExt.substring(sExt.lastIndexOf('.') + 1) : "";
		for (String type : items(sTypes))
			if (type.replaceFirst("^\\*?\\.", "").equalsIgnoreCase(sExt))
				return true;
		return false;
	}

	// whether the site's policy, less its filter, takes this file or folder into the scan
	static boolean counts(String sName, boolean bDir, long nSize, Node policy, Node filter)
	{
		int nMode = policy.getInt("mode");
		if (under(sName, filter.get("path")))
			return false;
		if (bDir)
			return nMode != PolicyData.scanSpec || under(sName, policy.get("path"));
		if (typed(sName, filter.get("type")) || items(filter.get("file")).contains(sName))
			return false;
		double fSize = 0;
		try
		{
			fSize = Double.parseDouble(filter.get("size").trim());
		}
		catch (NumberFormatException e)
		{
		}
		if (fSize > 0 && nSize > fSize * 1024 * 1024)
			return false;
		if (nMode == PolicyData.scanType)
			return typed(sName, policy.get("type"));
		if (nMode == PolicyData.scanSpec)
			return items(policy.get("file")).contains(sName) || under(sName, policy.get("path"));
		return true;
	}

	static boolean inside(String sName, Set<String> folders)
	{
		for (String folder : folders)
			if (sName.startsWith(folder + "/"))
				return true;
		return false;
	}

	static String diff(byte[] old, byte[] now, String sCharset)
	{
		Charset cs = Charset.isSupported(sCharset) ? Charset.forName(sCharset) : StandardCharsets.UTF_8;
		DiffMatchPatch dmp = new DiffMatchPatch();
		LinkedList<DiffMatchPatch.Diff> diffs = dmp.diffMain(new String(old, cs), new String(now, cs));
		dmp.diffCleanupSemantic(diffs);
		return dmp.diffPrettyHtml(diffs);
	}

	synchronized String keep(Node result)
	{
		result.mAttrs.remove("fixit");
		Node old = mCore.find("ScanResult", result.getInt("id"));
		if (old != null)
			mCore.mKids.remove(old);
		mCore.add(result);
		save();
		return result.toString();
	}

	@Implementation
	protected int connectTest(long core, String sXml)
	{
		try (FtpSite ftp = new FtpSite(Node.parse(sXml)))
		{
			ftp.list("");
			return 0;
		}
		catch (Exception e)
		{
			return retFtpError;
		}
	}

	@Implementation
	protected int buildWebSite(long core, String sXml)
	{
		Node site = Node.parse(sXml);
		try (FtpSite ftp = new FtpSite(site))
		{
			deleteLocal(baseline(site));
			ftp.downloadAll("", baseline(site));
			return 0;
		}
		catch (Exception e)
		{
			return retFtpError;
		}
	}

	@Implementation
	protected String scanWebSite(long core, long nID)
	{
		Node site = site(nID);
		if (site == null)
			return "";
		Node policy = find("WebPolicy", site.getInt("policy"));
		if (policy == null)
			policy = find("WebPolicy", 1);
		Node filter = site.kid("Filter") == null ? new Node("Filter") : site.kid("Filter");
		String sCharset = site.get("charset");
		Node result = new Node("ScanResult").set("id", nID).set("begin", time(System.currentTimeMillis()));
		Node add = result.add(new Node("add"));
		Node mdf = result.add(new Node("mdf"));
		Node del = result.add(new Node("del"));
		File base = baseline(site);
		try (FtpSite ftp = new FtpSite(site))
		{
			TreeMap<String, FTPFile> remote = new TreeMap<String, FTPFile>();
			ftp.walk("", remote);
			TreeMap<String, File> local = new TreeMap<String, File>();
			walkLocal(base, "", local);
			Set<String> folders = new HashSet<String>();
			for (Map.Entry<String, FTPFile> e : remote.entrySet())
			{
				String sName = e.getKey();
				FTPFile file = e.getValue();
				File old = local.get(sName);
				boolean bSame = old != null && old.isDirectory() == file.isDirectory();
				if (inside(sName, folders) || !counts(sName, file.isDirectory(), file.getSize(), policy, filter))
					continue;
				if (!bSame)
				{
					if (file.isDirectory())
						folders.add(sName);
					add.add(new Node(file.isDirectory() ? "dir" : "file")).set("name", sName).set("result", "新增");
				}
				else if (!file.isDirectory())
				{
					byte[] now = ftp.read(sName);
					byte[] was = Files.readAllBytes(old.toPath());
					if (Arrays.equals(now, was))
						continue;
					Node item = mdf.add(new Node("file")).set("name", sName).set("result", "已修改")
						.set("oldtime", time(old.lastModified())).set("newtime", time(file)).set("charset", sCharset);
					if (typed(sName, policy.kid("action") == null ? "" : policy.kid("action").get("diff")))
						item.mText = diff(was, now, sCharset);
				}
			}
			folders.clear();
			for (Map.Entry<String, File> e : local.entrySet())
			{
				String sName = e.getKey();
				File old = e.getValue();
				FTPFile file = remote.get(sName);
				if (file != null && old.isDirectory() == file.isDirectory())
					continue;
				if (inside(sName, folders) || !counts(sName, old.isDirectory(), old.length(), policy, filter))
					continue;
				if (old.isDirectory())
					folders.add(sName);
				del.add(new Node(old.isDirectory() ? "dir" : "file")).set("name", sName).set("result", "已删除");
			}
		}
		catch (IOException e)
		{
			return "";
		}
		result.set("end", time(System.currentTimeMillis()));
		if (policy.kid("action") != null && policy.kid("action").get("auto").equalsIgnoreCase("true"))
			return restore(site, result, true);
		return keep(result);
	}

	// fixit puts the site back as the baseline; else the site's state is taken into the baseline
	String restore(Node site, Node result, boolean bFixit)
	{
		File base = baseline(site);
		try (FtpSite ftp = new FtpSite(site))
		{
			for (Node group : result.mKids)
			{
				for (Node item : group.mKids)
				{
					String sName = item.get("name");
					boolean bDir = item.mName.equalsIgnoreCase("dir");
					File local = new File(base, sName);
					if (item.get("result").equalsIgnoreCase("success"))
						continue;
					try
					{
						if (bFixit && group.mName.equalsIgnoreCase("add"))
							ftp.delete(sName, bDir);
						else if (bFixit)
							ftp.upload(sName, local);
						else if (group.mName.equalsIgnoreCase("del"))
							deleteLocal(local);
						else if (bDir)
							ftp.downloadAll(sName, local);
						else
							ftp.download(sName, local);
						item.set("result", "success");
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		catch (IOException e)
		{
		}
		return keep(result);
	}

	@Implementation
	protected String restoreWebSite(long core, String sXml)
	{
		Node result = Node.parse(sXml);
		Node site = result == null ? null : site(result.getInt("id"));
		if (site == null)
			return "";
		return restore(site, result, result.get("fixit").equalsIgnoreCase("true"));
	}

	@Implementation
	protected String rediffWebSiteFile(long core, String sXml)
	{
		Node result = Node.parse(sXml);
		Node site = result == null ? null : site(result.getInt("id"));
		if (site == null || result.kid("mdf") == null)
			return "";
		try (FtpSite ftp = new FtpSite(site))
		{
			for (Node item : result.kid("mdf").mKids)
			{
				byte[] was = Files.readAllBytes(new File(baseline(site), item.get("name")).toPath());
				item.mText = diff(was, ftp.read(item.get("name")), item.get("charset"));
			}
		}
		catch (IOException e)
		{
			return "";
		}
		return result.toString();
	}

	@Implementation
	protected String getWebSiteFiles(long core, long nID, String sPath)
	{
		Node site = site(nID);
		if (site == null)
			return "";
		Node files = new Node("Files");
		try (FtpSite ftp = new FtpSite(site))
		{
			for (FTPFile file : ftp.list(sPath))
			{
				if (file.getName().equals(".") || file.getName().equals(".."))
					continue;
				Node item = files.add(new Node(file.isDirectory() ? "dir" : "file"))
					.set("name", FtpSite.join(sPath, file.getName())).set("time", time(file));
				if (!file.isDirectory())
					item.set("size", file.getSize() + "B");
			}
		}
		catch (IOException e)
		{
			return "";
		}
		return files.toString();
	}

	interface FtpWork
	{
		void run(FtpSite ftp) throws IOException;
	}

	int onSite(long nID, FtpWork work)
	{
		Node site = site(nID);
		if (site == null)
			return retNotFound;
		try (FtpSite ftp = new FtpSite(site))
		{
			work.run(ftp);
			return 0;
		}
		catch (IOException e)
		{
			return retFtpError;
		}
	}

	@Implementation
	protected int deleteWebSiteFile(long core, long nID, String sXml)
	{
		Node item = Node.parse(sXml);
		return onSite(nID, ftp -> ftp.delete(item.get("name"), item.mName.equalsIgnoreCase("dir")));
	}

	@Implementation
	protected int renameWebSiteFile(long core, long nID, String oldName, String newName)
	{
		return onSite(nID, ftp -> ftp.rename(oldName, newName));
	}

	@Implementation
	protected int uploadWebSiteFile(long core, long nID, String sName, String sLocalPath)
	{
		return onSite(nID, ftp -> ftp.upload(sName, new File(sLocalPath)));
	}

	@Implementation
	protected int downloadWebSiteFile(long core, long nID, String sName, String sLocalPath)
	{
		return onSite(nID, ftp -> ftp.download(sName, new File(sLocalPath)));
	}
}
