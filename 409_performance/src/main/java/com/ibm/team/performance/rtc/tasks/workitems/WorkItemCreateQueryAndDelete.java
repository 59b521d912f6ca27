/*
 * Creates a work item query matching summaries that start with "test", saves it, checks the saved
 * copy, then deletes it and confirms it is gone. run builds the condition through
 * createSummaryExpression and calls assertNotExists after the delete. Nothing about the query is
 * written to userState, so no trace of it outlasts the task.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

/**
 * Creates RTC query and then deletes it
 */
public class WorkItemCreateQueryAndDelete extends RTCBaseTask {

	public WorkItemCreateQueryAndDelete() {
		// Do Nothing
	}

	protected String run(String[] parms) throws Exception {

		// The name joins the username and the task thread name, for example user "u1" on thread
		// "T2" gives "queryu1T2".
		String name = "query" + userState.details.username + baseUserState.taskThreadName;
		
		// Create summary expression
		AttributeExpression expression = createSummaryExpression("test");
		
		// A fresh UUID makes the description unique per run, so the equality check below shows the
		// saved copy carries this run's value.
		String description = "description" + UUID.generate().getUuidValue();
		IQueryClient queryClient = (IQueryClient) userState.teamRepository.getClientLibrary(IQueryClient.class);

		// Create the query descriptor
		IQueryDescriptor query = queryClient.createQuery(userState.projectArea, "com.ibm.team.workitem.workItemType", name, expression);
		query.setDescription(description);


		// Saving with a null progress monitor.
		IQueryDescriptor savedQuery = queryClient.save(query, null);
		
		// The saved query must keep the name, description and query type sent, and have no
		// associations. Any mismatch throws before the delete, leaving the query in the
		// repository.
		if (savedQuery == null || !name.equals(savedQuery.getName()) || !description.equals(savedQuery.getDescription()) || !"com.ibm.team.workitem.workItemType".equals(savedQuery.getQueryType())
				|| !savedQuery.getAssociations().getContents().isEmpty()) {
			throw new TeamRepositoryException("Error in createQuery");
		}
		infoLog(LogLevel.FINER, "Created query " + name);
		
		// Delete it
		queryClient.delete(savedQuery, null);
		// The delete is confirmed by trying to read the query back.
		assertNotExists(savedQuery);
		infoLog(LogLevel.FINER, "Deleted query " + name);

		return null;
	}

	/**
	 * Passes only when fetching the query's current state throws ItemNotFoundException. A
	 * successful fetch means the query still exists, so it throws; other errors from the fetch
	 * propagate unchanged.
	 */
	private void assertNotExists(IQueryDescriptorHandle handle) throws TeamRepositoryException {
		try {
			IAuditableClient fgAuditableClient = (IAuditableClient) userState.teamRepository.getClientLibrary(IAuditableClient.class);
			fgAuditableClient.fetchCurrentAuditable(handle, IQueryDescriptor.DEFAULT_PROFILE, null);
		} catch (ItemNotFoundException e) {
			return;
		}
		throw new TeamRepositoryException("Item still exists");
	}


	
	/**
	 * Builds a condition matching work items whose summary starts with prefix, for example "test"
	 * matches a summary of "test run 5". It looks up the summary attribute for the project area
	 * through the auditable client.
	 */
	private AttributeExpression createSummaryExpression(String prefix) throws TeamRepositoryException {
		AttributeOperation operator = AttributeOperation.STARTS_WITH;
		IAuditableClient client = (IAuditableClient) userState.teamRepository.getClientLibrary(IAuditableClient.class);
		IQueryableAttribute summaryAtribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(userState.projectArea, IWorkItem.SUMMARY_PROPERTY, client, null);
		AttributeExpression expression = new AttributeExpression(summaryAtribute, operator, prefix);
		return expression;
	}

}
