/*
 * Holds the inputs for marking a consumer as trusted: an admin HTTP context, the key of the
 * consumer, and the URI that sets the trusted flag. Values pass from setters to getters through
 * the inherited data store, one key per value.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class SetConsumerTrustedTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONSUMER_KEY;
  private static String SET_CONSUMER_TRUSTED_URI;
  
  public SetConsumerTrustedTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  /**
   * The consumer key is kept as a plain String and returned without change.
   */
  public String getConsumerKey() {
    return (String)data.get(CONSUMER_KEY);
  }
  
  public URI getSetConsumerTrustedUri() {
    return (URI)data.get(SET_CONSUMER_TRUSTED_URI);
  }
  
  public void setAdminHttpContext(HttpContext adminHttpContext) {
    data.put(ADMIN_CONTEXT, adminHttpContext);
  } 
  
  public void setConsumerKey(String consumerKey) {
    data.put(CONSUMER_KEY, consumerKey);
  }
  
  /**
   * The doubled "Set" in the name comes from the setter prefix added to the property
   * getSetConsumerTrustedUri reads.
   */
  public void setSetConsumerTrustedUri(URI setConsumerTrustedUri) {
    data.put(SET_CONSUMER_TRUSTED_URI, setConsumerTrustedUri);
  }

  @Override
  public void clear() {
  }
}
