/*
 * Adapts an attribute model that holds a list into a bindable that exposes a plain array. Every
 * value-change notice from the model is re-fired as a change event with no payload. Reads convert
 * the model's list to an array, and writes wrap the given array in a new list before storing it.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeArrayValueBindable<T> extends DojoObject implements IBindable<T[]>, IDestroyable {

	private final EventSource<Void> _onChanged =  new EventSource<Void>();
	private final AttributeModel<IList<T>> _model;
	private IListenerHandle _listener;

	public AttributeArrayValueBindable(AttributeModel<IList<T>> model) {
		_model = model;
		// The handle is kept so that destroy can detach from the model. The event payload is
		// dropped, so observers must re-read through getValue.
		_listener = _model.addAttributeValueChangedListener(new CallBacks.ICallback<AttributeModel.ValueChangedEvent<IList<T>>>() {

			public void invokeCallback(AttributeModel.ValueChangedEvent<IList<T>> callbackArg) {
				_onChanged.fire(null);
			}

		});
	}

	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	public void destroy() {
		_listener.destroy();
	}

	@SuppressWarnings("unchecked")
	public T[] getValue() {
		// The cast types the array as T[] to satisfy IBindable<T[]>.
		return (T[]) _model.getValue().toArray();
	}

	public void setValue(T[] t) {
		// The model receives a new list built from the array, never the array itself.
		_model.setValue(new ArrayList<T>(t));
	}

}
