/*
 * Connects work items to an interop synchronizer: it describes the properties each work item type
 * offers, reads them into a name-to-value map (mostly strings or encoded item references), writes
 * incoming values back, and merges or compares values whose text form alone can't decide equality.
 * getState and saveState each build one WorkflowMappingInfo and one MappingInfo per call and hand
 * them to getProperty or setProperty, which dispatch on the property name. Type info is rebuilt on
 * every request under fTypeInfoLock, and generateTypeConfiguration relies on the
 * fTypeInfoToWorkItemTypeMap filled by that rebuild. saveState applies every property first and
 * only then picks the workflow action for a state change before saving.
 */
package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.InteropFactory;
import com.ibm.team.interop.common.dto.IPropertyInfoDTO;
import com.ibm.team.interop.common.dto.ITypeInfoDTO;
import com.ibm.team.interop.service.AbstractInteropItemManager;
import com.ibm.team.interop.service.IInteropItemManager;
import com.ibm.team.interop.service.managers.workitem.internal.InteropURILinkDetector;
import com.ibm.team.interop.service.managers.workitem.internal.MappingInfo;
import com.ibm.team.interop.service.managers.workitem.internal.Messages;
import com.ibm.team.interop.service.managers.workitem.internal.WorkflowMappingInfo;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.URLChangeEvent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.internal.IInternalMappingEventService;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.TagsAttributeType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Interop work item manager responsible for selecting the attributes to synchronize and performing the generic transforms for non-generic attribute types.
 */
public class InteropWorkItemManager extends AbstractInteropItemManager implements IInteropItemManager {
	
	/**
	 * Property names used as keys in the state maps that getState returns and saveState consumes;
	 * getProperty and setProperty dispatch on these exact, case-sensitive strings.
	 */
	public static final String ATTACHMENTS_PROPERTY = "Attachments"; //$NON-NLS-1$
	public static final String BLOCKS_PROPERTY = "Blocks"; //$NON-NLS-1$
	public static final String CATEGORY_PROPERTY = "Category"; //$NON-NLS-1$
	public static final String CHILDREN_PROPERTY = "Children"; //$NON-NLS-1$
	public static final String COMMENTS_PROPERTY = "Comments"; //$NON-NLS-1$
	public static final String COMMENTS_WITH_DATE_PROPERTY = "CommentsWithDate"; //$NON-NLS-1$
	public static final String CREATION_DATE_PROPERTY = "CreationDate"; //$NON-NLS-1$
	public static final String CREATOR_PROPERTY = "Creator"; //$NON-NLS-1$
	public static final String DEPENDS_ON_PROPERTY = "DependsOn"; //$NON-NLS-1$
	public static final String DESCRIPTION_PROPERTY = "Description"; //$NON-NLS-1$
	public static final String DUE_DATE_PROPERTY = "DueDate"; //$NON-NLS-1$
	public static final String DUPLICATE_OF_PROPERTY = "DuplicateOf"; //$NON-NLS-1$
	public static final String DURATION_PROPERTY = "Duration"; //$NON-NLS-1$
	public static final String JAZZ_WORK_FLOW_ACTION_PROPERTY = "JazzWorkFlowAction"; //$NON-NLS-1$
	public static final String OWNER_PROPERTY = "Owner"; //$NON-NLS-1$
	public static final String PARENT_PROPERTY = "Parent"; //$NON-NLS-1$
	public static final String PRIORITY_PROPERTY = "Priority"; //$NON-NLS-1$
	public static final String RELATED_PROPERTY = "Related"; //$NON-NLS-1$
	public static final String RESOLUTION_PROPERTY = "Resolution"; //$NON-NLS-1$
	public static final String SEVERITY_PROPERTY = "Severity"; //$NON-NLS-1$
	public static final String STATE_PROPERTY = "State"; //$NON-NLS-1$
	public static final String STATE_RESOLUTION_PROPERTY = "StateResolution"; //$NON-NLS-1$
	public static final String SUMMARY_PROPERTY = "Summary"; //$NON-NLS-1$
	public static final String TAGS_PROPERTY = "Tags"; //$NON-NLS-1$
	public static final String TARGET_PROPERTY = "Target"; //$NON-NLS-1$
	public static final String TYPE_PROPERTY = "Type"; //$NON-NLS-1$
	public static final String VERSION_PROPERTY = "Version"; //$NON-NLS-1$
	public static final String ID_PROPERTY = "Id"; //$NON-NLS-1$
	/**
	 * Used only as text inserted into error messages; real parsing splits a name on
	 * CUSTOM_ATTRIBUTE_SEPARATOR and accepts two or three parts.
	 */
	public static final String CUSTOM_ATTRIBUTE_FORMAT = "attribute:<type>:<attribute id>"; //$NON-NLS-1$
	
	/**
	 * Built-in properties advertised for every type by getWorkItemTypeInfo, in this order;
	 * STATE_RESOLUTION_PROPERTY is read and written by getProperty and setProperty but is not in
	 * this list, so it is not advertised.
	 */
	private static final String[] PROPERTIES = {
		ATTACHMENTS_PROPERTY,
		BLOCKS_PROPERTY,
		CATEGORY_PROPERTY,
		CHILDREN_PROPERTY,
		COMMENTS_PROPERTY,
		COMMENTS_WITH_DATE_PROPERTY,
		CREATION_DATE_PROPERTY,
		CREATOR_PROPERTY,
		DEPENDS_ON_PROPERTY,
		DESCRIPTION_PROPERTY,
		DUE_DATE_PROPERTY,
		DUPLICATE_OF_PROPERTY,
		DURATION_PROPERTY,
		JAZZ_WORK_FLOW_ACTION_PROPERTY,
		OWNER_PROPERTY,
		PARENT_PROPERTY,
		PRIORITY_PROPERTY,
		RELATED_PROPERTY,
		SEVERITY_PROPERTY,
		STATE_PROPERTY,
		RESOLUTION_PROPERTY,
		SUMMARY_PROPERTY,
		TAGS_PROPERTY,
		TARGET_PROPERTY,
		TYPE_PROPERTY,
		VERSION_PROPERTY,
		ID_PROPERTY
	};
	
	/**
	 * Custom property names take the form "attribute:<id>" or "attribute:<type>:<id>"; for example
	 * "attribute:integer:estimate" splits on the separator into three parts, the last one being
	 * the attribute id.
	 */
	public static final String CUSTOM_ATTRIBUTE_PREFIX = "attribute:"; //$NON-NLS-1$
	public static final String CUSTOM_ATTRIBUTE_SEPARATOR = ":"; //$NON-NLS-1$
	
	/**
	 * Qualifier ids on type info: this prefix plus a work item type identifier marks one specific
	 * type, and the category prefix plus a type category marks a group of types; syncRuleApplies
	 * strips these prefixes to match items.
	 */
	private static final String WORK_ITEM_TYPE_INFO_PREFIX = "Type:"; //$NON-NLS-1$
	private static final String TYPE_CATEGORY_INFO_PREFIX = "TypeCategory:"; //$NON-NLS-1$

	/**
	 * Holds fTypeInfoLock because the private overload clears and refills the two shared maps that
	 * generateTypeConfiguration also reads.
	 */
	@Override
	public ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea) {
		synchronized (fTypeInfoLock) {
			return getSupportedTypeInfo(processArea, false);
		}
	}
	
	/**
	 * Builds the array in three runs: one generic entry with no qualifier, then one copy per work
	 * item type qualified by type identifier, then one entry per type category. At least the
	 * generic entry is returned, even when processArea is null or the types can't be found.
	 */
	private ITypeInfoDTO[] getSupportedTypeInfo(IProcessArea processArea, boolean forTypeConfiguration) {
		List<IWorkItemType> workItemTypes = null;
		// With no project area only the generic entry is produced, and the shared maps keep
		// whatever an earlier call left in them, because they are only cleared when types were
		// found.
		IProjectAreaHandle projectAreaHandle = (processArea == null) ? null : processArea.getProjectArea();
		if (projectAreaHandle != null) {
			try {
				workItemTypes = workItemService().findWorkItemTypes(projectAreaHandle, null);
			} catch (TeamRepositoryException e) {
				// A lookup failure is logged and handled like having no types, so the caller still
				// gets the generic entry.
				getLog().warn(Messages.getClientString("InteropWorkItemManager.WORK_ITEM_TYPES_NOT_DETERMINED"), e); //$NON-NLS-1$
			}
		}

		List<ITypeInfoDTO> typeInfoList = new ArrayList<ITypeInfoDTO>();
		// Passing a null type gives an entry with no qualifier and leaves fTypeCategoryToInfoMap
		// untouched, so this can safely run before the maps are cleared.
		typeInfoList.add(getWorkItemTypeInfo(null, projectAreaHandle, forTypeConfiguration));
		if (workItemTypes != null) {
			// Clearing first keeps entries from earlier calls or other project areas from
			// surviving; the type map must only hold the DTO objects placed in this result.
			fTypeCategoryToInfoMap.clear();
			fTypeInfoToWorkItemTypeMap.clear();
			for (IWorkItemType workItemType : workItemTypes) {
				// Make a copy of the type info and add the work item type as a qualifier
				ITypeInfoDTO typeInfo = getWorkItemTypeInfo(workItemType, projectAreaHandle, forTypeConfiguration);
				
				// getWorkItemTypeInfo also stores the object it returns in fTypeCategoryToInfoMap
				// under its category qualifier, so the per-type qualifier goes onto a separate
				// copy instead of overwriting the category entry.
				ITypeInfoDTO typeInfoCopy = InteropFactory.INSTANCE.createTypeInfoDTO();
				typeInfoCopy.setName(typeInfo.getName());
				typeInfoCopy.setQualifierId(WORK_ITEM_TYPE_INFO_PREFIX + workItemType.getIdentifier());
				typeInfoCopy.setQualifierName(workItemType.getDisplayName());
				typeInfoCopy.setSyncAllStates(typeInfo.isSyncAllStates());
				for (IPropertyInfoDTO propertyInfo : typeInfo.getProperties()) {
					typeInfoCopy.getProperties().add((IPropertyInfoDTO) EcoreUtil.copy((EObject) propertyInfo));   // make a copy so we don't clobber original
				}
				typeInfoList.add(typeInfoCopy);
				// Keyed by the copy placed in the result array, so findMatchingTypeInfo can map an
				// entry of this array back to its work item type.
				fTypeInfoToWorkItemTypeMap.put(typeInfoCopy, workItemType);	// store mapping so we can find back later
			}

			// add category type info after the specific types
			for (ITypeInfoDTO typeInfo : fTypeCategoryToInfoMap.values()) {
				typeInfoList.add(typeInfo);
			}

		}
		
		return typeInfoList.toArray(new ITypeInfoDTO[typeInfoList.size()]);
	}
	
	@Override
	public ITypeInfoDTO[] generateTypeConfiguration(IProcessArea processArea, ITypeInfoDTO[] externalTypeInfo) {
		if (externalTypeInfo == null || externalTypeInfo.length == 0)
			return null;
		
		synchronized (fTypeInfoLock)  {
			// Rebuilding with forTypeConfiguration true leaves the Id property out of the
			// proposals and refreshes the map findMatchingTypeInfo reads, which is why both happen
			// under the same lock.
			ITypeInfoDTO[] myTypeInfo = getSupportedTypeInfo(processArea, true);
			if (myTypeInfo == null || myTypeInfo.length == 0)
				return null;

			ITypeInfoDTO[] returnedTypeInfo = new ITypeInfoDTO[externalTypeInfo.length];
			for (int i = 0; i < externalTypeInfo.length; i++) {
				// External types the user has not mapped stay null in the result instead of being
				// matched by guesswork.
				if (externalTypeInfo[i].getMappedName() == null || externalTypeInfo[i].getMappedName().length() == 0)
					continue;

				returnedTypeInfo[i] = findMatchingTypeInfo(externalTypeInfo[i], myTypeInfo, processArea);
			}
			return returnedTypeInfo;
		}
	}
	
	/**
	 * Scans the local entries in order and returns the first one whose name equals the external
	 * mapped name and whose work item type matches by identifier, short identifier, display name
	 * or alias. All work item entries share one name, so the generic and category entries, having
	 * no type in the map, are passed over. When the name differs, the attachment and category
	 * managers' type infos are tried instead. Returns null if nothing matches.
	 */
	private ITypeInfoDTO findMatchingTypeInfo(ITypeInfoDTO externalTypeInfo, ITypeInfoDTO[] myTypeInfo, IProcessArea processArea) {
		
		for (int i = 0; i < myTypeInfo.length; i++) {
			// see if name matches
			if (externalTypeInfo.getMappedName().equals(myTypeInfo[i].getName())) {
				IWorkItemType workItemType = fTypeInfoToWorkItemTypeMap.get(myTypeInfo[i]);
				if (workItemType != null) {
					/*
					 * Special handling for work item types: try to match the external type
					 * to one of our local type identifiers.   First we try to match the full
					 * work item type names.  If that fails we will try to match the type
					 * name minus the namespace prefix.
					 */
					
					int externalNameIndex = externalTypeInfo.getName().lastIndexOf('.');
					// Keeps the text after the last dot: "a.b.defect" becomes "defect", while a
					// name without a dot is used whole.
					String externalName = ( externalNameIndex == -1 
											? externalTypeInfo.getName() 
											: externalTypeInfo.getName().substring(externalNameIndex+1));
					
					// try to match identifiers
					if (workItemType.getIdentifier() != null) {
						// The full external name is tried first, ignoring case; then both sides
						// are reduced to their last segment, so "x.y.Defect" matches a local
						// identifier "a.b.defect".
						if (externalTypeInfo.getName().equalsIgnoreCase(workItemType.getIdentifier()))
							return myTypeInfo[i];
						int workItemNameIndex = workItemType.getIdentifier().lastIndexOf('.');
						String workItemName = ( workItemNameIndex == -1 
								? workItemType.getIdentifier()
								: workItemType.getIdentifier().substring(workItemNameIndex+1));
						if (externalName.equalsIgnoreCase(workItemName)) 
							return myTypeInfo[i];
					}
					
					// try to match display names
					if (workItemType.getDisplayName() != null && externalName.equalsIgnoreCase(workItemType.getDisplayName()))
						return myTypeInfo[i];

					// try to match aliases
					if (workItemType.getAliases() != null) {
						// Aliases come back as plain objects and are cast to String for the
						// case-insensitive comparison.
						for (Object alias : workItemType.getAliases()) {
							if (externalName.equalsIgnoreCase((String) alias))
								return myTypeInfo[i];
						}
					}				
				}
			}
			else {
				// See if this matches other types that we support
				ITypeInfoDTO[] attachmentTypeInfo = InteropAttachmentManager.getTypeInfo(processArea);
				// Relies on each of these managers returning at least one type info, since only
				// index 0 is examined.
				if (externalTypeInfo.getMappedName().equals(attachmentTypeInfo[0].getName())) {
					return attachmentTypeInfo[0];
				}
				ITypeInfoDTO[] categoryTypeInfo = InteropCategoryManager.getTypeInfo(processArea);
				if (externalTypeInfo.getMappedName().equals(categoryTypeInfo[0].getName())) {
					return categoryTypeInfo[0];
				}
			}
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#getProcessArea(com.ibm.team.repository.common.IItemHandle)
	 */
	@Override
	public IProcessArea getProcessArea(IItemHandle itemHandle)
			throws TeamRepositoryException {
		// The handle is cast to a work item handle, so this manager only serves work items; the
		// area is resolved with a full profile so callers can read its project area.
		IProcessAreaHandle processAreaHandle = workItemService().findProcessArea((IWorkItemHandle) itemHandle, null);
		IProcessArea processArea = (IProcessArea) auditableService().resolveAuditable(processAreaHandle, ItemProfile.createFullProfile(processAreaHandle.getItemType()),
				  null);
		return processArea;
	}
	
	@Override
	public IItem createItem(final Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) {
		// A process area is required because the type is looked up in its project area; the new
		// item is created unsaved, and saveState's isNewItem branches handle its first save.
		if (processArea == null)
			throw new IllegalArgumentException("A project area is required for creating a work item.");
		
		try {
			// The type id is matched case-insensitively by findWorkItemTypeId, which throws
			// IllegalArgumentException for an unknown id; that exception passes through, while
			// repository failures are wrapped below.
			String typeId = (String) itemState.get(TYPE_PROPERTY);
			// A type id should be always set here.
			if (typeId == null) {
				throw new RuntimeException(Messages.getServerString("InteropWorkItemManager.ERROR_WORK_ITEM_TYPE_NOT_SPECIFIED")); //$NON-NLS-1$
			}
			IWorkItemType workItemType = findWorkItemTypeId(processArea.getProjectArea(), typeId);
			IWorkItem workItem = workItemService().createWorkItem2(workItemType);
			return workItem;
		} catch (TeamRepositoryException exc) {
			throw new RuntimeException(exc);
		}
	}
	
	@Override
	public IItemHandle findItem(Map<String, ?> itemState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException {
		// Returns no handle for any state.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#getState(com.ibm.team.repository.common.IItem, java.util.List, java.util.Map)
	 */
	@Override 
	public Map<String, ?> getState(IItem item, List<String> propertyNames, Map<String, ?> preferences) throws TeamRepositoryException {
		// Reads each requested property through getProperty, then rewrites references for Creator,
		// Owner, Category and item-typed custom attributes: a handle equal to the attribute's null
		// item is stored as null instead of as an encoded reference.
		IWorkItem workItem = (IWorkItem) item;
		
		Map<String, Object> state = new HashMap<String, Object>();

		AttributeType contributorType = AttributeTypes.getAttributeType("contributor"); //$NON-NLS-1$
		// The null contributor and null category are computed once per call and compared by item
		// id inside the loop.
		IContributor nullContributor = (IContributor) contributorType.getNullValue(workItemService().getAuditableCommon(), null);
		IAttribute categoryAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.CATEGORY_PROPERTY, null);
		ICategory nullCategory = (ICategory) categoryAttribute.getNullValue(auditableService(), null);
		
		WorkflowMappingInfo workflowMappingInfo = new WorkflowMappingInfo(workItemService().findWorkflowInfo(workItem, null));		
		// Built once per call so every enumeration lookup made by getProperty reuses the same
		// mapping data for this work item's project area.
		MappingInfo mappingInfo = new MappingInfo(workItemService(), processService(), getProcessArea(workItem).getProjectArea());   // made this when attribute being processed so don't have to do it over and over
		
		for (Iterator i = propertyNames.iterator(); i.hasNext();) {
			String propName = i.next().toString();
			Object propValue = getProperty(propName, workItem, workflowMappingInfo, mappingInfo);
			
			if (propName.equals(CREATOR_PROPERTY) || propName.equals(OWNER_PROPERTY)) {
				// The encoded string is decoded back to a handle only to compare its item id with
				// the null contributor; a real contributor is re-encoded for the map.
				IContributorHandle contributorHandle = (IContributorHandle) decodeReferences(propValue.toString(), IContributor.ITEM_TYPE, propName, true).get(0);
				if (contributorHandle.sameItemId(nullContributor)) {
					state.put(propName, null);
				}
				else {
					state.put(propName, encodeReference(contributorHandle));
				}
			}
			else if (propName.equals(CATEGORY_PROPERTY)) {
				ICategoryHandle categoryHandle = (ICategoryHandle) decodeReferences(propValue.toString(), ICategory.ITEM_TYPE, propName, true).get(0);
				if (categoryHandle.sameItemId(nullCategory)) {
					state.put(propName, null);
				} else {
					state.put(propName, encodeReference(categoryHandle));
				}
			}
			else if (propName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
				String attrId = null;
				// Names with any other part count never reach this point, because getProperty has
				// already thrown for them.
				String[] customAttributeParts = propName.split(CUSTOM_ATTRIBUTE_SEPARATOR);
				if (customAttributeParts.length == 2) {	// attribute:<id>
					attrId = customAttributeParts[1];
				} else if (customAttributeParts.length == 3) { // attribute:<type>:<id> 
					attrId = customAttributeParts[2];
				} 
				// An attribute that can't be found here leaves the property out of the map
				// altogether, whereas every other branch adds a key even when its value is null.
				IAttribute attr = workItemService().findAttribute(workItem.getProjectArea(), attrId, null);
				if (attr != null) {
					String attrTypeName = attr.getAttributeType();
					AttributeType attrType = AttributeTypes.getAttributeType(attrTypeName);
					if (AttributeTypes.isItemAttributeType(attrTypeName)) {
						IItemType itemType = AttributeTypes.getItemType(attrType.getIdentifier());
						IItemHandle itemHandle = (IItemHandle) decodeReferences(propValue.toString(), itemType, propName, true).get(0);
						IItemHandle nullValue = (IItemHandle) attrType.getNullValue(auditableService(), null);
						if (itemHandle.sameItemId(nullValue)) {
							state.put(propName, null);
						} else {
							state.put(propName, encodeReference(itemHandle));
						}
					} else {
						// Non-item custom attributes keep the value getProperty produced, such as
						// an enumeration name, a tag string or an encoded reference list.
						state.put(propName, propValue);
					}
				}
			}
			else {
				state.put(propName, propValue);
			}
		}

		return state;
	}

    /* (non-Javadoc)
     * @see com.ibm.team.interop.service.IInteropItemManager#saveState(com.ibm.team.repository.common.IItem, java.util.Map, com.ibm.team.process.common.IProcessArea, java.util.Map)
     */
    @Override
	public IItem saveState(IItem workingItem, Map<String, ?> newState, IProcessArea processArea, Map<String, ?> preferences) throws TeamRepositoryException {
		// Applies each incoming property with setProperty in map iteration order, then works out
		// the workflow action for a state change and saves the item, links and action together. A
		// status that is not OK becomes a TeamRepositoryException, so the caller sees a failed
		// save as an exception.
		IWorkItem workItem = (IWorkItem) workingItem;
		
		// setup and execute the loop that will actually set the state of the work item
		Iterator i = newState.entrySet().iterator();
		WorkflowMappingInfo workflowMappingInfo = new WorkflowMappingInfo(workItemService().findWorkflowInfo(workItem, null));
		MappingInfo mappingInfo = new MappingInfo(workItemService(), processService(), getProcessArea(workItem).getProjectArea());   // made this so when the attributes are being processed we don't have to make it over and over
		// Resolved once before the loop so every link property edits this same reference set,
		// which is then saved together with the item.
		IWorkItemReferences workItemReferences = workItemService().resolveWorkItemReferences(workItem, null);
		
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String propertyName = entry.getKey().toString();
			setProperty(propertyName, entry.getValue(), workItem, workflowMappingInfo, mappingInfo, processArea, workItemReferences);
		}

		// set the state. 
		String actionId = null;
		Identifier<IState> currentStateId = null;
		// A combined StateResolution value takes precedence over a plain State value when both are
		// present.
		String newStateResolutionValue = (String) newState.get(STATE_RESOLUTION_PROPERTY);
		if (newStateResolutionValue == null)
			newStateResolutionValue = (String) newState.get(STATE_PROPERTY);
		
		// New items skip action selection because setProperty sets their state directly; for
		// existing items setProperty never sets the state, so only a workflow action can change
		// it.
		if (!workItem.isNewItem() && newStateResolutionValue != null) {

			currentStateId = workItem.getState2();

			StateResolution newStateRes = new StateResolution(newStateResolutionValue);
			String newStateName = newStateRes.getState();
			Identifier<IState> newStateId = workflowMappingInfo.getStateId(newStateName);

			// The number of actions leading from the current to the target state decides: one is
			// used as is; none is accepted only when the state stays the same, saving with a null
			// action; several require a JazzWorkFlowAction value. For example, two actions both
			// leading from "New" to "In Progress" need that property to choose.
			List<Identifier<IWorkflowAction>> actions = workflowMappingInfo.getStateChangeActions(currentStateId, newStateId);
			if (actions.size() == 1) { // simple case: only one action selects this transition
				actionId = actions.get(0).getStringIdentifier();
			}
			else if (actions.size() == 0) {  // there are no work flow actions that can perform the state change
				// See if we are attempting to set it to the current state.  If so we'll allow it
				if (!currentStateId.equals(newStateId)) {
					throw new TeamRepositoryException(
						NLS.bind(
								Messages.getServerString("InteropWorkItemManager.ERROR_INVALID_STATE_TRANSITION"), 
								workflowMappingInfo.getStateName(currentStateId), 
								new Object[] { newStateName })
					);
				}
			}
			else { // ambiguous transition - more than one action selects this transition
				String actionName = (String) newState.get(JAZZ_WORK_FLOW_ACTION_PROPERTY);
				if (actionName == null || actionName.length() == 0) {
					throw new TeamRepositoryException(
						NLS.bind(
								Messages.getServerString("InteropWorkItemManager.ERROR_UNRESOLVED_AMBIGUOUS_STATE_TRANSITION"), //$NON-NLS-1$
								JAZZ_WORK_FLOW_ACTION_PROPERTY, 
								new Object[] { workflowMappingInfo.getStateName(currentStateId), newStateName})
					);
				}
				// The action is looked up by its name through the workflow mapping, and its id is
				// what saveWorkItem2 receives.
				actionId = workflowMappingInfo.getActionId(actionName).getStringIdentifier();
			}
		}
		
		IStatus status = workItemService().saveWorkItem2(workItem, workItemReferences, actionId);
		if (!status.isOK()) {
			throw new TeamRepositoryException(status.getMessage());
		}
		
		return workItem;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#mergeProperty(java.lang.String, java.lang.Object, java.lang.Object, java.lang.Object, java.util.Map)
	 */
	@Override
	public Object mergeProperty(String propertyName, Object baseValue, Object currentValue, Object newValue, Map<String, ?> preferences) throws TeamRepositoryException {
		// Three-way merges only comments, tags, attachment and work item link lists, and custom
		// item-list attributes named in the three-part form; every other property returns null. A
		// custom name without its type part is rejected, since the merge can't tell whether it is
		// a list.
		if (propertyName.equals(COMMENTS_PROPERTY) || propertyName.equals(COMMENTS_WITH_DATE_PROPERTY))
			return mergeCommentsProperty(propertyName, baseValue, currentValue, newValue);
		else if (propertyName.equals(TAGS_PROPERTY))
			return mergeTagsProperty(baseValue, currentValue, newValue);
		else if (propertyName.equals(ATTACHMENTS_PROPERTY))
			return mergeItemListProperty(propertyName, IAttachment.ITEM_TYPE, baseValue, currentValue, newValue);
		else if (propertyName.equals(BLOCKS_PROPERTY) || propertyName.equals(CHILDREN_PROPERTY) || propertyName.equals(DEPENDS_ON_PROPERTY) || propertyName.equals(RELATED_PROPERTY))
			return mergeItemListProperty(propertyName, IWorkItem.ITEM_TYPE, baseValue, currentValue, newValue);
		else if (propertyName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {	// check to see if custom attribute
			String attrTypeName = null;
			String[] customAttributeParts = propertyName.split(CUSTOM_ATTRIBUTE_SEPARATOR);
			if (customAttributeParts.length == 3) { // attribute:<type>:<id> 
				attrTypeName = customAttributeParts[1];
				if (AttributeTypes.isItemListAttributeType(attrTypeName)) {
					// The element item type comes from the list type's contained type, so the
					// merge can rebuild handles of the right kind.
					IItemType itemType = AttributeTypes.getItemType(AttributeTypes.getContainedType(attrTypeName));
					return mergeItemListProperty(propertyName, itemType, baseValue, currentValue, newValue);
				}
				else
					return null;
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getClientString("InteropWorkItemManager.ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT"), //$NON-NLS-1$
						propertyName, 
						new Object[] { CUSTOM_ATTRIBUTE_FORMAT }
					)
				);
			}
		}
		else {
			return null;		
		}
	}
    
    /**
     * Set merge on item ids: start from the current members, add new ones that were not in base,
     * and drop base ones missing from new. Example: base {A,B}, current {B,C}, new {A,D} gives
     * {B,C,D} after adding D, then {C,D} after removing B. Duplicates collapse, and the result
     * order follows HashSet iteration.
     */
    private Object mergeItemListProperty(String propertyName, IItemType itemType, Object baseValue, Object currentValue, Object newValue) {
        // Only baseValue may be null here; currentValue and newValue are dereferenced directly.
        Collection baseMembers = decodeReferences(baseValue == null ? null : baseValue.toString(), itemType, propertyName, false); // allow null items if merging
        Collection currentMembers = decodeReferences(currentValue.toString(), itemType, propertyName, false); // allow null items if merging
        Collection newMembers = decodeReferences(newValue.toString(), itemType, propertyName, false); // allow null items if merging

        Set<UUID> baseMemberSet = memberListToUuidSet(baseMembers);
        Set<UUID> currentMemberSet = memberListToUuidSet(currentMembers);
        Set<UUID> newMemberSet = memberListToUuidSet(newMembers);    

        // add new members 
        for (Iterator<UUID> i = newMemberSet.iterator(); i.hasNext();) {
            UUID member = i.next();
            if (!baseMemberSet.contains(member)) {
                currentMemberSet.add(member);
            }
        }

        // remove base members
        for (Iterator<UUID> i = baseMemberSet.iterator(); i.hasNext();) {
            UUID member = i.next();
            if (!newMemberSet.contains(member)) {
                currentMemberSet.remove(member);
            }
        }	

		Collection mergedMemberList = uuidSetToMemberList(currentMemberSet, itemType);		
		return encodeReferenceCollection(mergedMemberList);
    }
    
    private Set<UUID> memberListToUuidSet(Collection members) {
        // Reduces handles to item ids so handles of different states of one item count as the same
        // member.
        Set<UUID> set = new HashSet<UUID>(members.size());
        for (Iterator i = members.iterator(); i.hasNext();) {
            IItemHandle handle = (IItemHandle) i.next();
            set.add(handle.getItemId());
        }        
        return set;
    }    
    
    private Collection uuidSetToMemberList(Set<UUID> memberSet, IItemType itemType) {
        List<IItemHandle> members = new ArrayList<IItemHandle>(memberSet.size());
        for (Iterator<UUID> i = memberSet.iterator(); i.hasNext();) {
            UUID itemId = i.next();
            // Rebuilds each handle from the item id alone, passing null as the second argument, so
            // merged handles carry no state id.
            members.add(itemType.createItemHandle(itemId, null));
        }
        return members;
    }    
    

	/**
	 * Applies the same three-way rule as mergeItemListProperty to tag strings. Example: base "a,
	 * b", current "b, c", new "a, d" gives b, c, d after adding d, then "c, d" after removing b.
	 * Unlike the item-id merge, list order is kept.
	 */
	private Object mergeTagsProperty(Object baseValue, Object currentValue, Object newValue) {
		List<String> baseTags = createTagsList(baseValue == null ? null : baseValue.toString());
		List<String> newTags = createTagsList(newValue.toString());
		List<String> currentTags = createTagsList(currentValue.toString());
		
		Iterator<String> newTagsIter = newTags.iterator();
		while (newTagsIter.hasNext()) {
			String tag = newTagsIter.next();
			if (!baseTags.contains(tag)) {
				currentTags.add(tag);
			}
		}
		
		Iterator<String> baseTagsIter = baseTags.iterator();
		while (baseTagsIter.hasNext()) {
			String tag = baseTagsIter.next();
			if (!newTags.contains(tag)) {
				currentTags.remove(tag);
			}
		}	
		
		return createTagsString(currentTags);
	}
	
    /**
     * Null or empty text gives an empty list; otherwise the text is normalized by
     * TagsAttributeType and split on TAGS_SEPARATOR, keeping the resulting order.
     */
    public static List<String> createTagsList(String tags) {
    	if (tags == null || tags.length() == 0)
    		return Collections.emptyList();

        String normalizedTags = TagsAttributeType.normalizeTags(tags);
        String[] tagArray = normalizedTags.toString().split(TAGS_SEPARATOR);
        List<String> tagList = new ArrayList<String>(tagArray.length);
        for (String tag : tagArray) {
            tagList.add(tag);
        }
        return tagList;
    }
	
	/**
	 * Joins elements with TAGS_SEPARATOR, so [a, b] becomes "a, b"; a null or empty list gives an
	 * empty string. Elements are read as Strings through a raw iterator.
	 */
	public static String createTagsString(List someList) {
		StringBuffer sb = new StringBuffer();
		if (someList == null)
			return sb.toString();

        Iterator<String> iter = someList.iterator();
        if (iter.hasNext()) {
        	sb.append(iter.next());
        }
        while (iter.hasNext()) {
            sb.append(TAGS_SEPARATOR);
            sb.append(iter.next());
        }
        return sb.toString();
    }
    
    /**
     * Ignores the base value: the result is every current comment followed by each new comment
     * that SimpleNoteEntry.contains does not find among them, so comments are only ever added.
     * Each entry is written with its date only for the CommentsWithDate property.
     */
    private Object mergeCommentsProperty(String propertyName, Object baseValue, Object currentValue, Object newValue) throws TeamRepositoryException {
		final boolean dateSet = propertyName.equals(COMMENTS_WITH_DATE_PROPERTY);
		ArrayList<SimpleNoteEntry> currentComments = null;
		ArrayList<SimpleNoteEntry> newComments = null;		

		// The current value may be null; the new value must not be.
		currentComments = SimpleNoteEntry.parseContents(currentValue == null ? null : currentValue.toString());
		newComments = SimpleNoteEntry.parseContents(newValue.toString());

		Iterator<SimpleNoteEntry> iter = newComments.iterator();
		while (iter.hasNext()) {
			SimpleNoteEntry newComment = iter.next(); 
			
			if (!SimpleNoteEntry.contains(currentComments, newComment, mappingService())) {
				currentComments.add(newComment);
			}
		}
		
		iter = currentComments.iterator();
		final StringBuffer mergedCommentsSb = new StringBuffer();
		while (iter.hasNext()) {
			SimpleNoteEntry comment = iter.next();
			
			mergedCommentsSb.append(comment.toString(dateSet));
		}
		return mergedCommentsSb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#equalProperty(java.lang.String, java.lang.Object, java.lang.Object, java.util.Map)
	 */
	@Override
	public Boolean equalProperty(String propertyName, Object value1, Object value2, Map<String, ?> managerPreferences) throws TeamRepositoryException {
		if (propertyName.equals(COMMENTS_PROPERTY) || propertyName.equals(COMMENTS_WITH_DATE_PROPERTY))
			return SimpleNoteEntry.equals(value1, value2, mappingService());
		else if (propertyName.equals(TAGS_PROPERTY))
			return equalTagsProperty(value1, value2);
		else if(value1 instanceof String && value2 instanceof String) {
			return MultiLineStringHelper.equals((String) value1, (String) value2);
		} else {
			String string1 = (value1 == null ? PropertyConstants.EMPTY_STRING : value1.toString());
			String string2 = (value2 == null ? PropertyConstants.EMPTY_STRING : value2.toString());
			if (string1.length() == 0 && string2.length() == 0)
				return Boolean.TRUE;
			else
				return string1.equals(string2);		
		}
	}
	
    /**
     * Both null counts as equal and exactly one null as unequal; otherwise the tag lists must have
     * the same size and each must contain every tag of the other. So "a, b" equals "b, a", and
     * with this rule [a, a, b] also equals [a, b, b].
     */
    private Boolean equalTagsProperty(Object tags1, Object tags2) {
        if (tags1 == null && tags2 != null)
            return new Boolean(false);
        if (tags1 != null && tags2 == null)
            return new Boolean(false);
        if (tags1 == null && tags2 == null)
            return new Boolean(true);        
        
		List tag1List = createTagsList(tags1.toString());
        List tag2List = createTagsList(tags2.toString());
        if (tag1List.size() != tag2List.size())
            return new Boolean(false);
        
        int tags1Count = tag1List.size();
        for (int i = 0; i < tags1Count; i++) {
            String tag = (String) tag1List.get(i);
            if (!tag2List.contains(tag))
                return new Boolean(false);
        }
        
        for (int i = 0; i < tags1Count; i++) {
            String tag = (String) tag2List.get(i);
            if (!tag1List.contains(tag))
                return new Boolean(false);
        }        
        
        return new Boolean(true);
    }

	/**
	 * True when any existing comment's plain text, after SimpleNoteEntry.extractAndTransformText,
	 * equals the transformed text to compare; a null list gives false. setProperty uses this to
	 * skip incoming comments already on the item.
	 */
	private boolean containsText(IComment[] commentList, String textToCompare) throws TeamRepositoryException {
		if (commentList == null) {
			return false;
		}

		int commentCount = commentList.length;
		for (int i = 0; i < commentCount; i++) {
			String text = commentList[i].getHTMLContent().getPlainText();
			String transformedText = SimpleNoteEntry.extractAndTransformText(mappingService(), text);
			String transformedTextToCompare = SimpleNoteEntry.extractAndTransformText(mappingService(), textToCompare);
			if (transformedText.equals(transformedTextToCompare)) {
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#propertyHasHistory(java.lang.String)
	 */
	@Override
	public boolean propertyHasHistory(String propertyName) {
		// no history is kept for link properties
		return !fgLinkProperties.keySet().contains(propertyName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.interop.service.IInteropItemManager#syncRuleApplies(com.ibm.team.interop.common.ISyncRule, com.ibm.team.repository.common.IItemHandle)
	 */
	@Override
	public boolean syncRuleApplies(ISyncRule syncRule, IItemHandle itemHandle)
			throws TeamRepositoryException {
		// An empty qualifier applies the rule to every item. Otherwise the item's type is looked
		// up in the rule's project area: a type qualifier such as "Type:defect" must equal the
		// type identifier, a category qualifier must equal the type's category, and any other
		// qualifier or an unknown type gives false.
		String qualifier = syncRule.getSyncItemTypeQualifier();
		
		// no type qualifier means rule applies to all items
		if (qualifier == null || qualifier.length() == 0)
			return true;

		IWorkItem workItem = (IWorkItem) auditableService().resolveAuditable((IWorkItemHandle)itemHandle, IWorkItem.SMALL_PROFILE, null);
		String workItemTypeId = workItem.getWorkItemType();
		IWorkItemType workItemType = workItemService().findWorkItemType(syncRule.getProjectArea(), workItemTypeId, null);
		if (workItemType == null)
			return false;
		
		// type qualifier is specific type identifier?
		if (qualifier.startsWith(InteropWorkItemManager.WORK_ITEM_TYPE_INFO_PREFIX)) {
			String typeIdentifier = qualifier.substring(InteropWorkItemManager.WORK_ITEM_TYPE_INFO_PREFIX.length());
			return typeIdentifier.equals(workItemType.getIdentifier());
		}
		
		// type qualifier is specific type category?
		if (qualifier.startsWith(InteropWorkItemManager.TYPE_CATEGORY_INFO_PREFIX)) {
			String typeCategory = qualifier.substring(InteropWorkItemManager.TYPE_CATEGORY_INFO_PREFIX.length());
			return typeCategory.equals(workItemType.getCategory());
		}

		return false;
	}

	/**
	 * Dispatches on the exact property name and returns text, an encoded reference or null. Custom
	 * names are recognized by their prefix, and any name that matches nothing is treated as an
	 * attribute id by getAttributeValue, so the order of the branches decides which reading wins.
	 */
	private Object getProperty(String propName, IWorkItem workItem, WorkflowMappingInfo workflowMappingInfo, MappingInfo mappingInfo) throws TeamRepositoryException {
		if (propName.equals(ID_PROPERTY))
			return String.valueOf(workItem.getId());
		else if (propName.equals(SUMMARY_PROPERTY)) {
			final XMLString summary = workItem.getHTMLSummary();
			return (summary == null ? null : summary.getPlainText());
		}
		else if (propName.equals(DESCRIPTION_PROPERTY)) {
			final XMLString description = workItem.getHTMLDescription();
			return (description == null ? null : description.getPlainText());				
		}
		else if (propName.equals(PRIORITY_PROPERTY)) {
			IAttribute priorityAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null);
			// Enumeration literals are turned into display names through mappingInfo; setProperty
			// reverses this with mappingInfo.getId.
			return mappingInfo.getName(priorityAttribute, workItem.getPriority());			
		}
		else if (propName.equals(SEVERITY_PROPERTY)) {
			IAttribute severityAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, null);
			return mappingInfo.getName(severityAttribute, workItem.getSeverity());
		}
		else if (propName.equals(TARGET_PROPERTY)) {
			final IIterationHandle iterationHandle = ((IWorkItem) workItem).getTarget();					
			if (iterationHandle == null) {
				return null;
			}
			// Returns the iteration label; setProperty finds the iteration back by label, taking
			// the first one in the iteration structure that carries it.
			final IIteration iteration = (IIteration) itemService().fetchItem(iterationHandle, IRepositoryItemService.COMPLETE);
			return iteration.getLabel();
		}
		else if (propName.equals(CATEGORY_PROPERTY)) {
			return encodeReference(workItem.getCategory());
		}
		else if (propName.equals(CREATOR_PROPERTY)) {
			return encodeReference(workItem.getCreator());
		}
		else if (propName.equals(OWNER_PROPERTY)) {
			return encodeReference(workItem.getOwner());
		} 
		else if (propName.equals(COMMENTS_PROPERTY) || propName.equals(COMMENTS_WITH_DATE_PROPERTY)) {
			// Serializes every comment as a SimpleNoteEntry made of encoded creator, formatted
			// date and plain text, and returns null when there are no comments. If the mappings
			// changed after the first comment in list order that contains URIs, one more
			// informational note is appended.
			final StringBuffer sb = new StringBuffer();					
			
			final IComments comments = workItem.getComments();
			if (comments == null) {
				return null;
			}
			
			final IComment commentList[] = comments.getContents();
			int commentCount = commentList.length;
			if (commentCount == 0) {
				return null;
			}
			
			final SimpleDateFormat dateFormat = new SimpleDateFormat(SimpleNoteEntry.getDefaultDateFormat());
			String user = null;
			String date = null;
			Timestamp earliestCommentWithUrlTime = null;
			
			// Determine the earliest comment that has links in it
			for (int i = 0; i < commentCount; i++) {
				IComment comment = commentList[i];
				final String text = comment.getHTMLContent().getPlainText();

				// see if contains URIs that we must test
				InteropURILinkDetector uriDetector = null;
				// Only the first comment with URIs is needed, so detection stops once its creation
				// time is recorded.
				if (earliestCommentWithUrlTime == null) {	//do it only if havent already found earliest urls time
					uriDetector = InteropURILinkDetector.detectLinks(text);
					if (uriDetector.containsUris()) {
						earliestCommentWithUrlTime = comment.getCreationDate();
					}
				}
				
				date = dateFormat.format(Long.valueOf(comment.getCreationDate().getTime()));
				user = encodeReference(comment.getCreator());
				final SimpleNoteEntry noteEntry = new SimpleNoteEntry(user, date, text);
				sb.append(noteEntry.toString(propName.equals(COMMENTS_WITH_DATE_PROPERTY)));
			}
			
			// add an info comment if the mappings changed after the earliest comment with links
			Timestamp mappingsLastModifiedTime = null;
			String mappingsLastModified = mappingService().getMappingsLastModified();
			if (mappingsLastModified != null && earliestCommentWithUrlTime != null) {
				try {
					mappingsLastModifiedTime = DateFormatterUtil.parseTimeXSD(mappingsLastModified);
					
					if (earliestCommentWithUrlTime.before(mappingsLastModifiedTime)) {
						// The info note reuses the user and date of the last comment serialized in
						// the loop above.
						final SimpleNoteEntry serverRenameComment = new SimpleNoteEntry(user, date, Messages.getServerString("InteropWorkItemManager.SERVER_RENAME_INFO"));
						sb.append(serverRenameComment.toString(propName.equals(COMMENTS_WITH_DATE_PROPERTY)));
					}
				}
				catch (ParseException pe) {
					// An unparsable last-modified time from the mapping service fails the whole
					// read rather than dropping the note.
					throw new TeamRepositoryException(pe);
				}
			}
			
			return sb.toString();
		}
		else if (propName.equals(CREATION_DATE_PROPERTY)) {
			final Timestamp createDate = workItem.getCreationDate(); 
			// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff", the form Timestamp.valueOf
			// in setProperty parses back.
			return (createDate == null ? null : createDate.toString());					
		}
		else if (propName.equals(DUE_DATE_PROPERTY)) {
			final Timestamp dueDate = workItem.getDueDate(); 
			return (dueDate == null ? null : dueDate.toString());					
		}
		else if (propName.equals(DURATION_PROPERTY)) {
			final Long duration = workItem.getDuration();
			// The duration is sent as the Long's decimal text.
			return (duration == null ? null : duration.toString());					
		}
		else if (propName.equals(TAGS_PROPERTY)) {
			return createTagsString(workItem.getTags2());
		}
		else if (propName.equals(TYPE_PROPERTY)) {
			return workItem.getWorkItemType();					
		}
		else if (propName.equals(VERSION_PROPERTY)) {
			// Version is the found-in deliverable, sent by the name mappingInfo gives for its item
			// id string.
			IAttribute foundInAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.FOUND_IN_PROPERTY, null);
			IDeliverableHandle foundIn = (IDeliverableHandle) workItem.getValue(foundInAttribute);
			if (foundIn != null) 
				return mappingInfo.getDeliverableName(foundIn.getItemId().getUuidValue());
			else
				return null;
		}
		else if(propName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
			//attribute:<type>:<id>
			String attrId = null;
			String[] customAttributeParts = propName.split(CUSTOM_ATTRIBUTE_SEPARATOR);
			if (customAttributeParts.length == 2) {	// attribute:<id>
				attrId = customAttributeParts[1];
			}
			else if (customAttributeParts.length == 3) { // attribute:<type>:<id> 
				attrId = customAttributeParts[2];
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getClientString("InteropWorkItemManager.ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT"), //$NON-NLS-1$
						propName, 
						new Object[] { CUSTOM_ATTRIBUTE_FORMAT }
					)
				);
			}
			// Unknown attribute ids or unset attributes come back as null from getAttributeValue.
			return getAttributeValue(attrId, workItem, mappingInfo);			
		}
		else if (propName.equals(STATE_RESOLUTION_PROPERTY)) {
			// Combines state name and resolution name into one value; a resolution whose
			// identifier string is empty counts as no resolution.
			String stateName = workflowMappingInfo.getStateName(workItem.getState2());
			Identifier<IResolution> resolution = workItem.getResolution2();
			String resolutionName = (resolution == null || resolution.getStringIdentifier().length() == 0) ? null 
					: workflowMappingInfo.getResolutionName(resolution);
			StateResolution stateResolution = new StateResolution(stateName, resolutionName);
			return stateResolution.toString();
		}
		else if (propName.equals(STATE_PROPERTY)) {
			String stateName = workflowMappingInfo.getStateName(workItem.getState2());
			return stateName;
		}
		else if (propName.equals(RESOLUTION_PROPERTY)) {
			Identifier<IResolution> resolution = workItem.getResolution2();
			String resolutionName = (resolution == null || resolution.getStringIdentifier().length() == 0) ? null 
					: workflowMappingInfo.getResolutionName(resolution);
			return resolutionName;
		}
		else if (propName.equals(JAZZ_WORK_FLOW_ACTION_PROPERTY)) {
			return null;  // ignore, used when saveState called
		}
		else if (propName.equals(DUPLICATE_OF_PROPERTY) || propName.equals(PARENT_PROPERTY)) {
			// Links are read only from the latest state of the item; for an older state null is
			// returned, which matches propertyHasHistory reporting no history for these
			// properties.
			if (!isLatestState(workItem))
				return null;
			
			IWorkItemReferences allReferences = workItemService().resolveWorkItemReferences(workItem, null);
			List<IReference> propReferences = allReferences.getReferences(fgLinkProperties.get(propName));
			// A single-valued link is returned only when exactly one reference exists; zero or
			// several give null.
			if (propReferences != null && propReferences.size() == 1) {
				IItemHandle referenceItemHandle = ((IItemReference) propReferences.get(0)).getReferencedItem();
				return encodeReference(referenceItemHandle);
			}
			return null;
		}
		else if (propName.equals(ATTACHMENTS_PROPERTY) || propName.equals(BLOCKS_PROPERTY) || propName.equals(CHILDREN_PROPERTY) || propName.equals(DEPENDS_ON_PROPERTY)
		|| propName.equals(RELATED_PROPERTY)) {
			// only the latest references are returned
			if (!isLatestState(workItem)) {
				return null;
			}
				
			IWorkItemReferences allReferences = workItemService().resolveWorkItemReferences(workItem, null);
			List<IReference> propReferences = allReferences.getReferences(fgLinkProperties.get(propName));
			List<IItemHandle> referenceItemHandles = new ArrayList<IItemHandle>();
			// With no references this falls through to the final return, so an empty link list is
			// sent as null rather than as an empty encoded collection.
			if (propReferences != null && propReferences.size() > 0) {
				for (IReference propReference : propReferences) {
					IItemHandle referenceItemHandle = ((IItemReference) propReference).getReferencedItem();
					referenceItemHandles.add(referenceItemHandle);
				}
				return encodeReferenceCollection(referenceItemHandles);
			}
		}
		else {
			// Any name not handled above is looked up as an attribute id, which lets built-in
			// attributes be used without the custom prefix.
			return getAttributeValue(propName, workItem, mappingInfo);
		}
		
		return null;
	}
	
	@SuppressWarnings("unused")
	private void formatMappingEvents(final StringBuilder sb) throws TeamRepositoryException {
		List<MappingEvent> events = mappingEventService().getMappingEvents(null);
		int counter = 1;
		for (MappingEvent event : events) {
			sb.append("\n"); //$NON-NLS-1$
			sb.append(NLS.bind(Messages.getServerString("InteropWorkItemManager.SERVER_RENAME_MAPPING_EVENT"), Integer.valueOf(counter), new Object[] {})); //$NON-NLS-1$
			sb.append("\n"); //$NON-NLS-1$
			List<URLChangeEvent> urls = event.getURLChanges();
			for (URLChangeEvent urlMapping : urls) {
				sb.append("\n\t").append(urlMapping.getOldURL()); //$NON-NLS-1$
				sb.append(" -> ").append(urlMapping.getNewURL()); //$NON-NLS-1$
			}

			counter++;
		}
	}

	private Object getAttributeValue(String attrId, IWorkItem workItem, MappingInfo mappingInfo) throws TeamRepositoryException {
		// Tries the id as given and then with spaces removed, so "Story Points" also finds
		// "StoryPoints". A missing attribute or an attribute not set on the item gives null.
		IAttribute attr = workItemService().findAttribute(workItem.getProjectArea(), attrId, null);
		if(attr == null) { 
			attr = workItemService().findAttribute(workItem.getProjectArea(), removeSpaces(attrId), null); 
		}
		if(attr == null) return null;
		
		Object attrValue = null;
		if (workItem.isAttributeSet(attr)) {
			attrValue = workItem.getValue(attr);
			if (attrValue == null)
				return attrValue;
			else {
				String attrTypeName = attr.getAttributeType();
				// Item values become encoded references, item lists encoded collections,
				// enumeration literals their names and tag lists joined text; any other value,
				// such as an Integer or Timestamp, is returned as the raw object.
				if (AttributeTypes.isItemAttributeType(attrTypeName)) {
					attrValue = encodeReference((IItemHandle) attrValue);
				} 
				else if (AttributeTypes.isItemListAttributeType(attrTypeName)) {
					attrValue = encodeReferenceCollection((List) attrValue);					
				} 
				else if (attrValue instanceof Identifier) {
					attrValue = mappingInfo.getName(attr, (Identifier) attrValue);
				} 
				else if ("tags".equals(attrTypeName)) { //$NON-NLS-1$
					attrValue = createTagsString((List) attrValue);
				}
			}
		}
		
		return attrValue;
	}
	
	/**
	 * An attachment counts as present only when id, name and content id all match, so the same
	 * attachment with new content is treated as different.
	 */
	private boolean attachmentListContains(IAttachment attachment, List<IAttachment> attachmentsList) {
		for (IAttachment possibleMatch : attachmentsList) {
			if (possibleMatch.getId() == attachment.getId() &&
				possibleMatch.getName().equals(attachment.getName()) &&
				possibleMatch.getContent().getContentId().equals(attachment.getContent().getContentId()))
				return true;
		}
		return false;
	}
	
	/**
	 * Mirrors getProperty for writing, taking mostly string values. Creation date, creator and
	 * state are written only on new items. Most branches call value.toString(), so a null value is
	 * handled only where the branch checks for it first.
	 */
	private void setProperty(String propName, Object value, final IWorkItem workItem, WorkflowMappingInfo workflowMappingInfo, MappingInfo mappingInfo, 
			final IProcessArea processArea, IWorkItemReferences workItemReferences) throws TeamRepositoryException {
		if (propName.equals(SUMMARY_PROPERTY))
			workItem.setHTMLSummary(XMLString.createFromPlainText(value.toString()));
		else if (propName.equals(DESCRIPTION_PROPERTY))
			workItem.setHTMLDescription(XMLString.createFromPlainText(value.toString()));
		else if (propName.equals(CREATION_DATE_PROPERTY)) {
			// Timestamp.valueOf needs the JDBC timestamp text form, the same form getProperty
			// produces with Timestamp.toString.
			if (workItem.isNewItem())
				workItem.setCreationDate(Timestamp.valueOf(value.toString()));
		}
		else if(propName.equals(PRIORITY_PROPERTY)) {
			IAttribute priorityAttribute = workItemService().findAttribute(processArea.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null);
			// The priority name is mapped back to its enumeration id, using the attribute from the
			// process area passed in.
			workItem.setPriority(mappingInfo.getId(priorityAttribute, value.toString()));
		}
		else if(propName.equals(SEVERITY_PROPERTY)) {
			IAttribute severityAttribute = workItemService().findAttribute(processArea.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, null);
			workItem.setSeverity(mappingInfo.getId(severityAttribute, value.toString()));
		}
		else if (propName.equals(VERSION_PROPERTY)) {
			IAttribute foundInAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.FOUND_IN_PROPERTY, null);
			if (value != null && !value.equals(PropertyConstants.EMPTY_STRING)) {
				// The deliverable name is mapped to an item id string, which is then decoded into
				// a handle; an empty or null value clears found-in.
				String deliverableItemId = mappingInfo.getDeliverableItemId(value.toString());
				IDeliverableHandle deliverableHandle = (IDeliverableHandle) decodeReferences(deliverableItemId, IDeliverable.ITEM_TYPE, propName, true).get(0);
				workItem.setValue(foundInAttribute, deliverableHandle);
			}
			else
				workItem.setValue(foundInAttribute, null);
		}
		else if (propName.equals(TARGET_PROPERTY)) {
			if (value != null && !value.equals(PropertyConstants.EMPTY_STRING)) {
				// An unknown label fails with an exception rather than leaving the target
				// unchanged; an empty or null value clears the target.
				IIteration iteration = findIterationByName(processArea.getProjectArea(), value.toString());
				if (iteration == null)
					throw new TeamRepositoryException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_NOT_VALID_ITERATION_NAME"), value.toString(), new Object[] {})); //$NON-NLS-1$
				workItem.setTarget(iteration);
			}
			else
				workItem.setTarget(null);
		}
		else if (propName.equals(STATE_RESOLUTION_PROPERTY)) {
			// For existing items only the resolution is written here; their state changes through
			// the workflow action chosen in saveState.
			StateResolution stateRes = new StateResolution(value.toString());
			if (workItem.isNewItem())
				workItem.setState2(workflowMappingInfo.getStateId(stateRes.getState()));
			if (stateRes.getResolution() != null)
				workItem.setResolution2(workflowMappingInfo.getResolutionId(stateRes.getResolution()));
		}
		else if (propName.equals(STATE_PROPERTY)) {
			if (workItem.isNewItem())
				workItem.setState2(workflowMappingInfo.getStateId(value.toString()));
		}
		else if (propName.equals(RESOLUTION_PROPERTY)) {
			// An empty resolution value clears the resolution.
			if (value.toString().equals(PropertyConstants.EMPTY_STRING))
				workItem.setResolution2(null);
			else
				workItem.setResolution2(workflowMappingInfo.getResolutionId(value.toString()));
		}
		else if (propName.equals(JAZZ_WORK_FLOW_ACTION_PROPERTY)) {
			// ignore.  Used directly in saveState
		}
		else if (propName.equals(CATEGORY_PROPERTY)) {
			ICategoryHandle categoryHandle = null;
			// An empty category is written as the category attribute's null value, which getState
			// turns back into null.
			if (value == null || value.toString().length() == 0) {
				IAttribute categoryAttribute = workItemService().findAttribute(workItem.getProjectArea(), IWorkItem.CATEGORY_PROPERTY, null);
				categoryHandle = (ICategory) categoryAttribute.getNullValue(auditableService(), null);
			}
			else 
				categoryHandle = (ICategoryHandle) decodeReferences(value.toString(), ICategory.ITEM_TYPE, propName, true).get(0);

			workItem.setCategory(categoryHandle);
		}
		else if (propName.equals(CREATOR_PROPERTY)) {
			if (workItem.isNewItem()) {
				IContributorHandle creatorHandle = (IContributorHandle) decodeReferences(value.toString(), IContributor.ITEM_TYPE, propName, true).get(0);
				workItem.setCreator(creatorHandle);
			}
		}
		else if (propName.equals(OWNER_PROPERTY)) {
			// An empty owner becomes the null contributor, mirroring getState, which reports that
			// contributor as null.
			if (value.toString().equals(PropertyConstants.EMPTY_STRING)) {
				AttributeType contributorType = AttributeTypes.getAttributeType("contributor"); //$NON-NLS-1$
				IContributor nullContributor = (IContributor) contributorType.getNullValue(workItemService().getAuditableCommon(), null);
				workItem.setOwner(nullContributor);
			}
			else {
				IContributorHandle ownerHandle = (IContributorHandle) decodeReferences(value.toString(), IContributor.ITEM_TYPE, propName, true).get(0);
				workItem.setOwner(ownerHandle);
			}
		}
		else if (propName.equals(COMMENTS_PROPERTY) || propName.equals(COMMENTS_WITH_DATE_PROPERTY)) {

			// Get the current work item comments to compare against all incoming comments
			IComments existingComments = workItem.getComments();
			// Adds each incoming note that is not already on the item and never removes or edits
			// existing comments. Each note is first turned into a comment object so its plain text
			// is compared in the same form as the stored comments.
			IComment[] existingCommentList = existingComments.getContents();
			
			ArrayList<SimpleNoteEntry> noteEntriesToCompare = SimpleNoteEntry.parseContents(value.toString());
			
			Iterator<SimpleNoteEntry> noteIter = noteEntriesToCompare.iterator();
			while (noteIter.hasNext()) {
				SimpleNoteEntry noteEntry = noteIter.next();

				// Now that we have a simple note entry see if there is a comment on the work item already 
				// that contains this same information

				String user = noteEntry.getUser();
				// The note's encoded user is decoded into the contributor who becomes the new
				// comment's creator.
				IContributorHandle contribHandle = (IContributorHandle) decodeReferences(user, IContributor.ITEM_TYPE, propName, true).get(0);
				IComment commentToCompare = existingComments.createComment(contribHandle, XMLString.createFromPlainText(noteEntry.getText()));
				String commentText = commentToCompare.getHTMLContent().getPlainText();
				
				// server rename info comments are never saved
				if (commentText.startsWith(SERVER_RENAME_COMMENT_ID))
					continue;

				if (!containsText(existingCommentList, commentText)) {
					if (propName.equals(COMMENTS_WITH_DATE_PROPERTY)) {
						// The incoming date is written through the internal Comment class, and
						// only for CommentsWithDate; otherwise the comment keeps the date it was
						// created with.
						final Comment comment = (Comment) commentToCompare;
						comment.setCreationDate(new Timestamp(noteEntry.getInternalDate().getTime()));
					}
					
					// Appended comments are saved along with the item in saveState.
					existingComments.append(commentToCompare);
				}
			}				
			return;
		}
		else if (propName.equals(DUE_DATE_PROPERTY)) {
			// An empty or null due date clears it; other text must be in the Timestamp.valueOf
			// form.
			if (value != null && !value.equals(PropertyConstants.EMPTY_STRING))
				workItem.setDueDate(Timestamp.valueOf(value.toString()));
			else
				workItem.setDueDate(null);
		}
		else if (propName.equals(DURATION_PROPERTY)) {
			// An empty or null duration is written as -1 rather than null.
			if (value != null && !value.equals(PropertyConstants.EMPTY_STRING))
				workItem.setDuration(Long.valueOf(value.toString()));
			else
				workItem.setDuration(-1L);
		}		
		else if (propName.equals(DUPLICATE_OF_PROPERTY) || propName.equals(PARENT_PROPERTY)) {
			// An empty value removes the first current reference for this end point; a non-empty
			// one resolves the target work item with a full profile and adds a reference to it.
			if (value == null || value.equals(PropertyConstants.EMPTY_STRING)) {
				List<IReference> currentReferences = workItemReferences.getReferences(fgLinkProperties.get(propName));
				if (currentReferences != null && currentReferences.isEmpty() == false) {
					workItemReferences.remove(currentReferences.get(0));
				}				
			}
			else {
				IWorkItemHandle referenceItemHandle = (IWorkItemHandle) decodeReferences(value.toString(), IWorkItem.ITEM_TYPE, propName, true).get(0);
				IWorkItem referenceItem = (IWorkItem) auditableService().resolveAuditable(referenceItemHandle, ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE), null);
				workItemReferences.add(fgLinkProperties.get(propName), WorkItemLinkTypes.createWorkItemReference(referenceItem));									
			}
		}
		// link properties to lists of other work items
		else if (propName.equals(BLOCKS_PROPERTY) || propName.equals(CHILDREN_PROPERTY) || propName.equals(DEPENDS_ON_PROPERTY) || propName.equals(RELATED_PROPERTY)) {
			// Brings the link list in line with the incoming one by item id: current targets
			// missing from it are removed, and incoming targets not yet linked are added. Example:
			// current {A,B}, incoming {B,C} removes A, keeps B and adds C.
			List<? extends IItemHandle> newReferenceItemHandles = decodeReferences(value.toString(), IWorkItem.ITEM_TYPE, propName, false);
			List<IItemHandle> currentReferenceItemHandles = new ArrayList<IItemHandle>();
			
			List<IReference> currentReferences = workItemReferences.getReferences(fgLinkProperties.get(propName));
			for (IReference currentReference : currentReferences) {
				IItemHandle currentReferenceItemHandle = ((IItemReference) currentReference).getReferencedItem();
				
				// delete current if not in new list
				if (containsItem(newReferenceItemHandles, currentReferenceItemHandle) == false) {
					workItemReferences.remove(currentReference);
				}
				else {
					currentReferenceItemHandles.add(currentReferenceItemHandle);
				}
			}
			
			// add incoming if not in current list
			for (IItemHandle newReferenceItemHandle : newReferenceItemHandles) {
				if (containsItem(currentReferenceItemHandles, newReferenceItemHandle) == false) {
					// The full work item is resolved because createWorkItemReference is given a
					// resolved item, not a handle.
					IWorkItem newReferenceItem = (IWorkItem) auditableService().resolveAuditable((IWorkItemHandle) newReferenceItemHandle, ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE), null);
					workItemReferences.add(fgLinkProperties.get(propName), WorkItemLinkTypes.createWorkItemReference(newReferenceItem));
				}
				
			}			
		}
		else if(propName.equals(ATTACHMENTS_PROPERTY)) {
			// Current and incoming attachments are both resolved in full so attachmentListContains
			// can compare id, name and content id. Missing incoming attachments get references
			// added, and current ones absent from the incoming list get their references removed.
			List<IReference> currentAttachmentRefs = workItemReferences.getReferences(WorkItemEndPoints.ATTACHMENT);
			List<IAttachment> currentAttachments = new ArrayList<IAttachment>();
			for(IReference reference : currentAttachmentRefs) {
				IAttachmentHandle attachmentHandle = (IAttachmentHandle) reference.resolve();
				IAttachment currentAttachment = (IAttachment) auditableService().resolveAuditable(attachmentHandle, IAttachment.FULL_PROFILE, null);
				currentAttachments.add(currentAttachment);
			}
			
			Collection<IAttachmentHandle> allAttachmentsHandles = decodeReferences(value.toString(), IAttachment.ITEM_TYPE, propName, false);
			List<IAttachment> allAttachments = new ArrayList<IAttachment>();
			for (IAttachmentHandle handle : allAttachmentsHandles) {
				allAttachments.add((IAttachment) auditableService().resolveAuditable(handle, IAttachment.FULL_PROFILE, null));
			}
			// add incoming attachments if not in current list
			for (IAttachment attachment : allAttachments) {
				if (!attachmentListContains(attachment, currentAttachments)) {
					IItemReference reference= WorkItemLinkTypes.createAttachmentReference(attachment);
					workItemReferences.add(WorkItemEndPoints.ATTACHMENT, reference);
				}
			}
			// check the list of existing attachments and remove the non-existant ones
			int i = 0;
			for(IAttachment currentAttachment : currentAttachments) {
				if (!attachmentListContains(currentAttachment, allAttachments)) {
					workItemReferences.remove(currentAttachmentRefs.get(i));
				}
				i++;
			}
		}
		else if(propName.startsWith(CUSTOM_ATTRIBUTE_PREFIX)) {
			// A two-part name must name an attribute already declared in the process. A three-part
			// name is looked up by id, then by id without spaces, and is created with the given
			// type if still missing. Example: "attribute:integer:Story Points" tries "Story
			// Points", then "StoryPoints", then creates an attribute whose id is "StoryPoints".
			String attrId = null;
			IAttribute attr = null;
			String[] customAttributeParts = propName.split(CUSTOM_ATTRIBUTE_SEPARATOR);
			if(customAttributeParts.length == 2) {	// attribute:<id>
				attrId = customAttributeParts[1];
				attr = workItemService().findAttribute(processArea.getProjectArea(), attrId, null);
				if (attr == null) {
					throw new TeamRepositoryException(
						NLS.bind(
							Messages.getServerString("InteropWorkItemManager.ERROR_CUSTOM_ATTRIBUTE_NOT_DECLARED_IN_PROCESS_SPEC"), //$NON-NLS-1$
							attrId, 
							new Object[] {}));
				}
			}
			else if (customAttributeParts.length == 3) { // attribute:<type>:<id> 
				String type = customAttributeParts[1];
				attrId = customAttributeParts[2];
				
				// Synchronized so two saves on this manager do not both create the same missing
				// attribute.
				synchronized (this) {
					attr = workItemService().findAttribute(processArea.getProjectArea(), attrId, null);
					if(attr == null) { 
						attr = workItemService().findAttribute(processArea.getProjectArea(), removeSpaces(attrId), null); 
						if(attr == null) {
							attr = createAttribute(attrId, type, processArea.getProjectArea());
							workItem.addCustomAttribute(attr);
						}
					} else if (!type.equals(attr.getAttributeType())) {
						throw new TeamRepositoryException(
								NLS.bind(
										Messages.getServerString("InteropWorkItemManager.ERROR_MISMATCH_CUSTOM_ATTRIBUTE_TYPE"), //$NON-NLS-1$
										attrId, 
										new Object[] {attr.getAttributeType()})
								);
					}
				}
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_INVALID_CUSTOM_ATTRIBUTE_FORMAT"), //$NON-NLS-1$
						propName, 
						new Object[] { CUSTOM_ATTRIBUTE_FORMAT } 
					)
				);
			}
				
			// An attribute this work item does not carry yet is added to it before its value is
			// set.
			if (workItem.hasAttribute(attr)) {
				setWorkItemAttribute(workItem, attr, value, mappingInfo, propName);
			} else {
				workItem.addCustomAttribute(attr);
				setWorkItemAttribute(workItem, attr, value, mappingInfo, propName);
			}
		}
		else if (propName.equals(TAGS_PROPERTY)) {
			workItem.setTags2(createTagsList(value.toString()));
		} 
		else if (propName.equals(TYPE_PROPERTY)) {
			// retype the work item
			String typeId = value.toString();
			// Retyping resolves the new type case-insensitively and passes the current type so the
			// work item service can change it.
			IWorkItemType workItemType = findWorkItemTypeId(processArea.getProjectArea(), typeId);
			IWorkItemType oldType =  workItemService().findWorkItemType(processArea.getProjectArea(), workItem.getWorkItemType(), null);
			workItemService().updateWorkItemType(workItem, workItemType, oldType, null);
		}
		else if (propName.equals(ID_PROPERTY)) {
			// cannot write
		}
		else {
			// any other attribute that we couldn't identify
			IAttribute attr = workItemService().findAttribute(workItem.getProjectArea(), propName, null);
			if (attr == null) {
				throw new IllegalArgumentException( NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_INVALID_WORK_ITEM_PROPERTY"), propName, new Object[] {})); //$NON-NLS-1$
			}
			setWorkItemAttribute(workItem, attr, value, mappingInfo, propName);
		}
	}	

	private String removeSpaces(String someString) {
		// Removes only space characters; tabs and other whitespace stay.
		return someString.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Converts the value by the attribute's declared type. String and HTML types take the value as
	 * is, numbers parse from text with empty text becoming "0", booleans use Boolean.valueOf,
	 * timestamps use Timestamp.valueOf, tags are split, and item and item-list types decode
	 * encoded reference strings. Any other type is treated as an enumeration when given a name,
	 * else stored raw.
	 */
	private void setWorkItemAttribute(IWorkItem workItem, IAttribute attribute, Object value, MappingInfo mappingInfo, String propertyName) throws TeamRepositoryException {
		String type = attribute.getAttributeType();
		if (type.equals("smallString") || type.equals("mediumString") || type.equals("string")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			workItem.setValue(attribute, value);
		}
		else if (type.equals("integer")) { //$NON-NLS-1$
			if (value instanceof String) {
				// Empty text becomes 0 rather than clearing the attribute; text that is not a
				// number throws NumberFormatException.
				if (value.toString().equals(PropertyConstants.EMPTY_STRING)) value = "0"; //$NON-NLS-1$
				workItem.setValue(attribute, Integer.valueOf(value.toString()));				
			}
			else if (value instanceof Integer) {
				workItem.setValue(attribute, value);
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_OR_INTEGER_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)
				);
			}
		}
		else if (type.equals("long")) { //$NON-NLS-1$
			if (value instanceof String) {
				if (value.toString().equals(PropertyConstants.EMPTY_STRING)) value = "0"; //$NON-NLS-1$
				workItem.setValue(attribute, Long.valueOf(value.toString()));				
			}
			else if (value instanceof Long) {
				workItem.setValue(attribute, value);
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_OR_LONG_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)					
				);
			}
		}
		else if (type.equals("boolean")) { //$NON-NLS-1$
			if (value instanceof String) {
				// Boolean.valueOf returns true only for "true" in any case, so "yes" or "1" are
				// stored as false.
				workItem.setValue(attribute, Boolean.valueOf(value.toString()));				
			}
			else if (value instanceof Boolean) {
				workItem.setValue(attribute, value);
			}	
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_OR_BOOLEAN_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)					
				);					
			}
		}
		else if (type.equals("timestamp")) { //$NON-NLS-1$
			if (value instanceof String) {
				workItem.setValue(attribute, Timestamp.valueOf(value.toString()));
			}
			else if (value instanceof Timestamp) {
				workItem.setValue(attribute, value);
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_OR_TIMESTAMP_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)					
				);				
			}
		}
		else if (type.equals("mediumHtml") || type.equals("html")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (value instanceof String) {
				workItem.setValue(attribute, value);
			} else {
				throw new IllegalArgumentException(
						NLS.bind(
							Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_ATTRIBUTE_TYPE"), //$NON-NLS-1$
							value.getClass().getName(), 
							new Object[] { attribute.getDisplayName() }
						)
					);
			}
		}
		else if (type.equals("tags")) { //$NON-NLS-1$
			workItem.setValue(attribute, createTagsList(value.toString()));
		}
		else if (AttributeTypes.isItemAttributeType(attribute.getAttributeType())) {
			if (value instanceof String) {
				setWorkItemReferenceAttribute(workItem, attribute, value, propertyName);
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)
				);
			}
		}
		else if (AttributeTypes.isItemListAttributeType(attribute.getAttributeType())) {
			if (value instanceof String) {
				setWorkItemReferenceListAttribute(workItem, attribute, value, propertyName);
			}
			else {
				throw new IllegalArgumentException(
					NLS.bind(
						Messages.getServerString("InteropWorkItemManager.ERROR_EXPECTED_STRING_ATTRIBUTE_TYPE"), //$NON-NLS-1$
						value.getClass().getName(), 
						new Object[] { attribute.getDisplayName() }
					)
				);
			}
		}
		else { // this may be an enumeration type
			if (value instanceof String && AttributeTypes.isEnumerationAttributeType(type)) {
				// An enumeration name is mapped to its literal id through mappingInfo; non-string
				// values or non-enumeration types are stored unchanged.
				workItem.setValue(attribute, mappingInfo.getId(attribute, (String) value));
			}
			else {
				workItem.setValue(attribute, value);
			}
		}
	}
	
	/**
	 * Empty text sets the attribute type's null value; otherwise one handle of the attribute's
	 * item type is decoded from the text.
	 */
	private void setWorkItemReferenceAttribute(IWorkItem workItem, IAttribute attribute, Object value, String propertyName) throws TeamRepositoryException {
		String type = attribute.getAttributeType();
		AttributeType attributeType = AttributeTypes.getAttributeType(type);
		
		if (value.toString().equals(PropertyConstants.EMPTY_STRING)) {
			Object nullValue = attributeType.getNullValue(workItemService().getAuditableCommon(), null);							
			workItem.setValue(attribute, nullValue);					
		}
		else {
			IItemType itemType = AttributeTypes.getItemType(attributeType.getIdentifier());
			IItemHandle itemHandle = (IItemHandle) decodeReferences(value.toString(), itemType, propertyName, true).get(0);
			workItem.setValue(attribute, itemHandle);
		}
	}
	
	/**
	 * Empty text sets the list type's null value. Otherwise the current list keeps its order,
	 * incoming handles not yet present are appended, and current handles missing from the incoming
	 * list are removed. Example: current [A,B], incoming [B,C] gives [A,B,C], then [B,C].
	 */
	private void setWorkItemReferenceListAttribute(IWorkItem workItem, IAttribute attribute, Object value, String propertyName) throws TeamRepositoryException {
		String typeName = attribute.getAttributeType();
		AttributeType attributeType = AttributeTypes.getAttributeType(typeName); 
		
		if (value.toString().equals(PropertyConstants.EMPTY_STRING)) {
			Object nullValue = attributeType.getNullValue(workItemService().getAuditableCommon(), null);							
			workItem.setValue(attribute, nullValue);
		}
		else {
			String attrTypeId = attributeType.getIdentifier();
			IItemType itemType = AttributeTypes.getItemType(AttributeTypes.getContainedType(attrTypeId));
			List<IItemHandle> incomingItemHandles = decodeReferences(value.toString(), itemType, propertyName, false);
			List<IItemHandle> currentItemHandles = (List) workItem.getValue(attribute); 	
			List<IItemHandle> resultingItemHandles = new ArrayList<IItemHandle>();
			
			for (IItemHandle currentItemHandle : currentItemHandles) {
				resultingItemHandles.add(currentItemHandle);
			}
			
			for (IItemHandle incomingItemHandle : incomingItemHandles) {
				if (containsItem(currentItemHandles, incomingItemHandle) == false) {
					resultingItemHandles.add(incomingItemHandle);
				}				
			}
			
			for (IItemHandle currentItemHandle : currentItemHandles) {
				if (containsItem(incomingItemHandles, currentItemHandle) == false) {
					resultingItemHandles.remove(currentItemHandle);
				}
			}			
			workItem.setValue(attribute, resultingItemHandles);						
		}
	}
	
	/**
	 * Membership is decided by item id, so handles of different states of one item count as the
	 * same item.
	 */
	private static boolean containsItem(List<? extends IItemHandle> listToCompare, IItemHandle itemToCompare) {
		for (IItemHandle listItem : listToCompare) {
			if (itemToCompare.sameItemId(listItem)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	private IAttribute createAttribute(String name, String type, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		// The attribute id is the name with spaces removed, while the unchanged name is passed as
		// the other name argument, matching the space-removed lookups in setProperty.
		IAttribute attribute = workItemService().createAttribute(projectAreaHandle, removeSpaces(name), type, name, null);
		return attribute;
	}
	
	/**
	 * @param workItemType
	 * @return work item type info (definition) for the specified param
	 */
	private ITypeInfoDTO getWorkItemTypeInfo(IWorkItemType workItemType, IProjectAreaHandle projectAreaHandle, boolean forTypeConfiguration) {
		ITypeInfoDTO typeInfo = null;
		
		if (typeInfo == null) {
			typeInfo = InteropFactory.INSTANCE.createTypeInfoDTO();
			typeInfo.setName(IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + IWorkItem.ITEM_TYPE.getName());
			typeInfo.setSyncAllStates(true);
			if (workItemType != null) {
				typeInfo.setQualifierId(TYPE_CATEGORY_INFO_PREFIX + workItemType.getCategory());
				fTypeCategoryToInfoMap.put(workItemType.getCategory(), typeInfo);
			}

			List<IPropertyInfoDTO> propertyInfo = typeInfo.getProperties();
				
			// used to get the enum values
			MappingInfo mappingInfo = null;
			WorkflowMappingInfo workflowMappingInfo = null;
			IWorkItem workItem = null;
			if (projectAreaHandle != null) {
				try {
					mappingInfo = new MappingInfo(workItemService(), processService(), projectAreaHandle);
					// work flow info specific to the work item type
					if (workItemType != null) {
						// A work item of the type is created only to read its workflow and custom
						// attributes; it is not saved here.
						workItem = workItemService().createWorkItem2(workItemType);
						IWorkflowInfo workFlowInfo = workItemService().findWorkflowInfo(workItem, null);
						if (workFlowInfo != null) {
							workflowMappingInfo = new WorkflowMappingInfo(workFlowInfo);
						}
					}
				} catch (TeamRepositoryException e) {
					// log and continue
					getLog().error(Messages.getClientString("InteropWorkItemManager.ERROR_ENUM_MAP_INFO"), e); //$NON-NLS-1$
				}
			}
	
			// this list controls what properties we are going to expose
			for (String name : PROPERTIES) {
				IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
				info.setName(name);
				
				// The Id property is left out when proposing a type configuration, since
				// setProperty ignores writes to it.
				if (forTypeConfiguration && name.equals(ID_PROPERTY))
					continue;
		
				// try to map to well known work item attribute or category so we can find the display name
				String attributeName = fgPropertyNameMap.get(name);
				if (attributeName != null && projectAreaHandle != null) {
					try {
						IAttribute attribute = workItemService().findAttribute(projectAreaHandle, attributeName, null);
						if (attribute != null) {
							info.setDisplayname(attribute.getDisplayName());
						}
					} catch (TeamRepositoryException e) {
						// log and continue
						getLog().error(Messages.getClientString("InteropWorkItemManager.ERROR_ATTRIBUTE_INFO"), e); //$NON-NLS-1$
					}
				}
				
				if (name.equals(CATEGORY_PROPERTY))	{
					// no allowed values are set for categories
				}
				else if (name.equals(JAZZ_WORK_FLOW_ACTION_PROPERTY)) {
					// The workflow action property is transformed by the named transformer class
					// and requires State, so an action is only chosen together with its target
					// state.
					info.setTransformer("com.ibm.team.interop.service.managers.workitem.WorkflowActionValueTransformer"); //$NON-NLS-1$
					info.getRequiredProperties().add(InteropWorkItemManager.STATE_PROPERTY);
				}
				else if (name.equals(STATE_PROPERTY)) {
					if (workflowMappingInfo != null) {
						// State and resolution values exist only when the type's workflow was
						// found, so the generic entry built without a type offers none.
						info.getAllowedValues().addAll(workflowMappingInfo.getAllStateNames());
					}
				}
				else if (name.equals(RESOLUTION_PROPERTY)) {
					if (workflowMappingInfo != null) {
						info.getAllowedValues().addAll(workflowMappingInfo.getAllResolutionNames());				
					}
				}
				else if (name.equals(TYPE_PROPERTY)) {
					if (projectAreaHandle != null) {
						try {
							List<IWorkItemType> workItemTypes = workItemService().findWorkItemTypes(projectAreaHandle, null);
							List<String> workItemTypeIds = new ArrayList<String>();
							for (IWorkItemType someWorkItemType : workItemTypes) {
								workItemTypeIds.add(someWorkItemType.getIdentifier());
							}
							info.getAllowedValues().addAll(workItemTypeIds);						
						} catch (TeamRepositoryException e) {
							getLog().error(Messages.getClientString("InteropWorkItemManager.ERROR_WORK_ITEM_INFO"), e); //$NON-NLS-1$
						}
					}
				}
				else if (name.equals(TARGET_PROPERTY)) {
					if (projectAreaHandle != null) {
						try {
							// Offered targets are labels of non-archived iterations that have a
							// deliverable, though setProperty accepts any iteration label.
							info.getAllowedValues().addAll(getAllTargetIterationNames(projectAreaHandle));
						} catch (TeamRepositoryException e) {
							getLog().error(Messages.getClientString("InteropWorkItemManager.ERROR_WORK_ITEM_INFO"), e); //$NON-NLS-1$
						}
					}
				}
				else if (mappingInfo != null) {
					// Priority, severity and version values need mappingInfo; they stay empty when
					// it could not be built.
					if (name.equals(PRIORITY_PROPERTY)) {
						info.getAllowedValues().addAll(mappingInfo.getAllPriorityNames());				
					}
					else if (name.equals(SEVERITY_PROPERTY)) {
						info.getAllowedValues().addAll(mappingInfo.getAllSeverityNames());				
					}
					else if (name.equals(VERSION_PROPERTY)) {
						info.getAllowedValues().addAll(mappingInfo.getAllDeliverableNames());
					}
				}
	
				propertyInfo.add(info);
			}

			// Add custom attributes to property info list
			IAttribute customAttribute = null;
			// Custom attributes are listed only for entries built for a specific type, since only
			// those create a sample work item.
			if (workItem != null) {
				List<IAttributeHandle> attrHandles = workItem.getCustomAttributes();
				for (IAttributeHandle attributeHandle : attrHandles) {
					try {
						customAttribute = (IAttribute) auditableService().resolveAuditable(attributeHandle, IAttribute.DEFAULT_PROFILE, null);
						String attributeType = customAttribute.getAttributeType();
						IPropertyInfoDTO info = InteropFactory.INSTANCE.createPropertyInfoDTO();
						// Uses the three-part form so the type travels with the name, which
						// setProperty needs to create the attribute and mergeProperty needs to
						// detect item lists.
						final String propertyName = CUSTOM_ATTRIBUTE_PREFIX + attributeType + CUSTOM_ATTRIBUTE_SEPARATOR + customAttribute.getIdentifier();
						info.setName(propertyName);
						info.setDisplayname(customAttribute.getDisplayName());
						if (AttributeTypes.isEnumerationAttributeType(attributeType)) {
							info.getAllowedValues().addAll(mappingInfo.getAllEnumerationNames(attributeType));
						}
						propertyInfo.add(info);		
					} catch (TeamRepositoryException e) {
						// A custom attribute that fails to resolve is logged and skipped; the
						// others are still listed.
						getLog().error(Messages.getClientString("InteropWorkItemManager.ERROR_GET_CUSTOM_ATTR_INFO"), e); //$NON-NLS-1$
					}
				}
			}
		}
	
		return typeInfo; 
	}
	
	/**
	 * @param projectAreaHandle
	 * @param name
	 * @return iteration or null if none found
	 * @throws TeamRepositoryException
	 */
	private IIteration findIterationByName(IProjectAreaHandle projectAreaHandle, String name) throws TeamRepositoryException {
		// Fetches the whole iteration structure on each call and returns the first iteration whose
		// label matches exactly, case-sensitively; null when none matches.
		IProcessItem[] processItems = processService().fetchCompleteIterationStructure(projectAreaHandle, null, null, null);
		
		for (IProcessItem processItem : processItems) {
			if (processItem instanceof IIteration) {
				IIteration iteration = (IIteration) processItem;
				if (name.equals(iteration.getLabel())) {
					return iteration;
				}
			}
		}		
		return null;
	}

	/**
	 * @param projectAreaHandle
	 * @return labels of all iterations that have a deliverable and are not archived
	 * @throws TeamRepositoryException
	 */
	private List<String> getAllTargetIterationNames(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		ArrayList<String> iterationNames = new ArrayList<String>();
		// Unlike findIterationByName, this keeps only iterations that have a deliverable and are
		// not archived.
		IProcessItem[] processItems = processService().fetchCompleteIterationStructure(projectAreaHandle, null, null, null);
		
		for (IProcessItem processItem : processItems) {
			if (processItem instanceof IIteration) {
				IIteration iteration = (IIteration) processItem;
				if (iteration.hasDeliverable() && !iteration.isArchived())
					iterationNames.add(iteration.getLabel());
			}
		}
		
		return iterationNames;
	}
	
	/**
	 * Checks whether the handle refers to the latest state of the item.  Link properties are
	 * only read from the latest state.
	 * 
	 * @param itemHandle from item
	 * @return true if the handle has no state id or its state is the latest state of the item
	 * @throws TeamRepositoryException
	 */
	private boolean isLatestState(IItemHandle itemHandle) throws TeamRepositoryException {
		if (itemHandle.getStateId() == null)  // if it doesn't have a state id just say it is latest 
			return true;
		
		// Fetches just the item id and state id of the current state, then compares its state id
		// with the handle's.
		IItem latestState = itemService().fetchItem(itemHandle, ITEM_HANDLE_PROPERTIES);
		return latestState.sameStateId(itemHandle);
	}
	
	/**
	 * @return the item service
	 */
	private IRepositoryItemService itemService() {
		// Services are looked up on each call through getService instead of being cached in
		// fields.
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	/**
	 * @return the work item service
	 */
	private IWorkItemServer workItemService() {
		return (IWorkItemServer) getService(IWorkItemServer.class);
	}
	
	/**
	 * @return the mapping service
	 */
	private IJPIMappingService mappingService() {
		return (IJPIMappingService) getService(IJPIMappingService.class);
	}

	/**
	 * @return the mapping event service
	 */
	private IInternalMappingEventService mappingEventService() {
		return (IInternalMappingEventService) getService(IInternalMappingEventService.class);
	}
	
	/**
	 * @return auditable service
	 */
	private IAuditableServer auditableService() {
		// The auditable server comes from the work item service rather than from getService.
		return workItemService().getAuditableServer();
	}
	
	/**
	 * @return process service
	 */
	private IProcessService processService() {
		return (IProcessService) getService(IProcessService.class); 
	}
	
	/**
	 * Tries the id as given, then all lower case, then all upper case: "Defect" tries "Defect",
	 * "defect" and "DEFECT". A mixed-case id such as "userStory" is found only when written
	 * exactly. An unknown id throws IllegalArgumentException, and a repository failure is wrapped
	 * in RuntimeException.
	 */
	private IWorkItemType findWorkItemTypeId(IProjectAreaHandle pA, String typeId) {
		IWorkItemType workItemType = null;
		try {
			workItemType = workItemService().findWorkItemType(pA, typeId, null);
			if (workItemType == null) {
				// try lower case
				workItemType = workItemService().findWorkItemType(pA, typeId.toLowerCase(), null);
				if (workItemType == null) {
					// now upper case
					workItemType = workItemService().findWorkItemType(pA, typeId.toUpperCase(), null);
					
					if (workItemType == null) {
						throw new IllegalArgumentException(NLS.bind(Messages.getServerString("InteropWorkItemManager.ERROR_WORK_ITEM_TYPE_NOT_EXIST"), typeId, new Object[] {}));
					}
				}
			}
			return workItemType;
		} catch (TeamRepositoryException exc) {
			throw new RuntimeException(exc);
		}		
	}

	/**
	 * Category to type info entry; rebuilt by getSupportedTypeInfo under fTypeInfoLock.
	 */
	private Map<String, ITypeInfoDTO> fTypeCategoryToInfoMap = new HashMap<String, ITypeInfoDTO>();
	/**
	 * Per-type info copy to its work item type; read by findMatchingTypeInfo, so it must come from
	 * the same rebuild as the array being matched.
	 */
	private Map<ITypeInfoDTO, IWorkItemType> fTypeInfoToWorkItemTypeMap = new HashMap<ITypeInfoDTO, IWorkItemType>();
	private Object fTypeInfoLock = new Object();
	
	/**
	 * Property name to built-in attribute id, used only to give advertised properties their
	 * attribute display names.
	 */
	private static final Map<String, String> fgPropertyNameMap = new HashMap<String, String>();
	static {
		fgPropertyNameMap.put(SUMMARY_PROPERTY, IWorkItem.SUMMARY_PROPERTY);
		fgPropertyNameMap.put(DESCRIPTION_PROPERTY, IWorkItem.DESCRIPTION_PROPERTY);
		fgPropertyNameMap.put(PRIORITY_PROPERTY, IWorkItem.PRIORITY_PROPERTY);
		fgPropertyNameMap.put(SEVERITY_PROPERTY, IWorkItem.SEVERITY_PROPERTY);
		fgPropertyNameMap.put(CREATOR_PROPERTY, IWorkItem.CREATOR_PROPERTY);
		fgPropertyNameMap.put(OWNER_PROPERTY, IWorkItem.OWNER_PROPERTY);
		fgPropertyNameMap.put(CATEGORY_PROPERTY, IWorkItem.CATEGORY_PROPERTY);
		fgPropertyNameMap.put(COMMENTS_PROPERTY, IWorkItem.COMMENTS_PROPERTY);
		// CommentsWithDate maps to the comments id with a suffix, so its display name comes only
		// from an attribute with that combined id.
		fgPropertyNameMap.put(COMMENTS_WITH_DATE_PROPERTY, IWorkItem.COMMENTS_PROPERTY + "WithDate"); //$NON-NLS-1$
		fgPropertyNameMap.put(CREATION_DATE_PROPERTY, IWorkItem.CREATION_DATE_PROPERTY);
		fgPropertyNameMap.put(DUE_DATE_PROPERTY, IWorkItem.DUE_DATE_PROPERTY);
		fgPropertyNameMap.put(DURATION_PROPERTY, IWorkItem.DURATION_PROPERTY);
		fgPropertyNameMap.put(TAGS_PROPERTY, IWorkItem.TAGS_PROPERTY);
		fgPropertyNameMap.put(TARGET_PROPERTY, IWorkItem.TARGET_PROPERTY);
		fgPropertyNameMap.put(TYPE_PROPERTY, IWorkItem.TYPE_PROPERTY);
		fgPropertyNameMap.put(VERSION_PROPERTY, IWorkItem.FOUND_IN_PROPERTY);
		fgPropertyNameMap.put(ID_PROPERTY, IWorkItem.ID_PROPERTY);
		fgPropertyNameMap.put(STATE_PROPERTY, IWorkItem.STATE_PROPERTY);
		fgPropertyNameMap.put(RESOLUTION_PROPERTY, IWorkItem.RESOLUTION_PROPERTY);
	}
	
	/**
	 * Link property to the link end point used for reading, writing and the no-history rule;
	 * DuplicateOf and Parent are single-valued, the rest are lists.
	 */
	private static final Map<String, IEndPointDescriptor> fgLinkProperties = new HashMap<String, IEndPointDescriptor>();
	static {
		fgLinkProperties.put(ATTACHMENTS_PROPERTY, WorkItemEndPoints.ATTACHMENT);
		fgLinkProperties.put(BLOCKS_PROPERTY, WorkItemEndPoints.BLOCKS_WORK_ITEM);
		fgLinkProperties.put(CHILDREN_PROPERTY, WorkItemEndPoints.CHILD_WORK_ITEMS);
		fgLinkProperties.put(DEPENDS_ON_PROPERTY, WorkItemEndPoints.DEPENDS_ON_WORK_ITEM);
		fgLinkProperties.put(DUPLICATE_OF_PROPERTY, WorkItemEndPoints.DUPLICATE_OF_WORK_ITEM);
		fgLinkProperties.put(PARENT_PROPERTY, WorkItemEndPoints.PARENT_WORK_ITEM);
		fgLinkProperties.put(RELATED_PROPERTY, WorkItemEndPoints.RELATED_WORK_ITEM);
	}
	
	/**
	 * Separator used both to split normalized tag text and to join tags back into one string.
	 */
	private static final String TAGS_SEPARATOR = ", "; //$NON-NLS-1$
	
	/**
	 * The only two properties isLatestState needs to compare a handle with the stored state.
	 */
	private static final String[] ITEM_HANDLE_PROPERTIES = {
		IItem.ITEM_ID_PROPERTY,
		IItem.STATE_ID_PROPERTY
	};
	
	/**
	 * Prefix checked in setProperty: incoming comment text starting with it is not stored.
	 */
	private static final String SERVER_RENAME_COMMENT_ID = "CRRTC4785I:"; //$NON-NLS-1$
}
