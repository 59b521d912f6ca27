/*
 * Base for the HTML entry pages rendered through IndexPageTemplate. getContext gathers meta
 * information, initialization data, client scripts, config and body from subclass hooks, plus a
 * link to the locale's message bundle, into one page context. Both the initialization data and the
 * ETag are built by asking every tracked IInitializationService, so the tag moves whenever a
 * service's tag or the request locale does.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.internal.Activator;
import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.internal.client.nls.MessagesResource;
import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate;
import com.ibm.team.qp.server.initialization.IInitializationService;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ServiceTrackerWrapper;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class Index extends TemplatedResource<IndexPageTemplate.IndexPageContext, IndexPageTemplate> {
  public Index() {
    super(new IndexPageTemplate());
  }

  /**
   * The tag is the bundle ETag, then the request locale as Locale.toString (e.g. "en_US"), then
   * each tracked service's tag for this URI in tracker order.
   */
  public String getETag(String uri, HttpServletRequest request) {
    StringBuilder partialEtag = new StringBuilder();
    ServiceTrackerWrapper<IInitializationService> tracker = Activator.getDefault().getInitializationServiceTracker();
    List<IInitializationService> services = tracker.getServices();
    for (Object s : services) {
      partialEtag.append(((IInitializationService)s).getETag(uri, request));
    }
    return Activator.getDefault().getBundleETag() + request.getLocale().toString() + partialEtag.toString();
  }

  protected IndexPageTemplate.IndexPageContext getContext(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    ContextRoot root = new ContextRoot((IAuditableServer)serviceProvider.getService(IAuditableServer.class));
    IndexPageTemplate.MetaInformation meta = getMetaInformation(uri, request, serviceProvider);
    // Subclasses may extend getInitializationJson to add entries, as ConfigIndex does.
    IndexPageTemplate.InitializationDataContext init = getInitializationData(uri, request, serviceProvider);
    IndexPageTemplate.ClientScripts client = getClientScripts(uri, request, serviceProvider);
    IndexPageTemplate.Config config = getConfig(uri, request, serviceProvider);
    IndexPageTemplate.Body body = getBody(uri, request, serviceProvider);
    // E.g. en_US gives "Messages.en-US.js". Outside debug mode it is wrapped as a caching URI
    // before being made root-relative under "quickplanner/".
    String path = MessagesResource.getPath(request.getLocale());
    path = RequestUtil.inDebugMode(request) ? path : CacheSupport.toCachingUri(path);
    IndexPageTemplate.ClientMessages messages = new IndexPageTemplate.ClientMessages(getRootUrl(root, path));
    return new IndexPageTemplate.IndexPageContext(meta, init, client, config, body, messages);
  }

  protected IndexPageTemplate.InitializationDataContext getInitializationData(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    // Serialized with the debug flag, as the message bundle JSON is.
    JSONObject result = getInitializationJson(uri, request, serviceProvider);
    return new IndexPageTemplate.InitializationDataContext(result.toString(RequestUtil.inDebugMode(request)));
  }

  protected JSONObject getInitializationJson(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    ServiceTrackerWrapper<IInitializationService> tracker = Activator.getDefault().getInitializationServiceTracker();
    List<IInitializationService> services = tracker.getServices();
    JSONObject result = new JSONObject();
    for (Object s : services) {
      IInitializationService.Data data = ((IInitializationService)s).getInitializationData(uri, request, serviceProvider);
      // A service that returns an empty value adds no key to the result.
      if (!data.value.isEmpty()) {
        result.put(data.name, data.value);
      }
    }
    return result;
  }

  protected String getRootUrl(ContextRoot root, String path) {
    // Prefixes "quickplanner/" and lets ContextRoot turn the result into a URL relative to the
    // server root.
    return root.getRootRelativeUrl(getQPWebUrl(path));
  }

  protected abstract IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException;

  protected abstract IndexPageTemplate.Config getConfig(String uri, HttpServletRequest req, IServiceProvider serviceProvider) throws HttpException, IOException;

  protected abstract IndexPageTemplate.ClientScripts getClientScripts(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException;

  /**
   * The default body is empty; ConfigIndex overrides it with its rendered body template.
   */
  protected IndexPageTemplate.Body getBody(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    return new IndexPageTemplate.Body(""); //$NON-NLS-1$
  }

  private String getQPWebUrl(String webUrl) {
    return "quickplanner/" + webUrl; //$NON-NLS-1$
  }
}
