/*
 * A LocationMarker whose location message is the fixed reason string given to its constructor,
 * returned without using the progress monitor.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SecondaryLocationMarker extends LocationMarker {

	private final String fReason;
	
	public SecondaryLocationMarker(String reason) {
		fReason= reason;
	}

	public String getLocationMessage(IProgressMonitor pm) throws TeamRepositoryException {
		return fReason;
	}

}
