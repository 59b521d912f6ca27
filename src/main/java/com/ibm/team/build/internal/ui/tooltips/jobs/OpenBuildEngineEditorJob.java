/*
 * A UI job that opens one build engine in the build engine editor, building the editor input from
 * the engine, its process area and the repository held by the base job.
 */
package com.ibm.team.build.internal.ui.tooltips.jobs;

import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.editors.buildengine.BuildEngineEditorInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class OpenBuildEngineEditorJob extends OpenEditorJob {

	private final IBuildEngine fBuildEngine;
	private IProcessArea fProcessArea;

	public OpenBuildEngineEditorJob(IBuildEngine engine, IProcessArea processArea, ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
		super(TooltipJobsMessages.OpenBuildEngineEditorJob_JOB_NAME, teamRepository, workbenchPage);
		ValidationHelper.validateNotNull("engine", engine); //$NON-NLS-1$
		// Unlike the definition job, the process area is also checked here before both values are
		// stored.
		ValidationHelper.validateNotNull("processArea", processArea); //$NON-NLS-1$
		fBuildEngine = engine;
		fProcessArea = processArea;
	}

	protected String getEditorId() {
		return "com.ibm.team.build.ui.editors.buildEngineEditor"; //$NON-NLS-1$
	}

	protected IEditorInput getEditorInput() {
		// A new input is built on each call, so every run of the job opens the editor on a fresh
		// input object.
		return new BuildEngineEditorInput(fBuildEngine, fProcessArea, getTeamRepository());
	}
}
