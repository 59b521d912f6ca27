package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.Collections;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.api.common.WorkItem;
import com.ibm.team.workitem.web.WorkItemConfigurations;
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
import com.ibm.team.workitem.web.internal.model.Comment;
import com.ibm.team.workitem.web.internal.model.links.LinksSynchronizer;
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
 * A work item model.
 *
 */
public class WorkItemWorkingCopy extends LegacyWorkItemWrapper {
	private final JSMap<AttributeModel<?>> _attributeModels;
    private final WorkItemReferences _workItemReferences;
    private final boolean _newWorkItemModel;
	private LinksSynchronizer fLinksSynchronizer;
    private Deferred<IList<IEndPointDescriptor>> _linkTypes;
    private EventSource<Void> _onPreSave = new EventSource();
    private dojo.SubscribeHandle _preSaveListenerHandle;

	/**
	 * Link types and the links synchronizer exist only when the new links model is enabled.
	 * Otherwise fLinksSynchronizer stays null.
	 */
	private WorkItemWorkingCopy(WorkItemProxy workItemProxy) {
		super(workItemProxy);
		this._attributeModels = new JSMap<AttributeModel<?>>();
		this._workItemReferences = own(new WorkItemReferences());
        this._newWorkItemModel = WorkItemConfigurations.showNewLinks();
        if (this._newWorkItemModel) {
            // A failure to load link types is logged here, and the chained promise is what the
            // synchronizer receives.
            final Promise<IList<IEndPointDescriptor>> projectLinkTypes = getLinkTypes().then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {

                public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
                    // Fill up the editable link types
                    _setEditableLinkTypes(object);
                    return object;
                }
            }).otherwise(new Promise.IDeferredHandler<JSError>() {

                public JSError handle(JSError object) {
                    Console.error(object);
                    return object;
                }
            });
            this.fLinksSynchronizer = own(new LinksSynchronizer(this._proxy, this._workItemReferences, projectLinkTypes));
        }
	}
	
	/**
	 * Get an event that fires when about to save a work item
	 * @return an event source
	 */
	public EventSource<Void> onPreSave() {
	    // Subscribes to the shared topic only once, on first call; later calls return the same
	    // event source. The handle is released in destroy.
	    if (this._preSaveListenerHandle == null) {
            this._preSaveListenerHandle = dojo.subscribe("workitem/aboutToSave", this, new dojo.ITopicListener() {
                public void topicInvoked(Object... args) {
                    EventTopics.PreSaveEvent event = (EventTopics.PreSaveEvent)args[0];
                    // The topic is published for every work item being saved, so only a save of
                    // this working copy's proxy fires the event.
                    if (event.workItemProxy == WorkItemWorkingCopy.this._proxy) {
                        WorkItemWorkingCopy.this._onPreSave.fire(null);                
                    }
                }
            });
	    }	        
	    
	    return this._onPreSave;
	}
	
    /**
     * Fixed at construction from the links configuration.
     */
    public boolean newWorkItemModel() {
        return this._newWorkItemModel;
    }
    
    /**
     * Provides access to references that reference this work item.
     *
     * @return all references that reference this work item.
     */
    public WorkItemReferences getWorkItemReferences() {
        return this._workItemReferences;
    }

    @Override
    protected JSMap<LinkCommands.LinkCommand[]> _getLinkCommands(JSMap<LinkCommands.LinkCommand[]> allCommands) {
        // The new model collects time sheet entry commands plus the merged reference commands, and
        // skips attachment commands and the inherited link commands entirely.
        if (this._newWorkItemModel) {
            _getLinkTypeSaveCommands(allCommands, "com.ibm.team.workitem.linktype.timeSheetEntry"); //$NON-NLS-1$
            LinkCommands.mergeLinkCommands(this._workItemReferences, allCommands);
            return allCommands;
        } else {
            _getAttachmentSaveCommands(allCommands);
            return super._getLinkCommands(allCommands);
        }

    }
    
    /**
     * Resolve work item references as links.
     *
     * If link endpoints are already partially resolved specify the partial flag so that existing
     * links are altered and not replaced.
     *
     * @param endPoints The endpoints referenced to resolve as links
     * @param references  A mapping of endpoints to their references
     * @param isPartial (optional) If true then link end-points are added only to existing links
     *                If false then link end-points replace existing links 
     */
    @Overload
    public void resolveReferences(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references) {
        // Passes JSConstants.VOID rather than false, so resolveLinks sees the optional flag as not
        // given.
        this.resolveReferences(endPoints, references, ((Boolean) JSConstants.VOID).booleanValue());
    }
    
    public void resolveReferences(IList<IEndPointDescriptor> endPoints, TypedJSMap<IEndPointDescriptor, IList<IReference>> references, boolean isPartial ) {
        // Does nothing without the new links model, because the synchronizer exists only then. It
        // must not be called after destroy, which drops the synchronizer.
        if (this._newWorkItemModel) {
            this.fLinksSynchronizer.resolveLinks(endPoints, references, isPartial);
        }
    }
    
    /**
     * Lazily creates one Deferred that every caller shares. It settles only after the proxy's
     * onWorkItemFetched fires, because the project area id is read inside that callback. If the
     * fetch never happens, the promise stays pending.
     */
    public Promise<IList<IEndPointDescriptor>> getLinkTypes() {
        if (this._linkTypes == null) {
            this._linkTypes = new Deferred<IList<IEndPointDescriptor>>();
            this._proxy.onWorkItemFetched.addListener(new CallBacks.ICallback<WorkItemProxy.ChangeEvent>() {
                public void invokeCallback(WorkItemProxy.ChangeEvent callbackArg) {
                    ProjectConfigurationRegistry.getInstance().getConfiguration(getProjectAreaItemId()).getLinkTypes()
                        .then(new Promise.IDeferredHandler<IList<IEndPointDescriptor>>() {
    
                        public IList<IEndPointDescriptor> handle(IList<IEndPointDescriptor> object) {
                            _linkTypes.resolve(object);
                            return object;
                        }
                    }, new Promise.IDeferredHandler<JSError>() {
    
                        public JSError handle(JSError object) {
                            _linkTypes.reject(object);
                            return object;
                        }
                    });
                }
            });
        }
        return this._linkTypes;
    }
    
	public WorkItem getScriptSourceWorkItem() {
		return this._legacyWorkItem;
	}
	
	public boolean isNew() {
		return this._proxy.isNewWorkItem();
	}

	/**
	 * Returns true if the work item's attribute value is currently dynamically read-only.
	 * @param attributeId WorkItem attribute id
	 * @return true if the attribute is currently read-only; false otherwise
	 */
	public boolean isReadOnly(String attributeId) {
		WorkItemProxy.IsAttributeDynamicallyReadOnly isParams = new WorkItemProxy.IsAttributeDynamicallyReadOnly(attributeId);
        Boolean isDynamicReadOnlyValue = this._proxy.isAttributeDynamicallyReadOnly(isParams);
        // A null answer from the proxy counts as not read-only.
        return isDynamicReadOnlyValue != null ? isDynamicReadOnlyValue.booleanValue() : false;
	}

	/**
	 * Returns true if the work item's attribute value will be required when saving the work item.
	 * @param attributeId WorkItem attribute id
	 * @return true if the work item's attribute value will be required when saving the work item; false otherwise
	 */
	public boolean isRequired(String attributeId) {
		return this._proxy.getIsRequired(attributeId);
	}
	
    /**
     * Gets or creates an attribute model for the given work item
     * attribute.  If an attribute model already exists, then related
     * parameters are ignored.
     * @param params the model parameters
     * @returns the absolute work item attribute model
     */
    public <M> AttributeModel<M> registerAttributeModel(AttributeModel.AttributeModelParams params) {
        // The attribute id is the map key, so a missing id is rejected before any lookup.
        if (params.attributeId == null) {
            throw new JavaScriptException("Attribute ID is a required entry in the model parameters"); //$NON-NLS-1$
        }

        // An existing model wins; label and type in params are then ignored.
        AttributeModel<M> attributeModel = (AttributeModel<M>)this._attributeModels.get(params.attributeId);
        if (attributeModel == null) {
            // The caller's params object is modified: workItem is overwritten with this copy, and
            // label and type may be filled in.
            params.workItem = this;

            Attribute attr = this.getAttribute(params.attributeId);
            // && binds tighter than ||, so this runs when both label and type were given or when
            // the attribute exists. With a missing attribute and only one of the two given, the
            // model is built from the params as they stand.
            if (params.attributeLabel != null && params.attributeTypeId != null || attr != null) {
                // load the attribute data from the provided parameters or, if missing, from the attribute configuration
                params.attributeLabel = params.attributeLabel != null ? params.attributeLabel : attr.getLabel();
                params.attributeTypeId = params.attributeTypeId != null ? params.attributeTypeId : attr.getAttributeTypeId();  
            }
            attributeModel = new AttributeModel<M>(params);
            this._attributeModels.put(params.attributeId, attributeModel);
        }
        return attributeModel;
    }
    
    /**
     * Returns the absolute attribute model with the supplied name if created.
     * If not, test whether the attribute model can be created and if so, create and return the model.
     * Otherwise returns null.
     * @param attributeId
     * @returns the absolute work item attribute model, or null if the attribute model does not exist or cannot be created
     */
    public <M> AttributeModel<M> getAttributeModel(String attributeId) {       
        // A model is created lazily only when the attribute exists and its proxy value is
        // non-null. Otherwise nothing is stored and the lookup below yields no model. A later call
        // can still create it once a value appears.
        if (!this._attributeModels.contains(attributeId)) {
            // get the attribute data
            Attribute attr = this.getAttribute(attributeId);
            
            // check the attribute type is supported by the legacy model and is not degenerated i.e. an attribute with a null value
            if (!(this._getProxyValue(attributeId) == null) && attr != null) {
                AttributeModel.AttributeModelParams params = new AttributeModel.AttributeModelParams()
                    .workItem(this)
                    .attributeId(attributeId)
                    .attributeLabel(attr.getLabel())
                    .attributeTypeId(attr.getAttributeTypeId());
                    
                // register, and return, the model using the supplied attribute data.
                AttributeModel<M> attributeModel = new AttributeModel<M>(params);
                this._attributeModels.put(attributeId, attributeModel);                    
            }
            // doesn't exist in the legacy model so can't be created
        }
        return (AttributeModel<M>)this._attributeModels.get(attributeId);
    }    
    
    /**
     * Allows setting of a value in the work item model.
     * 
     * @param attributeId
     * @param modelValue the new value to set the work item to
     * @returns boolean true when value was changed
     */
    public <M> boolean setValue(String attributeId, M modelValue) {
        return this._setValueForProxy(this.getAttribute(attributeId), modelValue);        
    }
    
    /**
     * Synchronize the values of the attribute models with the current values 
     * in the legacy model.
     */
    public void sync() {
        // remove invalid models
        for (AttributeModel<?> m : this._attributeModels.values()) {
            // First pass drops models whose attribute no longer exists, so the second pass only
            // syncs models backed by a live attribute.
            if (this.getAttribute(m.getAttributeId()) == null) {
                this._attributeModels.remove(m.getAttributeId());
            }
        }
        // sync and validate values
        for (AttributeModel<?> m : this._attributeModels.values()) {
            m._syncCurrentValues();
        }
    }
    
    public <M> M getValue(String attributeId) {
        return this._getValueFromProxy(this.getAttribute(attributeId));
    }

    /**
     * Attribute types without a client-side AttributeType get the raw value written and always
     * report true, even if nothing changed. The attribute must exist, since it is dereferenced
     * without a null check.
     */
    private <M> boolean _setValueForProxy(Attribute attribute, M modelValue) {
        AttributeType<M> attributeType = (AttributeType<M>)AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
        if (attributeType != null) {
            M nullValue = AttributeTypes.toValue(attributeType, attribute.getNullValue());
            return this._doSetValue(attribute.getIdentifier(), attributeType, modelValue, nullValue);
        } else {
            _logModelNotMigrated(attribute.getAttributeTypeId(), modelValue);
            this._setProxyValue(attribute.getIdentifier(), modelValue);
            return true;
        }
    }
    
    private <M> boolean _doSetValue(String attributeId, AttributeType<M> attributeType, M value, M nullValue) {
        // Writes only when the new value differs from the current converted value, and converts it
        // back to legacy form first. An equal value leaves the proxy untouched and reports false.
        if (!attributeType.compareValue(value, this._doGetValue(attributeId, attributeType, nullValue))) {
            this._setProxyValue(attributeId, AttributeTypes.toLegacyValue(attributeType, value));
            return true;
        }
        
        return false;
    }
    
    /**
     * Update the value of a dependent attribute from the legacy model. This method is only
     * valid when no model has been migrated to MVVM. When a model has been migrated
     * then the getValue method should be called. 
     * @param dependentAttributeId
     */
    public void updateDependentAttributeValue(String dependentAttributeId) {
        // Falls back to the legacy update only when no model exists. getAttributeModel may create
        // a model as a side effect, in which case nothing is updated here.
        if (this.getAttributeModel(dependentAttributeId) == null) {
            this.updateValue(dependentAttributeId);
        }
    }
    
    /**
     * The raw proxy value is used only for logging and as the result for types with no client-side
     * AttributeType.
     */
    private <M> M _getValueFromProxy(Attribute attribute) {
        Object proxyValue = this._getProxyValue(attribute.getIdentifier());
        
        AttributeType<M> attributeType = (AttributeType<M>)AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
        if (attributeType != null) {
            M nullValue = AttributeTypes.toValue(attributeType, attribute.getNullValue());
            return this._doGetValue(attribute.getIdentifier(), attributeType, nullValue);
        } else {
            this._logModelNotMigrated(attribute.getAttributeTypeId(), proxyValue);
            return (M)proxyValue;
        }
    }
    
    private <M> M _doGetValue(String attributeId, AttributeType<M> attributeType, M nullValue) {
        return AttributeTypes.toValue2(attributeType, this._getProxyValue(attributeId), nullValue);
    }
    
    /**
     * Returns the attribute value validation status.
     * @param attributeId
     * @return the attribute validation status
     */
    public IStatus validate(String attributeId) {
        Attribute attribute = this.getAttribute(attributeId);
        if (attribute != null) {
            // An unknown attribute yields null here, while the asynchronous validateValue reports
            // OK for the same case.
            return attribute.validate(this._legacyWorkItem);
        }

        return null;
    }
    
    /**
     * Asynchronously validate the attribute value. The responseHandler is passed an IStatus object
     * @param attributeId
     * @param responseHandler
     */
    public void validateValue(String attributeId, ServiceResponseHandler<IStatus> responseHandler) {
        Attribute attribute = this.getAttribute(attributeId);
        if (attribute != null) {
            attribute.validateValue(this._legacyWorkItem, responseHandler);
        } else {
            responseHandler.doCallback(Status.OK_STATUS);
        }
    }

    /**
     * Returns true if the attribute has a value set associated with the attribute value, false otherwise.
     * @param attributeId
     */
    public boolean hasValueSet(String attributeId) {
        Attribute attribute = this.getAttribute(attributeId);
        if (attribute != null && attribute.hasValueSet()) {
            return true;
        }
        
        return false;        
    }

    /**
     * Get the value set for the specified attribute id.
     * 
     * @param attributeId
     * @return the value set result
     */
    public <M> Promise<IList<M>> getAttributeValueSet(final String attributeId, ValueSetProvider.ValueSetParameters params) {
        //get value set from the proxy
        final Deferred<IList<M>> deferredResult = new Deferred<IList<M>>();
        // The proxy's DTO promise is wrapped in a new Deferred so callers receive converted model
        // values rather than raw DTOs.
        Promise<UIItemDTO[]> deferred = this._proxy._valueSets.getValueSet(attributeId, params);
        deferred.then(new Promise.IDeferredHandler<UIItemDTO[]>() {

			@Override
			public UIItemDTO[] handle(UIItemDTO[] values) {
	            AttributeModel<M> attributeModel = getAttributeModel(attributeId);
	            AttributeType<?> attributeType = null;
	            M nullValue;
	            
	            if (attributeModel == null) {
	                // Attribute model has not been migrated to MVVM.
	                Attribute attribute = getAttribute(attributeId);
	                attributeType = AttributeTypes.getAttributeType(attribute.getAttributeTypeId());
	                if (attributeType == null) {
	                    // Attribute has not been migrated on the client side.
	                    _logModelNotMigrated(attributeId, values);
	                    // Attributes with no client-side type resolve to an empty list instead of
	                    // rejecting.
	                    deferredResult.resolve(Collections.<M>emptyList());
	                    return values;
	                }
	                nullValue = (M)AttributeTypes.toValue(attributeType, attribute.getNullValue());
	            } else {
	                // Attribute model has been migrated to MVVM.
	                attributeType = attributeModel.getAttributeType();
	                nullValue = attributeModel.getNullValue();
	            }
	            
	            // Let's convert json DTOs into user friendly objects as defined in the attribute model.
	            final AttributeType<M> valueType;
	            // Value set entries are single elements, so list attributes convert each entry
	            // with their base type.
	            if (attributeType instanceof ListAttributeType<?>) {
	                valueType = ((ListAttributeType<M>)attributeType).getBaseType();
	            } else {
	                valueType = (AttributeType<M>)attributeType;
	            }
	            
	            IList<M> list = new ArrayList<M>(dojo.map(values, new dojo.Mapper<UIItemDTO, M>() {
	                public M map(UIItemDTO element, int index, UIItemDTO[] array) {
	                    return AttributeTypes.toValue2(valueType, element, nullValue);
	                }
	            }));
	            
	            deferredResult.resolve(list);
	            
				// The raw DTOs are returned so the proxy promise chain keeps its original value.
				return values;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError error) {
				deferredResult.reject(error);
				return error;
			}
		});
        
        return deferredResult;
    }
    
    public JSMap<Attribute> getBuiltInAttributes() {
        JSMap<Attribute> result = new JSMap<Attribute>();
        
        JSMap<Attribute> attributeMap = this._proxy.getAttributeMap();
        for (String attributeKey : attributeMap.keys()) {
            Attribute attribute = attributeMap.get(attributeKey);
            String attributeId = attribute.getIdentifier();
            // Result keys are attribute identifiers, not the proxy map keys. Only ids listed in
            // BUILT_IN are kept, and getCustomAttributes keeps exactly the complement.
            if (JSArrays.indexOf(WorkItemAttributes.BUILT_IN, attributeId) != -1) {
                result.put(attributeId, this.getAttribute(attributeId));
            }
        }
        
        return result;
    }
    
    public JSMap<Attribute> getCustomAttributes() {
        JSMap<Attribute> result = new JSMap<Attribute>();
        
        JSMap<Attribute> attributeMap = this._proxy.getAttributeMap();
        for (String attributeKey : attributeMap.keys()) {
            Attribute attribute = attributeMap.get(attributeKey);
            String attributeId = attribute.getIdentifier();
            if (JSArrays.indexOf(WorkItemAttributes.BUILT_IN, attributeId) == -1) {
                result.put(attributeId, this.getAttribute(attributeId));
            }
        }
        
        return result;
    }
    
    /**
     * Adds a work item link to this work item
     * @param linkDescriptor the link descriptor
     * @param target the target work item working copy
     */
    public void addWorkItemLink(IEndPointDescriptor linkDescriptor, WorkItemWorkingCopy target) {
        // The links for one link type live under linkTypes/<linkTypeId>/linkDTOs, and the same
        // path is used to write them back.
        String[] linksPath = new String[]{"linkTypes", linkDescriptor.getLinkTypeId(), "linkDTOs"}; //$NON-NLS-1$ //$NON-NLS-2$
        ItemProxy.GetLinkValueArgs getLinkValueArgs = new ItemProxy.GetLinkValueArgs();
        getLinkValueArgs.path = linksPath;
        getLinkValueArgs.isSource = linkDescriptor.isSource();
        getLinkValueArgs.defaultValue = JSArrays.create();            
        LinkDTO[] values = (LinkDTO[])this._proxy.getValue(getLinkValueArgs);
        // A null result falls back to an empty array even though a default value was already
        // requested.
        values = values != null ? values : (LinkDTO[])JSArrays.create(); 
        
        Integer targetId = (Integer)target.getValue("id"); //$NON-NLS-1$
        
        LinkDTO newLink = this._newLinkDto(targetId);
        // The link comment is "<id>: <summary text>", e.g. id 42 with summary "Crash" gives "42:
        // Crash".
        newLink.comment = target.getValue("id") + ": " + ((XMLString)target.getValue("summary")).getXMLText(); //$NON-NLS-1$ //$NON-NLS-2$
        newLink.itemId = target.getWorkItemItemId();

        WorkItemDTO targetDto = new WorkItemDTO();
        targetDto.attributes = new AttributeEntry[]{
            new AttributeEntry().key("id").value(targetId) //$NON-NLS-1$
        };
        newLink.target = targetDto;

        // The new link is appended to the existing list, and the whole list is written back
        // through setValue with this copy as caller.
        JSArrays.push(values, newLink);
        
        WorkItemProxy.SetValueArgs addLinkArgs = new WorkItemProxy.SetValueArgs();
        addLinkArgs.path = linksPath;
        addLinkArgs.caller = this;
        addLinkArgs.value = values;
        this._proxy.setValue(addLinkArgs);
    }
    
    /**
     * Get the presentation endpoint visibility
     * @return A new instance of the presentation endpoint visibility
     */
    public PresentationEndpointVisibility getPresentationEndpointVisibility() {
        return new PresentationEndpointVisibility(this._proxy);
    }
    
    /**
     * Adds a dependency changed listener for the attribute id specified
     * @param attributeId the attribute id
     * @param listener the listener to add
     */
    public IListenerHandle addDependencyChangedListener(String attributeId, IAttributeListener listener) {
        // Listens for dependency changes of the attribute, as opposed to "onchange" value changes
        // below.
        return new AttributeListenerHandle(this._proxy, new String[] { "attributes", attributeId }, "onDependencyChange", listener); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Adds a attribute changed listener for the attribute id specified
     * @param attributeId the attribute id
     * @param listener the listener to add
     */
    public IListenerHandle addAttributeChangedListener(String attributeId, IAttributeListener listener) {
        return new AttributeListenerHandle(this._proxy, new String[] { "attributes", attributeId }, "onchange", listener); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Returns the set of contributors affiliated with this work item
     * @return a list of contributors
     */
    public IList<Contributor> getAffiliatedContributors() {
        // The null contributor is taken from the creator attribute and used as the "no one" marker
        // for owner, creator and resolver.
        AttributeModel<Contributor> contributorModel = this.getAttributeModel("creator"); //$NON-NLS-1$
        
        Contributor nullContributor;
        if (contributorModel == null) {
            // un-migrated
            Attribute attribute = this.getAttribute("creator"); //$NON-NLS-1$
            AttributeType<Contributor> attributeType = AttributeTypes.<Contributor>getAttributeType(attribute.getAttributeTypeId());
            nullContributor = AttributeTypes.toValue(attributeType, attribute.getNullValue());
        } else {
            // migrated
            nullContributor = contributorModel.getNullValue();
        }
        
        String[] contributorTypes = new String[]{"owner", "creator", "resolver"};
        final IList<Contributor> allContributors = new ArrayList<Contributor>();
        dojo.forEach(contributorTypes, new dojo.Iterator<String>() {
            public void apply(String contributorAttributeId, int index, String[] contributorTypes) {
                Contributor contributor = WorkItemWorkingCopy.this.getValue(contributorAttributeId);
                // Skips unset roles by comparing item ids with the null contributor, and skips
                // contributors already collected, so a person filling two roles appears once.
                if (contributor != null && nullContributor.getItemId() != contributor.getItemId() && !allContributors.contains(contributor)) {
                    allContributors.add(contributor);
                }
            }
        });
        
        // Comment creators are added without the null-contributor check. The comments value is
        // iterated without a null check, so it must yield a list.
        IList<Comment> workItemComments = this.getValue("internalComments");
        for (Comment comment : workItemComments) {
            if (!allContributors.contains(comment.getCreator())) {
                allContributors.add(comment.getCreator());
            }
        }
        
        IList<Contributor> subscribers = this.getValue("internalSubscriptions");
        // Subscriptions may be null. Both branches return the same list, in order: roles, then
        // comment creators, then subscribers.
        if (subscribers != null) {
            for (Contributor subscriber : subscribers) {
                if (!allContributors.contains(subscriber)) {
                    allContributors.add(subscriber);
                }
            }
            
            return allContributors;
        } else {
            return allContributors;
        }
    }
    
    /**
     * Gets this work item as an instance of com.ibm.team.workitem.web.model.WorkItem.
     * @return this work item instance
     */
    public com.ibm.team.workitem.web.model.WorkItem asWorkItem() {
        // Builds a new WorkItem each call from the current id, summary and url.
        return new com.ibm.team.workitem.web.model.WorkItem.WorkItemBuilder(this.getWorkItemItemId())
            .id(this.<Integer>getValue("id"))
            .summary(this.<XMLString>getValue("summary"))
            .url(this.getUrl())
            .build();
    }
    
    /**
     * Builds a plain JavaScript object marked _isNew with the target id.
     */
    @Inline(
        "{ _isNew: true, id: ${targetId} }"
    )
    private native LinkDTO _newLinkDto(Integer targetId);
	
    private void _logModelNotMigrated(String attributeId, Object value) {
        Console.log("[DEBUG]: " + attributeId + " has not been migrated to MVVM framework. Object to migrate: ");
        Console.debug(value);
    }

    @Override
    public void destroy() {
        // Models are destroyed before the map is cleared, and the topic handle is released before
        // the superclass teardown.
        for (AttributeModel<?> model : this._attributeModels.values()) {
            model.destroy();
        }
        
        if (this._preSaveListenerHandle != null) {
            dojo.unsubscribe(this._preSaveListenerHandle);        
        }

        this._attributeModels.clear();        
        super.destroy();
        // Dropping the synchronizer after destroy means resolveReferences must not be used on a
        // destroyed copy.
        this.fLinksSynchronizer = null;
    }

    @Override
    public void openWorkItemSelectionDialogForAddingDuplicateOfLink() {
        // The picker opens only once references are resolved; before that the call does nothing.
        if (this._workItemReferences.isResolved()) {
            IPickerProvider.PickerContext context = new IPickerProvider.PickerContext().id(PickerDelegate.PickerId.WORKITEM).useModel(true);
            new PickerDelegate().openDialog(context, new CallBacks.ICallback<com.ibm.team.workitem.web.model.WorkItem[]>() {
    
                public void invokeCallback(com.ibm.team.workitem.web.model.WorkItem[] targetWorkItems) {
                    // Only the first selected work item becomes the duplicate-of reference.
                    _workItemReferences.add(WorkItemEndpoints.DUPLICATE_OF_WORK_ITEM, IReferenceFactory.getInstance().createWorkItemReference(targetWorkItems[0]));
                }
            });
        }
    }
}
