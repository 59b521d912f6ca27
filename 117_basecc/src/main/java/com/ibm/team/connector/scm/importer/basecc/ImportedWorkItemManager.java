/*
 * Finds work items in one project area by the value of a configurable attribute that records where
 * each was imported from, caching the result per value. lookupWorkItemsByImportFromField queries
 * the repository only on a cache miss and stores whatever it got. total counts the cached handles,
 * and clearCache drops them so the next lookups query again.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class ImportedWorkItemManager {
	private final ITeamRepository repo;
	private final IProjectAreaHandle paHandle;
	private final String attributeId;
	/**
	 * Keyed by import-from value. A null array marks a value looked up while the attribute could
	 * not be found; an empty array marks a value that matched nothing.
	 */
	private final Map<String, WorkItemHandleAndID[]> wiHandles;

	public static class WorkItemHandleAndID {
		public final int id;
		public final IWorkItemHandle handle;

		public WorkItemHandleAndID(IWorkItem wi) {
			this.id = wi.getId();
			this.handle = (IWorkItemHandle) wi.getItemHandle();
		}
	}

	public ImportedWorkItemManager(ITeamRepository repo, //
			IProjectAreaHandle paHandle, //
			String attributeId) {
		this.wiHandles = new HashMap<String, WorkItemHandleAndID[]>();
		this.repo = repo;
		this.paHandle = paHandle;
		// A null attribute ID falls back to the built-in URL attribute ID.
		this.attributeId = attributeId != null ? attributeId : "com.ibm.team.workitem.common.url";
	}

	public void clearCache() {
		wiHandles.clear();
	}

	public int total() {
		int total = 0;
		// Null entries are skipped, so values looked up without a resolvable attribute add nothing
		// to the count.
		for (String key : wiHandles.keySet()) {
			WorkItemHandleAndID[] handles = wiHandles.get(key);
			if (handles != null) {
				total += handles.length;
			}
		}
		return total;
	}

	/**
	 * Finds the work items in this project area whose import-from attribute equals the given ID. Results are cached per ID;
	 * returns null if the attribute cannot be found in the project area.
	 */
	public WorkItemHandleAndID[] lookupWorkItemsByImportFromField(String importFromID, IProgressMonitor monitor) throws TeamRepositoryException {
		WorkItemHandleAndID[] handles = null;
		// Uses containsKey rather than a null check on get, so a cached null is returned without
		// querying again.
		if (wiHandles.containsKey(importFromID)) {
			handles = wiHandles.get(importFromID);
		} else {
			IWorkItemClient workItemClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
			IQueryClient queryClient = workItemClient.getQueryClient();
			IAuditableClient auditableClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
			// The attribute ID is configurable, so resolve it to a queryable attribute of this project area.
			IQueryableAttribute importedFromAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(paHandle,
					attributeId, auditableClient, monitor);
			if (importedFromAttribute != null) {
				AttributeExpression importedFromExpression = new AttributeExpression(importedFromAttribute, //
						AttributeOperation.EQUALS, //
						importFromID);
				IQueryResult<IResolvedResult<IWorkItem>> results = queryClient.getResolvedExpressionResults(paHandle, //
						importedFromExpression, //
						IWorkItem.SMALL_PROFILE);
				// Lifts the result limit so the loop below collects every matching work item
				// instead of stopping at a default cap.
				results.setLimit(Integer.MAX_VALUE);
				List<WorkItemHandleAndID> handleList = new ArrayList<WorkItemHandleAndID>();
				while (results.hasNext(monitor)) {
					handleList.add(new WorkItemHandleAndID((IWorkItem) results.next(monitor).getItem()));
				}
				// No matches give an empty array, which is cached like any other result.
				handles = handleList.toArray(new WorkItemHandleAndID[0]);
			}
			wiHandles.put(importFromID, handles);
		}
		return handles;
	}
}
