package com.ibm.team.build.extensions.common;

/**
 * Constants for the email configuration element.
 */
public interface IBuildConfigurationElementItemMail {

	/**
	 * Email element id. The last segment is email, not mail.
	 */
	String ELEMENT_ID   = "com.ibm.team.build.email";            //$NON-NLS-1$
}
