/*
 * Fills the public static String fields below with localized texts. The static block runs once,
 * when the class loads, and binds the named resource bundle to this class through the Eclipse NLS
 * mechanism.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Class with the texts.
 *
 */
public class Messages extends NLS {

  /**
   * Base name of the properties bundle, without locale suffix or extension; each key in it is
   * matched to a same-named field below.
   */
  private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.toolkit.internal.buildengine.nls.messages";

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    new Messages();
  }

  private Messages() {
  }

  /**
   * NLS assigns these by field name, so renaming a field needs the same rename of its bundle key.
   */
  public static String CBE_BORC_DESC;
  public static String CBE_BORC_NAME;
  public static String CBE_INVALID_ATTRIBUTE_NAME_NONBLANK;
  public static String CBE_INVALID_ATTRIBUTE_NAME_NOTFOUND;
  public static String CBE_INVALID_ATTRIBUTE_NAME_NOTRSRVD;
  public static String CBE_INVALID_ATTRIBUTE_NAME_NOTVALID;
  public static String CBE_INVALID_ATTRIBUTE_NAME_PROPERTY;
  public static String CBE_INVALID_ATTRIBUTE_NAME_WHITESPC;
  public static String CBE_INVALID_ATTRIBUTE_VALUE_CONFLICT;
  public static String CBE_INVALID_ATTRIBUTE_VALUE_NONNULL;
  public static String CBE_INVALID_ATTRIBUTE_VALUE_NOTBOOLEAN;
  public static String CBE_INVALID_ATTRIBUTE_VALUE_NOTINTEGER;
  public static String CBE_INVALID_CONFIG_BORC_NAME;
  public static String CBE_INVALID_CONFIG_BORC_VALUE;
  public static String CBE_INVALID_ENGINEELEMENT;
  public static String CBE_TYPE_BORCENGINEPROPERTY;
}
