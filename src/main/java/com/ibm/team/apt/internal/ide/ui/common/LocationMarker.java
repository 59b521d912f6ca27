/*
 * Marker whose location message may need a repository call, which is why it takes a progress
 * monitor and can throw TeamRepositoryException.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class LocationMarker implements IMarker {
	public abstract String getLocationMessage(IProgressMonitor monitor) throws TeamRepositoryException;
}
