/*
 * A history input for a versionable item seen inside a baseline. It offers no flow-target switch,
 * and its bigger input is the configuration history of that same baseline.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;

public class VersionableInBaselineHistoryViewInput extends AbstractVersionableHistoryViewInput {
	protected VersionableInBaselineHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
		super(itemWrapper);
	}

	@Override
	public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
		return null;
	}

	@Override
	public String getBiggerInputDescription() {
		return Messages.VersionableInBaselineHistoryViewInput_ShowBaselineHistory;
	}

	@Override
	public AbstractHistoryViewInput getBiggerInput() {
		// The cast assumes the item wrapper's namespace is a BaselineNamespace; any other
		// namespace would throw ClassCastException here.
		BaselineNamespace baselineNamespace= (BaselineNamespace) getNamespace();
		AbstractConfigurationHistoryViewInput newInput= new BaselineConfigurationHistoryViewInput(baselineNamespace);
		return newInput;
	}
}
