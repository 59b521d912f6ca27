package com.ibm.team.lpa.common.resources;

/**
 * Configuration property associated with an LPA service provider (i.e.
 * configuration provider).
 */
public class ConfigProperty
{
    private String fName;
    private String fValue;
    private ConfigPropertyType fType;

    /**
     * Construct a new ConfigProperty of type {@link ConfigPropertyType#TEXT}.
     * 
     * @param name
     *      The short name of the property. Must not be <code>null</code>.
     * @param value
     *      The value of the property. May be <code>null</code>.
     * @throws IllegalArgumentException
     *      If <code>name</code> was <code>null</code>.
     */
    public ConfigProperty(String name, String value)
    {
        this(name, value, ConfigPropertyType.TEXT);
    }

    /**
     * Construct a new ConfigProperty with the specified name, value and type.
     * 
     * @param name
     *      The short name of the property. Must not be <code>null</code>.
     * @param value
     *      The value of the property. May be <code>null</code>.
     * @param type
     *      Indicator for the type of the property. Must not be <code>null</code>.
     * @throws IllegalArgumentException
     *      If <code>name</code> or <code>type</code> was <code>null</code>.
     */
    public ConfigProperty(String name, String value, ConfigPropertyType type)
    {
        validate(name, value, type);
        fName = name;
        fValue = value;
        fType = type;
    }

    private void validate(String name, String value, ConfigPropertyType type)
    {
        assertNonEmpty(name, "name");
        assertNonNull(type, "type");
    }

    /**
     * @return
     *      The short name of the property. Never <code>null</code>.
     */
    public String getName()
    {
        return fName;
    }

    /**
     * @param name
     *      The short name of the property. Must not be <code>null</code>.
     * @throws IllegalArgumentException
     *      If <code>name</code> was <code>null</code>.
     */
    public void setName(String name)
    {
        assertNonEmpty(name, "name");
        fName = name;
    }

    /**
     * @return
     *      The value of the property. May be <code>null</code>.
     */
    public String getValue()
    {
        return fValue;
    }

    /**
     * @param value
     *      The value of the property. May be <code>null</code>.
     */
    public void setValue(String value)
    {
        fValue = value;
    }

    /**
     * @return
     *      The type of the property.
     */
    public ConfigPropertyType getType()
    {
        return fType;
    }

    /**
     * @param type
     *      Indicator for the type of the property.
     */
    public void setType(ConfigPropertyType type)
    {
        fType = type;
    }

    /**
     * Assert that a variable has some meaningful content. Throws an exception if the
     * check fails.
     * 
     * @param value
     *      The value to check. May be <code>null</code>.
     * @param varName
     *      The name of the variable to show in the exception message, typically
     *      the name of the method's formal parameter to check.
     * @throws IllegalArgumentException
     *      Thrown if the passed variable does not contain meaningful content.
     */
    private void assertNonNull(Object value, String varName)
    {
        if (value == null) {
            throw new IllegalArgumentException(varName + " must not be null");
        }
    }

    /**
     * Assert that a variable has some meaningful content. Throws an exception if the
     * check fails.
     * 
     * @param value
     *      The value to check. May be <code>null</code>.
     * @param varName
     *      The name of the variable to show in the exception message, typically
     *      the name of the method's formal parameter to check.
     * @throws IllegalArgumentException
     *      Thrown if the passed variable does not contain meaningful content.
     */
    private void assertNonEmpty(String value, String varName)
    {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(varName
                                                   + " must not be null"
                                                   + " and must not be empty");
        }
    }
}
