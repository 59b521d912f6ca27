package com.ibm.team.workitem.web.mvvm.viewmodel;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.dialog.DialogLauncher;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;
import com.ibm.team.workitem.web.ui.internal.EditorPresentation;
import com.ibm.team.workitem.web.ui.internal.view.editor.parts.PresentationProperty;

/**
 * <p>
 * Base class of ViewModel instance for an attribute of an AttributeModel.
 * </p>
 * <p>
 * The AttributeViewModel is responsible of managing the listeners declared on the
 * ViewModel, and propagating model events to the concerned ViewModel listeners.
 * The ViewModel translates attribute value model objects to ViewValue, which are expected
 * to be used by the UI, through its binder.
 * </p>
 * 
 * @param <M> model value type of the attribute model object
 */
public class AttributeViewModel<M> extends DojoObject {
    
    /**
     * Construction parameters, set through the chainable native setters or the public fields. The
     * constructor reads them once. attributeModel must be non-null because a listener is
     * registered on it right away. A null editorPresentation means the view is not statically
     * read-only.
     */
    public static class AttributeViewModelParams<M> {
        public native AttributeViewModelParams<M> editorPresentation(final EditorPresentation editorPresentation);
        public native AttributeViewModelParams<M> attributeModel(final AttributeModel<M> attributeModel);
        public native AttributeViewModelParams<M> dialogLauncher(final DialogLauncher dialogLauncher);
        public native AttributeViewModelParams<M> attributeId(String attributeId);
        public native AttributeViewModelParams<M> attributeLabel(String attributeLabel);

        public EditorPresentation editorPresentation;
        public AttributeModel<M> attributeModel;
        public DialogLauncher dialogLauncher;
        public String attributeId;
        public String attributeLabel;
    }

    /**
     * Event handed to value-set listeners, with values already converted to view values. This
     * class never fills oldValueSet.
     */
    public static class ViewValueSetChangedEvent<V> {
        public native ViewValueSetChangedEvent<V> currentValue(V currentValue);
        public native ViewValueSetChangedEvent<V> isNullValue(boolean isNullValue);
        public native ViewValueSetChangedEvent<V> oldValueSet(V[] oldValueSet);
        public native ViewValueSetChangedEvent<V> newValueSet(V[] newValueSet);

        public V currentValue;
        public boolean isNullValue;
        public V[] oldValueSet;
        public V[] newValueSet;
    }

    /**
     * Event handed to value-changed listeners. oldValue, newValue and currentValueSet are all
     * converted through the binder.
     */
    public static class ViewValueChangedEvent<V> {
        public native ViewValueChangedEvent<V> oldValue(V oldValue);
        public native ViewValueChangedEvent<V> newValue(V newValue);
        public native ViewValueChangedEvent<V> isNullValue(boolean isNullValue);
        public native ViewValueChangedEvent<V> currentValueSet(V[] currentValueSet);

        public V oldValue;
        public V newValue;
        public boolean isNullValue;
        public V[] currentValueSet;
    }

    /**
     * Fixed at construction from the READ_ONLY presentation property. While true, model read-only
     * changes are never forwarded.
     */
    protected final boolean _isStaticReadOnly;
    /**
     * Last status broadcast to validity listeners. It starts as OK, so a first OK status notifies
     * no one.
     */
    protected IStatus _currentViewStatus;
    protected DialogLauncher _dialogLauncher;
    protected String _attributeId;
    protected String _attributeLabel;
    protected AttributeModel<M> _attributeModel;
    protected IViewModelBinder<Object/*V*/,M> _binder;

    /**
     * Once false, every model callback and onValidityChanged returns early. Only destroy() clears
     * it here, and nothing sets it back.
     */
    public boolean isViewModelReady = true;

    /**
     * Handles for model registrations, all destroyed by destroy().
     */
    private IListenerHandle[] _modelListeners = (IListenerHandle[]) JSArrays.create();
    /**
     * Plain view-side callbacks rather than model handles, so destroy() only drops them.
     */
    private CallBacks.ICallback<IStatus>[] _validityChangedListeners = (CallBacks.ICallback<IStatus>[]) JSArrays.create();

    public AttributeViewModel(final AttributeViewModelParams<M> params) {
        _currentViewStatus = Status.OK_STATUS;
        _isStaticReadOnly = (params.editorPresentation != null) ? params.editorPresentation.getBooleanProperty(PresentationProperty.READ_ONLY) : false;
        _attributeId = params.attributeId;
        _attributeLabel = params.attributeLabel;
        _attributeModel = params.attributeModel;
        _dialogLauncher = params.dialogLauncher;

        // Model validity changes go through the same de-duplication as view validation. The method
        // is looked up by name, so renaming onValidityChanged breaks this binding. The handle is
        // kept so destroy() detaches it.
        JSArrays.push(_modelListeners, _attributeModel.addValidityChangedListener(
                (CallBacks.ICallback<IStatus>) Functions.getFunction(this, "onValidityChanged")));
    }

    /**
     * @return the AttributeModel tracked by the ViewModel.
     */
    public AttributeModel<M> getAttributeModel() {
        return _attributeModel;
    }

    /**
     * Must be called before setValue, getNullValue, validation or any model event, since all of
     * them use _binder. V is erased to Object here.
     */
    public <V> void setBinder(final IViewModelBinder<V,M> binder) {
        _binder = (IViewModelBinder<Object, M>) binder;
    }

    // AttributeModel Listeners registration

    /**
     * Add a listener that will be notified when the attribute model's set of values changes.
     * The listener will receive ViewValueSetChangedEvent events.
     *
     * @param valueSetChangedCallback callback for the value set changed event.
     */
    public <V> void addValueSetChangedListener(final CallBacks.ICallback<ViewValueSetChangedEvent<V>> valueSetChangedCallback) {
        JSArrays.push(_modelListeners, _attributeModel.addValueSetChangedListener(new CallBacks.ICallback<AttributeModel.ValueSetChangedEvent<M>>() {
            public void invokeCallback(final AttributeModel.ValueSetChangedEvent<M> valueSetChangedEvent) {
                if (!isViewModelReady) {
                    return;
                }

                ViewValueSetChangedEvent<V> viewValueSetChangedEvent = new ViewValueSetChangedEvent<V>();
                viewValueSetChangedEvent.currentValue = (V) _binder.asViewValue(valueSetChangedEvent.currentValue);
                viewValueSetChangedEvent.isNullValue = valueSetChangedEvent.isNullValue;
                // The new set is passed through the binder's filter before conversion. A null set
                // becomes an empty array.
                viewValueSetChangedEvent.newValueSet = asViewValueSet(_binder.filterValues(valueSetChangedEvent.newValueSet));
                // The old value set is not bound.

                valueSetChangedCallback.invokeCallback(viewValueSetChangedEvent);
            }
        }));
    }

    /**
     * Add a listener that will be notified when the attribute model's value changes.
     * The value changed event contains the old/new value, whether the value is a null value
     * and the current value set.
     * The listener will receive ViewValueChangedEvent events.
     *
     * @param valueChangedCallback callback for the value changed event.
     */
    public <V> void addValueChangedListener(final CallBacks.ICallback<ViewValueChangedEvent<V>> valueChangedCallback) {
        JSArrays.push(_modelListeners, _attributeModel.addAttributeValueChangedListener(new CallBacks.ICallback<AttributeModel.ValueChangedEvent<M>>() {
            public void invokeCallback(final AttributeModel.ValueChangedEvent<M> valueChangedEvent) {
                if (!isViewModelReady) {
                    return;
                }

                ViewValueChangedEvent<V> viewValueChangedEvent = new ViewValueChangedEvent<V>();
                viewValueChangedEvent.oldValue = (V) _binder.asViewValue(valueChangedEvent.oldValue);
                viewValueChangedEvent.newValue = (V) _binder.asViewValue(valueChangedEvent.newValue);
                viewValueChangedEvent.isNullValue = valueChangedEvent.isNullValue;
                // Unlike the value-set event, the current value set is converted without
                // filterValues.
                viewValueChangedEvent.currentValueSet = asViewValueSet(valueChangedEvent.currentValueSet);

                valueChangedCallback.invokeCallback(viewValueChangedEvent);
            }
        }));
    }

    /**
     * /!\ ViewValue type.
     * Add a view model method to intercept the model synchronization along the life-cycle of the view model,
     * and perform the given ViewModel callback from the synchronized model object
     * (the model attribute value, converted to the ViewValue type of V).
     */
    public <V> void addSyncModelListener(final CallBacks.ICallback<V> modelSyncCallback) {
        JSArrays.push(_modelListeners, _attributeModel.addModelSyncListener(new CallBacks.ICallback<M>() {
            public void invokeCallback(final M attributeValue) {
                if (!isViewModelReady) {
                    return;
                }
                modelSyncCallback.invokeCallback((V) _binder.asViewValue(attributeValue));
            }
        }));
    }

    /**
     * Add a view model listener to be notified when the validation status is changed,
     * from the view model or the model.
     *
     * @param validityChangedCallback listener notified when the validity status is changed, with the new IStatus as arguments.
     */
    public void addValidityChangedListener(final CallBacks.ICallback<IStatus> validityChangedCallback) {
        JSArrays.push(_validityChangedListeners, validityChangedCallback);
    }

    public void addReadOnlyChangedListener(final CallBacks.ICallback<Boolean> readOnlyChangedCallback) {
        JSArrays.push(_modelListeners, _attributeModel.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isReadOnly) {
                // A statically read-only view ignores model read-only changes and stays read-only.
                if (!isViewModelReady || _isStaticReadOnly) {
                    return;
                }

                readOnlyChangedCallback.invokeCallback(isReadOnly);
            }
        }));
    }
    
    public void addRequiredPropertyChangedListener(final CallBacks.ICallback<Boolean> requiredPropertyChangedCallback) {
        JSArrays.push(_modelListeners, _attributeModel.addRequiredPropertyChangedListener(new CallBacks.ICallback<Boolean>() {
            public void invokeCallback(Boolean isRequired) {
                if (!isViewModelReady) {
                    return;
                }

                requiredPropertyChangedCallback.invokeCallback(isRequired);
            }
        }));
    }

    // Attribute value accessor

    /**
     * /!\ ViewValue type.
     * Tries to set the given attribute value into the attribute model. If valid,
     * the attribute model may then notifies the value changed listeners.
     *
     * @param viewValue /!\ ViewValue type.
     * @return the call's status
     */
    public <V> IStatus setValue(final V viewValue) {
        // View validation runs first and already notifies validity listeners, even when the model
        // later rejects the value.
        IStatus viewModelValidity = validateViewValue(viewValue);
        // Only ERROR blocks the write. Warning or info statuses still reach the model and are
        // returned to the caller.
        if (viewModelValidity.getSeverity() != Severity.ERROR) {
            M modelValue = _binder.asModelValue(viewValue);
            // If the model rejects the value, its status replaces the view status and is
            // broadcast. Otherwise the view validation status is returned.
            if (!_attributeModel.setValue(modelValue)) {
                viewModelValidity = _attributeModel.getCurrentStatus();
                onValidityChanged(viewModelValidity);
            }
        }
        return viewModelValidity;
    }

    public <V> V getNullValue() {
        return (V) _binder.asViewValue(_attributeModel.getNullValue());
    }

    /**
     * Not a pure check: the result is also pushed to validity listeners.
     */
    public <V> IStatus validateViewValue(final V newValue) {
        IStatus validity = _binder.isViewValid(newValue);
        onValidityChanged(validity);
        return validity;
    }

    private void onValidityChanged(final IStatus validationStatus) {
        if (!isViewModelReady) {
            return;
        }

        // A status equal to the last broadcast one notifies no one, so repeated identical
        // validations stay silent.
        if (_currentViewStatus.isEqual(validationStatus)) {
            return;
        }
        for (CallBacks.ICallback<IStatus> validityCallback : _validityChangedListeners) {
            validityCallback.invokeCallback(validationStatus);
        }
        // Updated only after all listeners have run. A listener that triggers another validation
        // is still compared against the previous status.
        _currentViewStatus = validationStatus;
    }

    // Listeners cleanup

    /**
     * Unregister all registered listeners, regardless of being model listeners or view listeners.
     * Also disables this view model so that it can be safely destroyed.
     */
    public void destroy() {
        // Cleared first so that callbacks fired while handles are being destroyed are ignored.
        isViewModelReady = false;
        for (IListenerHandle modelListener : _modelListeners) {
            modelListener.destroy();
        }
        // Both arrays are replaced with empty ones. A second destroy() therefore only clears the
        // flag again.
        _validityChangedListeners = (CallBacks.ICallback<IStatus>[]) JSArrays.create();
        _modelListeners = (IListenerHandle[]) JSArrays.create();
    }

    // private utils

    private <V> V[] asViewValueSet(IList<M> valueSet) {
        // Callers always get an array. A null model set yields an empty one, never null.
        Object[] set = JSArrays.create();
        if (valueSet != null) {
            set = dojo.map(valueSet.toArray(), new dojo.Mapper<M,V>() {
                public V map(M element, int index, M[] array) {
                    return (V) _binder.asViewValue(element);
                }
            });
        }
        return (V[]) set;
    }
}
