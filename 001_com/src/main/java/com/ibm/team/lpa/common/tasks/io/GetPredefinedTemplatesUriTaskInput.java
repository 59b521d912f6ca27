/*
 * Holds the inputs for a task that fetches the predefined templates URI: an HTTP context and the
 * URI that lists all process definitions. The setters store each value under its own key in the
 * inherited data store, and the getters read them back from there.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GetPredefinedTemplatesUriTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String HTTP_CONTEXT;
  private static String ALL_PROCESS_DEFINITIONS_URI;


  public GetPredefinedTemplatesUriTaskInput(IExecutionContext ctx) {
    super(ctx);
  }

  public HttpContext getHttpContext() {
    // The context is read through the inherited attribute helper, while the URI getter below casts
    // the stored value directly.
    return getHttpContextAttribute(HTTP_CONTEXT);
  }

  public URI getAllProcessDefinitionsUri() {
    // The cast assumes setAllProcessDefinitionsUri stored this key; a value of another type under
    // it throws ClassCastException.
    return (URI) data.get(ALL_PROCESS_DEFINITIONS_URI);
  }

  public void setHttpContext(HttpContext httpContext) {
    data.put(HTTP_CONTEXT, httpContext);
  }

  public void setAllProcessDefinitionsUri(URI allProcessDefinitionsUri) {
    data.put(ALL_PROCESS_DEFINITIONS_URI, allProcessDefinitionsUri);
  }

  @Override
  public void clear() {
  }

}
