package com.ibm.team.rtc.foundation.web.ui.views.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.EventSource;

/**
 * Simple value model for use with widgets that only have one value that may be variable, such as
 * simple owners, drop downs, etc. Nothing will be returned in the event after change. Get the
 * value you need from getValue or ask the model with another method.
 * 
 * @param <T> the type of the value to track.
 */
public class SimpleValueModel<T> extends DojoObject {

    protected T _value;
    protected boolean _readOnly;

    /**
     * Fired whenever the value changes. The user should retrieve the new value through
     * <code>getValue()</code>.
     */
    final public EventSource<Void> onValueChanged = new EventSource<Void>();
    final public EventSource<Void> onReadOnlyChanged = new EventSource<Void>();

    /**
     * No event fires when the new value equals the current one. Listeners get null and must call
     * getValue to read the new value.
     */
    public void setValue(T value) {
        if (JDojoX.isEqual(value, _value)) {
            return;
        }
        _value = value;
        onValueChanged.fire(null);
    }

    /**
     * The read-only event fires only when the flag actually changes.
     */
    public void setReadOnly(boolean readOnly) {
        if (readOnly == _readOnly) {
            return;
        }
        _readOnly = readOnly;
        onReadOnlyChanged.fire(null);
    }

    public T getValue() {
        return _value;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }
}
