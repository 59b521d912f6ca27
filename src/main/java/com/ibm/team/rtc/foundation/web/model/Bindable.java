/*
 * Holds a single observable value: setValue stores a new value and fires onChanged with a null
 * payload, so listeners must call getValue to read what changed.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.EventSource;

public class Bindable<T> extends DojoObject implements IBindable<T> {

	private final EventSource<Void> _onChanged = new EventSource<Void>();
	protected T _value;

	@Overload
	public Bindable() {
		this((T) JSConstants.VOID);
	}

	public Bindable(T value) {
		this._value = value;
	}

	@Override
	public EventSource<Void> onChanged() {
		return _onChanged;
	}

	@Override
	public T getValue() {
		return _value;
	}

	@Override
	public void setValue(T value) {
		// Values that JDojoX.isEqual judges equal leave both the value and the listeners
		// untouched, so setting the same value again fires nothing.
		if (JDojoX.isEqual(_value, value)) {
			return;
		}
		_value = value;
		_onChanged.fire(null);
	}

}
