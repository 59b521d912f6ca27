/*
 * Supplies default behaviour for work item sources and builds the query view that decides which
 * columns appear, in what sort order and at what width. Both getView and computeView can end in
 * getDefaultView, which looks a view up by id in the shared queries manager. On a miss it
 * registers a copy of the manager's default view under that id, so later calls find the stored
 * copy. computeView layers a statement's own select columns and sort criteria over that default
 * view. Column widths come from a matching custom view first.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.internal.queries.QueriesManager;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryView;
import com.ibm.team.workitem.rcp.core.internal.queries.QueryViewColumn;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractWorkItemSource implements IWorkItemSource {

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#isEditable()
	 */
	public boolean isEditable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#isResolved()
	 */
	public boolean isResolved() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#isScored()
	 */
	public boolean isScored() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#resolve(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		//do nothing by default
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#getView(java.lang.String)
	 */
	public QueryView getView(String defaultViewId) {
		return getDefaultView(defaultViewId);
	}

	private QueryView getDefaultView(String defaultViewId) {
		QueryView result = ClientModel.getQueriesManager().getView(getTeamRepository(), defaultViewId);
		if (result == null) {
			// On the first miss, the default view is copied, given the requested id and added to
			// the manager. For example, a request for an unknown id returns a copy of the default
			// view's columns, stored from then on under that id.
			result = createCopy(ClientModel.getQueriesManager().getView(getTeamRepository(), QueriesManager.DEFAULT_VIEW_ID));
			result.setIdentifier(defaultViewId);
			ClientModel.getQueriesManager().add(result);
		}
		return result;
	}

	/**
	 * Computes the view for the given expression. If the expression is a
	 * statement with sort criteria or selected columns, the view is built from
	 * them; otherwise the default view is returned.
	 * @param expression the expression to compute the view from
	 * @param defaultViewId the id of the default view
	 * @param customViewId the id of the custom view for this expression
	 * @return the query view
	 */
	protected QueryView computeView(Expression expression, String defaultViewId, String customViewId) {
		if(expression instanceof Statement) {
			Statement statement = (Statement)expression;
			// Only statements that carry sort criteria or explicit select columns get a built
			// view. Any other expression, including one that is not a Statement, falls through to
			// the default view.
			if (statement.hasSortCriteria() || statement.getSelectClause().hasColumns()) {
				boolean updateDefault = false;
				QueryView customView = ClientModel.getQueriesManager().getView(getTeamRepository(), customViewId);
				QueryView defaultView = getDefaultView(defaultViewId);
				ArrayList<QueryViewColumn> columns = new ArrayList<QueryViewColumn>();
				List<SortCriteria> sortCriteria = statement.getSortCriteria();
				List<String> columnAttributes = statement.getSelectClause().getColumnIdentifiers();
				
				//If there are columns use them. Otherwise, use the default columns
				if (columnAttributes.isEmpty()) {
					columnAttributes = getDefaultColumnAttributes(defaultViewId);
					updateDefault = true;
				}

				// Each column takes its sort state from the statement and its width from the
				// custom view, falling back to the default view; getWidth gives -1 when neither
				// has the column. Example: criteria [priority descending, id ascending] give
				// priority direction 2 and order 0, id direction 1 and order 1, and any other
				// column direction 0 and order -1.
				for (String columnAttribute : columnAttributes) {
					int sortDirection = getSortDirection(columnAttribute, sortCriteria);
					int sortOrder = getSortOrder(columnAttribute, sortCriteria);
					int width = getWidth(columnAttribute, customView);		
					if (width == -1)
						width = getWidth(columnAttribute, defaultView);
					QueryViewColumn column = new QueryViewColumn(columnAttribute, true, sortDirection, sortOrder, width);
					columns.add(column);
				}
				QueryViewColumn[] queryViewColumns = columns.toArray(new QueryViewColumn[columns.size()]);
				SortCriteria[] queryViewSortCriteria = sortCriteria.toArray(new SortCriteria[sortCriteria.size()]);
				// An existing custom view is updated in place, so the object held by the manager
				// stays the same. A new view is stored only when customViewId is non-null and the
				// statement named its columns; views built from default columns are not stored.
				QueryView result = customView;
				if (result != null) {
					result.setColumns(queryViewColumns);
					result.setSortCriteria(queryViewSortCriteria);
				}
				else {
					result = new QueryView(getTeamRepository(), getName(), queryViewColumns, queryViewSortCriteria);
					if (customViewId != null && statement.getSelectClause().hasColumns()) { 
						result.setIdentifier(customViewId);
						ClientModel.getQueriesManager().add(result);
					}
					else if (updateDefault){
						result.setUpdateDelegate(defaultView);
					}
				}
				return result;
			}
		}
		return getDefaultView(defaultViewId);
	}
	
	private int getWidth(String columnAttribute, QueryView customView) {
		if (customView != null) {
			QueryViewColumn column = customView.getColumn(columnAttribute);
			if (column != null)
				return column.getWidth();
		}
		return -1;
	}

	private List<String> getDefaultColumnAttributes(String defaultViewId) {
		ArrayList<String> columnAttributes = new ArrayList<String>();
		QueryView customView = getDefaultView(defaultViewId);
		for (QueryViewColumn column : customView.getColumns()) {
			columnAttributes.add(column.getAttributeIdentifier());
		}
		return columnAttributes;
	}

	// 0 = not sorted, 1 = ascending, 2 = descending
	private int getSortDirection(String columnAttribute, List<SortCriteria> sortCriteria) {
		for (SortCriteria sc: sortCriteria) {
			if (columnAttribute.equals(sc.getAttributeIdentifier())) {
				return sc.isAscending() ? 1 : 2;
			}
		}
		return 0;
	}
	
	/**
	 * The index of the first criterion naming the column is its sort priority; -1 means the column
	 * is not sorted.
	 */
	private int getSortOrder(String columnAttribute, List<SortCriteria> sortCriteria) {
		for (int i=0; i<sortCriteria.size(); i++) {
			if (columnAttribute.equals(sortCriteria.get(i).getAttributeIdentifier())) {
				return i;
			}
		}
		return -1;
	}
	
	private QueryView createCopy(QueryView queryView) {
		if (queryView == null)
			return null;
		return queryView.getCopy();
	}

	/**
	 * @param expression the expression to check
	 * @return <code>true</code> if the expression contains an AST or a
	 *         similarity expression
	 */
	protected boolean containsUnsupportedExpressions(Expression expression) {
		// AST and similarity expressions are both treated as unsupported; ExpressionWorkItemSource
		// reports sources containing either as not editable.
		boolean isASTStatement = QueryUtils.getASTExpression(expression) != null;
		boolean isScored = QueryUtils.getSimilarityExpression(expression) != null;
		if (isASTStatement || isScored) {
			return true;
		}
		return false;
	}
	
	public abstract Expression getExpression();

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.rcp.ui.internal.viewer.IWorkItemSource#clearCache()
	 */
	public void clearCache() {
	}

}
