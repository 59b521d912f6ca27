package com.ibm.team.repotools.command.registry;

/**
 * Read-only descriptor of a parameter element in the commands extension
 * registry.
 * 
 */
public interface IParameterElementDescriptor {
    /**
     * Read-only. The parameter element.
     */
    String ELEMENT = "parameter"; //$NON-NLS-1$
    /**
     * Read-only attribute. The parameter's name.
     */
    String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    /**
     * Read-only attribute. The value used by {@link #isValid(String)} to
     * validate parameter values.
     */
    String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$
    /**
     * Read-only attribute. A brief description of the parameter.
     */
    String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
    /**
     * Read-only attribute. Defines if the parameter is a unary parameter or a
     * binary parameter.
     */
    String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
    /**
     * A supported value of type attribute for binary parameters.
     */
    String BINARY_TYPE_ATTRIBUTE_VALUE = "BINARY"; //$NON-NLS-1$
    /**
     * A supported value of type attribute for unary parameters.
     */
    String UNARY_TYPE_ATTRIBUTE_VALUE = "UNARY"; //$NON-NLS-1$
    /**
     * The values of the {@link #TYPE_ATTRIBUTE} attribute that are supported.
     */
    String[] TYPE_ATTRIBUTE_VALUES = { BINARY_TYPE_ATTRIBUTE_VALUE, UNARY_TYPE_ATTRIBUTE_VALUE };
    /**
     * Read-only attribute. Determines if the parameter should be omitted from
     * usage messages.
     */
    String HIDDEN_ATTRIBUTE = "hidden"; //$NON-NLS-1$

    /**
     * Returns the choice element associated with the parameter.
     * 
     * @return the choice element associated with the parameter.
     */
    IChoiceElementDescriptor getChoiceElementDescriptor();

    /**
     * Returns the value of the {@link #DESCRIPTION_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #DESCRIPTION_ATTRIBUTE} attribute.
     */
    String getDescriptionAttribute();

    /**
     * Returns the value of the {@link #HIDDEN_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #HIDDEN_ATTRIBUTE} attribute.
     */
    String getHiddenAttribute();

    /**
     * Returns the value of the {@link #NAME_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #NAME_ATTRIBUTE} attribute.
     */
    String getNameAttribute();

    /**
     * Returns the range element associated with the parameter.
     * 
     * @return the range element associated with the parameter.
     */
    IRangeElementDescriptor getRangeElementDescriptor();

    /**
     * Returns the value of the {@link #TYPE_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #TYPE_ATTRIBUTE} attribute.
     */
    String getTypeAttribute();

    /**
     * Returns the value of the {@link #VALUE_ATTRIBUTE} attribute.
     * 
     * @return the value of the {@link #VALUE_ATTRIBUTE} attribute.
     */
    String getValueAttribute();

    /**
     * Returns <code>true</code> if the parameter is hidden and
     * <code>false</code> if it is visible.
     * 
     * @return <code>true</code> if the parameter is hidden and
     * <code>false</code> if it is visible.
     */
    boolean isHidden();

    /**
     * Returns <code>true</code> if the parameter is a unary parameter and
     * <code>false</code> if it is a binary parameter.
     * 
     * @return <code>true</code> if the parameter is a unary parameter and
     * <code>false</code> if it is a binary parameter.
     */
    boolean isUnary();

    /**
     * Returns <code>true</code> if the given value is valid.
     * 
     * @param value the parameter value being validated.
     * 
     * @return <code>true</code> if the given value is valid and <code>false</code> if the given value is invalid.
     */
    boolean isValid(String value);
}
