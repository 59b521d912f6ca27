/*
 * Opens the build definition editor for a definition whose UUID is held in a named binding of a
 * query result row. The selection recorded by aboutToOpen drives open, which resolves the UUID to
 * a definition handle and fetches the full definition and then its process area. It passes both,
 * with the repository, to an editor job that is scheduled rather than run inline.
 */
package com.ibm.team.enterprise.automation.ui.jfs.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.tooltips.jobs.OpenBuildDefinitionEditorJob;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.swt.widgets.Shell;

public class OpenBuildDefinitionAction implements IDefaultActionHandlerAction {

	/**
	 * Protected so subclasses can read the selection; it stays null until aboutToOpen is called.
	 */
	protected IBindingSelection bindingSelection;

	@Override
	public void aboutToOpen(IBindingSelection bindingSelection) {
		this.bindingSelection = bindingSelection;
	}

	@Override
	public void init(Shell shell) {
	}

	@Override
	public void open() {
		try {
			String buildDefinitionUUID = Util.getBindingValue(bindingSelection.getSelectResult(), bindingSelection.getBindingName());		
			IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle)IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
			// fetchCompleteItem is called with no option flags and a null progress monitor.
			IBuildDefinition buildDefinition = (IBuildDefinition)bindingSelection.getRepository().itemManager().fetchCompleteItem(buildDefinitionHandle, 0, null);
			// The definition only carries a handle to its process area, so a second fetch gets the
			// full area that the editor job needs.
			IProcessArea processArea = (IProcessArea)bindingSelection.getRepository().itemManager().fetchCompleteItem(buildDefinition.getProcessArea(), 0, null);
			new OpenBuildDefinitionEditorJob(buildDefinition, processArea, bindingSelection.getRepository(), null).schedule();
		} catch (TeamRepositoryException e) {
		}
	}
}
