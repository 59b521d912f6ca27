/*
 * Represents the folder of queries shared with a project area, fetched by searching that area with
 * the area itself as sharing target. A folder wraps either a full IProjectArea or, through
 * createComparisonObject, only a handle with a null project area for equality lookups. Since
 * equals and hashCode use only the item id, the two forms match each other.
 */
package com.ibm.team.workitem.rcp.ui.internal.navigator;

import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A folder containing all shared queries within a specific {@link IProjectArea}.
 */
public class ProjectAreaQueryFolder extends AbstractQueryFolder implements IModelAccessor {
	
	/** <code>null</code> if this folder is created temporarily for comparison only */
	private final IProjectArea fProjectArea;
	
	/**
	 * Builds a handle-only folder for comparison; getProjectArea, getModelInstance and the
	 * IProjectArea adapter return null on it.
	 */
	public static Object createComparisonObject(IProjectAreaHandle projectArea) {
		return new ProjectAreaQueryFolder(projectArea);
	}
	private ProjectAreaQueryFolder(IProjectAreaHandle projectArea) {
		super(projectArea);
		fProjectArea = null;
	}
	
	public ProjectAreaQueryFolder(IProjectArea projectArea) {
		// Passing the item handle up lets the base class methods behave the same for both
		// constructors.
		super((IProjectAreaHandle)projectArea.getItemHandle());
		fProjectArea = projectArea;
	}
	
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	/**
	 * @see get contents via IQueryClient#findSharedQueries(IProjectAreaHandle, List, String, String, IProgressMonitor)
	 */
	public List<?> fetchFolderContents(IProgressMonitor monitor) throws TeamRepositoryException {
		IQueryClient queryClient = (IQueryClient) getClientLibrary(IQueryClient.class);
		// The project area handle is both the area searched and the single sharing target.
		return queryClient.findSharedQueries(getProjectAreaHandle(), Collections.singletonList(getProjectAreaHandle()), "com.ibm.team.workitem.workItemType", IQueryDescriptor.FULL_PROFILE, monitor);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof ProjectAreaQueryFolder) {
			return ((ProjectAreaQueryFolder)obj).getProjectAreaHandle().sameItemId(getProjectAreaHandle());
		}
		return super.equals(obj);
	}
	
	public int hashCode() {
		return getClass().hashCode() ^ getProjectAreaHandle().getItemId().hashCode();
	}
	
	@Override
	public Object getModelInstance() {
		return fProjectArea;
	}
	
	public Object getAdapter(Class adapter) {
		// Requests for IProjectArea or any of its supertypes get fProjectArea, which is null on a
		// comparison object; other types fall through to the base class, which answers
		// IProjectAreaHandle.
		if (adapter.isAssignableFrom(IProjectArea.class))
			return fProjectArea;
		else
			return super.getAdapter(adapter);
	}
}
