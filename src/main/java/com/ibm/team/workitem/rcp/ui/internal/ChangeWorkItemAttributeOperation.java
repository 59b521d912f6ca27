/*
 * Applies a bulk-edit change of one attribute to each work item. If the item lacks the attribute
 * and its work item type lists it among its custom attributes, the attribute is added first.
 * Otherwise an informational status is recorded instead of applying the edit. Items are loaded
 * with a profile holding category, target, type, project area and the changed attribute. Each item
 * advances the progress monitor by one unit on either path.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeIdentifiers;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ChangeWorkItemAttributeOperation extends AbstractBulkEditWorkItemOperation {

	private final IAttribute fAttribute;
	/**
	 * Caches, keyed by work item type identifier, whether that type's custom attributes include
	 * fAttribute. Each type is then resolved only once per operation instance, even across project
	 * areas that share the identifier.
	 */
	private final Map<String, Boolean> fTypeMap;
	
	private static ItemProfile<IWorkItem> createProfile(IAttribute attribute) {
		Set<String> properties = new HashSet<String>();
		properties.add(IWorkItem.CATEGORY_PROPERTY);
		properties.add(IWorkItem.TARGET_PROPERTY);
		properties.add(IWorkItem.TYPE_PROPERTY);
		properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
		
		// Add whatever attribute is being changed to the profile.
		boolean isCustomProperty = !Arrays.asList(AttributeIdentifiers.ATTRIBUTES).contains(attribute.getIdentifier());

		// An identifier missing from the built-in list is treated as custom, so all custom
		// attribute properties are loaded, since a single custom identifier is not added on its
		// own.
		if (!isCustomProperty) {
			properties.add(attribute.getIdentifier());
		} else {
			properties.addAll(IWorkItem.CUSTOM_ATTRIBUTE_PROPERTIES);
		}
		return IWorkItem.SMALL_PROFILE.createExtension(properties);
	}
	
	public ChangeWorkItemAttributeOperation(IAttribute attribute, IBulkEditOperation bulkEditOperation) {
		this(NLS.bind(Messages.ChangeWorkItemAttributeOperation_CHANGING, attribute.getDisplayName()), attribute, bulkEditOperation);  
	}

	public ChangeWorkItemAttributeOperation(String name, IAttribute attribute, IBulkEditOperation bulkEditOperation) {
		super(name, bulkEditOperation, createProfile(attribute));
		fAttribute = attribute;
		fTypeMap = new HashMap<String, Boolean>();
	}

	@Override
	void doExecute(IWorkItem workItem, WorkItemWorkingCopy workingCopy, IWorkItemClient workItemClient, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (!workItem.hasAttribute(fAttribute)) {
			if (shouldHaveAttribute(workItem, workItemClient, monitor)) {
				workItem.addCustomAttribute(fAttribute);
			}
		}
		
		// Checked again after the possible add. Items whose type declares the attribute are
		// edited; all others get an INFO status naming the attribute and the type's display name.
		if (workItem.hasAttribute(fAttribute)) {
			fStatus.add(fBulkEditOperation.apply(workingCopy, new SubProgressMonitor(monitor, 1)));
		} else {
			fStatus.add(new WorkItemChangeStatus(workItem, IStatus.INFO,
					NLS.bind(
							Messages.ChangeWorkItemAttributeOperation_ATTRIBUTE_NOT_APPLICABLE_INFO_STATUS, 
							fAttribute.getDisplayName(), 
							new Object[] { workItemClient.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor)
										.getDisplayName() })));
			// Consumes the same single unit the sub-monitor would take on the apply path.
			monitor.worked(1);
		}
	}

	private boolean shouldHaveAttribute(IWorkItem workItem, IWorkItemClient workItemClient, IProgressMonitor monitor) throws TeamRepositoryException {
		Boolean shouldHaveAttribute = fTypeMap.get(workItem.getWorkItemType());
		if (shouldHaveAttribute == null) {
			IWorkItemType type = workItemClient.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
			if (type != null) {
				@SuppressWarnings("unchecked")
				ItemHandleAwareHashSet<IAttributeHandle> attributes = new ItemHandleAwareHashSet<IAttributeHandle>(type.getCustomAttributes());
				shouldHaveAttribute = attributes.contains(fAttribute);
			} else {
				// An unresolved type is cached as false, so its items always take the
				// not-applicable path.
				shouldHaveAttribute= false;
			}
			fTypeMap.put(workItem.getWorkItemType(), shouldHaveAttribute);
		}
		return shouldHaveAttribute;
		
	}
}
