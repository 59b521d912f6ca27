/*
 * Serves the admin home page as RDF/XML. doGet calls loadAdminHome, which reads a template from
 * the classpath and fills it in per request. It swaps fixed placeholder tokens for strings from
 * Messages, localized to the request's locale. It then replaces the server URL token with a prefix
 * taken from the request URI. The result is sent as a UTF-8 entity with the application/rdf+xml
 * content type, and any exception is printed and rethrown unchecked.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.bundle.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;

public class AdminHomeFrontService extends RestService
{

	public void doGet(HttpRequest req, HttpResponse res)
	{
		try
		{
			String rdfString = loadAdminHome(req);

			StringEntity entity = new StringEntity(rdfString, "UTF-8");
			res.setEntity(entity);
			entity.setContentType("application/rdf+xml");
		}
		catch (Exception e)
		{
			// Printing and then wrapping in RuntimeException lets the caller see a failure even
			// though doGet declares no checked exceptions.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private String loadAdminHome(HttpRequest req) throws IOException
	{
		// load the RDF/XML as a String
		InputStream is = AdminHomeFrontService.class.getClassLoader().getResourceAsStream("/config/admin-home.xml");
		StringBuilder contents = new StringBuilder();
		try
		{
			BufferedReader input = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			try
			{
				String line = null;
				while ((line = input.readLine()) != null)
				{
					contents.append(line);
					// Each line gets the platform line separator, so the line endings in the
					// output depend on the server's operating system.
					contents.append(System.getProperty("line.separator"));
				}
			}
			finally
			{
				input.close();
			}
		}
		catch (IOException ex)
		{
			// A read error is only printed, so the placeholder replacement below runs on whatever
			// text was read before the failure.
			ex.printStackTrace();
		}

		// internationalize the strings
		Locale locale = HttpUtils.getLocaleOfRequest(req);
		String[] keys = { "%AdminHome_ConfigurationsTitle%", "%AdminHome_ConfigurationsDescription%",
			"%AdminHome_ApplicationTitle%", "%AdminHome_ApplicationDescription%", "%AdminHome_UsersTitle%",
			"%AdminHome_UsersDescription%" };
		String[] values = { Messages.getClientString("AdminHome_ConfigurationsTitle", locale),
			Messages.getClientString("AdminHome_ConfigurationsDescription", locale),
			Messages.getClientString("AdminHome_ApplicationTitle", locale),
			Messages.getClientString("AdminHome_ApplicationDescription", locale),
			Messages.getClientString("AdminHome_UsersTitle", locale),
			Messages.getClientString("AdminHome_UsersDescription", locale) };

		// keys and values are parallel arrays, so entry i of one must match entry i of the other.
		for (int i = 0; i < keys.length; i++)
		{
			int index = contents.indexOf(keys[i]);
			if (index != -1)
			{
				// Only the first occurrence of each key is replaced; a second copy of the same
				// token in the template would be left as is.
				contents.replace(index, index + keys[i].length(), values[i]);
			}
		}

		String results = contents.toString();

		// add the real server URL
		return results.replace("%server-URL%", getServerUrl(req));
	}

	private String getServerUrl(HttpRequest req)
	{
		String requestLine = req.getRequestLine().getUri();
		// Keeps the URI up to the first "/vvc", so "/ctx/vvc/admin" gives "/ctx". The URI must
		// contain "/vvc", or indexOf returns -1 and substring throws.
		String localhost = requestLine.substring(0, requestLine.indexOf("/vvc"));
		return localhost;
	}
}
