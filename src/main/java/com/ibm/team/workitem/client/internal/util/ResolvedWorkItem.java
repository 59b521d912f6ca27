package com.ibm.team.workitem.client.internal.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * A work item together with the values of its attributes, resolved for display: the items that
 * attribute values name (contributors, categories, iterations ...) are fetched, and the comments
 * are given as a list, and the creators of the comments are resolved. On request the work item's references are resolved too, for link columns.
 * Values are kept by attribute identifier; {@link #getWorkItemListener()} keeps them current when
 * the work item changes.
 */
public class ResolvedWorkItem {

	private IWorkItem fWorkItem;

	private final Map<String, IAttribute> fAttributes= new LinkedHashMap<String, IAttribute>();

	private final Map<String, Object> fValues= new HashMap<String, Object>();

	private IWorkItemReferences fReferences;

	private IWorkflowInfo fWorkflowInfo;

	private final Map<UUID, IContributor> fCommenters= new HashMap<UUID, IContributor>();

	private boolean fResolved;

	private final IWorkItemListener fListener= new IWorkItemListener() {
		public void workItemAttributeChanged(WorkItemChangeEvent event) {
			updateValues(event);
		}

		public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
			// the values of the attributes are unchanged
		}
	};

	/**
	 * @param workItem the work item, fetched from a repository; nothing is resolved until
	 *            {@link #resolve(IProgressMonitor)} is called
	 */
	public ResolvedWorkItem(IWorkItem workItem) {
		if (workItem == null)
			throw new IllegalArgumentException("workItem must not be null"); //$NON-NLS-1$
		fWorkItem= workItem;
	}

	/**
	 * Resolves each work item.
	 * 
	 * @param workItems the work items, fetched from their repositories
	 * @param monitor a progress monitor, or <code>null</code>
	 * @param resolveLinks whether the references of the work items are resolved too
	 * @return the resolved work items, in the order given
	 * @throws TeamRepositoryException when a work item's attributes or values cannot be fetched
	 */
	public static List<ResolvedWorkItem> resolve(List<IWorkItem> workItems, IProgressMonitor monitor, boolean resolveLinks) throws TeamRepositoryException {
		List<ResolvedWorkItem> result= new ArrayList<ResolvedWorkItem>(workItems.size());
		for (IWorkItem workItem : workItems) {
			if (monitor != null && monitor.isCanceled())
				break;
			ResolvedWorkItem resolved= new ResolvedWorkItem(workItem);
			resolved.resolve(monitor, resolveLinks);
			result.add(resolved);
		}
		return result;
	}

	/**
	 * Resolves the values of the work item's attributes, without its references. Does nothing
	 * when it is resolved already.
	 */
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		if (!isResolved())
			resolve(monitor, false);
	}

	private void resolve(IProgressMonitor monitor, boolean resolveLinks) throws TeamRepositoryException {
		IWorkItem workItem= getWorkItem();
		IWorkItemCommon common= getWorkItemCommon();
		IAuditableCommon auditableCommon= getAuditableCommon();
		Map<String, IAttribute> attributes= new LinkedHashMap<String, IAttribute>();
		Map<String, Object> values= new HashMap<String, Object>();
		for (IAttribute attribute : common.findAttributes(workItem.getProjectArea(), monitor)) {
			if (workItem.hasAttribute(attribute)) {
				attributes.put(attribute.getIdentifier(), attribute);
				values.put(attribute.getIdentifier(), resolveValue(auditableCommon, workItem.getValue(attribute), monitor));
			}
		}
		Map<UUID, IContributor> commenters= resolveCommenters(auditableCommon, workItem, monitor);
		IWorkflowInfo workflowInfo= common.findWorkflowInfo(workItem, monitor);
		IWorkItemReferences references= resolveLinks ? common.resolveWorkItemReferences(workItem, monitor) : null;
		synchronized (this) {
			fCommenters.clear();
			fCommenters.putAll(commenters);
			fAttributes.clear();
			fAttributes.putAll(attributes);
			fValues.clear();
			fValues.putAll(values);
			fWorkflowInfo= workflowInfo;
			fReferences= references;
			fResolved= true;
		}
	}

	private static Map<UUID, IContributor> resolveCommenters(IAuditableCommon common, IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		Map<UUID, IContributor> result= new HashMap<UUID, IContributor>();
		IComments comments= workItem.getComments();
		if (comments == null)
			return result;
		List<IContributorHandle> creators= new ArrayList<IContributorHandle>();
		for (IComment comment : comments.getContents()) {
			if (comment.getCreator() != null)
				creators.add(comment.getCreator());
		}
		if (creators.isEmpty())
			return result;
		for (IContributor contributor : common.resolveAuditablesPermissionAware(creators, ItemProfile.CONTRIBUTOR_DEFAULT, monitor)) {
			if (contributor != null)
				result.put(contributor.getItemId(), contributor);
		}
		return result;
	}

	/**
	 * Item handles become the items, lists of handles lists of items (a handle whose item cannot
	 * be read stays a handle), comments become a list of comments; other values are kept.
	 */
	private static Object resolveValue(IAuditableCommon common, Object value, IProgressMonitor monitor) throws TeamRepositoryException {
		if (value instanceof IComments)
			return Arrays.asList(((IComments) value).getContents());
		if (value instanceof IAuditableHandle && !(value instanceof IItem)) {
			List<Object> resolved= resolveHandles(common, Collections.singletonList(value), monitor);
			return resolved.get(0);
		}
		if (value instanceof List<?>) {
			List<?> list= (List<?>) value;
			for (Object element : list) {
				if (element instanceof IAuditableHandle && !(element instanceof IItem))
					return resolveHandles(common, list, monitor);
			}
		}
		return value;
	}

	private static List<Object> resolveHandles(IAuditableCommon common, List<?> elements, IProgressMonitor monitor) throws TeamRepositoryException {
		// the handles are fetched per item type, each type with its full profile
		Map<IItemType, List<IAuditableHandle>> byType= new LinkedHashMap<IItemType, List<IAuditableHandle>>();
		for (Object element : elements) {
			if (element instanceof IAuditableHandle && !(element instanceof IItem)) {
				IAuditableHandle handle= (IAuditableHandle) element;
				List<IAuditableHandle> handles= byType.get(handle.getItemType());
				if (handles == null) {
					handles= new ArrayList<IAuditableHandle>();
					byType.put(handle.getItemType(), handles);
				}
				handles.add(handle);
			}
		}
		Map<IAuditableHandle, IItem> items= new HashMap<IAuditableHandle, IItem>();
		for (Map.Entry<IItemType, List<IAuditableHandle>> entry : byType.entrySet()) {
			ItemProfile<IItem> profile= ItemProfile.createFullProfile(entry.getKey());
			List<IItem> fetched= common.resolveAuditablesPermissionAware(entry.getValue(), profile, monitor);
			for (int i= 0; i < fetched.size(); i++) {
				if (fetched.get(i) != null)
					items.put(entry.getValue().get(i), fetched.get(i));
			}
		}
		List<Object> result= new ArrayList<Object>(elements.size());
		for (Object element : elements) {
			IItem item= items.get(element);
			result.add(item != null ? item : element);
		}
		return result;
	}

	private void updateValues(WorkItemChangeEvent event) {
		if (!isResolved() || !event.affects(getWorkItem()))
			return;
		IWorkItem workItem= event.getWorkItem();
		IAuditableCommon common= getAuditableCommon();
		for (String identifier : event.getChangedAttributes()) {
			IAttribute attribute;
			synchronized (this) {
				attribute= fAttributes.get(identifier);
			}
			if (attribute == null)
				continue;
			Object value= workItem.getValue(attribute);
			try {
				if (value instanceof IComments) {
					Map<UUID, IContributor> commenters= resolveCommenters(common, workItem, null);
					synchronized (this) {
						fCommenters.putAll(commenters);
					}
				}
				value= resolveValue(common, value, null);
			} catch (TeamRepositoryException e) {
				// the value stays as the work item holds it
			}
			synchronized (this) {
				fValues.put(identifier, value);
			}
		}
		synchronized (this) {
			fWorkItem= workItem;
		}
	}

	private IWorkItemCommon getWorkItemCommon() {
		return (IWorkItemCommon) ClientUtils.getClientLibrary(getWorkItem(), IWorkItemClient.class);
	}

	private IAuditableCommon getAuditableCommon() {
		return (IAuditableCommon) ClientUtils.getClientLibrary(getWorkItem(), IAuditableClient.class);
	}

	/**
	 * @return the work item (the newest state this has been told of)
	 */
	public synchronized IWorkItem getWorkItem() {
		return fWorkItem;
	}

	/**
	 * @return the repository the work item comes from
	 */
	public ITeamRepository getTeamRepository() {
		return (ITeamRepository) getWorkItem().getOrigin();
	}

	/**
	 * @return whether the values have been resolved
	 */
	public synchronized boolean isResolved() {
		return fResolved;
	}

	/**
	 * @param attributeIdentifier an attribute identifier
	 * @return whether the work item has the attribute and its value is resolved
	 */
	public synchronized boolean contains(String attributeIdentifier) {
		return fValues.containsKey(attributeIdentifier);
	}

	/**
	 * @param attributeIdentifier an attribute identifier
	 * @return the resolved value of the attribute, or <code>null</code> when it has none or is not
	 *         resolved
	 */
	public synchronized Object getValue(String attributeIdentifier) {
		return fValues.get(attributeIdentifier);
	}

	/**
	 * @param attribute an attribute
	 * @return the resolved value of the attribute, or <code>null</code>
	 */
	public Object getValue(IAttribute attribute) {
		return getValue(attribute.getIdentifier());
	}

	/**
	 * @param attributeIdentifier an attribute identifier
	 * @return the work item's attribute of that identifier, or <code>null</code>
	 */
	public synchronized IAttribute findAttribute(String attributeIdentifier) {
		return fAttributes.get(attributeIdentifier);
	}

	/**
	 * @param commenter the creator of one of the work item's comments
	 * @return the contributor, as resolved with the work item, or <code>null</code> when it was not
	 */
	public synchronized IContributor getResolvedCommenter(IContributorHandle commenter) {
		return commenter == null ? null : fCommenters.get(commenter.getItemId());
	}

	/**
	 * @return the workflow of the work item, or <code>null</code> before it is resolved
	 */
	public synchronized IWorkflowInfo getWorkflowInfo() {
		return fWorkflowInfo;
	}

	/**
	 * @return whether the references were resolved
	 */
	public synchronized boolean hasWorkItemReferences() {
		return fReferences != null;
	}

	/**
	 * @return the references of the work item, or <code>null</code> when they were not resolved
	 */
	public synchronized IWorkItemReferences getWorkItemReferences() {
		return fReferences;
	}

	/**
	 * @return the listener that updates the values when it is told of changes of the work item
	 */
	public IWorkItemListener getWorkItemListener() {
		return fListener;
	}
}
