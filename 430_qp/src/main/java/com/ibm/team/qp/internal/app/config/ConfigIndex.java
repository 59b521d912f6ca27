/*
 * Serves the config app's index page for one project area. The URI's first segment must be the app
 * id and its second the project area's item UUID. handlesUri accepts a URI only when both parts
 * check out. The inherited index page then calls this class for initialization JSON, page
 * metadata, settings, client scripts and body. getInitializationJson embeds the project area
 * configuration, or records the error in the JSON so the page still renders. Client assets switch
 * between unminified development files and minified caching URIs depending on debug mode.
 */
package com.ibm.team.qp.internal.app.config;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.internal.app.Messages;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.InitializationDataUtil;
import com.ibm.team.qp.server.internal.config.ProjectAreaConfigurationResource;
import com.ibm.team.qp.server.internal.jazzhub.JazzHubSupport;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.index.IndexBodyTemplate;
import com.ibm.team.qp.templated.index.IndexPage;
import com.ibm.team.qp.templated.index.IndexPageTemplate;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class ConfigIndex extends IndexPage {

	private static final String SEPERATOR = "/"; //$NON-NLS-1$
	private final IndexBodyTemplate fBodyTemplate = new IndexBodyTemplate();

	@Override
	public boolean handlesUri(String uri) {
		// For "config/<uuid>/x" this gives ["config", "<uuid>", "x"]; a leading "/" would make the
		// first segment empty, so such a URI fails the app id check.
		String[] segments = uri.split(SEPERATOR);
		// getProjectAreaHandle only parses the UUID and builds a handle; nothing here checks that
		// the project area exists.
		if (segments.length > 1 && getAppId().equals(segments[0]) && getProjectAreaHandle(uri) != null)
			return true;
		return false;
	}

	@Override
	public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
		return null;
	}

	@Override
	protected JSONObject getInitializationJson(String uri, HttpServletRequest request, ISessionContext sessionContext)
			throws HttpException, IOException {
		JSONObject result = super.getInitializationJson(uri, request, sessionContext);

		// Repeats the handlesUri check, so a URI without a parsable UUID ends in a 404 here.
		IProjectAreaHandle projectArea = getProjectAreaHandle(uri);
		if (projectArea == null) {
			throw new HttpException(404);
		}

		// Any failure while loading the configuration is caught and recorded through
		// InitializationDataUtil.addError; the result then has no "config" key, but it is still
		// returned.
		try {
			ProjectAreaConfigurationResource pa = new ProjectAreaConfigurationResource(projectArea);
			// The client receives {"data": configuration for this request, "id": project area
			// UUID} under "config".
			JSONObject config = new JSONObject();
			config.put("data", pa.get(request, sessionContext.getServiceProvider())); //$NON-NLS-1$
			config.put("id", projectArea.getItemId().getUuidValue()); //$NON-NLS-1$

			result.put("config", config); //$NON-NLS-1$
		} catch (Exception e) {
			InitializationDataUtil.addError(result, e);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	private IProjectAreaHandle getProjectAreaHandle(String uri) {
		String[] segments = uri.split(SEPERATOR);
		// A URI with a single segment, such as "config", carries no item id.
		if (segments.length < 2)
			return null;
		String paItemId = segments[1];
		try {
			UUID uuid = UUID.valueOf(paItemId);

			return (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid, null);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	protected IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest request,
			IServiceProvider serviceProvider) {
		// Title and description are localized message strings; the page language comes from the
		// request locale.
		IndexPageTemplate.MetaInformation result = new IndexPageTemplate.MetaInformation(Messages.getString("ConfigIndex.PAGE_TITLE"), //$NON-NLS-1$
				Messages.getString("ConfigIndex.PAGE_DESCRIPTION"), //$NON-NLS-1$
				request.getLocale().getLanguage());
		return result;
	}

	@Override
	protected IndexPageTemplate.Config getConfig(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
		// The page requires a Jazz login and has JSONP disabled.
		boolean requireJazzLogin = true;
		boolean jsonpEnabled = false;

		return new IndexPageTemplate.Config(requireJazzLogin, jsonpEnabled);
	}

	@Override
	protected IndexPageTemplate.ClientScripts getClientScripts(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
		JazzHubSupport jazzhub = new JazzHubSupport(request.getSession().getServletContext());
		ContextRoot root = new ContextRoot(serviceProvider.getService(IAuditableServer.class));
		// In debug mode, the aggregate development CSS and the framework init script are served as
		// plain paths. Otherwise, minified bundles are wrapped with CacheSupport.toCachingUri, and
		// the resource handlers strip that wrapper again when serving.
		String css = RequestUtil.inDebugMode(request) ? "css/dev/aggregate/config.css" //$NON-NLS-1$
				: CacheSupport.toCachingUri("css/prod/config.min.css"); //$NON-NLS-1$

		String js = RequestUtil.inDebugMode(request) ? "js/app/framework/ConfigInit.js" //$NON-NLS-1$
				: CacheSupport.toCachingUri("js/app/Config.min.js"); //$NON-NLS-1$

		// The navbar CSS and JS entries from JazzHubSupport are added only when their locations
		// are non-null; otherwise empty lists are passed.
		return new IndexPageTemplate.ClientScripts(getRootUrl(root, ""), //$NON-NLS-1$
				getRootUrl(root, css), getRootUrl(root, js), !RequestUtil.inDebugMode(request),
				jazzhub.getNavbarCssLocation() != null
						? Arrays.asList(new IndexPageTemplate.CSS("navbar.css", jazzhub.getNavbarCssLocation())) : Collections.emptyList(), //$NON-NLS-1$
				jazzhub.getNavbarJsLocation() != null
						? Arrays.asList(new IndexPageTemplate.JS("navbar.js", jazzhub.getNavbarJsLocation(), true)) : Collections.emptyList()); //$NON-NLS-1$
	}

	@Override
	protected IndexPageTemplate.Body getBody(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
			throws HttpException, IOException {
		// The shared body template is rendered with a fresh empty IndexBodyContext on each call.
		return new IndexPageTemplate.Body(
				fBodyTemplate.toString(new IndexBodyTemplate.IndexBodyContext(), RequestUtil.inDebugMode(request)));
	}

	@Override
	protected String getAppId() {
		// handlesUri compares this id with the first URI segment.
		return ConfigApp.ID;
	}
}
