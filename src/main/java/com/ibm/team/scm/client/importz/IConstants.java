/*
 * Holds the plug-in identifier shared by this import code.
 */
package com.ibm.team.scm.client.importz;

public interface IConstants {
	String PLUGIN_ID = "com.ibm.team.scm.client.importz"; //$NON-NLS$
}
