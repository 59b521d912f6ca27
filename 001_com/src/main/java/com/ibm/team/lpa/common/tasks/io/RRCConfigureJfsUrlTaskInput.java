/*
 * Holds the inputs for the task that sets the JFS base URL in RRC configuration: an admin HTTP
 * context, the configure URI to call, and the base URL to send. Each setter writes one key in the
 * inherited data store and the matching getter reads it back.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RRCConfigureJfsUrlTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONFIGURE_URI;
  private static String JFS_BASE_URL;
  
  public RRCConfigureJfsUrlTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public URI getConfigureUri() {
    return (URI)data.get(CONFIGURE_URI);
  }
  
  /**
   * The base URL is stored as a String, not a URI, so nothing parses or checks it when it is set.
   */
  public String getJfsBaseUrl() {
    return (String)data.get(JFS_BASE_URL);
  }
  
  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  } 
  
  public void setConfigureUri(URI configureUri) {
    data.put(CONFIGURE_URI, configureUri);
  } 
  
  public void setJfsBaseUrl(String jfsBaseUrl) {
    data.put(JFS_BASE_URL, jfsBaseUrl);
  }

  @Override
  public void clear() {
  }
}
