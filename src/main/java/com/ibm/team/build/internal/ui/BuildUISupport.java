/*
 * Opens a build result in its editor through two background jobs run one after the other. open
 * schedules a FindResultJob, which fetches the complete build result record through the
 * repository's ITeamBuildRecordClient. That job then schedules an OpenResultEditorJob, which wraps
 * the record in a BuildResultEditorInput for the editor with id ID_BUILD_RESULT_EDITOR on the
 * given page. Protected factory methods let a subclass swap either job.
 */
package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditorInput;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.tooltips.jobs.OpenEditorJob;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Utility class to support build UI artifacts. This is typically used by UI code
 * within other plug-ins to activate build specific UI.
 */
public class BuildUISupport {

	/**
	 * Created eagerly and shared by every caller through getDefault; the instance holds no state,
	 * so sharing it needs no coordination.
	 */
	private final static BuildUISupport fDefaultBuildUISupport = new BuildUISupport();
	
	/**
	 * @return an instance of the Build UI Support class, providing access to
	 * UI utilities and resources for Build.
	 */
	public static BuildUISupport getDefault() {
		return fDefaultBuildUISupport;
	}

	/**
	 * Returns as soon as the fetch job is scheduled, so the editor appears later and no result or
	 * error reaches the caller.
	 */
	public void open(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
		FindResultJob findJob= createFindResultJob(buildResultHandle, teamRepository, workbenchPage);
		findJob.schedule();
	}

	protected FindResultJob createFindResultJob(IBuildResultHandle buildResultHandle,
			ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
		return new FindResultJob(buildResultHandle, teamRepository, workbenchPage);
	}
	
	protected static class FindResultJob extends TeamBuildJob {
		private final IBuildResultHandle fBuildResultHandle;
		private final ITeamRepository fTeamRepository;
		private final IWorkbenchPage fWorkbenchPage;
		
		protected FindResultJob(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
			super(BuildUIMessages.BuildUISupport_OPEN_BUILD_RESULT_JOB_TITLE, true, teamRepository);
			fBuildResultHandle= buildResultHandle;
			fTeamRepository= teamRepository;
			fWorkbenchPage= workbenchPage;
		}
		
		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			// The client library is looked up per run from the repository captured at
			// construction, so each job talks to the repository that owns the handle.
			ITeamBuildRecordClient client= (ITeamBuildRecordClient)fTeamRepository.getClientLibrary(ITeamBuildRecordClient.class);
			// PROPERTIES_COMPLETE asks for the full set of result properties, so the editor input
			// built next has the whole record rather than a partial one.
			IBuildResultRecord buildResultRecord= client.getBuildResultRecord(fBuildResultHandle, IBuildResult.PROPERTIES_COMPLETE, monitor);
			// Opening is handed to a second scheduled job instead of being done here, so this job
			// ends right after the fetch.
			OpenEditorJob openResultEditorJob= createOpenResultEditorJob(buildResultRecord, fTeamRepository, fWorkbenchPage);
			openResultEditorJob.schedule();
			// OK means only that the record was fetched and the open job was scheduled; whether
			// the editor then opens is up to that second job.
			return Status.OK_STATUS;
		}
		
		protected OpenResultEditorJob createOpenResultEditorJob(IBuildResultRecord buildResultRecord,
				ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
			return new OpenResultEditorJob(buildResultRecord, teamRepository, workbenchPage);
		}
	}
	
	protected static class OpenResultEditorJob extends OpenEditorJob {
		private final IBuildResultRecord fBuildResultRecord;
		
		protected OpenResultEditorJob(IBuildResultRecord buildResultRecord, ITeamRepository teamRepository,	IWorkbenchPage workbenchPage) {
			super(BuildUIMessages.BuildUISupport_OPEN_BUILD_RESULT_EDITOR_JOB_TITLE, teamRepository, workbenchPage);
			fBuildResultRecord= buildResultRecord;
		}
		
		protected IEditorInput getEditorInput() {
			// The repository comes from OpenEditorJob's getTeamRepository, which is the one passed
			// to the constructor.
			return new BuildResultEditorInput(fBuildResultRecord, getTeamRepository());
		}
		
		protected String getEditorId() {
			return IBuildUIConstants.ID_BUILD_RESULT_EDITOR;
		}
	}
}
