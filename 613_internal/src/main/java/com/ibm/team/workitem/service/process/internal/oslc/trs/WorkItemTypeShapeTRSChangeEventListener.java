package com.ibm.team.workitem.service.process.internal.oslc.trs;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.service.internal.IInternalWorkItemServer;
import com.ibm.team.workitem.service.internal.IWorkItemProcessChangeEventListener;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This listener listens to process configuration change events, so it can issue Jazz TRS type change events for
 * the configured work item types.
 */
public class WorkItemTypeShapeTRSChangeEventListener extends AbstractService implements
		IWorkItemProcessChangeEventListener 
{

	/**
	 * Runs before the event is saved and only dispatches on the event category. Any category not
	 * listed here is ignored and produces no work item type event.
	 */
	public void preSaveChangeEvent(IChangeEvent event) throws TeamRepositoryException
	{
		if ("com.ibm.team.workitem.feed.deliverableChange".equals(event.getCategory()) ||
			"com.ibm.team.workitem.feed.categoryChange".equals(event.getCategory()))
		{
			// the deliverable change/category change affects all the work item types in the project area
			processCategoryOrDeliverableChange(event);
		}
		else if ("com.ibm.team.feeds.workItem.enumerationChange".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workItem.enumerationDelete".equals(event.getCategory()))
		{
			// the enumeration change/delete may affect all the work item types in the project area
			processEnumerationChange(event);
		}
		else if ("com.ibm.team.feeds.workflow.statesChange".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workflow.statesCreate".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workflow.statesDelete".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workflow.resolutionsChange".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workflow.resolutionsCreate".equals(event.getCategory()) ||
				"com.ibm.team.feeds.workflow.resolutionsDelete".equals(event.getCategory()))
		{
			// the workflow change/create/delete may affect some work item types in the project area
			processWorkflowStateOrResolutionChange(event);
		}
	}

	/**
	 * Intentionally empty. All type events are issued in preSaveChangeEvent.
	 */
	public void postSaveChangeEvent(IChangeEvent event) throws TeamRepositoryException
	{
	}

	/**
	 * Process the work flow change event.
	 * <p>
	 * Only the operation of modify is need to be handled here.
	 * </p>
	 * @param event - work flow change event
	 * @throws TeamRepositoryException
	 */
	private void processWorkflowStateOrResolutionChange(IChangeEvent event) throws TeamRepositoryException 
	{
		// The cast goes through Object so it compiles whatever the declared return type is. It
		// throws ClassCastException at runtime if the manager is not a WorkflowManager.
		WorkflowManager workflowManager = (WorkflowManager)(Object)getWorkItemServer().getWorkflowManager();
		
		// get the workflow state or resolution change event's related workflow
		String workflowId = (String)event.getStringExtension("workflow_id"); //$NON-NLS-1$
		// Without a "workflow_id" extension there is no way to tell which types are affected, so
		// no event is issued.
		if (workflowId != null)
		{
			// get the process area where the change event occurs
			IProjectAreaHandle projectAreaHandle = 
				(IProjectAreaHandle) event.getProcessArea();
			if (null != projectAreaHandle)
			{
				// get the work item types in this process area
				List<IWorkItemType> types = getWorkItemServer().findWorkItemTypes(projectAreaHandle, null);
				if (null != types)
				{
					// find the work item types who use the workflow
					for (IWorkItemType type : types)
					{
						String typeCategory = type.getCategory();
						if (null != typeCategory)
						{
							// Workflows are bound to a type's category, not to the type itself.
							// Types sharing a category therefore all match the same workflow.
							String workflowIdForType = workflowManager.getWorkflowIdForCategory(
								projectAreaHandle, typeCategory, false, null);
							// workflowId is known non-null here, so it goes on the left. A type
							// whose category has no workflow yields null and simply fails the
							// comparison.
							if (workflowId.equals(workflowIdForType))
							{
								// the workflow of this work item type is modified
								generateModifyChangeEvent(type.getIdentifier(), projectAreaHandle);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Process the enumeration change event.
	 * <p>
	 * Only the operation of modify is need to be handled here.
	 * </p>
	 * @param event - enumeration change event
	 * @throws TeamRepositoryException
	 */
	private void processEnumerationChange(IChangeEvent event) throws TeamRepositoryException 
	{
		// get the enumeration change event's related enumeration
		String enumerationId = (String)event.getStringExtension("enumeration_id");
		if (enumerationId != null)
		{
			// get the process area where the change event occurs
			IProjectAreaHandle projectAreaHandle = 
				(IProjectAreaHandle) event.getProcessArea();
			if (null != projectAreaHandle)
			{
				// get the work item types in this process area
				List<IWorkItemType> types = getWorkItemServer().findWorkItemTypes(projectAreaHandle, null);
				
				// get the built-in attributes
				List<IAttributeHandle> buildInAttributeHandles = getWorkItemServer().findBuiltInAttributes(projectAreaHandle, null);
				
				// get the attributes of the project area
				List<IAttribute> attributesInProject = getWorkItemServer().findAttributes(projectAreaHandle, null);
				if (null != types)
				{
					// find the work item types who use this enumeration
					for (IWorkItemType type : types)
					{
						// Rebuilt for each type. It holds the type's custom attribute ids plus
						// every built-in attribute id. A built-in attribute that uses the
						// enumeration therefore marks every type.
						Set<UUID> typeAttributeHandles = new HashSet<UUID>();
						
						// get the custom attributes of this work item type
						List<IAttributeHandle> typeCustomAttributeHandles = type.getCustomAttributes();
						if (null != typeCustomAttributeHandles)
						{
							for (IAttributeHandle handle : typeCustomAttributeHandles)
							{
								typeAttributeHandles.add(handle.getItemId());
							}
						}
						
						// add the built-in attributes
						if (null != buildInAttributeHandles)
						{
							for (IAttributeHandle handle : buildInAttributeHandles)
							{
								typeAttributeHandles.add(handle.getItemId());
							}
						}
						
						// find the attribute who uses this enumeration
						if (null != attributesInProject)
						{
							for (IAttribute attribute : attributesInProject)
							{
								// Matched by item id, because the project attributes are full
								// items while the type and built-in lists hold handles.
								if (typeAttributeHandles.contains(attribute.getItemHandle().getItemId()))
								{
									// check whether this attribute uses the enumeration
									String attributeTypeId = attribute.getAttributeType();
									// An attribute uses the enumeration when its attribute type id
									// equals the enumeration id.
									if (enumerationId.equals(attributeTypeId))
									{
										// the enumeration of this work item type is changed
										generateModifyChangeEvent(type.getIdentifier(), projectAreaHandle);
										// One modify event per type is enough, even when several
										// of its attributes use the enumeration.
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Issue a modify change event for every work item type of the project area when a category or
	 * deliverable is modified.
	 * @param event - category or deliverable change event
	 * @throws TeamRepositoryException
	 */
	private void processCategoryOrDeliverableChange(IChangeEvent event) throws TeamRepositoryException 
	{
		IProcessAreaHandle processArea = event.getProcessArea();
		// instanceof also rejects a null process area. Events on any other process area kind issue
		// nothing.
		if (processArea instanceof IProjectAreaHandle)
		{
			// the deliverable change/category change affects all of the work item types in the project area
			IProjectAreaHandle projectArea = (IProjectAreaHandle)processArea;
			List<IWorkItemType> types = getWorkItemServer().findWorkItemTypes(projectArea, null);
			for (IWorkItemType type : types)
			{
				generateModifyChangeEvent(type.getIdentifier(), projectArea);
			}
		}
	}

	/**
	 * Generate Jazz TRS change event for the work item type changed.
	 * 
	 * @param typeId
	 * @param projectAreaHandle
	 * @throws TeamRepositoryException
	 */
	protected void generateModifyChangeEvent(String typeId, IProjectAreaHandle projectAreaHandle)
            throws TeamRepositoryException 
    {
        // Each call saves a separate event, so a change touching three types saves three events.
        IChangeEvent changeEvent = (IChangeEvent) IChangeEvent.ITEM_TYPE.createItem();
        // The context id is the project area UUID, which scopes the event to that project.
        changeEvent.setContextId(projectAreaHandle.getItemId());
        changeEvent.setProcessArea(projectAreaHandle);
        // This category must stay in
        // WorkItemTypeShapeTrackedResourceSetProvider.getChangeCategories, or the TRS feed will
        // not pick the event up.
        changeEvent.setCategory("com.ibm.team.feeds.workitem.type.shape.Change");
        changeEvent.setStringExtension("workitem_type_id", typeId);
        // The TRS modified time is the moment the event is built, not the time of the original
        // configuration change.
        getWorkItemServer().setChangeEventModifiedTimeForTRS(changeEvent, new Timestamp(System.currentTimeMillis()));
        getChangeEventService().save(changeEvent);
    }

	/**
	 * The service is looked up on every call rather than cached in a field.
	 */
	protected IInternalWorkItemServer getWorkItemServer() 
	{
		return (IInternalWorkItemServer) getService(IInternalWorkItemServer.class);
	}

	protected IChangeEventService getChangeEventService() 
	{
		return (IChangeEventService) getService(IChangeEventService.class);
	}

}
