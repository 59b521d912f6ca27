/*
 * Exposes an attribute model's current validation status as a bindable that can only be read.
 * Validity-change notices from the model are re-fired as payload-free change events.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeValidation extends Destroyable implements IBindable<IStatus> {

	private final EventSource<Void> _onChanged =  new EventSource<Void>();
	private AttributeModel<?> _model;
	private IListenerHandle _listener;

	public AttributeValidation(AttributeModel<?> model) {
		_model = model;
		// The status passed to the callback is ignored. Observers fetch the current status through
		// getValue, so they always see what the model holds now.
		_listener = _model.addValidityChangedListener(new CallBacks.ICallback<IStatus>() {

			public void invokeCallback(IStatus callbackArg) {
				_onChanged.fire(null);
			}

		});
	}

	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	public IStatus getValue() {
		return _model.getCurrentStatus();
	}

	public void setValue(IStatus t) {
		// Validity is derived by the model, so any attempt to assign it throws.
		throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot set the validity over this bindable");
	}
	
	public void destroy() {
		// The model subscription is removed before the base teardown runs.
		_listener.destroy();
		super.destroy();
	}

}
