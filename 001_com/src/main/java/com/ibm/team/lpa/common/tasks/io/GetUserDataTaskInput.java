/*
 * Holds the inputs for a user data lookup: an admin HTTP context, the URI used to search
 * contributors, and the id of the user to find. The setters and getters share state only through
 * the inherited data store, one key per value.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GetUserDataTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String SEARCH_CONTRIBUTORS_URI;
  private static String USER_ID;


  public GetUserDataTaskInput(IExecutionContext ctx) {
    super(ctx);
  }


  /**
   * The admin context is read through the inherited attribute helper rather than by a direct cast
   * like the other getters.
   */
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }

  public URI getSearchContributorsUri() {
    return (URI) data.get(SEARCH_CONTRIBUTORS_URI);
  }

  public String getUserId() {
    // The returned id is whatever setUserId last stored, unchanged.
    return (String) data.get(USER_ID);
  }


  public void setAdminHttpContext(HttpContext adminHttpContext) {
    data.put(ADMIN_CONTEXT, adminHttpContext);
  }

  public void setSearchContributorsUri(URI searchContributorsUri) {
    data.put(SEARCH_CONTRIBUTORS_URI, searchContributorsUri);
  }

  public void setUserId(String userId) {
    data.put(USER_ID, userId);
  }

  @Override
  public void clear() {
  }

}
