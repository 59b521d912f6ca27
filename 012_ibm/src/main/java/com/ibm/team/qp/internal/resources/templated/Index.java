/*
 * Assembles the Velocity context for an index page and derives its ETag. getContext collects the
 * page meta text, the merged initialization data, the screen- and debug-specific client scripts,
 * the config and the locale's messages path, and TemplatedResource.write merges them into
 * IndexPageTemplate. Subclasses supply the meta, config and scripts. Both the initialization data
 * and the ETag are drawn from whatever services the initialization service tracker holds at call
 * time, so adding or removing a service changes both.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.internal.client.nls.MessagesResource;
import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.ClientMessages;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.Config;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.IndexPageContext;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.InitializationDataContext;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.server.internal.IInitializationService.Data;
import com.ibm.team.qp.server.internal.RequestUtil;
import com.ibm.team.qp.server.internal.ServiceTrackerWrapper;
import com.ibm.team.qp.transport.IServiceProvider;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class Index extends TemplatedResource<IndexPageContext, IndexPageTemplate>
{
	public Index()
	{
		super(new IndexPageTemplate());
	}
	
	//
	// Overrides
	//
	
	@Override
	public String getETag(String uri, HttpServletRequest request)
	{
		// Each tracked service's own ETag is appended in the tracker's list order, so a change in
		// any one service's tag, or a service appearing or leaving, changes the result.
		StringBuilder partialEtag = new StringBuilder();
		ServiceTrackerWrapper<IInitializationService> tracker = Activator.getDefault().getInitializationServiceTracker();
		List<?> services = tracker.getServices();
		for (Object s : services)
		{
			partialEtag.append(((IInitializationService)s).getETag(uri, request));
		}
		// The bundle ETag and locale go in front, so a new bundle or a different request locale
		// gives a different tag; for example a request in Locale en_US inserts "en_US" between the
		// bundle tag and the service parts.
		return Activator.getDefault().getBundleETag() + request.getLocale().toString() + partialEtag.toString();
	}
	
	@Override
	protected IndexPageTemplate.IndexPageContext getContext(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
	{
		MetaInformation meta = getMetaInformation(uri, request);
		InitializationDataContext init = getInitializationData(uri, request, serviceProvider);
		ClientScripts client = getClientScripts(uri, request);
		Config config = getConfig(uri, request);
		String path = MessagesResource.getPath(request.getLocale());
		// Debug requests use the plain locale path as given; all other requests use the form
		// returned by CacheSupport.toCachingUri.
		ClientMessages messages = new ClientMessages(RequestUtil.inDebugMode(request) ? path : CacheSupport.toCachingUri(path));
		return new IndexPageContext(meta, init, client, config, messages);
	}
	
	/**
	 * Builds one JSON object with one entry per service, keyed by Data.name, and leaves out any
	 * service whose Data.value is empty.
	 */
	protected InitializationDataContext getInitializationData(String uri, HttpServletRequest request, IServiceProvider serviceProvider)
	{
		ServiceTrackerWrapper<IInitializationService> tracker = Activator.getDefault().getInitializationServiceTracker();
		List<?> services =  tracker.getServices();
		JSONObject result = new JSONObject();
		for (Object s : services)
		{
			Data data = ((IInitializationService)s).getInitializationData(uri, request, serviceProvider);
			if (!data.value.isEmpty())
			{
				result.put(data.name, data.value);
			}
		}
		// The debug flag is passed to the JSON serializer, so the same data may produce different
		// text for debug and non-debug requests.
		return new InitializationDataContext(result.toString(RequestUtil.inDebugMode(request)));
	}
	
	//
	// Abstract methods
	//
	
	protected abstract MetaInformation getMetaInformation(String uri, HttpServletRequest request);
	
	/**
	 * Returns the Config that the page context stores under config; getContext calls it once per
	 * request.
	 */
	protected abstract Config getConfig(String uri, HttpServletRequest request);
	
	/**
	 * Returns the stylesheet and init script pair for this request; subclasses choose it from
	 * request properties.
	 */
	protected abstract ClientScripts getClientScripts(String uri, HttpServletRequest request);
}
