/*
 * Supplies the component locator for each change set wrapper by pairing the wrapper's repository
 * with the change set's component, so the base class can batch-fetch and wrap the components of a
 * list of change sets.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.swt.widgets.Display;

public final class ChangeSetComponentFunction extends AbstractComponentFunction<ChangeSetWrapper> {

	public ChangeSetComponentFunction(ISetWithListeners<ChangeSetWrapper> domain,
			IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	@Override
	protected ItemLocator<IComponent> getComponent(ChangeSetWrapper next) {
		return ItemLocator.create(next.getRepository(), next.getChangeSet().getComponent());
	}

}
