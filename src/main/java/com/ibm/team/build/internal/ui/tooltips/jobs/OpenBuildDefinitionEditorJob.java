/*
 * A UI job that opens one build definition in the build definition editor; the base job picks the
 * workbench page and asks this class for the editor id and input when it runs.
 */
package com.ibm.team.build.internal.ui.tooltips.jobs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class OpenBuildDefinitionEditorJob extends OpenEditorJob {

	private IBuildDefinition fBuildDefinition;
	private IProcessArea fProcessArea;

	public OpenBuildDefinitionEditorJob(IBuildDefinition buildDefinition, IProcessArea processArea,
			ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
		super(TooltipJobsMessages.OpenBuildDefinitionEditorJob_JOB_NAME, teamRepository, workbenchPage);
		ValidationHelper.validateNotNull("buildDefinition", buildDefinition); //$NON-NLS-1$
		fBuildDefinition = buildDefinition;
		// Only the definition is checked; the process area is stored as given, so a null value
		// passes straight into the editor input.
		fProcessArea = processArea;
	}
	
	protected String getEditorId() {
		return "com.ibm.team.build.ui.editors.buildDefinitionEditor"; //$NON-NLS-1$
	}

	protected IEditorInput getEditorInput() {
		// A new input is built on each call from the stored definition, the process area and the
		// repository held by the base job.
		return new BuildDefinitionEditorInput(fBuildDefinition, fProcessArea, getTeamRepository(), false);
	}

}
