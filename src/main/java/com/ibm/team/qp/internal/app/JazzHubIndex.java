/*
 * Serves the index page for the exact path jazzhub.html, giving the page template its localized
 * title and description, the request's language, fixed configuration flags and a CSS and JS pair.
 * The pair comes from a two-by-two table chosen by screen size and debug mode. Production entries
 * are minified files behind cache-aware URIs that embed the bundle ETag, so their URLs change
 * whenever the bundle reloads. Debug entries point directly at the aggregate CSS and
 * JazzHubInit.js.
 */
package com.ibm.team.qp.internal.app;

import com.ibm.team.qp.CacheSupport;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.templated.ITemplatedResource;
import com.ibm.team.qp.templated.index.IndexPage;
import com.ibm.team.qp.templated.index.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.templated.index.IndexPageTemplate.Config;
import com.ibm.team.qp.templated.index.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * The JazzHub Index Page handler
 */
public class JazzHubIndex extends IndexPage implements ITemplatedResource {

	/**
	 * Built once per instance, and the production URIs call Activator.getDefault, which is null
	 * until the bundle's start method has run.
	 */
	private final ClientScripts[][] fConfigMatrix =
		new ClientScripts[][] {
		// Bigscreen configs
		{
			// 0: Prod				
			new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
			// 1: Dev
			new ClientScripts("css/dev/aggregate/jazzhub_bigscreen.css", "js/app/framework/JazzHubInit.js", false) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
		},
		// Smallscreen configs
		{
			// 0: Prod				
			new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
			// 1: Dev
			new ClientScripts("css/dev/aggregate/jazzhub_smallscreen.css", "js/app/framework/JazzHubInit.js", false) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
		}
	};
	
    @Override
	protected ClientScripts getClientScripts(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
		// The first index picks the row and the second picks the column. For example, a mobile
		// request in debug mode gets [1][1], the smallscreen aggregate CSS with JazzHubInit.js.
		return fConfigMatrix[RequestUtil.isMobile(request) ? 1 : 0][RequestUtil.inDebugMode(request) ? 1 : 0];
	}

    @Override
    protected MetaInformation getMetaInformation(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
        return new MetaInformation(
                Messages.getString("JazzHubIndex_PageTitle"), //$NON-NLS-1$
                Messages.getString("JazzHubIndex_PageDescription"), //$NON-NLS-1$
                request.getLocale().getLanguage());
    }
    
    @Override
	protected Config getConfig(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
		// The first flag is true here, whereas RTCIndex passes false.
		return new Config(true, false);
	}

	@Override
	protected String getAppId() {
		return QuickPlannerApp.ID;
	}

	@Override
	public boolean handlesUri(String pathInfo) {
		// Only this literal path matches, so a path carrying the _c/ caching prefix is not handled
		// here.
		return "jazzhub.html".equals(pathInfo);//$NON-NLS-1$
	}
}
