/*
 * Answers GET requests with an RDF/XML description of the application. The description is a Jena
 * model holding one publisher resource, with title, localized description, identifier, instance
 * name, icon and version properties added to it. The URIs of the resource and its icon are
 * resolved against the application root URL taken from the request. The version is read from a
 * servlet-context attribute.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.maintenance.upgrade.IVersion;
import com.ibm.team.jis.lqe.maintenance.upgrade.VersionUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;

public class ApplicationAboutServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    ServletContext sc = this.getServletContext();
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		// The trailing slash matters because URI.resolve replaces the last path segment of a base
		// without one: resolving "application-about" against ".../lqe" gives
		// ".../application-about", but against ".../lqe/" it gives ".../lqe/application-about".
		URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));
		Model model = ModelUtil.createDefaultModel();
		// Prefixes only shorten the serialized XML; the triples are the same without them.
		model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
		model.setNsPrefix("jfs", "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#"); //$NON-NLS-1$ //$NON-NLS-2$
		model.setNsPrefix("dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Creating the resource with a type argument also adds an rdf:type triple for the OSLC
		// Publisher class.
		Resource appAbout = model.createResource(baseUri.resolve("application-about").toString(), model.createProperty("http://open-services.net/ns/core#", "Publisher")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "title"), "Lifecycle Query Engine"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// MessageFormat fills placeholder {0} of the localized template with the product title; a
		// template with no placeholder is returned as is.
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "description"), MessageFormat.format(Messages.getClientString("ApplicationAboutServlet.desc", request), "Lifecycle Query Engine")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		model.add(appAbout, model.createProperty("http://purl.org/dc/terms/", "identifier"), "http://galbenia.net/application/lqe"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		model.add(appAbout, model.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "instanceName"), "LQE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		model.add(appAbout, model.createProperty("http://open-services.net/ns/core#", "icon"), model.createResource(baseUri.resolve("resources/images/LQE_bann16.png").toString())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The cast assumes the context attribute holds an IVersion; any other stored type throws
		// ClassCastException here.
		IVersion appVersion = (IVersion) sc.getAttribute("lqe.appVersion"); //$NON-NLS-1$
		model.add(appAbout, model.createProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "version"), VersionUtil.toDisplayString(appVersion)); //$NON-NLS-1$ //$NON-NLS-2$
		// Status and content type are set before the model is written, since headers can no longer
		// change once the body starts streaming.
		response.setStatus(HttpStatus.SC_OK);
		response.setHeader(HttpHeaders.CONTENT_TYPE, "application/rdf+xml"); //$NON-NLS-1$
		model.write(response.getOutputStream(), "RDF/XML-ABBREV"); //$NON-NLS-1$
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"GET"}; //$NON-NLS-1$
	}
	
	
	
}
