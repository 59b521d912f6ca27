/*
 * Answers GET on its root path with an RDF/XML dashboard built from the personal dashboard
 * template in a project area's process configuration. The project is named by the projectAreaName
 * query parameter. The request is checked step by step: empty sub-path, Accept header, configured
 * JTS URL, parameter present, project found. Then it compares the project's state ID as ETag,
 * picks the template, instantiates it with URL and ID variables, and writes the result.
 * getJtsFrontsideUrl is overridden to read the server description service, so the base class
 * helpers that use it resolve against that URL too.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.exception.HttpNotModifiedException;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;
import com.ibm.team.dashboard.service.internal.jfs.ResourceUtil;
import com.ibm.team.dashboard.service.internal.registry.ScopeDefaults;
import com.ibm.team.dashboard.service.internal.registry.Template;
import com.ibm.team.dashboard.service.internal.registry.TemplateRegistry;
import com.ibm.team.dashboard.service.internal.util.URLUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpNotAcceptableException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class DashboardTemplateService extends DashboardServiceBase {

	/**
	 * Query parameter naming the project area to read the template from.
	 */
	private static final String PARAM_PROJECT_NAME = "projectAreaName";

	@Override
	protected void doGet(String uri, HttpServletRequest request,HttpServletResponse response) throws HttpException, IllegalStateException, IOException, NoSuchAlgorithmException, OAuthException, ParserConfigurationException, SAXException, TeamRepositoryException,TransformerException, URISyntaxException, XMLStreamException {
		// Any non-empty sub-path gives 404; only a null or empty URI reaches the template logic.
		if (uri != null && uri.length() > 0) {
			throw new HttpNotFoundException();

		} else if (ServletRequestUtil.isMimeTypeAcceptable(request, "application/rdf+xml", null)) {
			// ensure a host name was configured
			if (getJtsFrontsideUrl() == null) {
				// 503 when the server description has no JTS URI, since the template variables
				// need it.
				throw new HttpServiceUnavailableException("The Jazz Team Server URL was not configured. Please run the setup wizard to configure the application.");
			}

			// find the jts project area
			String projectName = request.getParameter(PARAM_PROJECT_NAME);
			// Only a missing parameter is rejected here; an empty value goes on to the lookup and
			// fails there as not found.
			if (projectName == null) {
				throw new HttpBadRequestException("Missing required URL parameter \"" + PARAM_PROJECT_NAME + "\"");
			}
			IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
			// The name is URL-encoded before the lookup; a null result gives 400 below, not 404.
			IProjectArea projectArea = (IProjectArea) processService.findProcessArea(UriUtil.encode(projectName), null);
			if (projectArea == null) {
				throw new HttpBadRequestException("The project \"" + projectName + "\" could not be found");
			}
			
			// check etag
			String currentETag = null;
			// The ETag is the project state UUID value wrapped in double quotes, so a state value
			// X gives "X". A null state ID leaves the ETag null.
			UUID projectStateId = projectArea.getStateId();
			if (projectStateId != null) {
				currentETag = new StringBuilder()
					.append('\"')
					.append(projectStateId.getUuidValue())
					.append('\"')
					.toString();
			}
			// A matching If-None-Match answers 304 before any template is loaded or built.
			if (ServerHttpUtil.eTagsMatch(request, "If-None-Match", currentETag)) {
				throw new HttpNotModifiedException(); // 304
			}
			
			// find the dashboard template
			Template template = getTemplate(projectArea, request.getLocale());
			// 404 both when the project has no template configuration and when the registry
			// returns no template.
			if (template == null) {
				throw new HttpNotFoundException();  // 404
			}

			// instantiate the template
			DashboardFactory factory = new DashboardFactory();
			// The factory fills the template's placeholders from the variables map.
			DashboardResource templateResource = factory.newDashboard(template, getTemplateVariables(projectArea));
			// The same ETag is sent back so the client can use it in a later If-None-Match.
			templateResource.setETag(currentETag);

			// send resource
			ResourceUtil.buildHttpResponse(request, response, templateResource, HttpServletResponse.SC_OK, true);

		} else {
			String mimeTypes = "application/rdf+xml";
			throw new HttpNotAcceptableException("This resource is of type " + mimeTypes + ". This was not acceptable according to the Accept header (" + request.getHeader("Accept") + ").");
		}
	}


	/**
	 * Front-side URL of this repository, as opposed to the JTS: the public URL without its last
	 * character.
	 */
	private String getFrontsideUrl() {
		String url = getPublicRepositoryURL();
		return url.substring(0, url.length() - 1);
	}

	@Override
	protected String getJtsFrontsideUrl() {
		IServerDescriptionService descriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
		String url = descriptionService.getJazzTeamServerURI();
		// Returns null when no JTS URI is configured, and doGet checks for that. Otherwise the
		// last character is dropped, as in the base version.
		if (url != null) {
			return url.substring(0, url.length() - 1);
		}
		return null;
	}

	private Template getTemplate(IProjectArea projectArea, Locale locale) throws TeamRepositoryException, IOException, SAXException {
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IServerProcess serverProcess = processService.getServerProcess(projectArea);
		IProcessConfigurationData configData = serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.templates");
		if(configData!=null) {
			// Scope defaults carry only the project area item ID.
			ScopeDefaults scopeDefaults = new ScopeDefaults(null, projectArea.getItemId().getUuidValue(), null);
			return TemplateRegistry.getPersonalDashboardTemplate(configData, scopeDefaults, locale);
		}else{
			return null;
		}
	}

	/**
	 * Builds a new map on every call. Each viewlet URL comes in two forms, one on this
	 * repository's front-side URL and one on the JTS URL, both built with the "${0}" argument.
	 */
	private synchronized Map<String, String> getTemplateVariables(IProjectArea projectArea) {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("dashboard", Messages.getClientString("DashboardManager.dashboard"));
		vars.put("project-item-id", projectArea.getItemId().getUuidValue());
		vars.put("viewlet-definition-url", URLUtil.getViewletDefinitionURL("${0}", getFrontsideUrl()));
		vars.put("viewlet-definition-jts-url", URLUtil.getViewletDefinitionURL("${0}", getJtsFrontsideUrl()));
		vars.put("viewlet-icon-url", URLUtil.getViewletIconURL("${0}", getFrontsideUrl()));
		vars.put("viewlet-icon-jts-url", URLUtil.getViewletIconURL("${0}", getJtsFrontsideUrl()));
		return vars;
	}

}
