/*
 * Holds the inputs for the RRC install task: an admin HTTP context and the install URI, each
 * stored under its own key in the inherited data store.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RRCInstallTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String INSTALL_URI;
  
  public RRCInstallTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  /**
   * The context is read through the inherited attribute helper, while the install URI is cast
   * directly.
   */
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public URI getInstallUri() {
    return (URI)data.get(INSTALL_URI);
  }

  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  } 
  
  public void setInstallUri(URI installUri) {
    data.put(INSTALL_URI, installUri);
  } 
  
  @Override
  public void clear() {
  }
}
