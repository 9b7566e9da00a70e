/*
 * Stand-in for the missing native engine (the library "platform" behind the native methods of
 * com.rensabex.Platform): a Robolectric shadow that does the engine's work in Java. It keeps the
 * classes, policies, sites and last scan results in core.xml under the path given to Inital.
 * The licence server is not rebuilt: its stand-in always refuses an activation.
 */
package stubs;

import com.rensabex.Platform;
import com.rensabex.PolicyData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Platform.class)
public class ShadowPlatform
{
	public static final int retNotFound = 1;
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
		return remove("WebSite", nID);
	}

	@Implementation
	protected String getWebSiteResult(long core, long nID)
	{
		Node result = null;
		synchronized (this)
		{
			result = mCore.find("ScanResult", (int) nID);
		}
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
}
