package com.ibm.team.rtc.common.scriptengine.internal.util.jdojo;

public interface Constants {
  /**
   * A Script object property. If available points to an JavaScript object with properties that represent interface names.<br>
   * A property value of true represents an interface.
   */
  public static final String INTERFACE_PROPERTY = "$interfaces";
  
  /**
   * A script object property in a hitchfunction to pointing to its source scope. 
   */
  public static final String SORUCE_PROPERTY = "$source";
  
  /**
   * A script object property in a dojo-hitched-function to pointing to its source scope. 
   */
  public static final String DOJOHITCH_SORUCE_PROPERTY = "scope";
  
}
