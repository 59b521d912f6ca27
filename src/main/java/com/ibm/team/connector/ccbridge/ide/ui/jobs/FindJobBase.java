/*
 * Base for background find jobs. Run fills the volatile m_result link collection, and callers read
 * it either at once or after the job has finished.
 */
package com.ibm.team.connector.ccbridge.ide.ui.jobs;

import com.ibm.team.links.common.ILink;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class FindJobBase extends Job {

	protected volatile Collection<ILink> m_result = new HashSet<>();

	public FindJobBase(String name) {
		super(name);
	}

	// non-blocking call
	public Collection<ILink> getFindResult() {
		return m_result;
	}

	/**
	 * Waits for the job to end and copies the links into the caller's collection only when the
	 * status is OK. Otherwise it returns that status, which can be null if no result has been set.
	 */
	public IStatus getFindResult(Collection<ILink> result) {
		try {
			join();
		} catch (InterruptedException e) {
		}
		IStatus status = getResult();
		if ((status != null) && status.isOK()) {
			result.addAll(m_result);
			return Status.OK_STATUS;
		} else
			return status;
	}

	public boolean foundAny() {
		Set<ILink> result = new HashSet<>();

		IStatus status = getFindResult(result);
		if (status.isOK())
			return !result.isEmpty();

		return false;
	}

}
