/*
 * Receives status messages through setStatus and defines the ID_NO_ICON constant.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import org.eclipse.core.runtime.IStatus;

public interface IMessageHandler
{
	
	public static final int ID_NO_ICON = 0xBAADD00D;
	
	void setStatus(IStatus statusMessage);
}
