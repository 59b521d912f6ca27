/*
 * Holds the inputs for a configuration update task: an admin HTTP context, the config update URI,
 * and the name, service implementation name and value of the setting to change. Each setter stores
 * one value under its own key in the inherited data store, and the task reads them back through
 * the getters. Name, service implementation name and value are separate keys, so any of them can
 * be set or replaced on its own.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class UpdateConfigTaskInput extends AbstractTaskIO {
  private static String NS;
  private static String ADMIN_CONTEXT;
  private static String CONFIG_UPDATE_URI;
  private static String NAME;
  private static String SERVICE_IMPLEMENTATION_NAME;
  private static String VALUE;
  
  public UpdateConfigTaskInput(IExecutionContext ctx) {
    super(ctx);
  }
  
  public HttpContext getAdminHttpContext() {
    return getHttpContextAttribute(ADMIN_CONTEXT);
  }
  
  public URI getConfigUpdateUri() {
    return (URI)data.get(CONFIG_UPDATE_URI);
  }
  
  /**
   * The setting name is a plain String; nothing here checks it against known names.
   */
  public String getName() {
    return (String)data.get(NAME);
  }
  
  /**
   * The setter below takes this value under the shorter parameter name serviceImplName.
   */
  public String getServiceImplementationName() {
    return (String)data.get(SERVICE_IMPLEMENTATION_NAME);
  }
  
  public String getValue() {
    return (String)data.get(VALUE);
  }
  
  public void setAdminHttpContext(HttpContext adminContext) {
    data.put(ADMIN_CONTEXT, adminContext);
  } 
  
  public void setConfigUpdateUri(URI configUpdateUri) {
    data.put(CONFIG_UPDATE_URI, configUpdateUri);
  }
  
  public void setName(String name) {
    data.put(NAME, name);
  } 
  
  public void setServiceImplementationName(String serviceImplName) {
    data.put(SERVICE_IMPLEMENTATION_NAME, serviceImplName);
  }
  
  /**
   * The value is stored as a String whatever type the setting has, so any conversion happens where
   * it is used.
   */
  public void setValue(String value) {
    data.put(VALUE, value);
  } 

  @Override
  public void clear() {
  }
  
}
