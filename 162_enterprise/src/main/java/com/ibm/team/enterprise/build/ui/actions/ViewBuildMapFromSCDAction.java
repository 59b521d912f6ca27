/*
 * Pulls the file item and its repository out of the name/value bindings of a selected query
 * result. If the first selected element is a SelectResult, init scans its bindings. A "fileItemId"
 * value becomes a file item handle, and a "repositoryId" value becomes a connected repository
 * found by findRepositoryById. Any other element leaves both fields unset, yet OK is still
 * returned.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * View the Build Map from a selected binding in the SelectResult.
 * 
 */
 
public class ViewBuildMapFromSCDAction extends AbstractViewBuildMapAction {

	/**
	 * Resolves the file item and repository from the bindings of the selected result.
	 */
	@Override
	protected IStatus init(IStructuredSelection selection) throws Exception {
		Object obj = selection.getFirstElement();
	
		if (obj instanceof SelectResult) {
			SelectResult selectResult = (SelectResult)obj;
			for (Binding binding : selectResult.getBindings()) {
				// Scanning stops once both fields are set. Before that point, a repeated binding
				// name overwrites the earlier value.
				if (versionableHandle != null && repository != null) {
					break;
				}
				if ("fileItemId".equals(binding.getName())) {
					versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(com.ibm.team.repository.common.UUID.valueOf(binding.getValue()), null);
				} else if ("repositoryId".equals(binding.getName())) {
					// If no known repository matches, the field is set to null and scanning
					// continues.
					repository = findRepositoryById(binding.getValue());
				}
			}
		} 
		return Status.OK_STATUS;		
	}

	/**
	 * Linear search over the repositories known to the team platform, comparing each id with the
	 * parsed UUID; returns null when none matches.
	 */
	private ITeamRepository findRepositoryById(String repositoryId) {
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			if (repos[i].getId().equals(com.ibm.team.repository.common.UUID.valueOf(repositoryId))) {
				return repos[i];
			}			
		}		
		return null;
	}
}
