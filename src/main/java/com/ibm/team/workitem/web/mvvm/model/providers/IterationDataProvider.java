/*
 * Offers the iterations in an attribute model's value set as a deferred array for a filtered
 * picker, without calling a service itself. If the model has not loaded its value set yet,
 * getValues waits for the model's value-set-changed event and resolves then; otherwise it resolves
 * at once. Pending Deferreds are shared per search term through a map, though the search term does
 * not narrow the result.
 */
package com.ibm.team.workitem.web.mvvm.model.providers;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.api.process.model.Iteration;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class IterationDataProvider extends DojoObject implements IFilteredDataProvider<Iteration[]> {
	private AttributeModel<Iteration> _model;
	
	private JSMap<Deferred<Iteration[]>> _queriedIterations = new JSMap<Deferred<Iteration[]>>();
	
	public IterationDataProvider(AttributeModel<Iteration> model) {
		_model = model;
	}

	@Override
	public Deferred<Iteration[]> getValues(FilterOptions filter) {
		if(_queriedIterations.contains(filter.searchTerm)) {
			return _queriedIterations.get(filter.searchTerm);
		}
		
		com.ibm.jdojo.Deferred<Iteration[]> result = new Deferred<Iteration[]>();
		_queriedIterations.put(filter.searchTerm, result);
		
		IList<Iteration> valueSet = _model.getAttributeValueSet();
		if(valueSet == null) {
			// The listener reads the value set again when the event fires, because the earlier
			// read returned null.
			_model.addValueSetChangedListener(new CallBacks.ICallback<AttributeModel.ValueSetChangedEvent<Iteration>>() {
				@Override
				public void invokeCallback(AttributeModel.ValueSetChangedEvent<Iteration> callbackArg) {
					IList<Iteration> valueSet = _model.getAttributeValueSet();
					_resolve(result, valueSet);
				}
			});
		} else {
			_resolve(result, valueSet);
		}
		
		result.then(new Promise.IDeferredHandler<Iteration[]>() {
			@Override
			public Iteration[] handle(Iteration[] object) {
				_queriedIterations.remove(filter.searchTerm);
				return object;
			}
		}, new Promise.IDeferredHandler<JSError>() {
			@Override
			public JSError handle(JSError object) {
				_queriedIterations.remove(filter.searchTerm);
				return object;
			}
		});
		
		return result;
	}

	/**
	 * Copies the list into a plain array by pushing each iteration; an empty list yields an empty
	 * array.
	 */
	private void _resolve(Deferred<Iteration[]> result, IList<Iteration> valueSet) {
		Iteration[] deferredResult = new Iteration[0];
		
		for(Iteration cur : valueSet) {
			JSArrays.push(deferredResult, cur);
		}
		
		result.resolve(deferredResult);
	}
}
