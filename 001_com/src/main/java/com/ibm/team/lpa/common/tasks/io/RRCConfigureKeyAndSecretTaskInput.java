/*
 * Holds the inputs for the task that configures a key and secret in RRC: an admin HTTP context,
 * the configure URI, the key and the secret. The values are passed through the inherited data
 * store, one key each, with setters called before the task reads them.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RRCConfigureKeyAndSecretTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONFIGURE_URI;
  private static String KEY;
  private static String SECRET;
  
  public RRCConfigureKeyAndSecretTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public URI getConfigureUri() {
    return (URI)data.get(CONFIGURE_URI);
  }
  
  public String getKey() {
    return (String)data.get(KEY);
  }
  
  /**
   * The secret is kept as a plain String in the shared data store for as long as that store keeps
   * it.
   */
  public String getSecret() {
    return (String)data.get(SECRET);
  }

  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  } 
  
  public void setConfigureUri(URI configureUri) {
    data.put(CONFIGURE_URI, configureUri);
  }
  
  public void setKey(String key) {
    data.put(KEY, key);
  }
  
  /**
   * A later call replaces the secret stored by an earlier one, since both use the same key.
   */
  public void setSecret(String secret) {
    data.put(SECRET, secret);
  }

  @Override
  public void clear() {
  }
}
