package com.ibm.rational.dataservices.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Tells a message where its texts are: each adapter hands one of these over with its messages and
 * errors, and the bundle is looked up for the locale a message is asked in.
 */
public interface ResourceBundleAccessor {

	public ResourceBundle getResourceBundle(Locale locale);
}
