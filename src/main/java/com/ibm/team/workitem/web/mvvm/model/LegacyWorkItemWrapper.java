package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItem;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.LinkCommands;
import com.ibm.team.workitem.web.model.links.LinksClient;

/**
 * Wraps a legacy WorkItemProxy and the legacy WorkItem built on it.
 * 
 */
public abstract class LegacyWorkItemWrapper extends Destroyable{
	
	/** Legacy API, the proxy of the work item. */
	protected final WorkItemProxy _proxy; 
	
	/** Legacy API. Work item built on the proxy. **/
	protected final WorkItem _legacyWorkItem;
	
	/** Takes in an already existing WorkItemProxy instance in order to construct the wrapper WorkItem instance.
	 *  @param workItemProxy the proxy instance of the work item.
	 *  @see _getProxy */
	protected LegacyWorkItemWrapper(WorkItemProxy workItemProxy){
		_proxy = workItemProxy;
		// The legacy WorkItem is built over the same proxy instance that _getProxy returns.
		_legacyWorkItem = new WorkItem(_proxy);
	}
	/**  @return the proxy-instance used for modifying the work item. */
	public WorkItemProxy _getProxy(){
		return _proxy;
	}
	
	//TODO remove method below
	protected Object _getProxyValue(String attributeId){
		// Reads from the proxy path ["attributes", attributeId], not through the legacy WorkItem.
		return _proxy.getValue(new ItemProxy.GetValueArgs(new String[]{"attributes", attributeId}));
	}
	
	//TODO remove method below
	protected void _setProxyValue(String attributeId, Object proxyValue){
		// The attribute id is passed both as the id and as the last segment of the "attributes"
		// path.
		_proxy.setValue(new WorkItemProxy.SetValueArgs(attributeId, new String[]{"attributes", attributeId}, proxyValue));
	}
	public Attribute getAttribute(String attributeId){
		return _proxy.getAttribute(attributeId);
	}
	
	public String getLocationUri(){
		return _proxy.getLocationUri();
	}
	
	public String getUrl(){
		return _proxy.getUrl();
	}
	public JSMap<LinkCommands.LinkCommand[]> getSaveCommands(){
		// Starts from a fresh empty map, so the result holds only the commands the proxy adds.
		return _proxy.getSaveCommands(new JSMap<LinkCommands.LinkCommand[]>());
	}
	
	protected JSMap<LinkCommands.LinkCommand[]> _getLinkCommands(JSMap<LinkCommands.LinkCommand[]> allCommands){
		return _proxy.getLinkCommands(allCommands);
	}
	
	protected JSMap<LinkCommands.LinkCommand[]>  _getLinkTypeSaveCommands(JSMap<LinkCommands.LinkCommand[]> allCommands,String linkTypeId){
		return _proxy._getLinkTypeSaveCommands(allCommands, linkTypeId);
	}
	protected JSMap<LinkCommands.LinkCommand[]>  _getAttachmentSaveCommands(JSMap<LinkCommands.LinkCommand[]> allCommands) {
		return _proxy._getAttachmentSaveCommands(allCommands);
	}
	
	protected void _setEditableLinkTypes(IList<IEndPointDescriptor> endPoints){
		// Each end point descriptor is replaced by its link type DTO, looked up in
		// LinksClient.linkTypeDtos, in the list's order.
		_proxy.setEditableLinkTypes(
				(LinkTypeDTO[]) dojo.map(
				(IEndPointDescriptor[]) endPoints.toArray(),
				new dojo.Mapper<IEndPointDescriptor, LinkTypeDTO>() {

					@Override
					public LinkTypeDTO map(IEndPointDescriptor element, int index,
							IEndPointDescriptor[] array) {
						return (LinkTypeDTO) LinksClient.linkTypeDtos.get(element);
					}
				}));
	}
	
	/**
	 * Package-private so that only model classes in this package reach the legacy WorkItem.
	 */
	WorkItem _getWorkItem(){
		return _legacyWorkItem;
	}
	
	public String getWorkItemItemId(){
		return _legacyWorkItem.getWorkItemItemId();
	}
	public String getProjectAreaItemId(){
		return _legacyWorkItem.getProjectAreaItemId();
	}
	
	public Object _getValue(String attributeId){
		return _legacyWorkItem.getValue(attributeId);
	}
	
	public void updateValue(String attributeId){
		_legacyWorkItem.updateValue(attributeId);
	}
	
	public abstract void openWorkItemSelectionDialogForAddingDuplicateOfLink();
}
