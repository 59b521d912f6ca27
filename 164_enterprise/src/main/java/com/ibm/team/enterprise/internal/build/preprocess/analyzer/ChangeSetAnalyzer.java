/*
 * Builds the candidate list from change sets: the report's changed files and impacted files are
 * merged, grouped by component and handed to the inherited candidate processing with a
 * configuration utility reused per component. processFileToBuild is the per-file hook overridden
 * from the base analyzer; it keeps the superclass decision, then records the file's work items and
 * computes its outputs. Extra files come only from the always-load computation, and no
 * prerequisites are computed here.
 */
package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.BuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * Code change analyzer
 */
public class ChangeSetAnalyzer extends EnterpriseBuildAnalyzer {

	protected ChangeSetAnalyzer(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.internal.build.preprocess.analyzer.EnterpriseBuildAnalyzer
	 * #computePrereqs()
	 */
	@Override
	protected void computePrereqs() throws TeamRepositoryException {
	}

	@Override
	public void doComputeBFilesInfo() throws TeamRepositoryException {
		enter("doRunAnalysis"); //$NON-NLS-1$
		// Putting both UUID collections into a new set means a file that is both changed and
		// impacted is processed only once, and the report's own collections are left unchanged.
		Set<UUID> fileDescs = new HashSet<UUID>(fReport.getAllChangedFilesUUID());
		fileDescs.addAll(fReport.getImpactedFilesUUID());
		if (fileDescs != null && !fileDescs.isEmpty()) {
			try {
						
				// The map is keyed by component UUID, so each component's versionables are
				// processed with one configuration in a single call.
				Map<UUID, List<IVersionableHandle>> organizedVersions = organizeVersionsPerComponent(fileDescs);
				IConfigurationUtility configuration = null;
				// Called with every component UUID from the grouping, before the loop starts.
				fetchComponentsFromUUID(
						new ArrayList<UUID>(organizedVersions.keySet()));
				
				for (Map.Entry<UUID, List<IVersionableHandle>> filesPerComponent : organizedVersions.entrySet()) {
					// The handle is created from the component UUID with no state id and serves as
					// the key of the configuration cache.
					IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
							filesPerComponent.getKey(), null);
					// Reuses a configuration created earlier for the same component handle, so
					// each component's configuration is built once per analyzer.
					configuration = fCachedConfigurationUtilities.get(componentHandle);
					if (configuration == null) {
						configuration = new ConfigurationUtility(componentHandle, getSCMService(),
								getServerSideVersionedContentService(), fReport.getWorkspace());
						fCachedConfigurationUtilities.put(componentHandle, configuration);
					}
					if (configuration != null) {
						try {
							processFilesForBuildCandidates(configuration, filesPerComponent.getValue(), true);
						} catch (Exception e) {
							// Any failure while processing a component's files becomes a
							// TeamRepositoryException carrying the original cause.
							throw new TeamRepositoryException(Messages.ChangeSetAnalyzer_1, e);
						}

					}
				}
			} catch (TeamRepositoryException e) {
				// Repository exceptions, including those wrapped above, pass through unchanged;
				// only other exceptions become the generic TeamBuildException, which drops the
				// cause.
				throw e;
			} catch (Exception e) {
				throw new TeamBuildException(Messages.BuildableFilesGenerator_ERROR_PROCESSING_SUBSET);
			}

		}
		exit("doRunAnalysis"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.internal.build.preprocess.analyzer.EnterpriseBuildAnalyzer
	 * #doComputeAdditionalFiles()
	 */
	@Override
	protected void doComputeAdditionalFiles() throws TeamRepositoryException {
		computeAlwaysLoadFiles();
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.internal.build.preprocess.analyzer.EnterpriseBuildAnalyzer
	 * #processFileToBuild
	 * (com.ibm.team.enterprise.internal.build.preprocess.service
	 * .BuildableFile, com.ibm.team.enterprise.services.common.utils.IConfigurationUtility)
	 */
	@Override
	protected boolean processFileToBuild(BuildableFile bFile, IConfigurationUtility config) throws TeamRepositoryException {
		enter("processFileToBuild - change set analysis"); //$NON-NLS-1$
		//Call super FIRST -> if true, then check we can add buildable
		if (super.processFileToBuild(bFile, config)) {
			//check if file is associated with a WI and add to report
			if (fReport.getVersionablesUUIDWorkItem().get(UUID.valueOf(bFile.getBuildableFileUUID())) != null) {
				// The work-item collection is copied into a new list before it is passed to the
				// report.
				List<Integer> wisForFile = new ArrayList<Integer>((Collection) fReport.getVersionablesUUIDWorkItem().get(
						UUID.valueOf(bFile.getBuildableFileUUID())));
				fReport.addBuildableFile(bFile, wisForFile);
			}
			// Outputs are computed for every accepted file except those whose reason code is 4.
			if (bFile.getReason() != 4) {
				computeOutputsForBF(bFile);
			}
			return true;
		} else {
			exit("processFileToBuild - change set analysis"); //$NON-NLS-1$
			return false;
		}

	}

}
