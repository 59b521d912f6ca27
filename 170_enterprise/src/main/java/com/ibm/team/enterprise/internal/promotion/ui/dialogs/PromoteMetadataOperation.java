/*
 * Promotes build metadata from the stream of a source build result to the stream of a target build
 * definition. It then attaches the text report to the record's build result as an artifact.
 * execute resolves the target definition and the source result, then both build workspaces and
 * their streams. It then finds the source build's snapshot, takes its baselines and calls the
 * promotion client. Finally it logs the report and publishes it. The report file is named with
 * RESULTS_FILE_PREFIX, the prefix PromoteBuildResultDialog searches for among artifact file names.
 */
package com.ibm.team.enterprise.internal.promotion.ui.dialogs;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.BuildResultRecord;
import com.ibm.team.build.internal.publishing.ArtifactFilePublisher;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class PromoteMetadataOperation extends AbstractPromoteOperation {

	/**
	 * The build result that receives the report artifact, taken from the record at construction.
	 * It is separate from the source build result fetched in execute.
	 */
	private IBuildResult promotionBuildResult;

	/**
	 * File.createTempFile puts generated characters between this prefix and the suffix, so the
	 * dialog matches on the prefix alone.
	 */
	public static final String RESULTS_FILE_PREFIX = "sourceCodeDataPromotion"; //$NON-NLS-1$
	public static final String RESULTS_FILE_SUFFIX = ".xml"; //$NON-NLS-1$

	public PromoteMetadataOperation(BuildResultRecord buildResultRecord) {
		super(Messages.PromoteMetadataOperation_Label, buildResultRecord);
		promotionBuildResult = buildResultRecord.getBuildResult();
	}

	@Override
	protected void execute(IProgressMonitor monitor) throws TeamRepositoryException {

		// Fetch build definitions and source build result
		IBuildDefinition targetBuildDefinition = getTargetBuildDefinition(monitor);
		IBuildResult sourceBuildResult = getSourceBuildResult(monitor);
		IBuildDefinition sourceBuildResultBuildDef = getBuildDefinition(sourceBuildResult.getBuildDefinition(), monitor);

		log(Messages.PromoteLog_SourceBuildDefinitionInfo, sourceBuildResultBuildDef);
		log(Messages.PromoteLog_SourceBuildResultInfo, sourceBuildResult);
		log(Messages.PromoteLog_TargetBuildDefinitionInfo, targetBuildDefinition);

		// Fetch build workspaces
		IWorkspaceHandle sourceBuildWorkspace = getBuildWorkspace(sourceBuildResultBuildDef);
		IWorkspaceHandle targetBuildWorkspace = getBuildWorkspace(targetBuildDefinition);

		// Fetch build streams
		IWorkspaceHandle sourceStream = getWorkspaceStream(sourceBuildWorkspace, monitor);
		IWorkspaceHandle targetStream = getWorkspaceStream(targetBuildWorkspace, monitor);

		log(Messages.PromoteLog_SourceStreamInfo, sourceStream);
		log(Messages.PromoteLog_TargetStreamInfo, targetStream);

		ITeamBuildClient client = (ITeamBuildClient) getTeamRepository().getClientLibrary(ITeamBuildClient.class);
		// Only contributions of type "buildSnapshot" are fetched; they are used to locate the
		// source build's snapshot.
		IBuildResultContribution[] contributions = client.getBuildResultContributions(sourceBuildResult,
				new String[]{"buildSnapshot"}, null); //$NON-NLS-1$
		IBaselineSetHandle buildSnapshotHandle = getSnapshot(contributions);

		// Without a snapshot there are no baselines to promote. The operation stops before calling
		// the promotion client and names the source build's label in the error.
		if (buildSnapshotHandle == null) {
			throw new TeamRepositoryException(Messages.bind(Messages.PromoteError_ContainNoSnapshot, sourceBuildResult.getLabel()));
		}
		IBaselineSet baselineSet = (IBaselineSet)getTeamRepository().itemManager().fetchCompleteItem(buildSnapshotHandle, 1, monitor);

		@SuppressWarnings("deprecation")
		List<IBaselineHandle> baselineHandles = baselineSet.getBaselines();
		
		// The baseline list is copied into an array sized to the list.
		String operationReport = getPromotionClient().promoteMetadata(sourceBuildResult, sourceStream, targetStream, 
				baselineHandles.toArray(new IBaselineHandle[baselineHandles.size()]), monitor);

		logger.log(Messages.PromoteLog_SourceCodeDataPromotion);
		logger.log(operationReport);

		// Publish build results.
		File resultFile = null;
		try 
		{
			// The report is written as UTF-8 to a temp file so it can be published as a file
			// artifact.
			resultFile = File.createTempFile(RESULTS_FILE_PREFIX, RESULTS_FILE_SUFFIX);
			Writer outStream = new OutputStreamWriter(new FileOutputStream(resultFile), "UTF-8"); //$NON-NLS-1$
			outStream.write(operationReport);
			outStream.close();

			ITeamRepository repo = (ITeamRepository) promotionBuildResult.getOrigin();
			IBuildResult mutableResult =
					(IBuildResult) promotionBuildResult.getWorkingCopy();
			ArtifactFilePublisher publisher = 
					new ArtifactFilePublisher(resultFile.getAbsolutePath(), 
							Messages.PromoteMetadataOperation_BuildResultLabel);
			// The publisher records the artifact on the working copy only; the save below persists
			// it to the repository.
			publisher.publish(mutableResult, BuildStatus.OK, repo);

			client.save(mutableResult, monitor);
			
		} catch (IOException e) {
			// An I/O failure ends execute without publishing, and the finally block still runs.
			return;
		} finally {
			// The temp file is removed in every case once publishing and saving have finished or
			// failed.
			if (resultFile != null) {
				resultFile.delete();
			}
		}

	}
}
