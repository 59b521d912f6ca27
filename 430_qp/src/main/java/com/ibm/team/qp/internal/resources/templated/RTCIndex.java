/*
 * Renders the "rtc.html" entry page in the same way as the JazzHub page, but with rtc assets and
 * with the page config flag false, where the other index pages pass true. Client scripts come from
 * a table built once per instance, so its caching URIs are computed at construction.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.ITemplatedResource;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.ClientScripts;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.Config;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate.MetaInformation;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

public class RTCIndex extends Index implements ITemplatedResource
{
  // (smallscreen, debug) => ClientScripts
  private final ClientScripts[][] fConfigMatrix = { //
    { // big screen
    // prod
      new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true),
      // debug
      new ClientScripts("css/dev/aggregate/rtc_bigscreen.css", "js/app/framework/RtcInit.js", false) //
    }, //
    { // small screen
      // prod
      new ClientScripts(CacheSupport.toCachingUri("css/prod/rtc_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/Rtc.min.js"), true),
      // debug
      new ClientScripts("css/dev/aggregate/rtc_smallscreen.css", "js/app/framework/RtcInit.js", false) //
    } //
  };

  public boolean handlesUri(String uri)
  {
    // Exact match only, so any other path is left to other resources.
    return "rtc.html".equals(uri); //$NON-NLS-1$
  }

  @Override
  protected MetaInformation getMetaInformation(String uri, HttpServletRequest req, IServiceProvider serviceProvider)
  {
    return new MetaInformation(Messages.getString("RTCIndex_PageTitle"), Messages.getString("RTCIndex_PageDescription")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected ClientScripts getClientScripts(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
    // Row 0 is big screen and row 1 small screen. Column 0 is production, with minified files
    // behind caching URIs and the third flag true; column 1 is debug, with aggregate CSS,
    // RtcInit.js and the flag false. E.g. a desktop client outside debug mode gets [0][0],
    // rtc_bigscreen.min.css with Rtc.min.js.
    return fConfigMatrix[RequestUtil.isMobile(req) ? 1 : 0][RequestUtil.inDebugMode(req) ? 1 : 0];
  }

  @Override
  protected Config getConfig(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
    // JazzHubIndex and ConfigIndex pass true here.
    return new Config(false);
  }
}
