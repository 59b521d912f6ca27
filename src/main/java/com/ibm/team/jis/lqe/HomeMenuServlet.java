/*
 * Serves GET with an RDF/XML document that describes a single menu item for the administration
 * home page. The item carries a usage, an icon, a link and a localized title, built in a Jena
 * model. The icon and link are resolved against the application root URL.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that exports a menu item for the LQE administration home page.
 */
@SuppressWarnings("nls")
public class HomeMenuServlet extends AbstractServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Relative, with no leading slash, so that resolving it against the base URI keeps the
	 * application path. A leading slash would resolve against the host root instead.
	 */
	private static final String WEB_ADMIN_HOME_PATH = "web/admin/home";

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException 
	{
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		// A trailing slash is forced because URI.resolve replaces the last segment. A root ending
		// in "lqe" becomes "lqe/", and the link then resolves to "lqe/web/admin/home" rather than
		// "web/admin/home".
		URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));
		
		// Create the model describing the menu item.
		Model model = ModelUtil.createDefaultModel();
		
		model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		model.setNsPrefix("dc", "http://purl.org/dc/terms/");
		model.setNsPrefix("ju", "http://galbenia.net/ns/ui#");

		Resource homeMenu = model.createResource(
				model.createProperty("http://galbenia.net/ns/ui#", "MenuItem"));

		// The usage URI is built by dropping the namespace's final '#' and appending
		// "/menuUsage#default".
		model.add(homeMenu,
				model.createProperty("http://galbenia.net/ns/ui#", "usage"),
				model.createResource("http://galbenia.net/ns/ui#".substring(0,
						"http://galbenia.net/ns/ui#".length() - 1) + "/menuUsage#default"));
		
		model.add(homeMenu,
				model.createProperty("http://galbenia.net/ns/ui#", "icon"),
				model.createResource(baseUri.resolve("resources/images/LQE_bann16.png")
						.toString()));
		
		model.add(homeMenu,
				model.createProperty("http://galbenia.net/ns/ui#", "link"),
				model.createResource(baseUri.resolve(WEB_ADMIN_HOME_PATH).toString()));
		
		// The title is the application title and the localized home-page title for this request,
		// joined by one space.
		model.add(homeMenu,
				model.createProperty("http://purl.org/dc/terms/", "title"),
			  String.format("%s %s", 
			  SCUtil.getAppTitle(this.getServletContext()),
			  Messages.getClientString("web.pages.home.title", request)));
		
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/rdf+xml");
		// Status and content type are set before the body is written. The abbreviated writer uses
		// the prefixes registered on the model above.
		model.write(response.getOutputStream(), "RDF/XML-ABBREV");
	}
	
	@Override
	protected String[] getAllowedMethods() 
	{
		// Only GET is declared as allowed.
		return new String[] {"GET"};
	}
}
