/*
 * Holds translated message strings: the static initializer has NLS fill each public static String
 * field from the messages bundle entry whose key matches the field name.
 */
package com.ibm.team.enterprise.ibmi.build.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends org.eclipse.osgi.util.NLS {
  
  private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.build.common.messages"; //$NON-NLS-1$
  
   public static String INTROSPECTION_REQUIRED_PARAMETER_IS_MISSING;
  
   public static String INTROSPECTION_COMMENT1;
  
   public static String INTROSPECTION_COMMENT2;
  
   public static String INTROSPECTION_COMMENT3;
    
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    new Messages();
  }
  
  /**
   * Private, so only the static block creates an instance.
   */
  private Messages() {}
}
