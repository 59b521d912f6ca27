/*
 * Edits the query whose handle an earlier task stored in userState.queryHandle. It opens the query
 * through the query client's working-copy manager and builds an attribute from SEVERITY_PROPERTY
 * with the inherited createSummaryExpression. It then ANDs a CONTAINS "test" condition on that
 * attribute onto the root statement's existing conditions. After saving, the returned handle
 * replaces userState.queryHandle and the working copy is disconnected. The package-private fields
 * only hold each step's objects and are reassigned on every run.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.internal.expression.EditableSortColumn;
import com.ibm.team.workitem.common.internal.expression.EditableStatement;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.List;

/**
 * This class modifies an existing query
 *
 */
public class WorkItemModifyQuery extends WorkItemUtils {

	ITeamRepository repo = null;
	IQueryDescriptorHandle qHandle = null;
	IQueryClient client = null;
	IQueryDescriptorWorkingCopyManager manager = null;
	IQueryDescriptor query = null;
	IQueryDescriptor savedQuery = null;
	IQueryDescriptorWorkingCopy qwc = null;
	IQueryableAttribute summaryAttribute = null;
	AttributeOperation operator = null;
	Statement statement = null;
	EditableStatement editableStatement = null;
	AttributeExpression expression = null;
	EditableSortColumn column = null;
	List<EditableSortColumn> col = null;
	Term term = null;

	/**
	 * This method modifies an existing query
	 * @param args No args
	 * @return Always null
	 * @throws Exception Fatal error
	 */
	@Override
	protected String run(final String[] args) throws Exception {

		repo = userState.teamRepository;
		qHandle = null;

		client = ((IQueryClient) repo.getClientLibrary(IQueryClient.class));
		manager = client.getWorkingCopyManager();

		// The query must already exist; with no stored handle the task fails before connecting.
		if (userState.queryHandle == null) {
			throw new TeamRepositoryException("query handle null");
		}
		qHandle = (IQueryDescriptorHandle) userState.queryHandle;

		// Connecting must come before getWorkingCopy, which returns the working copy for a
		// connected handle.
		manager.connect(qHandle, m_monitor);
		qwc = manager.getWorkingCopy(qHandle);

		query = qwc.getQueryDescriptor();

		summaryAttribute = createSummaryExpression(IWorkItem.SEVERITY_PROPERTY);
		operator = AttributeOperation.CONTAINS;
		expression = new AttributeExpression(summaryAttribute, operator, "test"); //$NON-NLS-1$

		editableStatement = qwc.getEditableStatement();

		statement = editableStatement.createLogicalRootStatement();

		// The new AND term wraps the old conditions followed by the new expression; for example,
		// an existing condition C becomes (C AND attribute contains "test").
		term = new Term(Term.Operator.AND);
		term.add(statement.getConditions());
		term.add(expression);
		statement.setConditions(term);

		savedQuery = client.save(query, m_monitor);
		// Storing the saved handle means the next run edits this saved version and adds one more
		// AND layer.
		userState.queryHandle = savedQuery.getItemHandle();
		// Disconnects only after the save, so the working copy stays open while it is written.
		manager.disconnect(query);

		infoLog(LogLevel.FINE, "Changed query: " + savedQuery.getDescription() + ", with expression: "
				+ IQueryDescriptor.EXPRESSION_PROPERTY);
		return null;
	}

}
