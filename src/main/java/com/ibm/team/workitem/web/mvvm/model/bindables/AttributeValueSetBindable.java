/*
 * Exposes an attribute model's value set, the list of allowed values, as a read-only bindable. The
 * value is a promise rather than a list, and each notice from the model's value-set listener
 * source is re-fired as a change event.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeValueSetBindable<T> extends Destroyable implements IBindable<Promise<IList<T>>>
{
	private final EventSource<Void> _onChanged = new EventSource<Void>();
	private final AttributeModel<T> _model;
	/**
	 * The field is typed IDestroyable because that is what addListener returns on the model's
	 * valueSetChangedPromise, unlike the IListenerHandle returned by the attribute listeners.
	 */
	private IDestroyable _listener;
	
	public AttributeValueSetBindable(final AttributeModel<T> model)
	{
		_model = model;
		// The notice carries no data. Observers call getValue to obtain the model's current
		// value-set promise.
		_listener = _model.valueSetChangedPromise.addListener(new CallBacks.ICallback<Void>() {
			public void invokeCallback(Void callbackArg)
			{
				_onChanged.fire(null);
			}
		});
	}
	
	public EventSource<Void> onChanged()
	{
		return _onChanged;
	}
	
	public void destroy() 
	{
		_listener.destroy();
		super.destroy();
	}

	public Promise<IList<T>> getValue() {
		return _model.getValueSetPromise();
	}

	public void setValue(Promise<IList<T>> t) {
		// Any write throws a JavaScriptException, because the value set is supplied by the model.
		throw new JavaScriptException("Unsupported operation: change value set");
	}
	

}
