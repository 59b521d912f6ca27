/*
 * Serves the jazzhub.html index page. It supplies a localized title and description and a Config
 * built with true. It also picks one of four stylesheet and script pairs from a two-by-two table,
 * according to whether the request is mobile and whether it is in debug mode. Context assembly,
 * ETag and output come from Index and TemplatedResource.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.ITemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.Config;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.server.internal.RequestUtil;

import javax.servlet.http.HttpServletRequest;

public class JazzHubIndex extends Index implements ITemplatedResource
{
	/**
	 * Rows are indexed by screen mode and columns by debug state. The non-debug column holds
	 * caching URIs of the minified files with minimized true; the debug column holds the plain
	 * aggregate stylesheet and init script with minimized false. The instance initializer builds
	 * the table once per instance.
	 */
	private final ClientScripts[][] fConfigMatrix;
	{
		fConfigMatrix = new ClientScripts[][] {
			new ClientScripts[] { new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true), 
			   		 			  new ClientScripts("css/dev/aggregate/jazzhub_bigscreen.css", "js/app/framework/JazzHubInit.js", false)},
			new ClientScripts[] { new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true),
			   		  		      new ClientScripts("css/dev/aggregate/jazzhub_smallscreen.css", "js/app/framework/JazzHubInit.js", false)}			
		};
	}
	
	@Override
	public boolean handlesUri(String uri)
	{
		// Exact, case-sensitive match; a null uri gives false rather than an exception.
		return "jazzhub.html".equals(uri);
	}
	
	@Override
	protected ClientScripts getClientScripts(String uri, HttpServletRequest request)
	{
		// mode 0 = big screen, mode 1 = small screen
		int mode = RequestUtil.isMobile(request) ? 1 : 0;
		// state 0 = minimized, state 1 = not minimized
		int state = RequestUtil.inDebugMode(request) ? 1 : 0;
		// For example, a mobile request in debug mode gives mode 1 and state 1, and so returns the
		// small-screen aggregate stylesheet with JazzHubInit.js.
		return fConfigMatrix[mode][state];
	}
	
	@Override
	protected MetaInformation getMetaInformation(String uri, HttpServletRequest request)
	{
		// Both texts are looked up by key in this package's messages bundle.
		return new MetaInformation(Messages.getString("JazzHubIndex_PageTitle"), Messages.getString("JazzHubIndex_PageDescription")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	protected Config getConfig(String uri, HttpServletRequest request)
	{
		// This page passes true; the rtc.html page passes false.
		return new Config(true);
	}
}
