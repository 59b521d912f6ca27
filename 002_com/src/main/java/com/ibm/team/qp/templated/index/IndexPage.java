/*
 * Renders an application's HTML index page through IndexPageTemplate. getContext gathers six parts
 * in a fixed order: meta information, initialization data, client scripts, config, body and the
 * messages link. Subclasses supply meta, config, scripts and the app id. Every registered
 * IInitializationService feeds both the initialization data and part of the ETag, so a change in
 * any service's etag changes the page etag. The messages link points to the ApplicationMessages
 * path for the request locale.
 */
package com.ibm.team.qp.templated.index;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.app.ApplicationMessages;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.TemplatedResource;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public abstract class IndexPage extends TemplatedResource<IndexPageTemplate.IndexPageContext, IndexPageTemplate> {

	public IndexPage() {
		super(new IndexPageTemplate());
	}
	
	public String getETag(String uri, HttpServletRequest request, ISessionContext sessionContext) {
		// The etag joins the bundle etag, the request locale string such as "en_US", and each
		// initialization service's etag in service order, so it differs per locale.
		StringBuilder partialEtag = new StringBuilder();
		for (IInitializationService s : getServices(IInitializationService.class)) {
			partialEtag.append(s.getETag(uri, request, sessionContext));
		}
		return Activator.getDefault().getBundleETag() + request.getLocale().toString() +
				partialEtag.toString();
	}
	
	public String getContentType(String uri, HttpServletRequest request, ISessionContext sessionContext)
			throws HttpException {
		return HttpUtil.MediaType.HTML.toString();
	}	
	
	@Override
	protected IndexPageTemplate.IndexPageContext getContext(String uri, HttpServletRequest request, ISessionContext sessionContext)
			throws HttpException, IOException {
		IServiceProvider serviceProvider = sessionContext.getServiceProvider();
		IndexPageTemplate.MetaInformation meta = getMetaInformation(uri, request, serviceProvider);
		IndexPageTemplate.InitializationDataContext init = getInitializationDataContext(uri, request, sessionContext);
		IndexPageTemplate.ClientScripts client = getClientScripts(uri, request, serviceProvider);
		IndexPageTemplate.Config config = getConfig(uri, request, serviceProvider);
		IndexPageTemplate.Body body = getBody(uri, request, serviceProvider);
		IndexPageTemplate.ClientMessages messages = getClientMessages(uri, request, serviceProvider);
		return new IndexPageTemplate.IndexPageContext(meta, init, client, config, body, messages);
	}

	protected IndexPageTemplate.InitializationDataContext getInitializationDataContext(String uri, HttpServletRequest request, ISessionContext sessionContext)
			throws HttpException, IOException {
		JSONObject result = getInitializationJson(uri, request, sessionContext);
		return new IndexPageTemplate.InitializationDataContext(result.toString(RequestUtil.inDebugMode(request)));
	}

	protected JSONObject getInitializationJson(String uri, HttpServletRequest request, ISessionContext sessionContext) 
			throws HttpException, IOException {
		JSONObject result = new JSONObject();
		// Each service adds one entry under its data name. An empty value is left out, and a later
		// service with the same name replaces the earlier entry.
		for (IInitializationService s : getServices(IInitializationService.class)) {
			IInitializationService.Data data = s.getInitializationData(uri, request, sessionContext);
			if (!data.value.isEmpty()) {
				result.put(data.name, data.value);
			}
		}
		return result;
	}
	
	protected String getRootUrl(ContextRoot root, String path) {
		// getRootUrl(root, "app/Messages.en-US.js") asks the context root for the root-relative
		// form of "quickplanner/app/Messages.en-US.js".
		return root.getRootRelativeUrl(getQPWebUrl(path));
	}
	
	protected IndexPageTemplate.Body getBody(String uri, HttpServletRequest request, IServiceProvider serviceProvider) 
			throws HttpException, IOException {
		// Returns an empty body unless a subclass overrides this method.
		return new IndexPageTemplate.Body("");
	}
	
	protected IndexPageTemplate.ClientMessages getClientMessages(String uri, HttpServletRequest request, IServiceProvider serviceProvider) 
			throws HttpException, IOException {
		// The context root, built from the IAuditableServer service, turns the path into a
		// root-relative url.
		ContextRoot root = new ContextRoot((IAuditableServer) serviceProvider.getService(IAuditableServer.class));
		// getPath always yields the locale form, never the mobile one. Outside debug mode its
		// caching form is therefore accepted by ApplicationMessages.handlesUri and served by
		// TemplatedResourceHandler with the one-year max age. Debug mode keeps the plain uri.
		String messagesUrl = ApplicationMessages.getPath(getAppId(), request.getLocale());
		messagesUrl = RequestUtil.inDebugMode(request)
			? messagesUrl
			: CacheSupport.toCachingUri(messagesUrl);
		return new IndexPageTemplate.ClientMessages(getRootUrl(root, messagesUrl));
	}
	
	protected abstract IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
			throws HttpException, IOException;

	protected abstract IndexPageTemplate.Config getConfig(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
			throws HttpException, IOException;

	protected abstract IndexPageTemplate.ClientScripts getClientScripts(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
			throws HttpException, IOException;	
	
	protected abstract String getAppId();
	
	/**
	 * Every path passed to getRootUrl is placed under "quickplanner/".
	 */
	private String getQPWebUrl(String webUrl) {
		return "quickplanner/" + webUrl; //$NON-NLS-1$ 
	}
}
