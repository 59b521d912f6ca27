/*
 * Holds the inputs for the RRC setup configuration task: an admin HTTP context, the configure URI,
 * and a separate URI for checking configuration status. Both URIs and the context live in the
 * inherited data store, each under its own key.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RRCConfigureSetupTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONFIGURE_URI;
  private static String CONFIGURE_STATUS_URI;
  
  public RRCConfigureSetupTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public URI getConfigureUri() {
    return (URI)data.get(CONFIGURE_URI);
  }
  
  /**
   * The status URI is stored separately from the configure URI, so the two can be set to different
   * endpoints.
   */
  public URI getConfigureStatusUri() {
    return (URI)data.get(CONFIGURE_STATUS_URI);
  }
  
  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  }

  public void setConfigureUri(URI configureUri) {
    data.put(CONFIGURE_URI, configureUri);
  }
  
  public void setConfigureStatusUri(URI configureStatusUri) {
    data.put(CONFIGURE_STATUS_URI, configureStatusUri);
  }

  @Override
  public void clear() {
  }
}
