package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.IProjectMoveTargetHandler;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;

import org.eclipse.core.runtime.IStatus;

/**
 * Base class for target <code>IProjectMoveTargetHandler</code> services applied to a given namespace. It implements the
 * lifecycle methods that so far need no further processing.
 */
public abstract class AbstractProjectMoveTargetHandler extends AbstractProjectMoveHandler implements IProjectMoveTargetHandler {
	private String namespaceURI;

	@Override
	public final void setNamespaceURI(String componentId) {
		this.namespaceURI = componentId;
	}

	/**
	 * Null until setNamespaceURI has been called.
	 */
	public final String getNamespaceURI() {
		return this.namespaceURI;
	}

	/**
	 * Lifecycle method called before a ProjectMove begins. Returns an OK status by default.
	 */
	@Override
	public IStatus preProjectMove() throws TeamRepositoryException {
		// Returns OK by default, so the target side's pre-move check passes unless overridden.
		return createOKStatus();
	}

	/**
	 * Lifecycle method called when a ProjectMove completes. Does nothing by default.
	 */
	@Override
	public void postProjectMove() throws TeamRepositoryException {
		// nothing to do
	}

	/**
	 * Override if you need to do some processing on items about the be written in the target repository. There is no need to call
	 * super.
	 */
	@Override
	public IItem preSaveItemInTarget(IItem item, boolean isCurrent, InputStream additionalContentStream, boolean[] mayCommit,
			ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		// Returns the item unchanged and leaves mayCommit untouched.
		return item;
	}

	protected boolean itemExists(IItemHandle itemHandle) throws TeamRepositoryException
	{
		// Delegates to the helper service of the repository this handler runs in.
		return getProjectMoveHelperService().itemExists(itemHandle);
	}

	protected IProjectMoveHelperService getProjectMoveHelperService() {
		return getService(IProjectMoveHelperService.class);
	}

}
