// Stands in for the maker's stat server and update host; reached through the JVM HTTP proxy settings.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInServer
{
	private static final String SALT = "YOUR_STAT_AUTH_SALT";

	private final File mRoot;
	private HttpServer mServer;
	private int mStatCode = 200;
	private final List<Map<String, String>> mPosts = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> mItems = new ArrayList<Map<String, String>>();

	public StandInServer(File root)
	{
		mRoot = root;
	}

	public int start() throws IOException
	{
		return start(0);
	}

	public int start(int port) throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop()
	{
		if (mServer != null)
			mServer.stop(0);
		mServer = null;
	}

	public synchronized void setStatCode(int code)
	{
		mStatCode = code;
	}

	public synchronized List<Map<String, String>> posts()
	{
		return new ArrayList<Map<String, String>>(mPosts);
	}

	public synchronized List<Map<String, String>> items()
	{
		return new ArrayList<Map<String, String>>(mItems);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && "/stat.php".equals(path))
				handleStat(ex);
			else if ("GET".equals(ex.getRequestMethod()))
				handleGet(ex, path);
			else
				send(ex, 405, new byte[0]);
		}
		catch (Exception e)
		{
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private void handleGet(HttpExchange ex, String path) throws IOException
	{
		File f = new File(mRoot, path).getCanonicalFile();
		if (!f.toPath().startsWith(mRoot.getCanonicalFile().toPath()) || !f.isFile())
			send(ex, 404, new byte[0]);
		else
			send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	private void handleStat(HttpExchange ex) throws Exception
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}

		String xml = null;
		boolean ok = false;
		if (form.containsKey("data"))
		{
			xml = new String(Base64.getDecoder().decode(form.get("data")), StandardCharsets.UTF_8);
			ok = md5(xml + SALT).equals(form.get("data-auth"));
		}

		int code;
		synchronized (this)
		{
			code = ok ? mStatCode : 403;
			if (ok)
			{
				form.put("xml", xml);
				form.put("query", ex.getRequestURI().getRawQuery());
				mPosts.add(form);
				mItems.addAll(parseItems(xml));
			}
		}
		String answer = "<root code=\"" + code + "\"/>";
		send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static List<Map<String, String>> parseItems(String xml) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList nodes = f.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagName("item");
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element) nodes.item(i);
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("key", e.getAttribute("key"));
			item.put("timestamp", e.getAttribute("timestamp"));
			item.put("value", e.getTextContent());
			ret.add(item);
		}
		return ret;
	}

	private static String md5(String s) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
		{
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(new File(args[0]));
		int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("StandInServer serving " + args[0] + " on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
