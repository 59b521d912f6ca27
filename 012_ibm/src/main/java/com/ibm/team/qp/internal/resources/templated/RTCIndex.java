/*
 * Serves the rtc.html index page. It supplies a localized title and description and a Config built
 * with false. It also picks its stylesheet and script pair from a two-by-two table, indexed by
 * whether the request is mobile and whether debug mode is on. The rest of the rendering path,
 * including context assembly, ETag and output, is inherited from Index and TemplatedResource.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.ITemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.Config;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.server.internal.RequestUtil;

import javax.servlet.http.HttpServletRequest;

public class RTCIndex extends Index implements ITemplatedResource
{
	/**
	 * The first index is screen mode (big, then small) and the second is debug state. Non-debug
	 * entries point at caching URIs of Rtc.min.js and the minified stylesheet; debug entries point
	 * at RtcInit.js and the aggregate stylesheet. The table is filled once per instance by the
	 * initializer block.
	 */
	private final ClientScripts[][] fConfigMatrix;
	{
		fConfigMatrix = new ClientScripts[][] { 
			new ClientScripts[] { new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true),
			   		 			  new ClientScripts("css/dev/aggregate/rtc_bigscreen.css", "js/app/framework/RtcInit.js", false)},
			new ClientScripts[] { new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true),
			   		  		      new ClientScripts("css/dev/aggregate/rtc_smallscreen.css", "js/app/framework/RtcInit.js", false)}
		};
	}
	
	@Override
	public boolean handlesUri(String uri)
	{
		// Only the exact string rtc.html matches; a null uri simply returns false.
		return "rtc.html".equals(uri);
	}
	
	@Override
	protected IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest request)
	{
		// The title and description keys are resolved through this package's messages bundle.
		return new MetaInformation(Messages.getString("RTCIndex_PageTitle"), Messages.getString("RTCIndex_PageDescription")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected ClientScripts getClientScripts(String uri, HttpServletRequest request)
	{
		//mode 0 = big screen, mode 1 = small screen
		int mode = RequestUtil.isMobile(request) ? 1 : 0;
		//state 0 = minimized, state 1 = not minimized
		int state = RequestUtil.inDebugMode(request) ? 1 : 0;
		// For example, a desktop request outside debug mode gives mode 0 and state 0, selecting
		// the minified big-screen stylesheet and Rtc.min.js.
		return fConfigMatrix[mode][state];
	}
	
	@Override
	protected Config getConfig(String uri, HttpServletRequest request)
	{
		// This page passes false, unlike the jazzhub.html page.
		return new Config(false);
	}
}
