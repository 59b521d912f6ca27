/*
 * Wraps a WorkItemProxy and gives access to a work item's attributes by attribute id, reading and
 * writing each value through the proxy under a path of "attributes", the attribute id and a
 * segment. Attribute metadata from the proxy controls several behaviours: the segment used, the
 * type conversion in getValue, value-provider recalculation, value sets and validation. An
 * attribute without metadata falls back to the "id" segment, an OK or null status, and no value
 * set. Change and dependency listeners, and the changed, move, new, read-only and required state,
 * are all delegated to the proxy.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSBoolean;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.ValueSetDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

public class WorkItem extends DojoObject implements com.ibm.team.workitem.api.common.WorkItem, IWorkItem{

	
   	/**
   	 * This is the only store for every read, write and listener of this object, and it is set once
   	 * in the constructor.
   	 */
   	private final WorkItemProxy _proxy;

	public WorkItem(WorkItemProxy workItemProxy) {
		this._proxy = workItemProxy;
	}

	public WorkItemProxy getProxy() {
		return _proxy;
	}
	
	@Override
	public Object getValue(String attributeId) {
		
		/*
		 * Note: we default to id when the attribute is unknown
		 */
		String idSegment= "id";
		
		String attributeType= null;
		Attribute attribute= getAttribute(attributeId);
		if (attribute != null) {
			idSegment= attribute.getIdSegment();
			attributeType = attribute.getAttributeTypeId();
		}
		// The value lives under attributes/<attributeId>/<segment>, so with the default an unknown
		// attribute is read from its "id" entry.
		Object value = _proxy.getValue(new ItemProxy.GetValueArgs(new String[] { "attributes", attributeId, idSegment }));	
		
		if(attributeType == "boolean"){
			/**
			 * explicitly convert value into Boolean; a string value counts as true only if it is "true"
			 */
			value = JSBoolean.Boolean(dojo.isString(value) ? Boolean.valueOf(value == "true") : value);
		}
		else if(attributeType == "integer" || attributeType == "float"){
			// Integer and float attributes are passed through Number, so a stored string such as
			// "3" comes back as the number 3; any other type is returned as stored.
			value = JSNumbers.Number(value);
		}
		return value;
	}
	
	@Override
	public String getLabel(String attributeId) {
			String labelSegment= _getLabelSegment(attributeId);
			// The label segment is always "label", so this reads attributes/<attributeId>/label.
			return (String)_proxy.getValue(new ItemProxy.GetValueArgs(new String[] { "attributes", attributeId, labelSegment }));
	}
	
	@Override
	public boolean isAttributeSet(String attributeId) {
		// This looks one level higher than getValue, so an attribute counts as set when its entry
		// exists, even if its id or label entry is empty.
		if (_proxy.getValue(new ItemProxy.GetValueArgs(new String[] { "attributes", attributeId})) != null) {
			return true;
		}
		return false;
	}
	
	public PresentationEndpointVisibility getWorkItemReferences() {
		return new PresentationEndpointVisibility(_proxy);
	}
	
	@Override
	public String getProjectAreaItemId() {
		return (String)getValue(WorkItemAttributes.PROJECT_AREA);
	}
	
	@Override
	public String getWorkItemTypeId() {
		return (String)getValue(WorkItemAttributes.TYPE);
	}
	
	public String getWorkItemItemId() {
		return _proxy.getItemId();
	}

	public JSMap<Object> getChangedAttributes() {
		return _proxy.changedAttributes;
	}

	public boolean isValueChanged(String attributeId) {
		return _proxy.isAttributeChanged(attributeId);
	}

	public boolean isInMove() {
		return _proxy.isInMove();
	}
	
	public boolean isNew() {
		return _proxy.isNewWorkItem();
	}
	
	public void setValue(String attributeId, Object value) {
		
		String idSegment= _getIdSegment(attributeId);
		// The segment is chosen the same way as in getValue, so a value written here is read back
		// there; the attribute id is also passed on its own to SetValueArgs.
		_proxy.setValue(new WorkItemProxy.SetValueArgs(attributeId, new String[] { "attributes", attributeId, idSegment }, value));
	}
	
	public void setLabel(String attributeId, String label) {
		String labelSegment= _getLabelSegment(attributeId);
		_proxy.setValue(new WorkItemProxy.SetValueArgs(attributeId, new String[] { "attributes", attributeId, labelSegment }, label));
	}
	
	public void updateValue(String attributeId) {
		/*
		 * update dynamic attribute
		 */
		Attribute attribute= getAttribute(attributeId);
		// Only attributes with a value provider are recalculated; other attributes and unknown ids
		// are left untouched.
		if (attribute != null && attribute.hasValueProvider()) {
			Object existing= getValue(attributeId);
			Object calculatedValue= attribute.getValue(this);
			// The values are compared by identity, so a write happens only when the provider
			// returns something other than the stored value.
			if ( existing != calculatedValue ) {
				setValue(attribute.getIdentifier(), calculatedValue);
			}
		}
	}

	public IListenerHandle addDependencyChangedListener(String attributeId, IAttributeListener listener) {
		// This uses the same path as addAttributeChangedListener, but for the "onDependencyChange"
		// event instead of "onchange".
		return new AttributeListenerHandle(this._proxy, new String[] { "attributes", attributeId}, "onDependencyChange", listener);
	}
	
	public IListenerHandle addAttributeChangedListener(String attributeId, IAttributeListener listener) {
		return new AttributeListenerHandle(this._proxy, new String[] { "attributes", attributeId}, "onchange", listener);
	}
	
	public ValueSetDTO getCurrentValueSet(String attributeId) {
		ValueSetDTO result= new ValueSetDTO();
		result.valueSet= this._proxy.getEditPropsValuesForAttribute(attributeId, false);
		return result;
	}
	
	public void getValueSet(String attributeId, final ServiceResponseHandler<UIItemDTO[]> responseHandler) {
		// The value set loads asynchronously: resolved items go to doCallback and a rejection goes
		// to doErrorCallback, and each handler returns its argument so the promise keeps the same
		// result.
		Promise<UIItemDTO[]> promise= _proxy._valueSets.getValueSet(attributeId, new ValueSetProvider.ValueSetParameters(true));
		promise.then(new Promise.IDeferredHandler<UIItemDTO[]>() {

			@Override
			public UIItemDTO[] handle(UIItemDTO[] object) {

				responseHandler.doCallback(object);
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {

			@Override
			public JSError handle(JSError error) {
				responseHandler.doErrorCallback(error);
				return error;
			}
		});

	}
	
	public boolean hasValueSet(String attributeId) {
		Attribute attribute= getAttribute(attributeId);
		if (attribute!=null && attribute.hasValueSet()) {
			return true;
		}
		return false;
	}
	
	public Attribute getAttribute(String attributeId) {
		return _proxy.getAttribute(attributeId);
	}
	
	public void validateValue(String attributeId, ServiceResponseHandler<IStatus> responseHandler) {
		Attribute attribute= getAttribute(attributeId);
		if(attribute!=null) {
			attribute.validateValue(this, responseHandler);
		} else {
			// An attribute without metadata is reported valid at once through the callback.
			responseHandler.doCallback(Status.OK_STATUS);
		}
	}
	
	public IStatus validate(String attributeId) {
		Attribute attribute= getAttribute(attributeId);		
		if(attribute!=null) {
			return attribute.validate(this);
		}
		// Unlike validateValue, an unknown attribute yields null rather than an OK status, so
		// callers must check for null.
		return null;
	}
	
	public boolean isReadOnly(String attributeId) {
    	WorkItemProxy.IsAttributeDynamicallyReadOnly isParams = new WorkItemProxy.IsAttributeDynamicallyReadOnly(attributeId);
        Boolean isDynamicReadOnlyValue = this._proxy.isAttributeDynamicallyReadOnly(isParams);
        // A null answer from the proxy is treated as not read-only.
        return isDynamicReadOnlyValue != null ? isDynamicReadOnlyValue.booleanValue() : false;
	}
	
	public boolean isRequired(String attributeId) {
		return this._proxy.getIsRequired(attributeId);
	}
	
	private String _getIdSegment(String attributeId) {
		String idSegment= "id";
		Attribute attribute= getAttribute(attributeId);
		if (attribute != null) {
			idSegment= attribute.getIdSegment();
		}
		return idSegment;
	}
	
	private String _getLabelSegment(String attributeId) {
		// The attribute id is not consulted, so every attribute uses the "label" segment.
		String labelSegment= "label";
		return labelSegment;
	}
	

	
}
