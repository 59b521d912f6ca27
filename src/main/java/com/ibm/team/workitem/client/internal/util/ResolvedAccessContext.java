package com.ibm.team.workitem.client.internal.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * An access context (the context that restricts who may read an item) together with what it
 * stands for: a process area (whose context id is its item id), an access group (by its group
 * context id), or a bare context id such as {@link IContext#PUBLIC}.
 */
public class ResolvedAccessContext {

	private final UUID fContextId;

	private final Object fElement;

	/**
	 * @param processArea the process area; its item id is the context id
	 */
	public ResolvedAccessContext(IProcessArea processArea) {
		fContextId= processArea.getItemId();
		fElement= processArea;
	}

	/**
	 * @param accessGroup the access group; its group context id is the context id
	 */
	public ResolvedAccessContext(IAccessGroup accessGroup) {
		fContextId= accessGroup.getGroupContextId();
		fElement= accessGroup;
	}

	/**
	 * @param contextId a context id that names neither a process area nor an access group, such
	 *            as {@link IContext#PUBLIC}
	 */
	public ResolvedAccessContext(UUID contextId) {
		fContextId= contextId;
		fElement= contextId;
	}

	/**
	 * The context a work item gets by default: that of the process area the work item belongs to
	 * (the team area of its category, else its project area).
	 */
	public static ResolvedAccessContext getDefaultContext(IWorkItemClient workItemClient, IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IProcessAreaHandle processArea= workItemClient.findProcessArea(workItem, monitor);
		if (processArea == null)
			processArea= workItem.getProjectArea();
		return new ResolvedAccessContext((IProcessArea) workItemClient.getAuditableCommon().resolveAuditable(processArea, ItemProfile.createFullProfile(processArea.getItemType()), monitor));
	}

	/**
	 * Finds what a context id stands for: the public context, an access group, a project area or
	 * a team area, in that order; a context id that names none of them is kept as it is.
	 */
	public static ResolvedAccessContext resolveContext(IAuditableCommon auditableCommon, UUID contextId, IProgressMonitor monitor) throws TeamRepositoryException {
		if (IContext.PUBLIC.equals(contextId))
			return new ResolvedAccessContext(contextId);
		if (auditableCommon instanceof IAuditableClient) {
			IAccessGroup group= ((IAuditableClient) auditableCommon).getAccessGroupForGroupContextId(contextId, monitor);
			if (group != null)
				return new ResolvedAccessContext(group);
		}
		IProcessArea processArea= findProcessArea(auditableCommon, IProjectArea.ITEM_TYPE, contextId, monitor);
		if (processArea == null)
			processArea= findProcessArea(auditableCommon, ITeamArea.ITEM_TYPE, contextId, monitor);
		if (processArea != null)
			return new ResolvedAccessContext(processArea);
		return new ResolvedAccessContext(contextId);
	}

	private static IProcessArea findProcessArea(IAuditableCommon auditableCommon, IItemType itemType, UUID itemId, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			return (IProcessArea) auditableCommon.resolveAuditable(auditableCommon.createAuditableHandle(itemType, itemId, null), ItemProfile.createFullProfile(itemType), monitor);
		} catch (ItemNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return the context id
	 */
	public UUID getContextId() {
		return fContextId;
	}

	/**
	 * @return the process area, the access group, or the context id itself
	 */
	public Object getElement() {
		return fElement;
	}

	/**
	 * @return whether the context is that of an access group
	 */
	public boolean isAccessGroup() {
		return fElement instanceof IAccessGroup;
	}

	/**
	 * @return whether the context is that of a process area
	 */
	public boolean isProcessArea() {
		return fElement instanceof IProcessArea;
	}

	/**
	 * @return the name of the process area or access group, "Public" for the public context, else
	 *         a text naming the context id
	 */
	public String getLabel() {
		if (fElement instanceof IProcessArea)
			return ((IProcessArea) fElement).getName();
		if (fElement instanceof IAccessGroup)
			return ((IAccessGroup) fElement).getName();
		if (IContext.PUBLIC.equals(fContextId))
			return Messages.ResolvedAccessContext_PUBLIC;
		return NLS.bind(Messages.ResolvedAccessContext_UNKNOWN_CONTEXT, fContextId.getUuidValue());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ResolvedAccessContext))
			return false;
		return fContextId.equals(((ResolvedAccessContext) obj).fContextId);
	}

	@Override
	public int hashCode() {
		return fContextId.hashCode();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
