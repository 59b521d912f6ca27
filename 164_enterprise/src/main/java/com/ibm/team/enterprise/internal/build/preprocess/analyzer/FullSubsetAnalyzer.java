/*
 * Computes build candidates from the report's consolidated subset rather than from change sets.
 * Subset descriptors are grouped by component, each group gets a cached or newly created
 * configuration utility, and the group is processed as build candidates. After all groups are
 * done, and unless the request carries the IGNORE_ALWAYS_LOAD flag, every component of the
 * workspace is scanned through the preprocess service for always-load files.
 */
package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * analysis based on a full analysis of the source and impact from clean build.
 */
public class FullSubsetAnalyzer extends FullAnalysisAnalyzer  {

	/**
	 * @param analysisReport
	 */
	protected FullSubsetAnalyzer(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);		
	}
	
	
	@Override
	protected void doComputeBFilesInfo() throws TeamRepositoryException {
		enter("computeCandidates"); //$NON-NLS-1$		
		try {
			
			// Keys are component UUIDs; each value holds that component's descriptors from the
			// consolidated subset.
			Map<UUID, List<IBuildableFileDesc2>> organizedSubset = organizeSubSetFilesPerComponent(fReport.getConsolidatedSubSet());
			fetchComponentsFromUUID(new ArrayList<UUID>(organizedSubset.keySet()));

			IConfigurationUtility configuration = null;
			for (Map.Entry<UUID, List<IBuildableFileDesc2>> filesPerComponent : organizedSubset
					.entrySet()) {
				
				IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
						filesPerComponent.getKey(), null);

				configuration = fCachedConfigurationUtilities.get(componentHandle);
				if (configuration == null) {
					// Unlike the change-set analyzer, this configuration is also given the
					// repository item service.
					configuration = new ConfigurationUtility(componentHandle, getSCMService(),
							getServerSideVersionedContentService(), fReport.getWorkspace(), getRepositoryItemService());
					fCachedConfigurationUtilities.put(componentHandle, configuration);
				}				
				if (configuration != null) {
					try{						
						List<IBuildableFileDesc2> filesDec = filesPerComponent.getValue();

						processFileDescsForBuildCandidates(configuration, filesDec, true);
						
					} catch (Exception e) {
						// Failures in one component's processing are wrapped with the cause kept,
						// which stops the remaining components from being processed.
						throw new TeamRepositoryException(Messages.FullSubsetAnalyzer_1, e);

					}
				}
				
			}
			
			// The always-load scan runs only after every subset component has been processed.
			if (!fReport.isFlagSet(IEntepriseBuildPreprocessRequest.RequestFlag.IGNORE_ALWAYS_LOAD)){
				gatherFilesMarkedAlwaysLoad();
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			// Non-repository errors, including any thrown by the always-load scan, are reported as
			// a generic subset-processing failure without their cause.
			throw new TeamBuildException(Messages.BuildableFilesGenerator_ERROR_PROCESSING_SUBSET);
		}
		exit("computeCandidates"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.internal.build.preprocess.analyzer.EnterpriseBuildAnalyzer#computePrereqs()
	 */
	@Override
	protected void computePrereqs() throws TeamRepositoryException {
		
	}

	private void gatherFilesMarkedAlwaysLoad() throws Exception {
		enter("gatherFilesMarkedAlwaysLoad"); //$NON-NLS-1$		
		// Covers every component in the workspace, including components that have no files in the
		// subset.
		IComponentHandle[] componentHandles = getSCMService().getComponentsForWorkspace(fReport.getWorkspace(), null);
		for (IComponentHandle componentHandle : componentHandles) {
			IConfigurationUtility configUtil = getConfigUtility(componentHandle);
			
			getPreprocessService().gatherAllFilesFromComponent(configUtil, true, fReport);			
		}
		exit("gatherFilesMarkedAlwaysLoad"); //$NON-NLS-1$
	}

}
