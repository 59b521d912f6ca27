package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;
import com.ibm.team.workitem.web.model.WorkItemType;

/**
 * A client-side manager of work item {@link #cloneWorkItem clones}.
 */
public class WorkItemWorkingCopyManager extends DojoObject {
	/**
	 * Built-in attributes are cloned only if their identifier is listed here, while custom
	 * attributes are cloned unless excluded below.
	 */
	private static final String[] SUPPORTED_BUILT_IN_ATTRIBUTES = new String[]{
		"description",
		"dueDate",
		"category",
		"foundIn",
		"owner",
		"target",
		"summary",
		"internalTags",
		"internalPriority",
		"internalSeverity",
		"timeSpent"
	};
	
	/**
	 * Custom attributes with these IDs are excluded from the clonable attributes.
	 */
	private static final String[] UNSUPPORTED_CUSTOM_ATTRIBUTES = new String[] {
		"contextId",
		"com.ibm.team.workitem.attribute.voting.upvoters",
		"com.ibm.team.workitem.attribute.voting.score"
	};

	/**
	 * Attributes of these types are excluded from the clonable attributes.
	 */
	private static final String[] UNMIGRATED_ATTRIBUTE_TYPES = new String[]{
		"timeline",
		"approvals",
		"approvalDescriptors"
	};
	
	/**
	 * Returns the clonable attributes for the given {@link WorkItemWorkingCopy}.
	 * 
	 * <p>This will list the supported built-in and custom attributes that have a non-null value, excluding
	 * unsupported custom attributes and unmigrated attribute types.</p>
	 * 
	 * @param	workingCopy
	 *			The working copy to get the clonable attributes for.
	 * 
	 * @return	An array of {@link com.ibm.team.workitem.web.mvvm.model.AttributeModel AttributeModels} that contain metadata about
	 *			clonable attributes.
	 */
	public static AttributeModel<?>[] getClonableAttributes(WorkItemWorkingCopy workingCopy) {
		// Built-in attributes come first in the result, then custom ones, each in the order their
		// maps yield them.
		AttributeModel<?>[] result = (AttributeModel<?>[]) JSArrays.create();
		for(com.ibm.team.workitem.web.client.internal.Attribute buildInAttr : workingCopy.getBuiltInAttributes().values()) {
			// The type exclusion applies to built-in and custom attributes alike and is checked
			// before the identifier lists.
			if(JSArrays.indexOf(UNMIGRATED_ATTRIBUTE_TYPES, buildInAttr.getAttributeTypeId()) == -1) {
				if(JSArrays.indexOf(SUPPORTED_BUILT_IN_ATTRIBUTES, buildInAttr.getIdentifier()) != -1) {
					AttributeModel.AttributeModelParams parms = new AttributeModel.AttributeModelParams();
					parms.attributeId = buildInAttr.getIdentifier();
					// This registers a model on the working copy even when its value is null and
					// it is then left out of the result.
					AttributeModel<Object> attributeModel = workingCopy.registerAttributeModel(parms);
					
					if(!attributeModel.isNullValue()) {
						JSArrays.push(result, attributeModel);
					}
				}
			}
		}
		
		for(com.ibm.team.workitem.web.client.internal.Attribute customAttr : workingCopy.getCustomAttributes().values()) {
			if(JSArrays.indexOf(UNMIGRATED_ATTRIBUTE_TYPES, customAttr.getAttributeTypeId()) == -1) {
				if(JSArrays.indexOf(UNSUPPORTED_CUSTOM_ATTRIBUTES, customAttr.getIdentifier()) == -1) {
					AttributeModel.AttributeModelParams parms = new AttributeModel.AttributeModelParams();
					parms.attributeId = customAttr.getIdentifier();
					AttributeModel<Object> attributeModel = workingCopy.registerAttributeModel(parms);
					
					if(!attributeModel.isNullValue()) {
						JSArrays.push(result, attributeModel);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Creates a new {@link WorkItemWorkingCopy} that is cloned from the given work item.
	 * 
	 * @param	workItem
	 *			The work item to clone.
	 * 
	 * @param	responseHandler
	 *			Handler for receiving the created work item working copy.
	 */
	@Overload
	public static void cloneWorkItem(WorkItemWorkingCopy workItem, ServiceResponseHandler<WorkItemWorkingCopy> responseHandler) {
		// JSConstants.VOID fails the null check in the three-argument form, so all built-in
		// attributes are cloned.
		cloneWorkItem(workItem, responseHandler, (String[]) JSConstants.VOID);
	}
	
	/**
	 * Creates a new {@link WorkItemWorkingCopy} that is cloned from the given work item.
	 * 
	 * @param	workItem
	 *			The work item to clone.
	 * 
	 * @param	responseHandler
	 *			Handler for receiving the created work item working copy.
	 *
	 * @param	attributesToCloneParams
	 *			The IDs of the attributes to clone.  If <code>null</code>, all built-in attributes are cloned.
	 */
	public static void cloneWorkItem(WorkItemWorkingCopy workItem, ServiceResponseHandler<WorkItemWorkingCopy> responseHandler, String[] attributesToCloneParams) {
		// The caller's array is cloned so that changing it before the new work item arrives does
		// not change which attributes get copied.
		String[] attributesToClone =  attributesToCloneParams != null ? (String[]) dojo.clone(attributesToCloneParams) : WorkItemAttributes.BUILT_IN;
		
		// Type and project area are read now, at call time, and must be set on the source, since
		// their identifiers are taken without a null check.
		String typeId = ((WorkItemType) workItem.getValue("workItemType")).getIdentifier();
		String projectAreaId = ((Item) workItem.getValue("projectArea")).getItemId();
		
		// A creation failure reaches the caller's doErrorCallback unchanged, and no attribute is
		// copied.
		newWorkItem(typeId, projectAreaId, new ServiceResponseHandler<WorkItemWorkingCopy>(new ServiceResponseHandler.IServiceResponseCallback<WorkItemWorkingCopy>() {
			@Override
			public void invoke(WorkItemWorkingCopy clonedWorkItem) {
				// Values are read from the source when the new work item arrives, so edits made to
				// the source in the meantime are included.
				for(String attributeId : attributesToClone) {
					clonedWorkItem.setValue(attributeId, workItem.getValue(attributeId));
				}
				
				// The handler receives the clone only after every listed attribute has been set.
				responseHandler.doCallback(clonedWorkItem);
			}
		}, (ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>) Functions.getFunction(responseHandler, "doErrorCallback")));
	}
	
	/**
	 * Creates a new work item of the given type.
	 * 
	 * @param	workItemType
	 *			The type of the new work item.
	 * 
	 * @param	projectAreaItemId
	 *			The item ID of the project area to associate to the new work item.
	 * 
	 * @param	responseHandler
	 *			Handler for receiving the created work item working copy.
	 */
	public static void newWorkItem(String workItemType, String projectAreaItemId, ServiceResponseHandler<WorkItemWorkingCopy> responseHandler) {
		WorkItemProxyFactory.ParmsGetWorkItemProxy args = new WorkItemProxyFactory.ParmsGetWorkItemProxy();
		// These three settings together give a fresh proxy for an unsaved item instead of one
		// taken from the cache.
		args.createIfNeeded = true;
		args.doNotGetFromCache = true;
		args.id = -1; //No id yet!
		com.ibm.team.workitem.web.cache.internal.WorkItemProxy workItemProxy = WorkItemProxyFactory.getWorkItemProxy(args);
		
		WorkItemProxyClient.InitializeArgs initArgs = new WorkItemProxyClient.InitializeArgs();
		initArgs.type = workItemType;
		// Only the working copy is needed, so no editor or inline presentation is fetched.
		initArgs.fetchEditorPresentation = false;
		initArgs.fetchInlinePresentation = false;
		initArgs.projectAreaItemId = projectAreaItemId;
		initArgs.onSuccess = new ItemProxyClient.IInitializeCallback() {
			@Override
			public void invoke() {
				responseHandler.doCallback(workItemProxy.getWorkingCopy());
			}
		};
		initArgs.onError = new ItemProxyClient.IInitializeErrorCallback() {
			@Override
			public void invoke(TeamRepositoryExceptionData errorObject) {
				responseHandler.doErrorCallback(errorObject);
			}
		};
		// Initialization starts last, once both callbacks are in place.
		workItemProxy.initialize(initArgs);
	}
	
	/**
	 * Returns a work item proxy that backs the given work item client object.
	 */
	@Inline(value="${workItem}._proxy")
	private static native WorkItemProxy _getProxy(WorkItem workItem);
}
