// Stand-in for the server engine that CMSStart loads by name: it reads its settings file, listens
// on localhost when the settings name a port, maps virtual paths under its root folder and
// answers the upload applet's posts. It keeps serialised objects as files under the real path of
// their name, and gives the survey engine that scripts run in.
package cms.server.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cms.server.objects.WebUserAdmin;
import ims.engine.IMSEngine;
import ims.objects.WebConjointIdObject;

public class ServerEngine
{
	private final String confFile;
	private final Properties settings = new Properties();
	private final File root;
	private final IMSEngine imsEngine = new IMSEngine(this);

	public ServerEngine(String confFile, String[] args) throws IOException
	{
		this.confFile = confFile;
		if (confFile != null)
			try (InputStream in = new FileInputStream(confFile))
			{
				settings.load(in);
			}
		root = new File(settings.getProperty("root", System.getProperty("user.dir")));
		String port = settings.getProperty("port");
		if (port != null)
		{
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.trim())), 0);
			server.createContext("/_execute/ims.execute.IMSUploadEx", this::upload);
			server.start();
			System.out.println("ServerEngine listening on port " + server.getAddress().getPort());
		}
	}

	public boolean isQet()
	{
		return confFile != null && new File(confFile).getName().equals("pbroker.qet.properties");
	}

	public boolean isCapi()
	{
		return confFile != null && new File(confFile).getName().equals("capi.settings");
	}

	public String getRealPath(String virtualPath)
	{
		return new File(root, virtualPath).getPath();
	}

	public IMSEngine getIMSEngine()
	{
		return imsEngine;
	}

	public boolean objectExists(String path)
	{
		return new File(getRealPath(path)).exists();
	}

	public Object getObject(WebUserAdmin user, String path) throws IOException, ClassNotFoundException
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getRealPath(path))))
		{
			return in.readObject();
		}
	}

	public void putObject(WebUserAdmin user, WebConjointIdObject object) throws IOException
	{
		File file = new File(getRealPath(object.getName()));
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)))
		{
			out.writeObject(object);
		}
	}

	/** Stores the zip of a multipart post (fields innerId, isApplet, file0) under upload/. */
	private void upload(HttpExchange ex) throws IOException
	{
		String answer;
		try (InputStream in = ex.getRequestBody())
		{
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = in.readAllBytes();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String delimiter = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
			String innerId = null;
			String stored = null;
			for (int start = text.indexOf(delimiter); start != -1;)
			{
				int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
				if (next == -1)
					break;
				int head = text.indexOf("\r\n\r\n", start);
				// text maps each byte to one char, so its indexes serve the body; names are UTF-8
				String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
				if (headers.contains("name=\"innerId\""))
					innerId = new String(body, head + 4, next - head - 4, StandardCharsets.UTF_8);
				else if (headers.contains("name=\"file0\"") && headers.contains("filename=\""))
				{
					String name = headers.substring(headers.indexOf("filename=\"") + 10);
					name = name.substring(0, name.indexOf('"')).replace('\\', '/');
					stored = "upload/" + innerId + "_" + name.substring(name.lastIndexOf('/') + 1);
					File file = new File(getRealPath(stored));
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file))
					{
						out.write(body, head + 4, next - head - 4);
					}
				}
				start = next + 2;
			}
			answer = stored != null ? "<code>OK</code><message><![CDATA[" + stored + "]]></message>"
					: "<code>ERROR</code><message><![CDATA[no file in the request]]></message>";
		}
		catch (RuntimeException | IOException e)
		{
			answer = "<code>ERROR</code><message><![CDATA[" + e + "]]></message>";
		}
		byte[] out = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}
}
