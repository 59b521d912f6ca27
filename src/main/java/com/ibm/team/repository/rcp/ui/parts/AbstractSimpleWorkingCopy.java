/*
 * Working copy with a fixed name that leaves saving to subclasses. saveAndOverwrite just calls
 * save and turns a save conflict into a CoreException. revert does nothing, and makeDirty exposes
 * the inherited dirty flag.
 */
package com.ibm.team.repository.rcp.ui.parts;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.workingcopy.AbstractWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.SaveConflictException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractSimpleWorkingCopy extends AbstractWorkingCopy {

	private String name;

	public AbstractSimpleWorkingCopy(String name) {
		this.name = name;
	}

	public abstract void save(IProgressMonitor progress) throws CoreException, SaveConflictException;

	public final void saveAndOverwrite(IProgressMonitor progress) throws CoreException {
		// TODO implement actual save and overwrite
		try {
			save(progress);
		} catch (SaveConflictException e) {
			// The conflict becomes the cause of a CoreException status, so callers only handle
			// CoreException.
			throw new CoreException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * No state is restored, so any edits remain after a revert.
	 */
	public final void revert(IProgressMonitor progress) throws CoreException  {
		// Do nothing
	}

	public final String getName() {
		return name;
	}

	public String getToolTipText() {
		return null;
	}

	public ImageDescriptor getImage() {
		return null;
	}

	public void dispose() {
	}
	
	/**
	 * Public, final entry point that forwards to the inherited setDirty.
	 */
	public final void makeDirty(boolean isDirty) {
		super.setDirty(isDirty);
	}
}
