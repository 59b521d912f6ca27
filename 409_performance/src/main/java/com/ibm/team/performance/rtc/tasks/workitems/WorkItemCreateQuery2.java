/*
 * Creates and saves a work item query whose single condition, wrapped in an AND term, matches
 * summaries containing "test1". The query is not deleted, and its id and handle are written to
 * userState from the saved copy. After the save, the name, description, query type and empty
 * associations are checked, and any mismatch throws.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

/**
 * Task that creates and saves a work item query built from a term
 */
public class WorkItemCreateQuery2 extends WorkItemUtils {

	/**
	 * Working objects are kept as fields and reassigned on every run.
	 */
	IQueryableAttribute summaryAttribute = null;
	IQueryDescriptor query = null;
	IQueryDescriptor savedQuery = null;
	IQueryClient queryClient = null;
	AttributeExpression expression = null;
	String name = null;
	String description = null;

	public WorkItemCreateQuery2() {
		// Do Nothing
	}

	protected String run(String args[]) throws Exception {

		// The name is "query_" plus the username plus su.dateStamp().
		name = "query_" + userState.details.username + su.dateStamp();
	
		// The inherited createSummaryExpression is given the summary property id. Its result
		// serves as the attribute the condition tests.
		summaryAttribute = createSummaryExpression(IWorkItem.SUMMARY_PROPERTY);

		IAuditableClient client = (IAuditableClient) userState.teamRepository.getClientLibrary(IAuditableClient.class);

		// Looks up the project area attribute; the result is not used
		QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(userState.projectArea, IWorkItem.PROJECT_AREA_PROPERTY, client, null);

		//Instantiate the term with an expression
		expression = new AttributeExpression(summaryAttribute, AttributeOperation.CONTAINS, "test1");

		// An AND term holding one expression matches the same items as that expression alone.
		Term term = new Term(Term.Operator.AND);
		term.add(expression);

		description = "description" + UUID.generate().getUuidValue();

		queryClient = (IQueryClient) userState.teamRepository.getClientLibrary(IQueryClient.class);

		// Pass the term instead of the bare expression
		query = queryClient.createQuery(userState.projectArea, "com.ibm.team.workitem.workItemType", name, term);
		query.setDescription(description);
		savedQuery = queryClient.save(query, null);
		// The id and handle come from the saved copy rather than the unsaved descriptor.
		userState.queryId = savedQuery.getItemId().getUuidValue();
		userState.queryHandle = savedQuery.getItemHandle();

		// The checks compare the saved copy with the values sent: name, description, query type,
		// and an empty association list.
		if (savedQuery == null || !name.equals(savedQuery.getName()) || !description.equals(savedQuery.getDescription()) || !"com.ibm.team.workitem.workItemType".equals(savedQuery.getQueryType())
				|| !savedQuery.getAssociations().getContents().isEmpty()) {
			throw new TeamRepositoryException("Error saving query " + name + ", in createQuery");
		}
		infoLog(LogLevel.FINER, "Created query " + name);

		return null;
	}



}
