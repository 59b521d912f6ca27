/*
 * Holds the inputs for the task that removes admin roles: an admin HTTP context and the URI that
 * performs the removal, each kept under its own key in the inherited data store.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RemoveAdminRolesTaskInput extends AbstractTaskIO{
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String REMOVE_ADMIN_ROLES_URI;
  
  public RemoveAdminRolesTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  /**
   * The cast relies on setRemoveAdminRolesUri being the only writer of this key.
   */
  public URI getRemoveAdminRolesUri() {
    return (URI)data.get(REMOVE_ADMIN_ROLES_URI);
  }

  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  } 
  
  public void setRemoveAdminRolesUri(URI removeAdminRolesUri) {
    data.put(REMOVE_ADMIN_ROLES_URI, removeAdminRolesUri);
  } 
  
  @Override
  public void clear() {
  }
}
