/*
 * Keeps a list-valued attribute model in sync with a bindable collection that it holds rather than
 * extends. The caller chooses whether that collection is a list or a set. A model change refills
 * the collection, and an edit to the collection writes a copy back to the model. _inUpdate stops
 * the refill from writing itself back. Callers reach the collection through bindable().
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.BindableSet;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class BindableListValue2<T> extends DojoObject implements IDestroyable {

	protected final AttributeModel<IList<T>> _model;
	private final IListenerHandle _listener;
	private final Destroyable _destroyable = new Destroyable();
	private IBindableList<T> _bindableList;
	private boolean _inUpdate;

	public BindableListValue2(AttributeModel<IList<T>> model, boolean allowDuplicates) {
		// When allowDuplicates is true, a BindableList is used. When it is false, a BindableSet is
		// cast to IBindableList. Either one is seeded from the model's current value.
		_bindableList = allowDuplicates ? new BindableList<T>(model.getValue()) : 
				(IBindableList<T>) new BindableSet<T>(model.getValue());
		_model = model;
		_listener = _model.addAttributeValueChangedListener(new CallBacks.ICallback<AttributeModel.ValueChangedEvent<IList<T>>>() {

			public void invokeCallback(AttributeModel.ValueChangedEvent<IList<T>> event) {
				// Refilling is skipped when the model already holds a value equal to the
				// collection.
				if(_model.sameValue(_bindableList)) return;
				// suppress writing back to the model while syncing from it
				_inUpdate = true;
				_bindableList.clear();
				_bindableList.addAll(event.newValue);
				_inUpdate = false;
			}
		});
		// This subscription is owned by _destroyable, while the model listener is released
		// separately in destroy.
		_destroyable.owns(_bindableList.onListChanged().addListener(new CallBacks.ICallback<IBindableList.ChangeEvent<T>>() {
			public void invokeCallback(IBindableList.ChangeEvent<T> callbackArg) {
				if (_inUpdate)
					return;
				updateModel();
			}
		}));
	}

	protected void updateModel() {
		// The write-back sends a new ArrayList snapshot, so the model never holds the bindable
		// collection itself.
		_model.setValue(new ArrayList<T>(_bindableList.toArray()));
	}

	/**
	 * The same instance is returned on every call. Views bound to it send their edits to the model
	 * through the listener above.
	 */
	public IBindableList<T> bindable() {
		return _bindableList;
	}
	
	public void destroy() {
		_listener.destroy();
		_destroyable.destroy();
	}

}
