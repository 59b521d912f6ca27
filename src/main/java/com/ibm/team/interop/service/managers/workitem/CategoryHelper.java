/*
 * Finds and creates work item categories within a project area by slash-separated name path.
 * createCategory walks the path from the top level down, reuses each level that already exists,
 * and creates only the missing ones, saving every new level except the deepest. The deepest
 * category is returned unsaved so the caller can save it.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;

public class CategoryHelper {
	
	 /**
	  * The path is split on "/" and passed to the server as a name list. A match is resolved with
	  * the full profile, and null is returned when nothing matches.
	  */
	 public static ICategory findCategory(IWorkItemServer workItemService, IProjectAreaHandle projectAreaHandle, String categoryPath) throws TeamRepositoryException
	 {
		ICategoryHandle matchingCategoryHandle = workItemService.findCategoryByNamePath(
					projectAreaHandle, 
					Arrays.asList(categoryPath.split("/")), 
					null 
		);			
	
		if (matchingCategoryHandle != null)
			return (ICategory)workItemService.getAuditableCommon().resolveAuditable(matchingCategoryHandle, 
							ICategory.FULL_PROFILE, 
							null 
			);
		
		return null;
	}
	
	public static ICategory createCategory(IWorkItemServer workItemService, IProjectAreaHandle projectArea, String categoryPath) throws TeamRepositoryException
	{
		String [] segments = categoryPath.split("/");
		
		ICategory currentCategory;
		ICategory parentCategory;
		
		currentCategory = null;
		
		// The top level is looked up by the first segment alone, so an existing top-level category
		// is reused as the parent.
		parentCategory = findCategory(workItemService, projectArea, segments[0]);
		
		// First find the top level category
		if (parentCategory == null)
		{
			parentCategory = workItemService.createCategory(projectArea, 
											segments[0], 
											null );
			// A new top level is saved only when subcategories will hang under it. For a
			// one-segment path it is returned unsaved, like the last subcategory.
			if (segments.length > 1)
				parentCategory = workItemService.saveCategory(parentCategory, null);
			currentCategory = parentCategory;
		}
		
		// Now for each sub-category
		for (int i = 1; i < segments.length; i++)
		{
			// Builds the path of the first i+1 segments: for "A/B/C" at i=1 this is "A/B", which
			// checks whether that level already exists.
			String currentPath = createPath(segments, i + 1);
			
			currentCategory = findCategory(workItemService, projectArea, currentPath);
			
			if (currentCategory == null) {
				
				currentCategory = workItemService.createSubcategory(
						parentCategory, 
					segments[i], 
					null );
				
				// We need to save, except for the last category which we capture as return value
				if (i < segments.length - 1)
					workItemService.saveCategory(currentCategory, null);
			}
			
			parentCategory = currentCategory;
		}

		return currentCategory;
	}
	
	/**
	 * Joins the first upToSegmentIndex segments with "/" by appending a slash after each and then
	 * dropping the final one. upToSegmentIndex must be at least 1, otherwise substring(0, -1)
	 * throws.
	 */
	private static String createPath(String [] segments, int upToSegmentIndex)
	{
		StringBuffer pathSb = new StringBuffer();
		
		for (int i = 0; i < upToSegmentIndex; i++)
		{
			pathSb.append(segments[i]);
			pathSb.append("/");
		}
		
		String path = pathSb.toString();
		path = path.substring(0, path.length() - 1);
		return path;
	}
}
