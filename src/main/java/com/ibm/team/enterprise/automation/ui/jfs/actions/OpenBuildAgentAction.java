/*
 * Opens the build engine editor for a build agent whose UUID is held in one binding of a query
 * result row. aboutToOpen stores the selection, and open then reads the binding text and turns it
 * into an engine handle. It fetches the engine and its process area from the selection's
 * repository and schedules the editor job with both.
 */
package com.ibm.team.enterprise.automation.ui.jfs.actions;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.internal.ui.tooltips.jobs.OpenBuildEngineEditorJob;
import com.ibm.team.enterprise.automation.internal.ui.view.IBindingSelection;
import com.ibm.team.enterprise.automation.internal.ui.view.IDefaultActionHandlerAction;
import com.ibm.team.enterprise.automation.internal.ui.view.Util;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.swt.widgets.Shell;

public class OpenBuildAgentAction implements IDefaultActionHandlerAction {

	/**
	 * Set only by aboutToOpen and dereferenced in open, so aboutToOpen must run before open.
	 */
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
		try {
			String uuidValue = Util.getBindingValue(bindingSelection.getSelectResult(), bindingSelection.getBindingName());
			UUID buildAgentUUID = UUID.valueOf(uuidValue);
			IBuildEngineHandle buildEngineHandle = (IBuildEngineHandle)IBuildEngine.ITEM_TYPE.createItemHandle(buildAgentUUID, null);
			// fetchCompleteItem is called with no option flags and a null progress monitor.
			IBuildEngine buildEngine = (IBuildEngine)bindingSelection.getRepository().itemManager().fetchCompleteItem(buildEngineHandle, 0, null);
			// The editor job takes a full process area, so the engine's area handle is fetched in
			// a second repository call.
			IProcessArea processArea = (IProcessArea)bindingSelection.getRepository().itemManager().fetchCompleteItem(buildEngine.getProcessArea(), 0, null);
			new OpenBuildEngineEditorJob(buildEngine, processArea, bindingSelection.getRepository(), null).schedule();
		} catch (TeamRepositoryException e) {
		}
	}
}
