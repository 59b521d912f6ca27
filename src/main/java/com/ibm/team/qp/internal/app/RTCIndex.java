/*
 * Serves the index page for the exact path rtc.html, giving the page template its localized title
 * and description, the request's language, fixed configuration flags and a CSS and JS pair. The
 * pair comes from a table chosen by screen size and debug mode. Production pairs point at minified
 * RTC files behind cache-aware URIs built from the bundle ETag. Debug pairs point at the plain
 * aggregate CSS and RtcInit.js.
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
 * The RTC Index Page handler
 */
public class RTCIndex extends IndexPage implements ITemplatedResource {

	/**
	 * Built once per instance, and the production URIs call Activator.getDefault, which is null
	 * until the bundle's start method has run.
	 */
	private final ClientScripts[][] fConfigMatrix =
		new ClientScripts[][] {
		// Bigscreen configs
		{
			// 0: Prod				
			new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
			// 1: Dev
			new ClientScripts("css/dev/aggregate/rtc_bigscreen.css", "js/app/framework/RtcInit.js", false) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
		},
		// Smallscreen configs
		{
			// 0: Prod				
			new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
			// 1: Dev
			new ClientScripts("css/dev/aggregate/rtc_smallscreen.css", "js/app/framework/RtcInit.js", false) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
		}
	};
	

	@Override
	protected Config getConfig(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
		return new Config(false, false);
	}

	@Override
	protected ClientScripts getClientScripts(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
	    
		// Mobile requests use row 1 and debug requests use column 1. For example, a desktop
		// request outside debug mode gets [0][0], the cached rtc_bigscreen.min.css with
		// Rtc.min.js.
		return fConfigMatrix[RequestUtil.isMobile(request) ? 1 : 0][RequestUtil.inDebugMode(request) ? 1 : 0];
	}

    @Override
    protected MetaInformation getMetaInformation(String uri, HttpServletRequest request, IServiceProvider serviceProvider) {
        return new MetaInformation(
                Messages.getString("RTCIndex_PageTitle"), //$NON-NLS-1$
                Messages.getString("RTCIndex_PageDescription"), //$NON-NLS-1$
                request.getLocale().getLanguage());
    }

    @Override
	protected String getAppId() {
		return QuickPlannerApp.ID;
	}

	@Override
	public boolean handlesUri(String pathInfo) {
		// Only this literal path matches, so a path carrying the _c/ caching prefix is not handled
		// here.
		return "rtc.html".equals(pathInfo); //$NON-NLS-1$
	}
}
