package com.ibm.team.enterprise.internal.build.preprocess.analyzer;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Full workspace analysis : all the components are considered, all the files and folders are considered buildable candidate
 */
public class FullWorkspaceAnalyzer extends FullAnalysisAnalyzer {


	protected FullWorkspaceAnalyzer(IEnterpriseBuildAnalysisReport report) {
		super(report);
	}

	@Override
	protected void computePrereqs() throws TeamRepositoryException {
		// no pre-req needed for full analysis
	}
	
	@Override
	protected void doComputeBFilesInfo() throws TeamRepositoryException {

		// visit every single buildable file of every component
		IComponentHandle[] componentHandles = getSCMService().getComponentsForWorkspace(fReport.getWorkspace(), null);
		IConfigurationUtility configurationUtility = null;
		// Must run before the loop, because the ignored-component log message reads component
		// names from fFetchedComponents.
		fetchComponents(Arrays.asList(componentHandles));
		for(IComponentHandle componentHandle : componentHandles) {
			// Utilities are cached per component handle, so a component already visited by another
			// analyzer reuses its utility instead of building a new one.
			configurationUtility = (IConfigurationUtility) fCachedConfigurationUtilities.get(componentHandle);
			if(configurationUtility == null) {
				// the component has not been visited by other analyzer
				// run a new ConfigurationUtility on it
				configurationUtility = new ConfigurationUtility(componentHandle,
						getSCMService(), getServerSideVersionedContentService(), fReport.getWorkspace());
				fCachedConfigurationUtilities.put(componentHandle, configurationUtility);
			}
			// Ignored components still get a cached utility but are only logged and never scanned.
			if(fReport.getAllIgnoredComponents() != null && fReport.getAllIgnoredComponents().contains(componentHandle.getItemId())) {
				logger.log(NLS.bind(Messages.BuildableFilesGenerator_EXCLUDED_COMPONENTS_IGNORED, ((IComponent) fFetchedComponents.get(componentHandle.getItemId())).getName()));
			} else {
				if(configurationUtility != null) {
					try {
						Map<IVersionable, List<IVersionable>> projects = getProjectsForComponent(configurationUtility, true);
						for(Map.Entry<IVersionable, List<IVersionable>> project : projects.entrySet()) {
							List<IVersionable> children = project.getValue();
							// Projects with no children are skipped entirely, including the IBM i
							// folder gathering.
							if(children != null && !children.isEmpty()) {
								if(fReport.getPlatform().equals(ISystemDefinition.Platform.ibmi)) {
									// folder information (PF, LF, RPG...) is required before processing project folders (objects ids, bind files, /QSYS.LIB,...)
									gatherFolderResourceInfo((IFolder) project.getKey(), true);
								}
								processProjectFoldersForBuildCandidates(project.getKey(), configurationUtility, project.getKey(), children, true);
							}
						}
					} catch(Exception e) {
						// A failure in any component aborts the whole analysis, and components
						// after it are not processed.
						throw new TeamRepositoryException(Messages.FullWorkspaceAnalyzer_0, e);
					}
				}
			}
		}
	}

}
