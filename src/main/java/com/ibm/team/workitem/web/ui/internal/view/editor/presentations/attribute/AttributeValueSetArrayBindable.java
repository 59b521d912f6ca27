/*
 * Adapts an attribute model's set of allowed values into a read-only bindable that yields those
 * values as a promise of an array. Change notifications for the model's value set are passed on to
 * subscribers of onChanged, and destroying the bindable removes that subscription.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.attribute;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class AttributeValueSetArrayBindable<T> extends Destroyable implements IBindable<Promise<T[]>> {

	private final AttributeModel<T> _model;
	
	private IDestroyable _listener;
	private final EventSource<Void> _onChanged = new EventSource<Void>();

	public AttributeValueSetArrayBindable(AttributeModel<T> model) {
		this._model = model;
		// Each value-set change from the model is fired again with a null payload, and the
		// returned handle is kept so that destroy can remove the subscription.
		this._listener =  _model.valueSetChangedPromise.addListener(new CallBacks.ICallback<Void>() {
	           public void invokeCallback(Void callbackArg) {
	        	   _onChanged.fire(null);
	           }});
	}

	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	public void destroy()
	{
		// Removes the model subscription before the base teardown runs.
		_listener.destroy();
	    super.destroy();
	};

	public Promise<T[]> getValue() {
		
		// Each call makes a new deferred, which resolves with the list turned into an array, so a
		// list of two literals becomes a two-element array.
		final Deferred<T[]> deferred = new Deferred<T[]>();
		
		_model.getValueSetPromise().then(new Promise.IDeferredHandler<IList<T>>() {

			public IList<T> handle(IList<T> object) {
				deferred.resolve(object.toArray());
				return object;
			}
		}).otherwise(new Promise.IDeferredHandler<JSError>() {

			public JSError handle(JSError object) {
				// A failure to load the value set is written to the console.
				Console.error(object);
				return object;
			}
		});

		return deferred;
	}

	public void setValue(Promise<T[]> t) {
		
		// The value set cannot be changed through this bindable, so every write throws.
		throw new JavaScriptException("Unsupported operation: change value set");

	}
	
}
