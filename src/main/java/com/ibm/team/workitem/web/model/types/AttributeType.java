package com.ibm.team.workitem.web.model.types;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojox.util.JDojoX;
import com.ibm.team.rtc.foundation.web.model.ILabelProvider;
import com.ibm.team.workitem.web.client.internal.ScriptValueResolver;
import com.ibm.team.workitem.web.internal.model.types.LegacyModelBinding;

/**
 * Work Item Attribute type
 */
public abstract class AttributeType<T> extends DojoObject implements IMappable {

    // The internal id of the unassigned item
    public static final String UNASSIGNED_ITEM_ID = "__Unassigned__"; //$NON-NLS-1$

    /**
     * May be null: the constructor checks the other three arguments but never this one.
     */
    private final ScriptValueResolver<T> _valueResolver;
    private final LegacyModelBinding<T> _legacyModelBinding;
    private final String _typeId;
    private final ILabelProvider<T> _labelProvider;

    /**
     * A attribute type constructor
     * @param 'typeId'   the type identifier of the attribute type
     * @param 'labelProvider' a label provider for values of this type.
     * @param 'legacyModelBinding' a converter between Dojo and Java values. Defines the value type of this AttributeType.
     */
    public AttributeType (String typeId, ILabelProvider<T> labelProvider, ScriptValueResolver<T> valueResolver, LegacyModelBinding<T> legacyModelBinding) {
        // Type id, legacy binding and label provider are required.
        assert typeId != null;
        _typeId = typeId;
        assert legacyModelBinding != null;
        _legacyModelBinding = legacyModelBinding;
        assert labelProvider != null;
        _labelProvider = labelProvider;
        _valueResolver = valueResolver;
    }

    /**
     * get the attribute type identifier
     * @return the attribute type identifier
     */
    public String getTypeId() {
        return _typeId;
    }

    @Override
    public String getIdentifier() {
        // The IMappable identifier is the type id.
        return this.getTypeId();
    }

    public ILabelProvider<T> getLabelProvider() {
        return _labelProvider;
    }

    /**
     * Returns the null value of this type.
     *
     * @return Return the null value of this type.
     */
    public T getNullValue() {
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Checks two values of this type for equality.
     *
     * @param value1 The first value to compare
     * @param value2 The second value
     *
     * @return <code>true</code> if <code>value1</code>
     * and <code>value2</code> represent the same value, <code>false</code>
     * otherwise
     */
    public boolean compareValue(T value1, T value2) {
        return JDojoX.isEqual(value1, value2);
    }

    /**
     * Copies a value of this type.
     *
     * @param value The value to copy
     *
     * @return The copied value
     */
    public T copy(T value) {
        // Returns the same instance, so changes made through the copy reach the original unless a
        // subclass overrides this.
        return value;
    }

    public ScriptValueResolver<T> getScriptValueResolver() {
        return _valueResolver;
    }

    /**
     * An attribute type has either a model/value pair converter
     * defined, or is directly the model value type.
     */
    public LegacyModelBinding<T> getLegacyModelBinding() {
        // AttributeTypes.toValue and toLegacyValue pass values through unchanged when this returns
        // null.
        return _legacyModelBinding;
    }
}
