/*
 * Wraps a legacy work item proxy and exposes its attributes as typed model values. Reads convert
 * the raw proxy value through AttributeTypes together with the attribute's converted null value.
 * Writes convert back and touch the proxy only when compareValue reports a difference from the
 * current model value. Attribute models are created lazily per id, cached in one map, and
 * destroyed along with the wrapper. When the new linking flag is on at construction, the wrapper
 * records editable link types once the project's link types load, owns a LinksProxyListener over
 * the proxy and the reference tracker, and merges the tracker's commands into the save-time link
 * commands.
 */
package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.ui.util.Flags;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.shared.common.Comment;
import com.ibm.team.workitem.shared.common.Contributor;
import com.ibm.team.workitem.shared.common.RichText;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.AttributeEntry;
import com.ibm.team.workitem.web.client.dtos.LinkDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.AttributeListenerHandle;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.client.internal.PresentationEndpointVisibility;
import com.ibm.team.workitem.web.client.internal.ValueSetProvider;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;
import com.ibm.team.workitem.web.internal.model.links.LinksProxyListener;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.internal.model.types.ListAttributeType;
import com.ibm.team.workitem.web.model.ProjectConfigurationRegistry;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.LinkCommands;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.ui.internal.page.EventTopics;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.PickerDelegate;

/**
 * In this context, the 'working copy' refers to a legacy work item proxy.
 * 
 * The workitem model should provide bidirectional conversions for converting
 * from legacy to model and for converting from model to legacy values.
 */
public class WorkItemWorkingCopy extends LegacyWorkItemWrapper {

	/**
	 * Cache of attribute models keyed by attribute id. It is filled by registerAttributeModel and
	 * getAttributeModel, and every entry is destroyed in destroy.
	 */
	private final JSMap<AttributeModel<?>> _attributeModels = new JSMap<AttributeModel<?>>();
	/**
	 * Passed through own and cast back. The same instance feeds the links listener, the link
	 * command merge and the duplicate-of picker.
	 */
	private final WorkItemReferences _workItemReferences = (WorkItemReferences) own(new WorkItemReferences());
	/**
	 * Read once from Flags at construction, so one instance keeps a single linking mode for its
	 * whole life.
	 */
	private final boolean _newWorkItemModel;

    
    private WorkItemWorkingCopy(WorkItemProxy workItemProxy) {
        super(workItemProxy);
        
        _newWorkItemModel = Flags.useNewLinking();
        
        if (_newWorkItemModel) {
        	// Record the editable link types once the project's link types are loaded
        	Promise<IList<IEndPointDescriptor>> projectLinkTypes = getLinkTypes().then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>(){
        		@Override
        		public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
        			_setEditableLinkTypes(object);
        			return object;
        		}
        	});
        	// The listener gets the chained promise, which resolves only after
        	// _setEditableLinkTypes has run on the loaded list.
        	own(new LinksProxyListener(_proxy, _workItemReferences, projectLinkTypes));
        }
	}
    
    public boolean newWorkItemModel() {
    	return _newWorkItemModel;
    }
    
    /**
	 * Returns an object capable of tracking references to other work items. 
	 */
	public WorkItemReferences getWorkItemReferences() {
		return _workItemReferences;
	}

	/**
     * With the new linking model, adds the time sheet entry save commands and merges
     * the commands of the tracked work item references.
     */
	@Override
	protected JSMap<LinkCommands.LinkCommand[]> _getLinkCommands(JSMap<LinkCommands.LinkCommand[]> allLinkCommands) {
		// The time sheet entry save commands go into the caller's map before the reference
		// commands are merged in, and that same map is returned.
		if (_newWorkItemModel) {
	        _getLinkTypeSaveCommands(allLinkCommands, "com.ibm.team.workitem.linktype.timeSheetEntry");
	        LinkCommands.mergeLinkCommands(_workItemReferences, allLinkCommands);
	        return allLinkCommands;
		} else {
			return super._getLinkCommands(allLinkCommands);
		}
	}
	
	/**
	 * Creates a list of all available link types for the current project area
	 * using the new model
	 */
	public Promise<IList<IEndPointDescriptor>> getLinkTypes() {
		// Each call asks the registry for the configuration of this work item's project area.
		return ProjectConfigurationRegistry.getInstance()
				.getConfiguration(getProjectAreaItemId())
				.getLinkTypes();
	}
	
	public WorkItem getScriptSourceWorkItem() {
		return _legacyWorkItem;
	}

	public boolean isNew() {
		return _proxy.isNewWorkItem();
	}
	
	public boolean isReadOnly(String attributeId) {
		WorkItemProxy.IsAttributeDynamicallyReadOnly isParams = new WorkItemProxy.IsAttributeDynamicallyReadOnly(attributeId);
		Boolean isDynamicReadOnlyValue = _proxy.isAttributeDynamicallyReadOnly(isParams);
		// A null answer from the proxy is treated as not read-only.
		return isDynamicReadOnlyValue != null ? isDynamicReadOnlyValue : false;
	}
	
	public boolean isRequired(String attributeId) {
		return _proxy.getIsRequired(attributeId);
	}
    
	/**
	 * Registers an attribute model, allowing clients to provide initial presentation state
	 * (label and type) before setting values.
	 * The label and type are not required for cases where the attribute already exists in the work item.
	 * @param params the model parameters; the attribute id is required
	 * @return the registered attribute model
	 */
    public <M> AttributeModel<M> registerAttributeModel(AttributeModel.AttributeModelParams params){
		// A missing id fails before the cache is consulted.
		if (params.attributeId == null) {
			throw new JavaScriptException("Attribute ID is a required entry in the model parameters");
		}
		// An already registered model is returned unchanged, and the label or type in later params
		// are ignored.
		AttributeModel<M> attributeModel = (AttributeModel<M>) _attributeModels.get(params.attributeId);
		if (attributeModel == null) {
			params.workItem = this;
			String attributeId = params.attributeId;
			Attribute attr = getAttribute(attributeId);
			// Only the missing half is filled from the attribute. For example, label "Foo" with a
			// null type on an existing attribute keeps "Foo" and takes the type from the
			// attribute. Without an attribute, params missing either half are passed on as they
			// are.
			if ((params.attributeLabel != null && params.attributeTypeId != null)
					|| attr != null) {
				params.attributeLabel = params.attributeLabel != null ? params.attributeLabel
						: attr.getLabel();
				params.attributeTypeId = params.attributeTypeId != null ? params.attributeTypeId
						: attr.getAttributeTypeId();
			}
			attributeModel = new AttributeModel<M>(params);
			_attributeModels.put(params.attributeId, attributeModel);
		}
		return attributeModel;
    }
    
    /** 
     * Retrieves the attribute model for an attribute id, creating it if the attribute exists.
     * @param attributeId 
     * @return the attribute model, or null if there is no such attribute
     */
    public <M> AttributeModel<M> getAttributeModel(String attributeId) {
        // Ids without an attribute are not cached, so this returns null and a later call looks the
        // attribute up again.
        if (!_attributeModels.contains(attributeId)) {
        	Attribute attr = getAttribute(attributeId);
        	if (attr != null) {
        		AttributeModel.AttributeModelParams params = new AttributeModel.AttributeModelParams().workItem(this)
                										.attributeId(attributeId)
                										.attributeLabel(attr.getLabel())
                										.attributeTypeId(attr.getAttributeTypeId());
        		AttributeModel<M> attributeModel = new AttributeModel<M>(params);
        		_attributeModels.put(attributeId, attributeModel);
        	}
        }
        return (AttributeModel<M>) _attributeModels.get(attributeId);
    }
	
	public <M> boolean setValue(String attributeId, M modelValue) {
		// Returns whether the proxy was written. The result is false when the converted value
		// equals the current one.
		return _setValueForProxy(getAttribute(attributeId), modelValue);
	}
	
	/**
	 * Returns the model value of an attribute, converted from the legacy proxy value.
	 * @param attributeId
	 * @return the model value
	 */
	public <M> M getValue(String attributeId){
		return _getValueFromProxy(getAttribute(attributeId));
	}
	
	private <M> boolean _setValueForProxy(Attribute attribute, M modelValue) {
		// Types with no AttributeTypes entry fall back to writing the raw value, logging it and
		// reporting true without any comparison.
		AttributeType<M> attributeType = AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
		if (attributeType != null) {
			// The attribute's null value is converted into model form so that reading the current
			// value for comparison can fall back on it.
			M nullValue = (M) AttributeTypes.toValue(attributeType, attribute.getNullValue());
			return _doSetValue(attribute.getIdentifier(), attributeType, modelValue, nullValue);
		} else {
			// Model value's have not yet been migrated to MVVM framework
			_logModelNotMigrated(attribute.getAttributeTypeId(), modelValue);
			this._setProxyValue(attribute.getIdentifier(), modelValue);
			return true;
		}
	}
  
	private <M> boolean _doSetValue(String attributeId, AttributeType<M> attributeType, M modelValue, M nullValue) {
		// Equal values skip the proxy write entirely, so no proxy update comes from this path.
		if (!attributeType.compareValue(modelValue, _doGetValue(attributeId, attributeType, nullValue))) {
			this._setProxyValue(attributeId, AttributeTypes.toLegacyValue(attributeType, modelValue));
			return true;
		}
		return false;
	}
    
	/**
     * Called internally to update the value of a dependent. If there is no attribute model it should
     * be notified of the value change by calling this. The attribute model mechanism handles this
     * if it is instantiated. 
     * 
     * @param dependentAttributeId 
     */
    public void updateDependentAttributeValue(String dependentAttributeId) {
        // getAttributeModel creates a model whenever the attribute exists, so updateValue is
        // reached only for ids that have no attribute.
        AttributeModel attributeModel = getAttributeModel(dependentAttributeId);
        if (attributeModel == null) {
        	updateValue(dependentAttributeId);
        }
    }

	private <M> M _getValueFromProxy(Attribute attribute) {
		// The raw value is fetched first but is returned directly only for types not registered
		// with AttributeTypes.
		Object proxyValue = this._getProxyValue(attribute.getIdentifier());
		AttributeType<M> attributeType = AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
		if (attributeType != null) {
			M nullValue = (M) AttributeTypes.toValue(attributeType, attribute.getNullValue());
			return _doGetValue(attribute.getIdentifier(), attributeType, nullValue);
		} else {
			// Model value has not yet been migrated to the MVVM framework.
			_logModelNotMigrated(attribute.getAttributeTypeId(), proxyValue);
			return (M) proxyValue;
		}
	}
    
	private <M> M _doGetValue(String attributeId, AttributeType<M> attributeType, M nullValue) {
		// The current proxy value is converted with the null value passed alongside.
		return (M) AttributeTypes.toValue2(attributeType, _getProxyValue(attributeId), nullValue);
	}

    public IStatus validate(String attributeId) {
        Attribute attribute = getAttribute(attributeId);
        if (attribute != null) {
        	return attribute.validate(_legacyWorkItem);
        }
        // Unknown attributes give null here, whereas validateValue reports OK for them.
        return null;
    }
    
    public void validateValue(String attributeId, final ServiceResponseHandler<IStatus> responseHandler) {
    	Attribute attribute = getAttribute(attributeId);
    	if (attribute != null) {
    		attribute.validateValue(_legacyWorkItem, responseHandler);
    	} else {
    		// Unknown attributes answer OK at once, so the handler is called in either branch.
    		responseHandler.doCallback(Status.OK_STATUS);
    	}
    }
    
    public boolean hasValueSet(String attributeId) {
    	Attribute attribute = getAttribute(attributeId);
    	return (attribute != null && attribute.hasValueSet());
    }
    
	public <M> Promise<IList<M>> getAttributeValueSet(String attributeId, ValueSetProvider.ValueSetParameters params) {
		// A separate Deferred carries the converted list, while the value-set promise's own
		// handler still returns the raw DTO array.
		final Deferred<IList<M>> deferredResult = new Deferred<IList<M>>();
		Promise<UIItemDTO[]> deferred = _proxy._valueSets.getValueSet(attributeId, params);
		deferred.then(new Promise.IDeferredHandler<UIItemDTO[]>() {
			@Override 
			public UIItemDTO[] handle(UIItemDTO[] values) {
				// The model's type and null value are preferred. Otherwise both are derived from
				// the attribute, which also creates the model if the attribute exists.
				AttributeModel<M> attributeModel = getAttributeModel(attributeId);
				final M nullValue;
				final AttributeType<M> attributeType;
				final AttributeType<M> valueType;
				if (attributeModel == null) {
					Attribute attribute = getAttribute(attributeId);
					attributeType = AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
					if (attributeType == null) {
						// An unregistered type resolves with an empty list rather than rejecting.
						_logModelNotMigrated(attributeId, values);
						deferredResult.resolve(Collections.<M> emptyList());
						return values;
					}
					nullValue = (M) AttributeTypes.toValue(attributeType, attribute.getNullValue());
				} else {
					attributeType = attributeModel.getAttributeType();
					nullValue = (M) attributeModel.getNullValue();
				}
				// Value-set entries of a list attribute are single elements, so they are converted
				// with the base type rather than the list type.
				if (attributeType instanceof ListAttributeType) {
					// List attribute value sets come as the base type
					valueType = ((ListAttributeType<M>) attributeType).getBaseType();
				} else {
					valueType = attributeType;
				}
				IList<M> answer = new ArrayList<M>(dojo.map(values, new dojo.Mapper<UIItemDTO, M>() {
					@Override
					public M map(UIItemDTO element, int index, UIItemDTO[] array) {
						return (M) AttributeTypes.toValue2(valueType, element, nullValue);
					}
				}));
				deferredResult.resolve(answer);
				return values;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				// Failures from fetching the value set reject the returned promise with the same
				// error.
				deferredResult.reject(error);
				return error;
			}
		});
		return deferredResult;
	}
	
	public JSMap<Attribute> getBuiltInAttributes() {
		JSMap<Attribute> result = new JSMap<Attribute>();
		JSMap<Attribute> attributeMap = _proxy.getAttributeMap();
		// Each result entry is keyed by the attribute's identifier rather than the map key, and
		// membership is tested with indexOf against BUILT_IN.
		for (String attributeKey : attributeMap.keys()) {
			String attributeId = attributeMap.get(attributeKey).getIdentifier();
			if (JSArrays.indexOf(WorkItemAttributes.BUILT_IN,attributeId) != -1) {
				result.put(attributeId, getAttribute(attributeId));
			}
		}
		return result;
	}
    
	public JSMap<Attribute> getCustomAttributes() {
		JSMap<Attribute> result = new JSMap<Attribute>();
		JSMap<Attribute> attributeMap = _proxy.getAttributeMap();
		// The exact complement of getBuiltInAttributes: every attribute whose identifier is absent
		// from BUILT_IN.
		for (String attributeKey : attributeMap.keys()) {
			String attributeId = attributeMap.get(attributeKey).getIdentifier();
			if (JSArrays.indexOf(WorkItemAttributes.BUILT_IN,attributeId) == -1) {
				result.put(attributeId, getAttribute(attributeId));
			}
		}
		return result;
	}

	public void addWorkItemLink(IEndPointDescriptor linkDescriptor, WorkItemWorkingCopy target) {
		// The path addresses the link DTO array for this link type within the proxy's link data.
		String[] path = new String[] {"linkTypes", linkDescriptor.getLinkTypeId(), "linkDTOs"};
		
		ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
		getLinkValueArgs.path = path;
		getLinkValueArgs.isSource = linkDescriptor.isSource();
		getLinkValueArgs.defaultValue = JSArrays.create();
		LinkDTO[] values = (LinkDTO[]) _proxy.getValue(getLinkValueArgs);
		// A null from the proxy is replaced with an empty array so that the push below has a
		// target.
		values = values != null ? values : (LinkDTO[]) JSArrays.create();
		
		Integer targetId = target.<Integer>getValue("id");
		
		// The DTO starts as an object marked new with the target id. For target id 42 with summary
		// "Crash", the comment becomes "42: Crash".
		LinkDTO newLink = _newLinkDto(targetId);
		
		newLink.comment = target.<Integer>getValue("id") + ": " + target.<RichText>getValue("summary").getContent();
		newLink.itemId = target.getWorkItemItemId();
		WorkItemDTO targetDto = new WorkItemDTO();
		// The target DTO carries only the id attribute.
		targetDto.attributes = new AttributeEntry[] { new AttributeEntry().key("id").value(targetId) };
		newLink.target = targetDto;
		// The new link is appended to the existing array, and the whole array is written back with
		// this wrapper as caller.
		JSArrays.push(values, newLink, new LinkDTO[0]);
		WorkItemProxy.SetValueArgs addLinkArgs = new WorkItemProxy.SetValueArgs();
		addLinkArgs.path = path;
		addLinkArgs.caller = this;
		addLinkArgs.value = values;
		_proxy.setValue(addLinkArgs);
	}
		
	public PresentationEndpointVisibility getPresentationEndpointVisibility() {
		return new PresentationEndpointVisibility(_proxy);
	}

	public IListenerHandle addDependencyChangedListener(String attributeId, IAttributeListener listener) {
		// Listens for the proxy's "onDependencyChange" event on this attribute's path.
		return new AttributeListenerHandle(_proxy, new String[]{"attributes", attributeId}, "onDependencyChange", listener);
	}
	
	public IListenerHandle addAttributeChangedListener(String attributeId, IAttributeListener listener) {
		// Listens for the proxy's "onchange" event on this attribute's path.
		return new AttributeListenerHandle(_proxy, new String[]{"attributes", attributeId}, "onchange", listener);
	}

	public IListenerHandle addPreSaveListener(final CallBacks.INoArgsCallback listener) {
		// The topic is shared by all work items, so the handler runs the callback only when the
		// event's proxy is this wrapper's proxy. Destroying the returned handle unsubscribes.
		final dojo.SubscribeHandle subscribeHandle = dojo.subscribe("workitem/aboutToSave", this, new dojo.ITopicListener() {
			public void topicInvoked(Object... args) {
				EventTopics.PreSaveEvent event = (EventTopics.PreSaveEvent) args[0];
				if (event.workItemProxy == _proxy) {
					listener.invokeCallback();
				}
			}
		});
		return new IListenerHandle() {
			public void destroy() {
				dojo.unsubscribe(subscribeHandle);
			}
		};
	}
	
	public IList<Contributor> getAffiliatedContributors() {
		// The null contributor comes from the creator attribute's model, or else from its type,
		// and is used to skip unset owner, creator or resolver values.
		AttributeModel<Contributor> contributorModel = getAttributeModel("creator");
		final Contributor nullContributor;
		if (contributorModel == null) {
			Attribute attribute = getAttribute("creator");
			AttributeType<Contributor> attributeType = AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
			nullContributor = (Contributor) AttributeTypes.toValue(attributeType, attribute.getNullValue());
		} else {
			nullContributor = (Contributor) contributorModel.getNullValue();
		}
		// Order of the result: owner, creator and resolver first, then comment creators, then
		// subscribers, each added once by contains.
		String[] contributorTypes = new String[]{"owner", "creator", "resolver"};
		final IList<Contributor> allContributors = new ArrayList<Contributor>();
		dojo.forEach(contributorTypes, new dojo.Iterator<String>() {
			@Override
			public void apply(String contributorAttributeId, int index, String[] contributorTypes) {
				Contributor contributor = WorkItemWorkingCopy.this.<Contributor> getValue(contributorAttributeId);
				if (contributor != null && nullContributor.getItemId() != contributor.getItemId() && !allContributors.contains(contributor)) {
					allContributors.add(contributor);
				}
			}
		});
		IList<Comment> workItemComments = this.<IList<Comment>> getValue("internalComments");
		for (Comment comment : workItemComments) {
			if (!allContributors.contains(comment.getCreator())) {
				allContributors.add(comment.getCreator());
			}
		}
		IList<Contributor> subscribers = this.<IList<Contributor>> getValue("internalSubscriptions");
		// Subscribers may be null and are then skipped, while the comment list is iterated without
		// such a check.
		if (subscribers != null) {
			for (Contributor subscriber : subscribers) {
				if (!allContributors.contains(subscriber)) {
					allContributors.add(subscriber);
				}
			}
		}
		return allContributors;
	}
	
	/**
	 * Returns a 'classic' WorkItem model object holding the id, summary and
	 * URL of this work item.
	 */
	public com.ibm.team.workitem.web.internal.model.WorkItem asWorkItem() {
		// Only id, summary and URL are copied into the new object.
		com.ibm.team.workitem.web.internal.model.WorkItem result = new com.ibm.team.workitem.web.internal.model.WorkItem(getWorkItemItemId());
		result.setValue("id", getValue("id"));
		result.setValue("summary", getValue("summary"));
		result.setUrl(getUrl());
		return result;
	}

	/**
	 * Emitted inline as an object literal holding the new-link marker and the target id.
	 */
	@Inline("{ _isNew: true, id: ${targetId} }")
	private native LinkDTO _newLinkDto(Integer targetId);
	
	private void _logModelNotMigrated(String attributeId, Object value) {
		Console.log("[DEBUG]: " + attributeId + " has not been migrated to MVVM framework. Object to migrate: ");
		Console.debug(value);
	}

	
	@Override
	public void destroy() {
		// Every cached model is destroyed and the map cleared before the superclass tears down.
		for (AttributeModel<?> model : _attributeModels.values()) {
			model.destroy();
		}
		_attributeModels.clear();
		super.destroy();
	}

	public void openWorkItemSelectionDialogForAddingDuplicateOfLink() {
		// Does nothing until the references are resolved. The picker callback links only the first
		// selected work item as duplicate-of.
		if (_workItemReferences.isResolved()) {
			IPickerProvider.PickerContext context = new IPickerProvider.PickerContext().id(PickerDelegate.PickerId.WORKITEM).useModel(true);
			(new PickerDelegate()).openDialog(context, new CallBacks.ICallback<com.ibm.team.workitem.web.internal.model.WorkItem[]>() {
				@Override
				public void invokeCallback(com.ibm.team.workitem.web.internal.model.WorkItem[] targetWorkItems) {
					_workItemReferences.add(WorkItemEndpoints.DUPLICATE_OF_WORK_ITEM, new IReference[] { IReferenceFactory.getInstance().createWorkItemReference(targetWorkItems[0]) });
				}
			});
		}
	}
}
