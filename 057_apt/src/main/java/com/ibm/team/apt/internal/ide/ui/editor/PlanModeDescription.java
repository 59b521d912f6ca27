/*
 * Declares an abstract plan mode description. Subclasses supply an id, the grouping and filter
 * descriptors with their defaults, core item filters, and a sidebar query for each SidebarQuery
 * kind. Equality and hashing rest on the id and runtime class alone.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.ICorePlanItemFilter;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupByDescription;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.OutlineFilterDescriptor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Defines the structure of the content for a plan mode.
 * 
 * @deprecated
 */
@Deprecated
public abstract class PlanModeDescription {

	/**
	 * Selects which sidebar query getSidebarQuery builds; any extra arguments reach it through the
	 * varargs parameter.
	 */
	public enum SidebarQuery { OPEN_ITEMS, CLOSED_ITEMS, BACKLOG, UNPLANNED_CLOSED, INTERVAL }
	
	/**
	 * Returns the identifier of the description.
	 */
	public abstract String getId();
	
	public abstract GroupByDescription[] getGroupModes();
	
	public abstract GroupByDescription getDefaultGroupMode();
	
	public abstract OutlineFilterDescriptor[] getAllFilters();
	
	public abstract OutlineFilterDescriptor[] getDefaultFilters();
	
	public abstract OutlineFilterDescriptor[] getDisplayedFilters();
	
	public abstract ICorePlanItemFilter[] getCoreItemFilters();
	
	public abstract QueryDescriptor getSidebarQuery(SidebarQuery query, IterationPlanData planData, IProgressMonitor monitor, Object... parameters) throws TeamRepositoryException; 
	
	/**
	 * Two descriptions are equal only when they have the same runtime class and equal ids, so a
	 * subclass instance never equals a parent instance that has the same id. getId must not return
	 * null here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj!=null && getClass().equals(obj.getClass())) {
			String otherId = ((PlanModeDescription)obj).getId();
			String thisId = getId();
			return thisId.equals(otherId);
		}
		return false;
	}
	
	/**
	 * Hashes the id alone, so instances that equals treats as equal always share a hash code.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
}
