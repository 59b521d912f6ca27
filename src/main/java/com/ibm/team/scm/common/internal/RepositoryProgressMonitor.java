package com.ibm.team.scm.common.internal;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;

/**
 * The progress of a long service call, kept in the repository: the last message the server
 * reported, whether the caller cancelled the call, and when the call started. On the client it
 * also holds the progress monitor it reports to, which is not saved.
 */
public interface RepositoryProgressMonitor extends SimpleItem, RepositoryProgressMonitorHandle, IRepositoryProgressMonitor {
	String getMessage();

	void setMessage(String value);

	boolean isCancelled();

	void setCancelled(boolean value);

	Timestamp getCreated();

	void setCreated(Timestamp value);

	/**
	 * Sets the caller's progress monitor this one reports to.
	 */
	void setWrappedMonitor(IProgressMonitor monitor);
}
