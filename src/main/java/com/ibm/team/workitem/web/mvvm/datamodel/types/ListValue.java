package com.ibm.team.workitem.web.mvvm.datamodel.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;

/**
 * A wrapped value of parametrized type, used to wrap a list of values of that type.
 * 
 * @param <T> the type of the list elements
 */
public class ListValue<T> extends DojoObject {

	final private JSArray<T> _values;

	public ListValue<T> createFromList(JSArray<T> values) {
		return new ListValue<T>(values);
	}
	
	protected ListValue(JSArray<T> values) {
		// The array is kept, not copied, so later changes to it show up in getValues.
		_values = values;
	}

	public JSArray<T> getValues() {
		return _values;
	}
}
