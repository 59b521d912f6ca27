/*
 * A history input for a versionable item seen in the repository. It offers no flow-target,
 * all-states or bigger input, so those methods all return null. Only its display name varies, and
 * it depends on the namespace type.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class VersionableInRepositoryHistoryViewInput extends AbstractVersionableHistoryViewInput {
	protected VersionableInRepositoryHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
		super(itemWrapper);
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
		return null;
	}

	@Override
	public AbstractHistoryViewInput getAllStatesInput() {
		return null;
	}

	@Override
	public String getBiggerInputDescription() {
		return null;
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		return null;
	}
	
	@Override
	public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
		// In an EraNamespace the name carries only the item name. Otherwise the namespace name is
		// resolved with the caller's monitor and added as a second argument.
		if (getNamespace() instanceof EraNamespace) {
			return NLS.bind(Messages.FileHistoryInput_3, getFocusItem().getName());
		} else {
			return NLS.bind(Messages.FileHistoryInput_0, getFocusItem().getName(), getNamespaceName(monitor));
		}
	}

}
