/*
 * Copies planning attribute values between plan elements and the work item proxies of the shared
 * work item cache. Connecting a proxy raises its use count and initializes it asynchronously. On
 * success the proxy is stored in fConnectedProxies and handed to the caller's future, and
 * disconnecting gives the count back. toProxy pushes plan values into a connected proxy through
 * value paths built by getValuePath. fromProxy and fromProxies read each proxy's changed attribute
 * paths back into plan elements, resolving reference-typed values through the planning item store
 * before the future completes.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowActionAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.workitem.web.cache.internal.Cache;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.ItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyClient;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxyFactory;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class WorkItemAttributeValueSync extends DojoObject {

	// Connected proxies, keyed by item id
	public static JSMap<WorkItemProxy> fConnectedProxies = new JSMap<WorkItemProxy>();
	
	/**
	 * Creates and initializes a proxy for a work item that does not exist yet, of the given type.
	 * The map key is only known once initialization gives the proxy an item id, so the entry is
	 * added inside onSuccess rather than here.
	 */
	public static void connectNewWorkItemProxy(IWorkItemType workItemType, final IFuture<WorkItemProxy , Object> future) {
		WorkItemProxyFactory.GetProxyArgs proxyArgs= new WorkItemProxyFactory.GetProxyArgs();
		proxyArgs.createIfNeeded= true;
		final WorkItemProxy proxy= WorkItemProxyFactory.getWorkItemProxy(proxyArgs);
		
		// Taken before initialize so the proxy stays held while the request is in flight; success
		// leaves the count for the caller, and onError gives it back.
		proxy.incrementUseCount();
		WorkItemProxyClient.InitializeArgs initArgs= new WorkItemProxyClient.InitializeArgs();
		// Only attribute values are needed here, so neither the editor nor the inline presentation
		// is fetched.
		initArgs.fetchEditorPresentation= false;
		initArgs.fetchInlinePresentation= false;
		initArgs.type= workItemType.getItemId();
		initArgs.onSuccess= new ItemProxyClient.IInitializeCallback() {

			@Override
			public void invoke() {
				// Initialization must have assigned an item id, because it becomes the key in
				// fConnectedProxies.
				assert proxy.getItemId() != null;
				fConnectedProxies.put(proxy.getItemId(), proxy);
				
				future.callback(proxy);
			}
			
		};
		initArgs.onError= new ItemProxyClient.IInitializeCallback() {

			@Override
			public void invoke() {
				future.errback(new JavaScriptException(proxy));
				
				proxy.decrementUseCount(true);
			}
			
		};
		proxy.initialize(initArgs);
	}

	/**
	 * Hands the future an initialized proxy for an existing work item. It reuses the
	 * fConnectedProxies entry when that entry already has an item id, and then takes no further
	 * use count. Otherwise the proxy is fetched by the element's ID attribute and initialized with
	 * its item type.
	 */
	public static void connectWorkItemProxy(final IPlanElement planElement, final IFuture<WorkItemProxy , Object> future) {
		assert ((IPlanItem) planElement.getAdapter(IPlanItem.class)) != null;
		assert planElement.isDefined(IPlanItem.ITEM_TYPE);
		assert planElement.isDefined(IPlanItem.ID);
		
		WorkItemProxy cachedProxy= (WorkItemProxy) fConnectedProxies.get(planElement.getIdentifier());
		if (cachedProxy != null && cachedProxy.getItemId() != null) {
			// Ok, this has already been initialized
			future.callback(cachedProxy);
			return;
		}
		
		WorkItemProxyFactory.GetProxyArgs proxyArgs= new WorkItemProxyFactory.GetProxyArgs();
		proxyArgs.createIfNeeded= true;
		// The factory looks the proxy up by the ID attribute, while the cache map below is keyed
		// by the plan element identifier.
		proxyArgs.id= ((Integer)planElement.getAttributeValue(IPlanItem.ID));
		final WorkItemProxy proxy= WorkItemProxyFactory.getWorkItemProxy(proxyArgs);
		
		proxy.incrementUseCount();
		WorkItemProxyClient.InitializeArgs initArgs= new WorkItemProxyClient.InitializeArgs();
		initArgs.fetchEditorPresentation= false;
		initArgs.fetchInlinePresentation= false;
		initArgs.type= ((IWorkItemType) planElement.getAttributeValue(IPlanItem.ITEM_TYPE)).getItemId();
		initArgs.onSuccess= new ItemProxyClient.IInitializeCallback() {

			@Override
			public void invoke() {
				fConnectedProxies.put(planElement.getIdentifier(), proxy);
				
				future.callback(proxy);
			}
			
		};
		initArgs.onError= new ItemProxyClient.IInitializeCallback() {

			@Override
			public void invoke() {
				future.errback(new JavaScriptException(proxy));
				
				proxy.decrementUseCount(true);
			}
			
		};
		proxy.initialize(initArgs);
		
	}
	
	/**
	 * Releases the use count taken when the element was connected; an element with no entry in
	 * fConnectedProxies is ignored.
	 */
	public static void disconnectWorkItemProxy(final IPlanElement planElement) {
		WorkItemProxy proxy= (WorkItemProxy) fConnectedProxies.get(planElement.getIdentifier());
		
		if (proxy == null) {
			return;
		}
		
		proxy.decrementUseCount(true);
	}
	
	/**
	 * Writes the listed attributes of the proxy's plan element into the proxy, with one setValue
	 * per value path. Work item attributes go through the marshaller, workflow actions are set by
	 * action id, and references edit the proxy's linkTypes list. Attributes of any other kind are
	 * passed over.
	 */
	public static void toProxy(WorkItemProxy proxy, IPlanModel planModel, IPlanningAttributeIdentifier[] attributes) {
		assert proxy.getItemId() != null;
		final IPlanElement planElement= planModel.getPlanElement(proxy.getItemId());
		assert planElement != null;
		
		for (IPlanningAttributeIdentifier attributeId : attributes) {
			IPlanningAttribute<?> attribute= planModel.findAttribute(attributeId);
			WorkItemProxy.Attribute setArgs= null;
			if (attribute instanceof PlanningWorkItemAttribute2) {
				IWorkItemAttribute workItemAttribute= ((PlanningWorkItemAttribute2)attribute).getWorkItemAttribute();
				
				Object planningValue= planElement.getAttributeValue(attribute);
				Object workItemValue= WorkItemAttributeValueMarshaller.toWorkItems(workItemAttribute, planningValue);
				
				setArgs= new WorkItemProxy.Attribute();
				setArgs.path= getValuePath(attribute);
				setArgs.attributeId= workItemAttribute.getInternalId();
				setArgs.value= workItemValue;
				proxy.setValue(setArgs);
				
				// A valid duration also gets its label field set, at the value path with the last
				// segment replaced, e.g. [attributes, id, id] becomes [attributes, id, label].
				if (workItemAttribute.getAttributeType() == WorkItemAttributeType.DURATION && planningValue instanceof IDuration && ((IDuration)planningValue).isValid()) {
					// Also set the label
					setArgs= new WorkItemProxy.Attribute();
					setArgs.path= getValuePath(attribute);
					setArgs.path[setArgs.path.length - 1]= "label"; //$NON-NLS-1$
					setArgs.attributeId= workItemAttribute.getInternalId();
					
					IDuration duration= (IDuration) planningValue;
					if (duration.isSpecified()) {
						// For example, 7200000 ms divided by 3600000 gives 2, written as the label
						// "2"; an unspecified duration clears the label to an empty string.
						double hours= duration.getMilliseconds() / 3600000L;
						setArgs.value= JSNumbers.toString(hours);
					} else {
						setArgs.value= ""; //$NON-NLS-1$
					}
					proxy.setValue(setArgs);
				}
			} else if (attribute instanceof WorkflowActionAttribute) {
				// Special handling for workflow action
				setArgs= new WorkItemProxy.Attribute();
				setArgs.path= getValuePath(attribute);
				// getValuePath returns [attributes, workflowAction, id] for this kind, so the
				// attribute id used here is workflowAction.
				setArgs.attributeId= setArgs.path[1];
				setArgs.value= ((IWorkflowAction)attribute.getValue(planElement)).getId();
				proxy.setValue(setArgs);
			} else if (attribute instanceof ReferenceAttribute) {
				// Special handling for references
				ReferenceAttribute referenceAttribute= (ReferenceAttribute) attribute;
				
				ItemProxy.GetValueArgs getArgs= new ItemProxy.GetValueArgs();
				getArgs.path= new String[] {"linkTypes"}; //$NON-NLS-1$
				
				// A proxy with no linkTypes value is treated as having an empty list.
				LinkTypeDTO[] linkTypes= (LinkTypeDTO[]) proxy.getValue(getArgs);
				if (linkTypes == null) {
					linkTypes= (LinkTypeDTO[]) JSArrays.create();
				}
				LinkTypeDTO linkTypeDTO= null;
				// A match needs the same link type id and an isSource flag opposite to the
				// attribute's, the same inversion used when a new entry is built below; the loop
				// stops at the first match.
				for (int i= 0; linkTypeDTO == null && i < linkTypes.length; i++) {
					if (linkTypes[i].id == referenceAttribute.getLinkType()) {
						if (linkTypes[i].isSource != referenceAttribute.isSource()) {
							linkTypeDTO= linkTypes[i];
						}
					}
				}
				if (linkTypeDTO == null) {
					// There is no entry for this link type yet, so do a set
					linkTypeDTO= new LinkTypeDTO();
					linkTypeDTO.id= referenceAttribute.getLinkType();
					linkTypeDTO.isSource= !referenceAttribute.isSource();
					
					setArgs= new WorkItemProxy.Attribute();
					setArgs.path= getArgs.path;
					// The whole list, with the new entry appended, is written back under the
					// linkTypes path.
					setArgs.value= JSArrays.concat(linkTypes, linkTypeDTO, new LinkTypeDTO[] {});
					proxy.setValue(setArgs);
				}
				
				// Now, add all the new references and mark all the removed ones as deleted.
				IReferences references= (IReferences) attribute.getValue(planElement);
				
				// Each added reference becomes a LinkDTO flagged _isNew with the target item id
				// and comment, appended to linkTypeDTO.linkDTOs; no further setValue follows these
				// edits.
				for (IReference reference : references.getAddedReferences()) {
					LinkDTO[] links= linkTypeDTO.linkDTOs;
					if (links == null) {
						links= (LinkDTO[]) JSArrays.create();
					}
					LinkDTO linkDTO= new LinkDTO();
					linkDTO._isNew= true;
					linkDTO.itemId= reference.getItemHandle().getItemId();
					
					linkDTO.comment= reference.getComment();
					
					linkTypeDTO.linkDTOs= (LinkDTO[])JSArrays.concat(links, linkDTO, new LinkDTO[] {});
				}
				// Removed references are appended the same way but flagged _isDeleted, carrying
				// only the item id and no comment.
				for (IReference reference : references.getRemovedReferences()) {
					getArgs= new ItemProxy.GetValueArgs();
					getArgs.path= getValuePath(attribute);
					
					LinkDTO[] links= linkTypeDTO.linkDTOs;
					if (links == null) {
						links= (LinkDTO[]) JSArrays.create();
					}
					LinkDTO linkDTO= new LinkDTO();
					linkDTO._isDeleted= true;
					linkDTO.itemId= reference.getItemHandle().getItemId();
					
					linkTypeDTO.linkDTOs= (LinkDTO[])JSArrays.concat(links, linkDTO, new LinkDTO[] {});
				}
				
			}
			
		}
	}
	
	/**
	 * Single-proxy form of fromProxies; the proxy must already have an item id.
	 */
	public static void fromProxy(IPlanModel planModel, WorkItemProxy proxy, IFuture<Void, Object> future) {
		assert proxy.getItemId() != null;
		
		doFromProxies(planModel, new WorkItemProxy[] { proxy }, future);
	}
	
	/**
	 * Collects the proxy the cache holds under each plan element's identifier, then syncs all of
	 * them together. Elements with no cached object, or with a cached object of another kind, are
	 * left out.
	 */
	public static void fromProxies(final IPlanModel planModel, IFuture<Void, Object> future) {
		WorkItemProxy[] proxies= new WorkItemProxy[] {};
		
		for (IPlanElement planElement : planModel.getAllPlanElements()) {
			Object cachedObject= Cache.getItemByItemId(planElement.getIdentifier());
			
			if (cachedObject != null && cachedObject instanceof WorkItemProxy) {
				WorkItemProxy proxy= (WorkItemProxy)cachedObject;
				assert proxy.getItemId() != null;
				JSArrays.push(proxies, proxy, new WorkItemProxy[] {});
			}
		}
		
		doFromProxies(planModel, proxies, future);
	}
	
	/**
	 * Reads each proxy's changed attributes into its plan element in two passes. The first pass
	 * sets plain values at once and queues a handle for each reference-typed value. Once the store
	 * resolves the handles, the callback walks the same proxies and keys again and takes resolved
	 * items from the front of the result in queue order. The future completes only after that
	 * second pass.
	 */
	private static void doFromProxies(final IPlanModel planModel, final WorkItemProxy[] proxies, final IFuture<Void, Object> future) {
		final JSMap<PlanningWorkItemAttribute2> attributeMap= new 
			JSMap<PlanningWorkItemAttribute2>();
			
		IProgressMonitor monitor = future.getProgressMonitor();
		monitor.beginTask("Synchronizing Work Items", proxies.length); //$NON-NLS-1$
		
		IPlanningAttribute<?>[] workItemAttriutes= (IPlanningAttribute<?>[]) dojo.filter(planModel.getAllAttributes(), new dojo.Selector<IPlanningAttribute<?>>() {

			@Override
			public boolean select(IPlanningAttribute<?> element, int index, IPlanningAttribute<?>[] arr) {
				return element instanceof PlanningWorkItemAttribute2;
			}
			
		});
		
		// Maps each internal work item attribute id to its planning attribute, so the keys of
		// changedAttributePaths can be looked up directly.
		for (IPlanningAttribute<?> attribute : workItemAttriutes) {
			PlanningWorkItemAttribute2 workItemAttribute= (PlanningWorkItemAttribute2) attribute;
			
			// Only attributes explicitly defined on the work item can be set
			if (workItemAttribute.getWorkItemAttribute() != null) {
				String internalId= workItemAttribute.getWorkItemAttribute().getInternalId();
				
				attributeMap.put(internalId, workItemAttribute);
			}
		}
		
		IUIItemHandle<?>[] handles= (IUIItemHandle<?>[]) JSArrays.create();
		
		for (WorkItemProxy proxy : proxies) {
			assert proxy.getItemId() != null;
			
			IPlanElement planElement= planModel.getPlanElement(proxy.getItemId());
			JSMap<String[]> paths= proxy.changedAttributePaths;
			
			// Find all the changed attributes for this proxy
			for (String internalId : paths.keys()) {
				// A changed attribute with no planning counterpart in the map is skipped.
				PlanningWorkItemAttribute2 attribute= attributeMap.<PlanningWorkItemAttribute2>get(internalId);

				if (attribute == null) {
					continue;
				}

				if (!planElement.isDefined(attribute)) {
					// The plan element does not contain this attribute
					continue;
				}
				
				ItemProxy.GetValueArgs args= new ItemProxy.GetValueArgs();
				args.path= getValuePath(attribute);
				Object newValue= proxy.getValue(args);
				
				IWorkItemAttribute workItemAttribute= attribute.getWorkItemAttribute();
				// Attributes without a reference type hold plain values that convert directly; the
				// others hold an identifier that must first be resolved to an item.
				if (workItemAttribute.getReferenceType() == null) {
					Object newValuePlanning= WorkItemAttributeValueMarshaller.toPlanning(workItemAttribute, newValue);
	
					planElement.setAttributeValue(attribute, newValuePlanning);
					monitor.worked(1);
				} else {
					// Add handle in order to resolve it
					JSArrays.push(handles, getHandle(workItemAttribute, String.valueOf(newValue)), new IUIItemHandle<?>[] {});
				}
			}
		}
		
		PlanningItemStore store= PlanningClient2.getInstance().getItemStore();
		
		
		IFuture.IResultCallback<IUIItem[]> callback= new IFuture.IResultCallback<IUIItem[]>() {

			@Override
			public void call(IUIItem[] result) {
				for (WorkItemProxy proxy : proxies) {
					assert proxy.getItemId() != null;
					
					IPlanElement planElement= planModel.getPlanElement(proxy.getItemId());
					JSMap<String[]> paths= proxy.changedAttributePaths;
					
					// Find all the changed attributes for this proxy
					for (String internalId : paths.keys()) {
						PlanningWorkItemAttribute2 attribute= attributeMap.<PlanningWorkItemAttribute2>get(internalId);
						
						if (attribute == null) {
							continue;
						}
						
						IWorkItemAttribute workItemAttribute= attribute.getWorkItemAttribute();
						if (workItemAttribute.getReferenceType() != null) {
							// shift removes the item from the front of the result, so each
							// resolved item is used once, in the order its handle was queued.
							IUIItem item= (IUIItem) JSArrays.shift(result);
							
							planElement.setAttributeValue(attribute, WorkItemAttributeValueMarshaller.toPlanning(workItemAttribute, item));
						}
					}
				}
				
				future.callback(null);
			}
			
		};
		
		// Resolution errors go straight to the caller's error callback, and resolution shares the
		// same progress monitor.
		IFuture<IUIItem[], Object> onItems= Future.newInstance(callback, future.getErrCallback(), monitor);
		store.withItems(handles, onItems);
	}
	
	/**
	 * Builds a handle of the attribute's reference type for a raw value. An enumeration value is
	 * first joined with the attribute's internal id through CombinedIdentifier.
	 */
	private static IUIItemHandle<IUIItem> getHandle(IWorkItemAttribute attribute, String value) {
		// enumerations have a special value label syntax
		if (attribute.getAttributeType() == WorkItemAttributeType.ENUMERATION) {
			value= CombinedIdentifier.of(new Object[] { attribute.getInternalId(), value });
		}
		return UIItemHandle.<IUIItem>create(attribute.getReferenceType(), value, null);
	}
	
	/**
	 * Returns where a value lives inside the proxy, e.g. [attributes, internal id, content] for a
	 * string attribute or [linkTypes, link type] for references; any other attribute kind gets
	 * null.
	 */
	public static String[] getValuePath(IPlanningAttribute<?> attribute) {
		if (attribute instanceof PlanningWorkItemAttribute2) {
			IWorkItemAttribute workItemAttribute= ((PlanningWorkItemAttribute2)attribute).getWorkItemAttribute();
			return new String[] { "attributes", workItemAttribute.getInternalId(), getValuePathId(workItemAttribute) }; //$NON-NLS-1$
		} else if (attribute instanceof WorkflowActionAttribute) {
			return new String[] {"attributes","workflowAction", "id"}; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (attribute instanceof ReferenceAttribute) {
			return new String[] {"linkTypes", ((ReferenceAttribute) attribute).getLinkType()}; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * String, HTML and tags attributes keep their value under content; every other attribute type
	 * is read by id.
	 */
	private static String getValuePathId(IWorkItemAttribute attribute) {
		switch(attribute.getAttributeType()) {
		case STRING:
		case HTML:
		case TAGS:
			return "content"; //$NON-NLS-1$
		default:
			return "id"; //$NON-NLS-1$
		}
	}
	
}
