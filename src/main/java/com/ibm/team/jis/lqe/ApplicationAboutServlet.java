/*
 * Answers GET with an RDF/XML description of the application, built as a Jena model. The model
 * holds a Publisher resource at application-about under the app root, carrying a title, a
 * localized description, an identifier, an instance name, an icon and a version. The request
 * supplies the app root URL and the locale for the description, and the version comes from the
 * lqe.appVersion context attribute.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns an RDF service description of LQE.
 */
public class ApplicationAboutServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		ServletContext sc = getServletContext();
		
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		// A trailing slash is added because URI.resolve replaces the last path segment. Against a
		// root path of /lqe, application-about resolves to /application-about, but against /lqe/
		// it gives /lqe/application-about.
		URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));
				
		Model model = ModelUtil.createDefaultModel();
		// Prefixes only shorten the serialized output; the statements below use full namespace
		// URIs.
		model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		model.setNsPrefix("jfs", "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/");
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("dc", "http://purl.org/dc/terms/");
		
		Resource appAbout = model.createResource(baseUri.resolve("application-about").toString(), 
				model.createProperty("http://open-services.net/ns/core#", "Publisher"));
		
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "title"), "Lifecycle Query Engine");
		// The localized pattern receives the title as its {0} argument, and the locale is taken
		// from the request.
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "description"), MessageFormat.format(Messages.getClientString("ApplicationAboutServlet.desc", request), "Lifecycle Query Engine"));
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "identifier"), "http://galbenia.net/application/lqe");
		model.add(appAbout, model.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "instanceName"), "LQE");
		model.add(appAbout, model.createProperty("http://open-services.net/ns/core#", "icon"), model.createResource(baseUri.resolve("resources/images/LQE_bann16.png").toString()));

		// Expects lqe.appVersion to be set at startup. The version literal is the release and
		// milestone joined with no separator.
		IVersion appVersion = (IVersion)sc.getAttribute("lqe.appVersion");
		model.add(appAbout, model.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "version"), appVersion.getRelease()+appVersion.getMilestone());
		
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/rdf+xml");
		// Status and content type are set before the body is written, since writing to the output
		// stream can commit the response.
		model.write(response.getOutputStream(), "RDF/XML-ABBREV");	
	}
	
	@Override
	protected String[] getAllowedMethods() {
		// Only GET is reported as allowed, matching the single handler above.
		return new String[]{"GET"};
	}

}
