package com.ibm.team.reports.service.rest.internal.nls;

import com.ibm.rational.dataservices.resources.ResourceBundleAccessor;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * RepositoryError is an extension of ResourceErrorMessage which is used
 * to put repository specific values.
 * 
 * It indicates where to locate the resource bundle that contains the error messages.
 */
public class RepositoryError extends ResourceErrorMessage
{
	/**
	 * One accessor is shared by all instances and the bundle is looked up per call, so each
	 * message follows the locale it is asked for. It uses the same base name as RepositoryMessage,
	 * so both read one bundle.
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
	 * The numeric messageID is resolved through the shared accessor.
	 */
	public RepositoryError(int messageID, Severity severity, Object...parms)  {
		super(resourceBundleAccessor, messageID, severity, parms);
	}
}
