package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A job for retrieving a system definition and opening the system definition
 * editor upon the system definition if one can be found.
 */
public class OpenSystemDefinitionEditorJob extends TeamBuildJob {

	/**
	 * These hold the item id, state id and item type of the definition recorded in the report.
	 */
	private String fSysDefUUID = null;

	private String fSysDefStatusUUID = null;

	private String fSysDefType = null;

	private IWorkbenchPage fWorkbenchPage = null;

	/**
	 * This map may be shared with other jobs so that a definition already loaded is reused.
	 */
	private Map<String, ISystemDefinition> fSysDefCache;

	/**
	 * Creates a new {@link OpenSystemDefinitionEditorJob}.
	 * 
	 * @param name
	 *            the job name
	 * @param isUserInitiated
	 *            indicates whether the job was initiated by user
	 * @param teamRepository
	 *            the {@link ITeamRepository} associated with this job
	 * @param sysDefUuuid
	 *            the {@link ISystemDefinition} item id
	 * @param sysDefStatusUuuid
	 *            the {@link ISystemDefinition} state id
	 * @param sysDefType
	 *            the {@link ISystemDefinition} item type id
	 * @param workbenchPage
	 *            the workbench page to open the editor on.
	 * @param sysDefCache
	 *            a cache of previously loaded system defintions. Used to
	 *            prevent unnecessary loading of system definitions when
	 *            multiple nodes in the model point to the same system
	 *            definition.
	 */
	public OpenSystemDefinitionEditorJob(String name, boolean isUserInitiated, ITeamRepository teamRepository, String sysDefUuuid, String sysDefStatusUuuid, String sysDefType, IWorkbenchPage workbenchPage, Map<String, ISystemDefinition> sysDefCache) {
		super(name, isUserInitiated, teamRepository);
		this.fSysDefUUID = sysDefUuuid;
		this.fSysDefStatusUUID = sysDefStatusUuuid;
		this.fSysDefType = sysDefType;
		this.fWorkbenchPage = workbenchPage;
		this.fSysDefCache = sysDefCache;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

		// A null result opens no editor, yet the job still ends with OK status.
		ISystemDefinition sysDef = BuildReportUtil.getSystemDefinition(fSysDefUUID, fSysDefStatusUUID, fSysDefType, fSysDefCache, getJobTeamRepository(), monitor);

		if (sysDef != null) {

			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) getJobTeamRepository().getClientLibrary(ISystemDefinitionModelClient.class);
			// This looks up the same item by id alone so that its current state can be compared
			// with the recorded state.
			ISystemDefinition latestSysDef = client.findSystemDefinition(sysDef.getItemId().getUuidValue(), null, null, monitor);

			// The definition counts as the latest unless a current copy is found whose state id
			// differs from the recorded one.
			boolean isLatestSysDef = true;
			if (latestSysDef != null) {
				if (!(latestSysDef.getStateId().equals(UUID.valueOf(this.fSysDefStatusUUID)))) {
					isLatestSysDef = false;
				}
			}

			// The project area is fetched in full because the definition holds only a handle to
			// it.
			IProjectAreaHandle itemHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(sysDef.getProjectArea().getItemId(), null);

			IProjectArea projectArea = (IProjectArea) getJobTeamRepository().itemManager().fetchCompleteItem(itemHandle, 0, monitor);

			BuildReportUtil.openSystemDefinitionEditor(projectArea, sysDef, isLatestSysDef, fWorkbenchPage);
		}

		// Failures raised above propagate as exceptions from runProtected, not as a status.
		return Status.OK_STATUS;
	}

}
