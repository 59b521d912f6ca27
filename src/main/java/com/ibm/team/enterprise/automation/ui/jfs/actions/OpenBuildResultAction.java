/*
 * Opens a build result from a query result binding. The binding text is read as a UUID, wrapped in
 * a build result handle and passed with the repository to BuildUI to open.
 */
package com.ibm.team.enterprise.automation.ui.jfs.actions;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.ui.BuildUI;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.repository.common.UUID;

import org.eclipse.swt.widgets.Shell;

public class OpenBuildResultAction implements IDefaultActionHandlerAction {

	private IBindingSelection bindingSelection;

	@Override
	public void aboutToOpen(IBindingSelection bindingSelection) {
		this.bindingSelection = bindingSelection;
	}

	@Override
	public void init(Shell shell) {
	}

	@Override
	public void open() {
		String buildResultUUID = Util.getBindingValue(bindingSelection.getSelectResult(), bindingSelection.getBindingName());		
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
		// Unlike the agent and definition actions, this method fetches nothing itself, so it
		// catches no TeamRepositoryException.
		BuildUI.getDefault().open(buildResultHandle, bindingSelection.getRepository(), null);
	}
}
