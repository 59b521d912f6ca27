/*
 * Renders the project configuration page for URIs of the form "config/<project-area-id>". The
 * second path segment is parsed into a project area handle both when matching the URI and when
 * building initialization data. The area's configuration and id are added under "config" on top of
 * the data collected by Index. The page uses the shared body template, debug or minified config
 * assets, and optional navbar assets supplied by JazzHubSupport.
 */
package com.ibm.team.qp.internal.resources.templated;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.internal.HttpException;
import com.ibm.team.qp.internal.resources.CacheSupport;
import com.ibm.team.qp.internal.resources.templated.templates.IndexBodyTemplate;
import com.ibm.team.qp.internal.resources.templated.templates.IndexPageTemplate;
import com.ibm.team.qp.server.initialization.InitializationDataUtil;
import com.ibm.team.qp.server.internal.config.ProjectAreaConfigurationResource;
import com.ibm.team.qp.server.internal.jazzhub.JazzHubSupport;
import com.ibm.team.qp.server.util.ContextRoot;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.service.IAuditableServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Project configuration page.
 *
 */
public class ConfigIndex extends Index {
  /**
   * split treats this as a regular expression; a single slash has no special meaning there.
   */
  private static final String SEPERATOR = "/";

  private final IndexBodyTemplate fBodyTemplate;

  public ConfigIndex() {
    fBodyTemplate = new IndexBodyTemplate();
  }

  public boolean handlesUri(String uri) {
    // Resource url should be like 'config/<project-area-id>' -- e.g. 'config/_vPmk8AbfEd-xJa7zPkHfig'
    String[] segments = uri.split(SEPERATOR);
    // Only the first two segments are checked, so "config/<id>/more" also matches, while "config/"
    // splits to a single segment and is rejected.
    if ((segments.length > 1) && ("config".equals(segments[0])) && (getProjectAreaHandle(uri) != null)) {
      return true;
    }
    return false;
  }

  public String getETag(String uri, HttpServletRequest req) {
    // Unlike Index, no tag is computed for this page.
    return null;
  }

  @Override
  protected JSONObject getInitializationJson(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    JSONObject result = super.getInitializationJson(uri, request, serviceProvider);
    IProjectAreaHandle projectArea = getProjectAreaHandle(uri);
    // Covers direct calls; a URI accepted by handlesUri always yields a handle here, since the
    // parse is the same.
    if (projectArea == null) {
      throw new HttpException(HttpServletResponse.SC_NOT_FOUND); // Invalid URL
    }
    try {
      ProjectAreaConfigurationResource pa = new ProjectAreaConfigurationResource(projectArea);
      JSONObject config = new JSONObject();
      config.put("data", pa.get(request, serviceProvider));
      config.put("id", projectArea.getItemId().getUuidValue());
      result.put("config", config);
    }
    catch (Exception ex) {
      // A failure while reading the configuration is recorded in the result instead of failing the
      // page, so the page still renders with the data from the initialization services.
      InitializationDataUtil.addError(result, ex);
    }
    return result;
  }

  private IProjectAreaHandle getProjectAreaHandle(String uri) {
    String[] segments = uri.split(SEPERATOR);
    // split drops a trailing empty segment, so both "config" and "config/" return null here.
    if (segments.length < 2) {
      return null;
    }
    String paItemId = segments[1];
    try {
      UUID uuid = UUID.valueOf(paItemId);
      return (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(uuid, null);
    }
    catch (IllegalArgumentException ex) {
      return null;
    }
  }

  protected IndexPageTemplate.MetaInformation getMetaInformation(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
    return new IndexPageTemplate.MetaInformation(Messages.getString("ConfigIndex.PAGE_TITLE"), Messages.getString("ConfigIndex.PAGE_DESCRIPTION")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  protected IndexPageTemplate.Config getConfig(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
    return new IndexPageTemplate.Config(true);
  }

  @Override
  protected IndexPageTemplate.ClientScripts getClientScripts(String uri, HttpServletRequest req, IServiceProvider serviceProvider) {
    JazzHubSupport jazzhub = new JazzHubSupport(req.getSession().getServletContext());
    ContextRoot root = new ContextRoot((IAuditableServer)serviceProvider.getService(IAuditableServer.class));
    // In debug mode the unminified aggregate stylesheet and the ConfigInit.js entry point are
    // referenced directly; otherwise the minified files are referenced through their caching URIs.
    String css = RequestUtil.inDebugMode(req) ? "css/dev/aggregate/config.css" : CacheSupport.toCachingUri("css/prod/config.min.css");
    String js = RequestUtil.inDebugMode(req) ? "js/app/framework/ConfigInit.js" : CacheSupport.toCachingUri("js/app/Config.min.js");
    // Each path is made root-relative under "quickplanner/", and the first argument is that base
    // itself. The navbar lists hold one entry each only when JazzHubSupport reports a location,
    // and are empty otherwise.
    return new IndexPageTemplate.ClientScripts(
        getRootUrl(root, ""), //$NON-NLS-1$
        getRootUrl(root, css),
        getRootUrl(root, js),
        !RequestUtil.inDebugMode(req),
        jazzhub.getNavbarCssLocation() != null ? Arrays.asList(new IndexPageTemplate.CSS("navbar.css", jazzhub.getNavbarCssLocation())) : Collections.<IndexPageTemplate.CSS>emptyList(), //$NON-NLS-1$
        jazzhub.getNavbarJsLocation() != null ? Arrays.asList(new IndexPageTemplate.JS("navbar.js", jazzhub.getNavbarJsLocation(), true)) : Collections
            .<IndexPageTemplate.JS>emptyList()); //$NON-NLS-1$
  }

  @Override
  protected IndexPageTemplate.Body getBody(String uri, HttpServletRequest request, IServiceProvider serviceProvider) throws HttpException, IOException {
    // The body template gets an empty context plus the debug flag.
    return new IndexPageTemplate.Body(fBodyTemplate.toString(new IndexBodyTemplate.IndexBodyContext(), RequestUtil.inDebugMode(request)));
  }
}
