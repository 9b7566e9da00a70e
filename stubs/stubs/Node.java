/*
 * Stand-in part: a small XML element tree for the engine stand-in (ShadowPlatform), which
 * reads and writes the XML that com.rensabex.XmlFactory writes and parses.
 */
package stubs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Node
{
	public String mName;
	public Map<String, String> mAttrs = new LinkedHashMap<String, String>();
	public List<Node> mKids = new ArrayList<Node>();
	public String mText = "";

	public Node(String name)
	{
		mName = name;
	}

	public String get(String key)
	{
		String value = mAttrs.get(key);
		return value == null ? "" : value;
	}

	public int getInt(String key)
	{
		try
		{
			return Integer.parseInt(get(key).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public Node set(String key, Object value)
	{
		mAttrs.put(key, String.valueOf(value));
		return this;
	}

	public Node add(Node kid)
	{
		mKids.add(kid);
		return kid;
	}

	public Node kid(String name)
	{
		for (Node kid : mKids)
			if (kid.mName.equalsIgnoreCase(name))
				return kid;
		return null;
	}

	public List<Node> kids(String name)
	{
		List<Node> list = new ArrayList<Node>();
		for (Node kid : mKids)
			if (kid.mName.equalsIgnoreCase(name))
				list.add(kid);
		return list;
	}

	public Node find(String name, int id)
	{
		for (Node kid : kids(name))
			if (kid.getInt("id") == id)
				return kid;
		return null;
	}

	// Parses the first element of sXml with all it holds; null when it is no XML
	public static Node parse(String sXml)
	{
		if (sXml == null || sXml.trim().isEmpty())
			return null;
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(sXml));
			List<Node> stack = new ArrayList<Node>();
			Node root = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG)
				{
					Node node = new Node(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++)
						node.mAttrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					if (stack.isEmpty())
						root = node;
					else
						stack.get(stack.size() - 1).add(node);
					stack.add(node);
				}
				else if (event == XmlPullParser.TEXT && !stack.isEmpty())
					stack.get(stack.size() - 1).mText += parser.getText();
				else if (event == XmlPullParser.END_TAG)
					stack.remove(stack.size() - 1);
			}
			return root;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("<").append(mName);
		for (Map.Entry<String, String> e : mAttrs.entrySet())
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		if (mKids.isEmpty() && mText.isEmpty())
			return sb.append("/>").toString();
		sb.append('>').append(escape(mText));
		for (Node kid : mKids)
			sb.append(kid);
		return sb.append("</").append(mName).append('>').toString();
	}
}
