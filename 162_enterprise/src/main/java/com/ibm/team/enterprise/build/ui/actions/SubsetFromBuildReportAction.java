/*
 * Subset action that collects file descriptors from cached build reports for one fixed build
 * result. The constructor fixes the build result, the repository and whether a new subset is
 * created. initialize does nothing, and createNewSubset only reports the flag.
 * calculateBuildableFileDescs walks every report entry that each cache holds for that result and
 * turns it into a descriptor.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Action to add the files listed in a build report with the given build
 * result to a buildable subset.
 * 
 */
public class SubsetFromBuildReportAction extends AbstractSubsetFromArtifactAction {

	/**
	 * Passed to every cache call, so only report files recorded for this result are counted and
	 * read.
	 */
	private BuildableFileBuildResult fBuildResult;
	
	private boolean isCreateAction;
	
	   public SubsetFromBuildReportAction(BuildableFileBuildResult buildResult, ITeamRepository repo, boolean isCreateAction) {
	       super();
	      this. fBuildResult = buildResult;
	       repository = repo;
	       this.isCreateAction = isCreateAction;
	   }
	
	@Override
	protected void initialize(List selection) throws TeamRepositoryException {
		return;
	}

	@Override
	protected boolean createNewSubset() {
		return isCreateAction;
	}

	@Override
	protected Set<ISubsetFileDesc> calculateBuildableFileDescs(
			List<Object> elements, IProgressMonitor monitor) throws Exception {
		Set<ISubsetFileDesc> result = new HashSet<ISubsetFileDesc>();
		
		// Only BuildReportCache elements contribute; every other element is ignored.
		for (Object element: elements){
			if (element instanceof BuildReportCache){
				BuildReportCache brCache = (BuildReportCache)element;
				String fileUUID = null;
				String componentUUID = null;
				// Entries are read by index from 0 to size-1 for the same result; a size of 3
				// yields at most three descriptors.
				int size = brCache.getBuildFileSize(fBuildResult);
				for (int i = 0; i < size; i++) {
					IReportBuildFile reportBuildFile = brCache.getReportBuildFile(i, fBuildResult);
					componentUUID = reportBuildFile.getComponentUUID();
					fileUUID = reportBuildFile.getUUID();
					// An entry lacking either the component UUID or the file UUID is skipped.
					if (fileUUID != null && componentUUID != null){
						result.add(BuildableSubsetUtil.createFileDesc(componentUUID, fileUUID));
					}
				}
			}
			// Cancellation is checked after each element, so a cancelled run returns the
			// descriptors gathered so far rather than failing.
			if (monitor.isCanceled()){
				break;
			}
		}
		return result;
	}
}
