/*
 * Declares the calls that load work item tree data: root items for a project area, iteration and
 * process area, a page fetched by start index and query token, and the full child list of one
 * parent. The paged calls return PagedData, which carries the next page token and start index, and
 * every WorkItemData in a result carries flags telling whether the item has children or a parent.
 * The nested classes are mutable parameter holders with public fields and chaining setters that
 * return this, so a caller can build one in a single expression.
 */
package com.ibm.team.qp.data.providers;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.transport.IQPContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * Provider of Team hierarchical data, e.g. story, scheme 1..(n-1) tasks.
 * Retrieves data from Team Repository API and builds domain-specific
 * data structure. Use {@link com.ibm.team.qp.data.converters.IDataConverter} to convert results
 * of this provider's methods to EObjects.
 */
public interface ITreeDataProvider {
	
	/**
	 * Returns a page of root work items selected by the criteria's areas, iteration and extra
	 * criteria.
	 */
	public PagedData<WorkItemData> getRootsForTeamSprint(TeamSprintRootsCriteria criteria, IQPContext context) throws TeamRepositoryException;
	/**
	 * Selects the page by startIndex and queryToken rather than by criteria.
	 */
	public PagedData<WorkItemData> getPageTreeData(PageTreeDataProviderParams params, IQPContext context) throws TeamRepositoryException;
	/**
	 * Returns the children of criteria.parent as a plain list, without paging.
	 */
	public List<WorkItemData> getAllChildrenData(ChildrenCriteria criteria, IQPContext context) throws TeamRepositoryException;

	public final static class TeamSprintRootsCriteria {
		public IProjectAreaHandle projectArea;
		public IIterationHandle iteration;
		public IProcessAreaHandle processArea;
		public WorkItemCriteria additionalCriteria;
		public String[] sortAscending;
		public String[] sortDescending;
		/**
		 * Stays 0 unless pageSize() is called.
		 */
		public int pageSize;

		public TeamSprintRootsCriteria projectArea(IProjectAreaHandle projectArea) {
			this.projectArea = projectArea;
			return this;
		}
		public TeamSprintRootsCriteria iteration(IIterationHandle iteration) {
			this.iteration = iteration;
			return this;
		}
		public TeamSprintRootsCriteria processArea(IProcessAreaHandle processArea) {
			this.processArea = processArea;
			return this;
		}
		public TeamSprintRootsCriteria additionalCriteria(WorkItemCriteria additionalCriteria) {
			this.additionalCriteria = additionalCriteria;
			return this;
		}
		public TeamSprintRootsCriteria pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}
		/**
		 * Varargs store the passed array itself, so an array handed in by the caller is shared,
		 * not copied; sort arrays that are never set stay null.
		 */
		public TeamSprintRootsCriteria sortAscending(String...sortAscending) {
			this.sortAscending = sortAscending;
			return this;
		}
		public TeamSprintRootsCriteria sortDescending(String...sortDescending) {
			this.sortDescending = sortDescending;
			return this;
		}
	}
	
	/**
	 * Criteria for the children of one parent; unlike the roots criteria it has no page size.
	 */
	public final static class ChildrenCriteria {
		public IProjectAreaHandle projectArea;
		public IWorkItemHandle parent;
		public WorkItemCriteria additionalCriteria;
		public String[] sortAscending;
		public String[] sortDescending;

		public ChildrenCriteria projectArea(IProjectAreaHandle projectArea) {
			this.projectArea = projectArea;
			return this;
		}
		public ChildrenCriteria parent(IWorkItemHandle parent) {
			this.parent = parent;
			return this;
		}
		public ChildrenCriteria additionalCriteria(WorkItemCriteria additionalCriteria) {
			this.additionalCriteria = additionalCriteria;
			return this;
		}
		public ChildrenCriteria sortAscending(String...sortAscending) {
			this.sortAscending = sortAscending;
			return this;
		}
		public ChildrenCriteria sortDescending(String...sortDescending) {
			this.sortDescending = sortDescending;
			return this;
		}
	}

	public static class PageTreeDataProviderParams {
		public IProjectAreaHandle projectArea;
		public int pageSize;
		public int startIndex;
		/**
		 * A UUID token, while PagedData holds its next page token as a String.
		 */
		public UUID queryToken;
		
		public PageTreeDataProviderParams projectArea(IProjectAreaHandle projectArea) {
			this.projectArea = projectArea;
			return this;
		}
		public PageTreeDataProviderParams pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}
		public PageTreeDataProviderParams startIndex(int startIndex) {
			this.startIndex = startIndex;
			return this;
		}
		public PageTreeDataProviderParams queryToken(UUID queryToken) {
			this.queryToken = queryToken;
			return this;
		}
	}
}
