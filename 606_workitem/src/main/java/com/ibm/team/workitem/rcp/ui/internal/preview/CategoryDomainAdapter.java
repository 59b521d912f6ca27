/*
 * Adapts work item categories for the preview framework. Text and title both pass the object
 * through resolve, which loads a category handle with the small profile, and then return the
 * category's hierarchical name from the work item client. A permission failure returns
 * permissionDenied() instead. HTML content is delegated to CategoryHTMLGenerator for category
 * handles.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.HashMap;

/**
 * A domain adapter for work item category
 */
public class CategoryDomainAdapter extends ResolveDomainAdapter {
	
	public String generateContentAsText(Object domainObject) {
		try {
			domainObject = resolve(domainObject, ICategory.SMALL_PROFILE);
		} catch (PermissionDeniedException x) {
			return permissionDenied();
		}
		// generateContentAsText and generateTitle give identical results. Anything that is still
		// not an ICategory after resolve, such as a non-category object, yields an empty string.
		if (domainObject instanceof ICategory){
			return resolveHierarchicalName((ICategory)domainObject);
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public String generateTitle(Object domainObject) {
		try {
			domainObject = resolve(domainObject, ICategory.SMALL_PROFILE);
		} catch (PermissionDeniedException x) {
			return permissionDenied();
		}
		if (domainObject instanceof ICategory){
			return resolveHierarchicalName((ICategory)domainObject);
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	public void generateContentAsHTML(HashMap headDefinitions,
			StringBuffer content, Object domainObject, IDomainAdapter.Info info) {
		if (domainObject instanceof ICategoryHandle){
			CategoryHTMLGenerator gen = new CategoryHTMLGenerator((ICategoryHandle)domainObject);
			gen.generate(headDefinitions, content, info);
		}
	}

	/**
	 * The progress message is the same for every object.
	 */
	public String generateJobInfo(Object domainObject, IDomainAdapter.Info info) {
		return Messages.CategoryDomainAdapter_RESOLVING_CATEGORY;
}
	
	/**
	 * Only category handles that have a repository origin are fetched. Other objects, handles
	 * without an origin and handles whose fetch fails with another repository error are returned
	 * unchanged, and that error is logged. A permission failure is rethrown, so callers can show
	 * permissionDenied() instead of logging it.
	 */
	private Object resolve(Object domainObject, ItemProfile profile) throws PermissionDeniedException{
		if (domainObject instanceof ICategoryHandle){
			ICategoryHandle handle = (ICategoryHandle)domainObject;
			try{
				ITeamRepository repository = (ITeamRepository)handle.getOrigin();
				if (repository != null){
					IAuditableClient client = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
					domainObject = client.resolveAuditable(handle, profile, null);
				}
			} catch (PermissionDeniedException x){
				throw x;
			} catch (TeamRepositoryException x){
				WorkItemRCPUIPlugin.getDefault().log(Messages.CategoryHTMLGenerator_EXCEPTION_RESOLVING_CATEGORY, x);
			}
		}
		return domainObject;
	}
	/**
	 * Asks the work item client for the category's hierarchical name, with no progress monitor. A
	 * repository error is logged and yields an empty string.
	 */
	private String resolveHierarchicalName(ICategory category){
		try{
			ITeamRepository repository = (ITeamRepository)category.getOrigin();
			IWorkItemClient client = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
			return client.resolveHierarchicalName(category, null);
		} catch (TeamRepositoryException x){
			WorkItemRCPUIPlugin.getDefault().log(Messages.CategoryHTMLGenerator_EXCEPTION_RESOLVING_CATEGORY, x);
			return "";
		}
	}
}
