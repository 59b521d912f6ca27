package com.ibm.team.workitem.web.mvvm.model;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.workitem.api.common.providers.IValueProvider;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.client.internal.SafeValueProvider;
import com.ibm.team.workitem.web.client.internal.ScriptProvider;
import com.ibm.team.workitem.web.client.internal.ValueSetProvider;
import com.ibm.team.workitem.web.model.types.AttributeType;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.mvvm.Util;

/**
 * 
 * This is dojo-ready MVVM framework of Work Item Web at its core:
 * it abstracts away the details of the underlying attribute, such as:
 * 	- Attribute type
 * 	- Values
 * 	- Value set
 * 	- Proxy model object
 *
 * @param <M> the attribute model type
 */

public class AttributeModel<M> extends DojoObject{

	/**
	 * Fluent parameter object: each native setter stores its argument and returns the same params
	 * object, so calls can be chained.
	 */
	public static class AttributeModelParams {
		public String attributeId;
		public String attributeTypeId;
		public String attributeLabel;
		public WorkItemWorkingCopy workItem;
		
		public native AttributeModelParams attributeId(String attributeId);
		public native AttributeModelParams attributeTypeId(String attributeTypeId);
		public native AttributeModelParams attributeLabel(String attributeLabel);
		public native AttributeModelParams workItem(WorkItemWorkingCopy workItem);
	}
	
	private final String _attributeId;
	private final String _attributeLabel;
	private final String _attributeTypeId;
	private final boolean _hasValueSet;
	private boolean _isAttributeReadOnly = false;
	private boolean _isAttributeRequired = false;
	
	private final WorkItemWorkingCopy _workItem;
	private final Attribute _attribute;
	private final AttributeType<M> _attributeType;
	private final ScriptProvider<IValueProvider<?>> _valueProvider;

	// values
	private M _originalValue; //do not modify and never make public
	private M _currentValue;
	private final M _nullValue;
	private IList<M> _currentValueSet;
	private IStatus _currentStatus;
	private Promise<IList<M>> _valueSetPromise;

	/** the promise responsible for notifying any listeners that this model's value set was changed **/
	public EventSource<Void> valueSetChangedPromise = new EventSource<Void>();
	

	// listeners
	private AttributeModelListeners<ValueChangedEvent<M>> _valueChangedListeners = new AttributeModelListeners<ValueChangedEvent<M>>();
	private AttributeModelListeners<ValueSetChangedEvent<M>> _valueSetChangedListeners = new AttributeModelListeners<ValueSetChangedEvent<M>>();
	private AttributeModelListeners<IStatus> _validityChangedListeners = new AttributeModelListeners<IStatus>();
	private AttributeModelListeners<Boolean> _readOnlyChangedListeners = new AttributeModelListeners<Boolean>();
	private AttributeModelListeners<Boolean> _requiredPropertChangedListeners = new AttributeModelListeners<Boolean>();
	private AttributeModelListeners<M> _modelSyncListeners = new AttributeModelListeners<M>();

	private IListenerHandle _workItemAttributeChangedListener;
	private IListenerHandle _workItemDependencyChangedListener;
	private IDestroyable _workItemPreSaveListener;
	private dojo.SubscribeHandle _readonlyPropsChangedHandle;
	private dojo.SubscribeHandle _requiredPropsChangedHandle;
	
	/**
	 * @param params the attribute id, type id, label and work item of this model
	 */

	public AttributeModel(final AttributeModelParams params){
		_attributeId = params.attributeId;
		_attributeLabel = params.attributeLabel;
		_attributeTypeId = params.attributeTypeId;
		_attributeType = AttributeTypes.<M>getAttributeType(params.attributeTypeId);
		_workItem = params.workItem;
		_attribute = _workItem.getAttribute(_attributeId);
		_valueProvider = _attribute.getValueProvider();
		_hasValueSet = _workItem.hasValueSet(_attributeId);
		// Null value in model form, looked up once; isNullValue compares against it and
		// clearAttributeValue writes it back.
		_nullValue = AttributeTypes.<M>toValue(_attributeType, _attribute.getNullValue());
		
		// set initial values
		_syncCurrentValues();
		
		// adding listener
		_workItemAttributeChangedListener = _workItem.addAttributeChangedListener(_attributeId, (IAttributeListener) Functions.getFunction(this,"_handleAttributeChanged"));
		_workItemDependencyChangedListener = _workItem.addDependencyChangedListener(_attributeId, (IAttributeListener) Functions.getFunction(this,"_handleDependencyChanged"));
		// Before the work item saves, model sync listeners are handed the current value so the
		// view can push pending edits first.
		_workItemPreSaveListener = _workItem.onPreSave().addListener(
				new CallBacks.ICallback<Void>() {
					public void invokeCallback(Void callbackArg) {
						syncValues();
					}
				});
		
		// Both topics are global; each handler checks whether the event concerns this attribute.
		// Unsubscribed in destroy.
		_readonlyPropsChangedHandle = dojo.subscribe("workitem/readonly/changed", this, (dojo.ITopicListener) Functions.getFunction(this, "_handleReadOnlyPropertyChanged"));
		_requiredPropsChangedHandle = dojo.subscribe("workitem/requiredproperties/changed", this, (dojo.ITopicListener) Functions.getFunction(this, "_handleRequiredPropertyChanged"));
		
		Deferred<IList<M>> promise = new Deferred<IList<M>>();
		// Starts as an already resolved empty list, so getValueSetPromise and the then() in
		// _handleDependencyChanged always have a promise, even before any retrieval.
		_valueSetPromise = promise.resolve(new ArrayList<M>()); // initialize with an empty value set
	}
	

	public Attribute _getAttribute(){
		return _attribute;
	}

	/**
	 * True only when the first topic argument exists, has a readOnlyAttributes map, and that map
	 * has a truthy entry for this attribute id.
	 */
	@Inline("${args}[0] && ${args}[0].readOnlyAttributes && ${args}[0].readOnlyAttributes[this._attributeId]")
	private native boolean getReadOnlyProp(Object[] args);

	// populate and synchronize current value with work item's value
	public void populateValues(){
		_syncCurrentValues();
		// Stays false when there is no value set, or when the retrieval promise is still pending.
		boolean valueSetEventEmmited = false;

		// attribute is marked for value set retrieval
		if (_hasValueSet){
			// value set retrieval being triggered
			valueSetEventEmmited = _retrieveValueSet(true);
		}

		// When the value set promise was already fulfilled, its handler has done the notifying.
		// Otherwise the current value is announced here with old and new equal.
		if (!valueSetEventEmmited){
			// No value set event was emitted, so notify the listeners about the current value directly.
			_valueChangedListeners.notifyListeners(new ValueChangedEvent<M>()
			.newValue(_currentValue)
			.oldValue(_currentValue)
			.isNullValue(isNullValue())
			.currentValueSet(_currentValueSet));
			_handleValidityChanged();
		}

	}

	// tells listener that the model's value needs to be synchronized with its underlying
	// work item object. This event is emitted immediately after pre-save event is bubbled
	// from the work item.
	public void syncValues(){
		_modelSyncListeners.notifyListeners(_currentValue);
	}

	// synchronize all current value properties with the one in work item
	@SuppressWarnings("unchecked")
	protected void _syncCurrentValues(){
		// Original and current are reset together, so isDirty is false right after a sync. The
		// value set is dropped and the status reset to OK.
		_currentValue = _originalValue =(M) _workItem.getValue(_attributeId);
		_currentValueSet = null;
		_currentStatus = Status.OK_STATUS;
	}
	
	// checks for equality based on attribute type equality
	public boolean isDirty(){
		// A null original counts as dirty once any value is set; otherwise the attribute type
		// decides equality.
		return _originalValue == null ? _currentValue != null : !_attributeType.compareValue(_originalValue, _currentValue);
	}
	
	public IStatus getCurrentStatus(){
		return _currentStatus;
	}

	// javascript event triggered by attribute proxy
	private void _handleAttributeChanged(IAttributeListener.AttributeChangeEvent attributeChangedEvent){
		@SuppressWarnings("unchecked")
		M newModelValue = AttributeTypes.<M>toValue2(_attributeType, attributeChangedEvent.attributeValue,_nullValue);
		
		// comparing existing model value with new one using current attribute type 
		if (_attributeType.compareValue(newModelValue, _currentValue)){
			if (_attributeTypeId != "tags")
				Console.warn("[New API Debug] Attribute changed event emitted on a non-chnaged attribute.");
			return;
		}
		
		M oldValue = (M) _currentValue;
		// The stored value is updated before listeners run, so getValue inside a listener already
		// returns the new value.
		_currentValue = newModelValue;
		
		// notify this model's listeners about the change only after updating the value in object itself
		_valueChangedListeners.notifyListeners(
				new ValueChangedEvent<M>()
				.newValue(_attributeType.copy(newModelValue))
				.oldValue(oldValue)
				.isNullValue(isNullValue())
				.currentValueSet(_currentValueSet));
		_handleValidityChanged();
	} 

	/** called upon dependency change to update the value provider with the dependency's new value. **/
	@SuppressWarnings("unchecked")
	private void _handleValueWhenDependencyChanged(IList<M> valueSet){
		// Without a script value resolver, the work item recomputes the value itself.
		if (_attributeType.getScriptValueResolver() == null){
			_workItem.updateValue(_attributeId);
			return;
		}
			try {
				//initialize value provider
				SafeValueProvider<M> wrapper = new SafeValueProvider<M>(_valueProvider.instantiate(), _attributeType.getScriptValueResolver(), valueSet);
				
				// ask for new value to substitute
				M newModelValue = wrapper.getValue(
						_attributeId, _workItem.getScriptSourceWorkItem(),_valueProvider.getContext());
				setValue(newModelValue);
			} catch (Exception e) {
				ExceptionHelper.logException(JSStrings.substitute("Problems executing value provider for {0}", new String[]{_valueProvider.getScriptClass()}), e);
			}
	}

	/** Notifies listeners about the new validation status. **/
	@Overload
	private void _handleValidityChanged(){_handleValidityChanged((IStatus)JSConstants.VOID);}
	/**
	 * A null or omitted status means "validate through the work item now". Listeners are only told
	 * when the status actually differs from _currentStatus.
	 */
	private void _handleValidityChanged(IStatus validationStatus){
		// TODO: support multi-status objects?
		validationStatus = validationStatus != null ? validationStatus : _workItem.validate(_attributeId);
		// The validation function computes the extra non-applicable status on top of validity
		if(validationStatus.isOK())
			validationStatus = (_requiresApplicabilityWarning() && !isApplicableValue()) ?
					Util.NONAPPLICABLE_VALUE_STATUS : validationStatus;

					if (_currentStatus.isEqual(validationStatus)) return;
					_currentStatus = validationStatus;
					_validityChangedListeners.notifyListeners(_currentStatus);
	}
	private boolean _requiresApplicabilityWarning(){
		// True only for enumeration types and the "contributor" type.
		return !AttributeTypes.isEnumerationType(_attributeTypeId) && (_attributeTypeId != "contributor") ? false : true;
	}

	/**
	 * called when the "workitem/readonly/changed" event is emitted
	 * @param args [required] event argument.
	 */
	private void _handleReadOnlyPropertyChanged(Object... args){
		// read-only if the event's readOnlyAttributes map has an entry for this._attributeId
		// or the work item reports the attribute as read-only
		boolean isReadOnly = getReadOnlyProp(args) || _workItem.isReadOnly(_attributeId);
		// while the value is being edited (dirty), the model is not set to read-only
		if(isDirty() && isReadOnly) return;

		_isAttributeReadOnly = isReadOnly;
		_readOnlyChangedListeners.notifyListeners(isReadOnly);
		
	}

	private void _handleRequiredPropertyChanged(Object... args){
		// Topic arguments are ignored; the work item is asked directly. Listeners are notified on
		// every event, changed or not.
		boolean isRequired = _workItem.isRequired(_attributeId);

		_isAttributeRequired = isRequired;
		_requiredPropertChangedListeners.notifyListeners(isRequired);
	}

	// dependency event from work item fired via its "wrapper"
	private void _handleDependencyChanged(IAttributeListener.AttributeChangeEvent attributeChangedEvent){
		if(_hasValueSet){
			// _retrieveValueSet replaces _valueSetPromise, so the then() below waits for the
			// refreshed set before running the value provider.
			_retrieveValueSet(true);
			if(_valueProvider != null){
				_valueSetPromise.then(new Promise.IDeferredHandler<IList<M>>() {
					@Override
					public IList<M> handle(IList<M> valueSet) {
						_handleValueWhenDependencyChanged(valueSet);
						return valueSet;
					}
				})
				.otherwise(new Promise.IDeferredHandler<JSError>() {
					// Rejections are also turned into an ERROR status by _retrieveValueSet; here
					// they are only logged.
					@Override
					public JSError handle(JSError error) {
						Console.error(error);
						return error;
					}
				});
			}
		} else {
			if(_valueProvider != null){
				// With no value set, the provider gets an empty list. Validity is rechecked here
				// because no value set handler will do it.
				_handleValueWhenDependencyChanged(new ArrayList<M>());
			}
			_handleValidityChanged();
		}
	}

	// dojo & public event handling //
	/** Adds a callback that is called with a value set changed event whenever the attribute value set changed.
	 * @return a handle which can be used to remove the listener/callback  */
	public IListenerHandle addValueSetChangedListener(CallBacks.ICallback<ValueSetChangedEvent<M>> valueSetChangedCallback){
		return _valueSetChangedListeners.addListener(valueSetChangedCallback);
	}
	
	/** Adds a callback that is called with a value changed event whenever the attribute value changed.
	 * @return a handle which can be used to remove the listener/callback  */
	public IListenerHandle addAttributeValueChangedListener(CallBacks.ICallback<ValueChangedEvent<M>> valueChangedCallback){
		return _valueChangedListeners.addListener(valueChangedCallback);
	}
	
	public IListenerHandle addModelSyncListener(CallBacks.ICallback<M> modelSyncCallback){
		return _modelSyncListeners.addListener(modelSyncCallback);
	}
	
	/** Adds a callback that is called with a status changed event
	 * @return a handle which can be used to remove the listener/callback  */
	public IListenerHandle addValidityChangedListener(CallBacks.ICallback<IStatus> validityChangedCallback){
		return _validityChangedListeners.addListener(validityChangedCallback);
	}

	/** Adds a callback that is called with the new read-only state whenever it changed
	 * @return a handle which can be used to remove the listener/callback  */
	public IListenerHandle addReadOnlyChangedListener(CallBacks.ICallback<Boolean> readOnlyChangedCallback){
		return _readOnlyChangedListeners.addListener(readOnlyChangedCallback);
	}

	/** Adds a callback that is called with the new required state whenever it changed
	 * @return a handle which can be used to remove the listener/callback  */
	public IListenerHandle addRequiredPropertyChangedListener(CallBacks.ICallback<Boolean> requiredPropertyChangedCallback){
		return _requiredPropertChangedListeners.addListener(requiredPropertyChangedCallback);
	}

	// dojo & public event handling //
	/** Compares and returns true if the two values are the same, based on their underlying attribute type implementation */
	public boolean sameValue(M value){
		return _attributeType.compareValue(_currentValue, value);
	}

	// setting work item attribute values
	/**
	 * @param value
	 * @return true if action succeeds; otherwise false
	 */
	public boolean setValue(M value){
		return _workItem.setValue(_attributeId, value);
	}

	// setting attribute to a NULL value
	public void clearAttributeValue(){
		// Goes through the work item like any other edit, so it is subject to the same setValue
		// result.
		this.setValue(_nullValue);
	}

	// getters commons
	public String getAttributeId(){
		return this._attributeId;
	}
	public String getAttributeTypeId(){
		return this._attributeTypeId;
	}
	public AttributeType<M> getAttributeType(){
		return this._attributeType;
	}
	public String getAttributeLabel(){
		return this._attributeLabel;
	}
	public M getValue(){
		// Returns the type's copy, not the stored value.
		return this._attributeType.copy(this._currentValue);
	}
	public IList<M> getAttributeValueSet(){
		return this._currentValueSet;
	}
	public M getNullValue(){
		return this._nullValue;
	}
	// attribute related
	/**
	 * @return whether the attribute has a value set; fixed when the model is created
	 */
	public boolean hasValueSet(){
		return this._hasValueSet;
	}
	public boolean isNullValue(){
		// True when the current value is null or equals the null value according to the attribute
		// type.
		return _currentValue!= null && !_attributeType.compareValue(_currentValue, _nullValue) ? false : true ;
	}
	@Overload
	public boolean isApplicableValue(){return isApplicableValue((M)JSConstants.VOID);}

	/**
	 * 
	 * @return true if the attribute is currently read-only
	 */
	public boolean isReadOnly(){
		return _isAttributeReadOnly;
	}

	/**
	 * 
	 * @return true if value set doesn't exist or value set contains current or given value
	 */
	public boolean isApplicableValue(M value){
		// False only if all hold: the attribute has a value set, the current value is not null, a
		// set has been retrieved, and it lacks the given value. When no value is given, the
		// current value is checked. Example: before the first retrieval, _currentValueSet is null,
		// so this returns true.
		return this._hasValueSet && !this.isNullValue() && this._currentValueSet != null &&  ! this._currentValueSet.contains(value != null ? value : this._currentValue) ? false : true;
	}

	/**
	 * 
	 * @return Promise that resolves to an IList<M> of current value set; an empty list until a value set was retrieved
	 */
	public Promise<IList<M>> getValueSetPromise(){
		return this._valueSetPromise;
	}

	// value set retrieval
	/**
	 * Executes retrieval of the value set on the work item for "this" attribute 
	 * @param refresh
	 * @return true if the value set promise is already fulfilled
	 */
	private boolean _retrieveValueSet(boolean refresh){
		// Replaced on every call, so getValueSetPromise always returns the latest request.
		_valueSetPromise = this._workItem.getAttributeValueSet(
				_attributeId, 
				new ValueSetProvider.ValueSetParameters(refresh));
		
		// Fired as soon as a new request starts, before it resolves.
		valueSetChangedPromise.fire(null);
		this._valueSetPromise.then(new Promise.IDeferredHandler<IList<M>>() {
			@Override
			public IList<M> handle(IList<M> newValueSet) {
				// May be null after _syncCurrentValues reset it.
				IList<M> oldValueSet = _currentValueSet;
				_currentValueSet = newValueSet;
				_valueSetChangedListeners.notifyListeners(new ValueSetChangedEvent<M>()
				.currentValue(_currentValue)
				.isNullValue(isNullValue())
				.oldValueSet(oldValueSet)
				.newValueSet(newValueSet));
				_handleValidityChanged();
				return newValueSet;
			}
		}, new Promise.IDeferredHandler<JSError>(){
			public JSError handle(JSError error) {
				// A failed retrieval leaves _currentValueSet as it was and notifies no value set
				// listeners; it only reports an ERROR status carrying the error message.
				_handleValidityChanged(new Status(Severity.ERROR,error.message));
				return error;
			}
		});
		// Checked after the handlers are attached; populateValues uses it to decide whether to
		// notify value listeners itself.
		return this._valueSetPromise.isFulfilled();
	}

	// destroying listeners and topic subscriptions
	public void destroy(){
		// Each handle is nulled after release, so calling destroy twice is harmless. Listeners
		// registered on this model are not cleared.
		if (_workItemAttributeChangedListener!= null){
			_workItemAttributeChangedListener.destroy();
			_workItemAttributeChangedListener = null;
		}
			
		if (_workItemDependencyChangedListener != null){
			_workItemDependencyChangedListener.destroy();
			_workItemDependencyChangedListener = null;
		}
		if(_workItemPreSaveListener != null){
			_workItemPreSaveListener.destroy();
			_workItemPreSaveListener = null;
		}
		if(_readonlyPropsChangedHandle != null){
			dojo.unsubscribe(_readonlyPropsChangedHandle);
			_readonlyPropsChangedHandle = null;
		}
		if(_requiredPropsChangedHandle != null){
			dojo.unsubscribe(_requiredPropsChangedHandle);
			_requiredPropsChangedHandle = null;
		}
	}

	public static class ValueChangedEvent<M>{
		public M oldValue, newValue;
		public boolean isNullValue;
		public IList<M> currentValueSet;
		
		public native ValueChangedEvent<M> oldValue(M value);
		public native ValueChangedEvent<M> newValue(M newValue);
		public native ValueChangedEvent<M> isNullValue(boolean newValue);
		public native ValueChangedEvent<M> currentValueSet(IList<M> newValueSet);
	}
	public static class StatusChangedEvent{
		public IStatus oldStatus, newStatus;
	}
	
	public static class ValueSetChangedEvent<M>{
		public M currentValue;
		public boolean isNullValue;
		public IList<M> oldValueSet, newValueSet;
		
		public native ValueSetChangedEvent<M> currentValue(M value);
		public native ValueSetChangedEvent<M> isNullValue(boolean isNullValue);
		public native ValueSetChangedEvent<M> oldValueSet(IList<M> oldValueSet);
		public native ValueSetChangedEvent<M> newValueSet(IList<M> newValueSet);
	}
}
