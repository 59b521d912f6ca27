/*
 * Provides one history of access contexts per project area, with instances kept in a static map
 * keyed by the project's UUID. Each entry is stored as a separated list holding a type tag and the
 * context UUID. When read back, access groups and process areas are resolved again through the
 * repository, and plain UUID contexts are rebuilt directly.
 */
package com.ibm.team.workitem.rcp.ui.internal.history;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ResolvedAccessContext;
import com.ibm.team.workitem.common.internal.AuditableCommon;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class AccessContextSelectionHistory extends
		AbstractSelectionHistory<ResolvedAccessContext> {

	private static final String T_ITEM = "item"; //$NON-NLS-1$
	private static final String T_ACCESSGROUP = "accessgroup"; //$NON-NLS-1$
	private static final String T_UUID = "uuid"; //$NON-NLS-1$

	private static final String ACCESS_CONTEXT_HISTORY_ID = "AccessContextSelectionHistory"; //$NON-NLS-1$

	/**
	 * Keyed by the project UUID string. Nothing here removes an instance once it is created.
	 */
	private static Map<String, AccessContextSelectionHistory> fgSingletonMap;

	static {
		fgSingletonMap = new HashMap<String, AccessContextSelectionHistory>();
	}

	private AccessContextSelectionHistory(IProjectAreaHandle project) {
		super(project, ACCESS_CONTEXT_HISTORY_ID);
	}

	/**
	 * Returns null for a null project. Otherwise it creates the instance on first request and
	 * returns the same one afterwards.
	 */
	public static AccessContextSelectionHistory getInstance(
			IProjectAreaHandle project) {
		if (project != null) {
			String projectId = project.getItemId().getUuidValue();

			if (!fgSingletonMap.containsKey(projectId))
				fgSingletonMap.put(projectId,
						new AccessContextSelectionHistory(project));

			return fgSingletonMap.get(projectId);
		}

		return null;
	}

	/**
	 * Entries are matched by context id, so the caller needs only the UUID, not the stored object.
	 */
	public void removeAccessContext(UUID contextID) {
		ResolvedAccessContext found = this.findEntry(contextID);
		if (found != null) {
			this.removeHistoryEntry(found);
		}
	}

	public boolean contains(ResolvedAccessContext context) {
		// The argument must be non-null, since its context id is read directly.
		if (this.findEntry(context.getContextId()) != null)
			return true;
		return false;
	}

	/**
	 * @param contextID
	 * @return Null if the entry could not be found.
	 */
	private ResolvedAccessContext findEntry(UUID contextID) {
		// Linear scan of the history. Before initialize it always returns null.
		Iterator<ResolvedAccessContext> history = this.getHistory();
		while (history.hasNext()) {
			ResolvedAccessContext curEntry = history.next();
			if (contextID.equals(curEntry.getContextId())) {
				return curEntry;
			}
		}
		return null;
	}

	@Override
	protected ResolvedAccessContext deserialize(
			IAuditableClient auditableClient, String value,
			IProgressMonitor m) throws TeamRepositoryException {
		// The value needs at least a tag and a UUID. A shorter list or an unknown tag reaches the
		// IllegalArgumentException, which restoreState logs before skipping the entry. A group or
		// item that cannot be resolved returns null and is dropped.
		SeparatedStringList curData = new SeparatedStringList(value);
		if (curData.size() >= 2) {
			String type = (String) curData.get(0);
			UUID contextId = UUID.valueOf((String) curData.get(1));

			if (T_UUID.equals(type)) {
				return new ResolvedAccessContext(contextId);
			} else if (T_ACCESSGROUP.equals(type)) {
				IAccessGroup group = auditableClient
						.getAccessGroupForGroupContextId(contextId, m);
				if (group != null)
					return new ResolvedAccessContext(group);
				else
					return null;
			} else if (T_ITEM.equals(type)) {
				// Relies on the client being an AuditableCommon. Only a fetched process area is
				// accepted.
				IItem item = ((AuditableCommon) auditableClient).fetchItem(
						contextId, m);
				if (item instanceof IProcessArea)
					return new ResolvedAccessContext((IProcessArea) item);
				else
					return null;
			}
		}

		throw new IllegalArgumentException(
				"Invalid memento for access contexts: " + value); //$NON-NLS-1$
	}

	@Override
	protected String serialize(ResolvedAccessContext e) {
		SeparatedStringList result = new SeparatedStringList();

		// An access group takes precedence over a process area. A context that is neither keeps
		// the uuid tag, which deserialize turns back into a plain ResolvedAccessContext.
		String type = T_UUID;
		if (e.isAccessGroup())
			type = T_ACCESSGROUP;
		else if (e.isProcessArea())
			type = T_ITEM;

		result.add(type);
		result.add(e.getContextId().getUuidValue());
		return result.getSeparatedString();
	}

}
