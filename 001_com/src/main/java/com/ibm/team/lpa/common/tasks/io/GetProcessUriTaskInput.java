/*
 * Holds the inputs for a task that resolves the URI of one process: an HTTP context, the URI
 * listing all process definitions, and the id of the process to pick from it. Each value goes into
 * the inherited data store under its own key, so a caller must use the setters before the task
 * reads the getters.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GetProcessUriTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String HTTP_CONTEXT;
  private static String ALL_PROCESS_DEFINITIONS_URI;
  private static String PROCESS_ID;


  public GetProcessUriTaskInput(IExecutionContext ctx) {
    super(ctx);
  }

  public HttpContext getHttpContext() {
    return getHttpContextAttribute(HTTP_CONTEXT);
  }

  /**
   * The cast relies on setAllProcessDefinitionsUri being the only writer of this key.
   */
  public URI getAllProcessDefinitionsUri() {
    return (URI) data.get(ALL_PROCESS_DEFINITIONS_URI);
  }

  /**
   * The id is kept as a plain String, so any format check is left to the code that uses it.
   */
  public String getProcessId() {
    return (String) data.get(PROCESS_ID);
  }

  public void setHttpContext(HttpContext httpContext) {
    data.put(HTTP_CONTEXT, httpContext);
  }

  public void setAllProcessDefinitionsUri(URI allProcessDefinitionsUri) {
    data.put(ALL_PROCESS_DEFINITIONS_URI, allProcessDefinitionsUri);
  }

  public void setProcessId(String processId) {
    data.put(PROCESS_ID, processId);
  }

  @Override
  public void clear() {
  }

}
