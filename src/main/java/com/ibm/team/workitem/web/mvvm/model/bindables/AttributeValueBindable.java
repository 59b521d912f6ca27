/*
 * Wraps a single attribute model as a two-way bindable. Reads and writes go straight to the model,
 * and its value-change notices are re-fired as payload-free change events.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeValueBindable<T> extends Destroyable implements IBindable<T> {

	private final EventSource<Void> _onChanged =  new EventSource<Void>();
	private final AttributeModel<T> _model;
	private IListenerHandle _listener;

	public AttributeValueBindable(AttributeModel<T> model) {
		_model = model;
		// The callback ignores the old and new values in the event. Observers learn of a change
		// and then call getValue.
		_listener = _model.addAttributeValueChangedListener(new CallBacks.ICallback<AttributeModel.ValueChangedEvent<T>>() {

			public void invokeCallback(AttributeModel.ValueChangedEvent<T> callbackArg) {
				_onChanged.fire(null);
			}

		});
	}

	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	public T getValue() {
		return _model.getValue();
	}

	public void setValue(T t) {
		// Writes go straight to the model with no conversion.
		_model.setValue(t);
	}
	
	public void destroy() {
		// Releasing the model listener first keeps callbacks from firing once teardown begins.
		_listener.destroy();
		super.destroy();
	}

}
