/*
 * Holds the "config" app id that ConfigIndex and ConfigMessages share.
 */
package com.ibm.team.qp.internal.app.config;

public class ConfigApp {

	public static final String ID = "config"; //$NON-NLS-1$

}
