package com.ibm.team.rtc.foundation.web.ui.views.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.EventSource;

/**
 * Model holding the valid set of values for an element to select from
 * 
 * @param <T> the type of the values to be selected
 */
public class ValueSetBasedModel<T> extends SimpleValueModel<T> {

    protected T[] _valueSet;

    /**
     * The value set starts as an empty array rather than null.
     */
    public ValueSetBasedModel() {
        this._valueSet = JSArrays.<T> create();
    }

    final public EventSource<Void> onValueSetChanged = new EventSource<Void>();

    /**
     * Updates the value set for this model
     * 
     * @param values
     */
    public void setValueSet(T[] values) {
        // A dojo.clone copy is stored, so later edits to the caller's array do not reach the
        // model. The event fires on every call, even when the contents are unchanged.
        this._valueSet = (T[]) dojo.clone(values);
        onValueSetChanged.fire(null);
    }

    /**
     * WARNING: This method returns the underlying array. If you change it, you change the model.
     * Getter for the value set.
     * 
     * @return T[] valid values
     */
    public T[] getValueSet() {
        return this._valueSet;
    }
}
