/*
 * Builds the list of load items, reporting progress on the monitor and possibly throwing
 * TeamRepositoryException.
 */
package com.ibm.team.apt.internal.client.teamload;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILoadItemCreator {

	List<LoadItem> createItems(IProgressMonitor monitor) throws TeamRepositoryException;

}
