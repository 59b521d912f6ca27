/*
 * Lists the logged-in user's personal work item queries in a project area, leaving out any whose
 * associations target that project area. Equality and hashing depend only on the project area's
 * item id, so two folders for the same area count as the same element.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A folder containing all personal queries created in the current {@link IProjectAreaHandle}.
 */
public class PersonalQueryFolder extends AbstractQueryFolder {
	
	public PersonalQueryFolder(IProjectAreaHandle projectAreaHandle) {
		super(projectAreaHandle);
	}

	/**
	 * @see get contents via {@link IQueryClient#findPersonalQueries(IProjectAreaHandle, com.ibm.team.repository.common.IContributorHandle, String, String, IProgressMonitor)}
	 */
	@SuppressWarnings("unchecked")
	public List<?> fetchFolderContents(IProgressMonitor monitor) throws TeamRepositoryException {
		IQueryClient queryClient = (IQueryClient) getClientLibrary(IQueryClient.class);
		// Asks for the repository's logged-in contributor's queries of the work item type with the
		// full profile.
		List<IQueryDescriptor> personalQueries = queryClient.findPersonalQueries(getProjectAreaHandle(), getRepository().loggedInContributor(), "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, monitor);
		// Sized to the full list, since at most every query is kept.
		ArrayList<IQueryDescriptor> result = new ArrayList<IQueryDescriptor>(personalQueries.size());
		for (IQueryDescriptor queryDescriptor : personalQueries) {
			// Queries associated with this project area are dropped, so only those without that
			// association stay in the folder.
			if (!(queryDescriptor.getAssociations().containsTarget(getProjectAreaHandle())))
				result.add(queryDescriptor);
		}
		return result;
	}

	public boolean equals(Object obj) {
		if (obj instanceof PersonalQueryFolder) {
			return ((PersonalQueryFolder)obj).getProjectAreaHandle().sameItemId(getProjectAreaHandle());
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		// Mixes the class hash with the item id hash; this matches equals, which compares item
		// ids.
		return getClass().hashCode() ^ getProjectAreaHandle().getItemId().hashCode();
	}
}
