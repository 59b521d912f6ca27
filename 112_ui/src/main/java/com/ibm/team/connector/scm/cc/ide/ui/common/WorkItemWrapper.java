package com.ibm.team.connector.scm.cc.ide.ui.common;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wraps the IWorkItem domain object in the CC Connector code. Allows instantiation from a String
 * representing a work item ID (work item number) or an IWorkItemHandle.
 */
public class WorkItemWrapper {
	
	/**
	 * Marks a wrapper with no work item. A null ID string and one that is not a decimal integer
	 * both map to this value, as does a failed repository fetch in
	 * getWorkItemId(IProgressMonitor). The shared EMPTY_WORKITEM has a null repository, so a
	 * lookup on it returns early and leaves it unchanged.
	 */
	private static final int DEFAULT_WORKITEM_ID = -1;
	/**
	 * The empty work item wrapper. Use this in place of null to represent an empty Jazz work item. 
	 */
	public static final WorkItemWrapper EMPTY_WORKITEM = new WorkItemWrapper((String) null, (ITeamRepository) null);

	// NOTE: added fields also need to be added to hashCode() and equals().
	private int m_workItemId;	
	private IWorkItem m_workItem = null;  // Allow mutation
	private IWorkItemHandle m_workItemHandle = null;  // Allow mutation
	private String m_workItemSummary = null;  // Allow mutation	
	private final ITeamRepository m_repo;

	/**
	 * Create a WorkItemWrapper from a String and a stream object
	 */
	public WorkItemWrapper(String idStr, ISynchronizedStream stream) {
		// The stream's provider must be a JzProvider, or this cast throws ClassCastException. A
		// null stream throws NullPointerException.
		this(idStr, ((JzProvider)stream.getJazzProvider().getWProvider()).getRepo());
	}

	/**
	 * Create a WorkItemWrapper from a String and a repository object
	 */
	public WorkItemWrapper(String idStr, ITeamRepository repo) {
		this.m_repo = repo;
		
		if (idStr == null) {
			m_workItemId = DEFAULT_WORKITEM_ID;
		}
		else {
			try {
				// For example, "42" gives 42, while "abc" or "4.2" throws and falls back to
				// DEFAULT_WORKITEM_ID.
				m_workItemId = Integer.parseInt(idStr);
			}
			catch(NumberFormatException except) {
				m_workItemId = DEFAULT_WORKITEM_ID;
			}
		}		
	}
	
	/**
	 * Create a WorkItemWrapper from a IWorkItemHandle and a repository object
	 */
	public WorkItemWrapper(IWorkItemHandle handle, ITeamRepository repo) {
		m_workItemHandle = handle;
		m_workItemId = DEFAULT_WORKITEM_ID;
		m_workItem = null;
		this.m_repo = repo;
	}

	/**
	 * Returns the Work Item summary from the repository. Also sets
	 * internal variables that are necessary for retrieving other work
	 * item data.
	 */
	public String getWorkItemSummary(IProgressMonitor monitor) {
		getWorkItemIfNecessary(monitor);
		// The cached summary is set only here. A failed fetch stores null and overwrites any
		// earlier summary.
		m_workItemSummary = (m_workItem != null) ? m_workItem.getHTMLSummary().getPlainText() : null;
		return m_workItemSummary;
	}

	/**
	 * Returns the stored Work Item summary without contacting the PTC or connected repository.
 	 * NOTE: Will return null if no call has been made to getWorkItemSummary(IProgressMonitor) that has successfully retrieved work item information.
	 */
	public String getWorkItemSummary() {
		return m_workItemSummary;
	}

	/**
	 * Returns the stored WorkItemId without contacting the PTC or connected repository.
	 */
	public int getWorkItemId() {
		return m_workItemId;
	}

	/**
	 * Returns the work item ID used for an empty work item.
	 */
	public static int getDefaultWorkItemId() {
		return DEFAULT_WORKITEM_ID;
	}

	/**
	 * Returns the stored Work Item Handle without contacting the PTC or connected repository.
	 */
	public IWorkItemHandle getWorkItemHandle() {
		return m_workItemHandle;
	}
	
	/**
	 * Returns the Work Item Number from the repository. Also sets
	 * internal variables that are necessary for retrieving other work
	 * item data.
	 */
	public int getWorkItemId(IProgressMonitor monitor) {
		getWorkItemIfNecessary(monitor);
		// This replaces the ID given at construction. A wrapper built from "42" whose fetch fails
		// ends up with DEFAULT_WORKITEM_ID.
		m_workItemId = (m_workItem != null) ? m_workItem.getId() : DEFAULT_WORKITEM_ID;
		return m_workItemId;
	}

	/**
	 * Retrieves work item information, if it has not been previously retrieved.
	 */
	private void getWorkItemIfNecessary(IProgressMonitor monitor)  {
		IWorkItem workItem = null;
		// Keep these early returns in this order: empty wrapper, then no repository, then already
		// fetched. Only the fetched item is cached, so a failed lookup is retried on the next
		// call.
		if ((m_workItemId == DEFAULT_WORKITEM_ID) && (m_workItemHandle == null) && (m_workItem == null)) {
			// this wrapper was constructed with an empty handle/string/item
			return;
		}
		
		if (m_repo == null) {
			// We need a valid repository for work item lookup to
			// succeed.
			return;
		}
		
		if (m_workItem != null) {
			// If workItem already exists, return without overwriting.
			return;
		}
		
		if ((m_workItemHandle == null) && (m_workItemId > 0)) {
			// If work item handle does not exist, get it.
			// If work item id == 0, then the handle WILL NOT BE FETCHED.
			// Save time by ignoring that case.
			m_workItemHandle = getWorkItemHandleFromId(m_workItemId + InteropConstants.EMPTY_STRING, monitor);
			if(m_workItemHandle == null){
				return;
			}
		}
		
		IAuditableClient auditableClient = (IAuditableClient) m_repo.getClientLibrary(IAuditableClient.class);
		try {
			// A not-found item and any other repository error both leave m_workItem null. Nothing
			// marks the failure, and each later call goes back to the repository.
			workItem = (IWorkItem)auditableClient.fetchCurrentAuditable(m_workItemHandle, IWorkItem.SMALL_PROFILE, monitor);
		}
		catch(ItemNotFoundException notFoundException) {
			workItem = null;
		}
		catch(TeamRepositoryException e) {
			workItem = null;
		}
		m_workItem = workItem;
	}

	/**
	 * Returns the work item handle from an interop connector provider. 
	 * Returns null if the handle could not be found.
	 */
	private IWorkItemHandle getWorkItemHandleFromId(String workItemId, IProgressMonitor monitor) {
		IWorkItemHandle handle = null;
		if ((workItemId != null) && (workItemId.length() != 0)) {
			if (m_repo != null) {
				// This is reached only with the decimal form of a positive int. A non-numeric
				// string would throw NumberFormatException, which is not caught here.
				int id = Integer.parseInt(workItemId);
				try {
					IWorkItemClient workItemClient = (IWorkItemClient) m_repo.getClientLibrary (IWorkItemClient.class);
					List<IWorkItemHandle> workItemList = workItemClient.findWorkItemsById(Collections.singletonList(id), monitor); // returns zero length if not found.
					if(workItemList.size() > 0) {
						// Only the first match is used.
						handle = workItemList.get(0);
					}
				}
				catch(ItemNotFoundException e) {
					handle = null;
				}
				catch(TeamRepositoryException e) {
					handle = null;
				}
			}
		}
		return handle;
	}

	/**
	 * The summary and repository are left out. The ID, handle and item are all in the hash, and a
	 * fetch changes them. Do not keep a wrapper in a hashed collection across a fetch.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_workItem == null) ? 0 : m_workItem.hashCode());
		result = prime
				* result
				+ ((m_workItemHandle == null) ? 0 : m_workItemHandle.hashCode());
		result = prime * result + m_workItemId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two wrappers with different repositories are equal when item, handle and ID all match.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorkItemWrapper other = (WorkItemWrapper) obj;
		if (m_workItem == null) {
			if (other.m_workItem != null)
				return false;
		} else if (!m_workItem.equals(other.m_workItem))
			return false;
		if (m_workItemHandle == null) {
			if (other.m_workItemHandle != null)
				return false;
		} else if (!m_workItemHandle.equals(other.m_workItemHandle))
			return false;
		if (m_workItemId != other.m_workItemId)
			return false;
		return true;
	}
}
