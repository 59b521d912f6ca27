/*
 * Exposes an attribute model's read-only state as a Boolean bindable that observers can watch but
 * never write.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeReadOnly extends Destroyable implements IBindable<Boolean> {

	private final EventSource<Void> _onChanged =  new EventSource<Void>();
	private AttributeModel<?> _model;
	private IListenerHandle _listener;

	public AttributeReadOnly(AttributeModel<?> model) {
		_model = model;
		// The new flag that the callback receives is discarded. Observers call getValue, which
		// asks the model directly.
		_listener = _model.addReadOnlyChangedListener(new CallBacks.ICallback<Boolean>() {

			public void invokeCallback(Boolean arg) {
				_onChanged.fire(null);
			}
		});
	}

	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	public Boolean getValue() {
		return _model.isReadOnly();
	}

	public void setValue(Boolean t) {
		// Any write throws, because the flag is computed by the model.
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot set readonly on a Attribute. The value is computed in the model");
	}
	
	public void destroy() {
		// The model listener is detached first, then the base class does its own teardown.
		_listener.destroy();
		super.destroy();
	}
}
