package com.ibm.team.reports.service.rest.internal.nls;

import com.ibm.rational.dataservices.resources.ResourceBundleAccessor;
import com.ibm.rational.dataservices.resources.ResourceMessage;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * RepositoryMessage is an extension of ResourceMessage which is used
 * to put repository specific values.
 * 
 * It indicates where to locate the resource bundle that contains the messages.
 */
public class RepositoryMessage extends ResourceMessage
{
	/**
	 * It uses the same bundle base name as RepositoryError, so errors and plain messages share one
	 * properties file. Here keys are strings, not ints.
	 */
	private static ResourceBundleAccessor resourceBundleAccessor = new ResourceBundleAccessor() {
		  public ResourceBundle getResourceBundle(Locale locale) {
		    return ResourceBundle.getBundle("com.ibm.team.reports.service.rest.internal.nls.messages", locale);
		  }
	};
	
	public static ResourceBundleAccessor getResourceBundleAccessor() {
		return resourceBundleAccessor;
	}
	
	/**
	 * The parms are handed unchanged to ResourceMessage together with the shared accessor.
	 */
	public RepositoryMessage(String messageID, Object...parms)  {
		super(resourceBundleAccessor, messageID, parms);
	}
}
