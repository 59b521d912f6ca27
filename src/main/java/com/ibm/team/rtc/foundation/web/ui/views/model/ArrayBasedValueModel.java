package com.ibm.team.rtc.foundation.web.ui.views.model;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.dojo.Mapper;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.EventSource;

/**
 * View model holding a set of values and an array that describes the set of possible/valid
 * values. The two are tracked separately.
 */
public class ArrayBasedValueModel<T> extends DojoObject {

    protected T[] _values;
    protected T[] _valueSet;
    protected boolean _readOnly;

    /**
     * Both arrays start empty rather than null.
     */
    public ArrayBasedValueModel() {
        _values = JSArrays.<T> create();
        _valueSet = JSArrays.<T> create();
    }

    final public EventSource<ValueChangeEvent<T>> onValueChanged = new EventSource<ValueChangeEvent<T>>();
    final public EventSource<Void> onReadOnlyChanged = new EventSource<Void>();
    final public EventSource<Void> onValueSetChanged = new EventSource<Void>();

    /**
     * When using setValues, an event will be published containing the removals and additions
     * necessary to fully replace the old values with the new values.
     * 
     * @param values the new set of values.
     */
    public void setValues(T[] values) {
        // No event fires when the new array equals the current one according to JDojoX.isEqual.
        if (JDojoX.isEqual(values, _values)) {
            return;
        }
        T[] oldValues = _values;
        // A copy is stored, so later edits to the caller's array do not reach the model.
        _values = JSArrays.<T> slice(values, 0);

        // The event describes a full replacement: every old entry is removed at its old index and
        // every new entry is added at its new index. For example, [a, b] to [b] gives removed
        // {0:a}, {1:b} and added {0:b}.
        ValueChangeEvent<T> event = new ValueChangeEvent<T>().valuesRemoved(dojo.map(oldValues,
                new Mapper<T, ValueDiff<T>>() {

                    @Override
                    public ValueDiff<T> map(T element, int index, T[] array) {
                        return new ValueDiff<T>().index(index).value(element);
                    }
                })).valuesAdded(dojo.map(_values, new Mapper<T, ValueDiff<T>>() {

            @Override
            public ValueDiff<T> map(T element, int index, T[] array) {
                return new ValueDiff<T>().index(index).value(element);
            }
        }));
        onValueChanged.fire(event);
    }

    /**
     * Returns the value at 'index'
     * 
     * @param index position in the values array
     * @return T value at 'index'
     */
    public T getValue(int index) {
        return _values[index];
    }

    /**
     * WARNING: This method copies the underlying array. Getter for values.
     * 
     * @return T[] that represents the selected values.
     */
    public T[] getValues() {
        return JSArrays.<T> slice(_values, 0);
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        if (readOnly == _readOnly) {
            return;
        }
        _readOnly = readOnly;
        onReadOnlyChanged.fire(null);
    }

    /**
     * Adds a single value at the given valueIndex
     * 
     * @param valueIndex
     * @param newValue
     */
    public void addValue(int valueIndex, T newValue) {
        // Inserts without an equality check and always fires an "added" event for the single
        // value.
        JSArrays.splice(_values, valueIndex, 0, newValue);
        onValueChanged.fire(new ValueChangeEvent<T>().valuesAdded(new ValueDiff[] { new ValueDiff<T>().index(
                valueIndex).value(newValue) }));
    }

    /**
     * Removes a single value at the given valueIndex
     * 
     * @param valueIndex
     */
    public void removeValue(int valueIndex) {
        // splice returns the removed elements, and removed[0] is the value that was at valueIndex.
        Object[] removed = JSArrays.splice(_values, valueIndex, 1);
        onValueChanged.fire(new ValueChangeEvent<T>().valuesRemoved(new ValueDiff[] { new ValueDiff<T>().index(
                valueIndex).value((T) removed[0]) }));
    }

    /**
     * Changes a single value at the given valueIndex
     * 
     * @param valueIndex
     * @param changedValue
     */
    public void changeValue(int valueIndex, T changedValue) {
        // An equal value fires nothing. Otherwise the array is updated in place and a single
        // "changed" diff is fired.
        if (JDojoX.isEqual(changedValue, _values[valueIndex])) {
            return;
        }
        _values[valueIndex] = changedValue;
        onValueChanged.fire(new ValueChangeEvent<T>().valuesChanged(new ValueDiff[] { new ValueDiff<T>()
                .index(valueIndex).value(changedValue) }));
    }

    /**
     * Updates the value set for this model, this could be looked at as the main array of values
     * this auto complete is displaying.
     * 
     * @param values
     */
    public void setValueSet(T[] values) {
        // The caller's array is copied, but getValueSet returns the internal array. The event
        // fires on every call, even when the contents are unchanged.
        _valueSet = JSArrays.<T> slice(values, 0);
        onValueSetChanged.fire(null);
    }

    /**
     * WARNING: This method returns the underlying array. If you change it, you change the model.
     * Getter for the value set.
     * 
     * @return T[] valid values
     */
    public T[] getValueSet() {
        return _valueSet;
    }

    /**
     * Container for added/changed/removed values
     */
    public static class ValueChangeEvent<T> extends DojoObject implements IEqualable {

        public ValueDiff<T>[] added = JSArrays.create();
        public ValueDiff<T>[] removed = JSArrays.create();
        public ValueDiff<T>[] changed = JSArrays.create();

        public ValueChangeEvent<T> valuesAdded(ValueDiff<T>[] valuesAdded) {
            this.added = valuesAdded;
            return this;
        }

        public ValueChangeEvent<T> valuesRemoved(ValueDiff<T>[] valuesRemoved) {
            this.removed = valuesRemoved;
            return this;
        }

        public ValueChangeEvent<T> valuesChanged(ValueDiff<T>[] valuesChanged) {
            this.changed = valuesChanged;
            return this;
        }

        public ValueChangeEvent<T> valueAdded(ValueDiff<T> valueAdded) {
            JSArrays.push(this.added, valueAdded);
            return this;
        }

        public ValueChangeEvent<T> valueRemoved(ValueDiff<T> valueRemoved) {
            JSArrays.push(this.removed, valueRemoved);
            return this;
        }

        public ValueChangeEvent<T> valueChanged(ValueDiff<T> valueChanged) {
            JSArrays.push(this.changed, valueChanged);
            return this;
        }

        /**
         * Two events are equal when their added, removed and changed diff arrays are all equal
         * according to JDojoX.isEqual.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ValueChangeEvent)) {
                return false;
            }

            @SuppressWarnings("unchecked")
			ValueChangeEvent<T> vce = (ValueChangeEvent<T>) o;
            if (!JDojoX.isEqual(this.added, vce.added)) {
                return false;
            }
            if (!JDojoX.isEqual(this.removed, vce.removed)) {
                return false;
            }
            if (!JDojoX.isEqual(this.changed, vce.changed)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Container for removed/added/changed values
     */
    public static class ValueDiff<T> {
        public native ValueDiff<T> index(Integer index);

        public native ValueDiff<T> value(T value);

        public Integer index;
        public T value;
    }
}
