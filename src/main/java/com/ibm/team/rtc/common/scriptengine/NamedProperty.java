package com.ibm.team.rtc.common.scriptengine;

/**
 * Interface that must be implemented by types that provide custom property accessor behaviour that is represented by
 * a property name that is different from its Java origin.
 */
public interface NamedProperty extends AbstractScriptable.PropertyAccessor {

    /**
     * Must be implemented to return the name of the property.
     */
    String getPropertyName();
}
