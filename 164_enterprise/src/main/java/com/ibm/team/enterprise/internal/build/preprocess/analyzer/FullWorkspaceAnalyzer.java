/*
 * Collects build candidates from every component of the report's workspace rather than from a set
 * of changes. doComputeBFilesInfo lists the workspace's components and fetches them so their names
 * can be logged. For each component not on the report's ignore list, it reuses or creates a cached
 * configuration utility, then walks each project that has children. On the IBM i platform it
 * gathers folder resource info before the project's folders are processed. computePrereqs is an
 * empty override here.
 */
package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class FullWorkspaceAnalyzer extends FullAnalysisAnalyzer {

	protected FullWorkspaceAnalyzer(IEnterpriseBuildAnalysisReport analysisReport) {
		super(analysisReport);
	}

	/**
	 * Empty override, so this analyzer has no prerequisite step of its own.
	 */
	@Override
	protected void computePrereqs() throws TeamRepositoryException {
	}

	@Override
	protected void doComputeBFilesInfo() throws TeamRepositoryException {

		IComponentHandle[] componentHandles = getSCMService().getComponentsForWorkspace(fReport.getWorkspace(), null);
		
		IConfigurationUtility configuration = null;
		
		// fetch the components so their names are available
		fetchComponents(Arrays.asList(componentHandles));

		for (IComponentHandle componentHandle : componentHandles) {
			// fCachedConfigurationUtilities is keyed by component handle. A utility built here is
			// reused by later lookups of the same handle on this analyzer instead of being
			// rebuilt.
			configuration = fCachedConfigurationUtilities.get(componentHandle);
			if (configuration == null) {
				configuration = new ConfigurationUtility(componentHandle, getSCMService(), getServerSideVersionedContentService(), fReport.getWorkspace());
				fCachedConfigurationUtilities.put(componentHandle, configuration);
			}
			// skip ignored components
			if (fReport.getAllIgnoredComponents() != null && fReport.getAllIgnoredComponents().contains(componentHandle.getItemId().getUuidValue())) {
				// The name lookup uses fFetchedComponents keyed by item id. It depends on the
				// fetchComponents call above having run first.
				logger.log(NLS.bind(Messages.BuildableFilesGenerator_EXCLUDED_COMPONENTS_IGNORED, new Object[] { fFetchedComponents.get(componentHandle.getItemId()).getName() }));
				continue;
			}
			if (configuration != null) {
				// Any exception from planning, including runtime ones, is wrapped in a
				// TeamRepositoryException. That stops the loop, so the remaining components are
				// not processed.
				try {
					// in full workspace mode, all projects and folders should be planned regardless of filtering
					Map<IVersionable, List<IVersionable>> projects = getProjectsForComponent(configuration, true);
					for (Map.Entry<IVersionable, List<IVersionable>> project : projects.entrySet()) {
						List<IVersionable> children = project.getValue();
						// Projects with a null or empty child list are skipped entirely, including
						// the IBM i folder gathering.
						if (children != null && !children.isEmpty()) {
							if (fReport.getPlatform().equals(ISystemDefinition.Platform.ibmi)) {
								// The cast expects project keys to be IFolder instances whenever
								// the platform is IBM i.
								gatherFolderResourceInfo((IFolder) project.getKey(), true);
							}
							processProjectFoldersForBuildCandidates(project.getKey(), configuration, project.getKey(), children, true);
						}
					}
				} catch (Exception e) {
					throw new TeamRepositoryException(Messages.FullWorkspaceAnalyzer_0, e);
				}
			}
		}
	}
}
