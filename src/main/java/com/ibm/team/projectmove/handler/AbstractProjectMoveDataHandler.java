package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * Base class for data handlers applied to a given namespace. It implements the lifecycle methods that need no further
 * processing.
 */
public abstract class AbstractProjectMoveDataHandler extends AbstractProjectMoveHandler implements IProjectMoveDataHandler {

	/**
	 * Lifecycle method; does nothing by default. Override in a sub-class when work is needed on start.
	 */
	@Override
	public void start() {
		// nothing to do
	}

	/**
	 * Returns OK by default, so the pre-move check passes unless a sub-class overrides it.
	 */
	@Override
	public IStatus preProjectMove() throws TeamRepositoryException {
		return createOKStatus();
	}
}
