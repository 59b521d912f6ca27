/*
 * Holds the inputs for registering a consumer: an admin HTTP context, the consumer name and
 * secret, the id of a preauthorized user, and the registration URI. Every value is written by its
 * setter into the inherited data store under its own key and read back by the matching getter.
 * Values stay in that store between calls.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class RegisterConsumerTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONSUMER_NAME;
  private static String CONSUMER_SECRET;
  private static String PREAUTHORIZED_USER_ID;
  private static String REGISTER_CONSUMER_URI;
  
  public RegisterConsumerTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public String getConsumerName() {
    return (String)data.get(CONSUMER_NAME);
  }
  
  /**
   * The secret is returned as stored by setConsumerSecret, as a plain String.
   */
  public String getConsumerSecret() {
    return (String)data.get(CONSUMER_SECRET);
  }
  
  /**
   * The getter and the setter below use the same key, though the setter's parameter is named
   * userId.
   */
  public String getPreauthorizedUserId() {
    return (String)data.get(PREAUTHORIZED_USER_ID);
  }
  
  public URI getRegisterConsumerUri() {
    return (URI)data.get(REGISTER_CONSUMER_URI);
  }
  
  public void setAdminHttpContext(HttpContext adminHttpContext) {
    data.put(ADMIN_CONTEXT, adminHttpContext);
  } 
  
  public void setConsumerName(String consumerName) {
    data.put(CONSUMER_NAME, consumerName);
  } 
  
  public void setConsumerSecret(String consumerSecret) {
    data.put(CONSUMER_SECRET, consumerSecret);
  } 
  
  /**
   * A second call replaces the user id stored by the first, so only one preauthorized user is held
   * at a time.
   */
  public void setPreauthorizedUserId(String userId) {
    data.put(PREAUTHORIZED_USER_ID, userId);
  } 
  
  public void setRegisterConsumerUri(URI registerConsumerUri) {
    data.put(REGISTER_CONSUMER_URI, registerConsumerUri);
  }
  
  @Override
  public void clear() {
  }
}
