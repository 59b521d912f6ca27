/*
 * Renders the "jazzhub.html" entry page with the page config flag set to true. Client scripts come
 * from a fixed table built once per instance. The big-screen row pairs a stylesheet with
 * JazzHub.min.js in production and JazzHubInit.js in debug, and the small-screen row does the same
 * with its own stylesheet, so only the CSS depends on screen size.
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

public class JazzHubIndex extends Index implements ITemplatedResource
{
  // (smallscreen, debug) => ClientScripts
  private final ClientScripts[][] fConfigMatrix = { //
  { // big screen
      // prod
      new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_bigscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true),
      // debug
      new ClientScripts("css/dev/aggregate/jazzhub_bigscreen.css", "js/app/framework/JazzHubInit.js", false) //
      }, //
      { // small screen
        // prod
      new ClientScripts(CacheSupport.toCachingUri("css/prod/jazzhub_smallscreen.min.css"), CacheSupport.toCachingUri("js/app/JazzHub.min.js"), true),
          // debug
          new ClientScripts("css/dev/aggregate/jazzhub_smallscreen.css", "js/app/framework/JazzHubInit.js", false) //
      } //
      };

  public boolean handlesUri(String uri)
  {
    // Exact match only, so any other path is left to other resources.
    return "jazzhub.html".equals(uri); //$NON-NLS-1$
  }

  @Override
  protected ClientScripts getClientScripts(String uri, HttpServletRequest req, IServiceProvider serviceProvider)
  {
    // A mobile client selects row 1 and debug mode column 1. For example, mobile in debug gets the
    // small-screen aggregate CSS and JazzHubInit.js with the third flag false, while production
    // entries use minified files behind caching URIs with the flag true.
    return fConfigMatrix[RequestUtil.isMobile(req) ? 1 : 0][RequestUtil.inDebugMode(req) ? 1 : 0];
  }

  @Override
  protected MetaInformation getMetaInformation(String uri, HttpServletRequest req,
      IServiceProvider serviceProvider)
  {
    return new MetaInformation(Messages.getString("JazzHubIndex_PageTitle"), Messages.getString("JazzHubIndex_PageDescription")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected Config getConfig(String uri, HttpServletRequest req, IServiceProvider serviceProvider)
  {
    return new Config(true);
  }
}
