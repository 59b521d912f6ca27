package com.ibm.team.jis.lqe.config.props;

import com.ibm.team.integration.lqe.lib.utils.props.ConfigPropertyId;

import java.util.Map;

/**
 * Interface for meta-data of a configuration property.
 * 
 */
public interface IConfigPropertyInfo<T> {
    /**
     * Enumeration of the types of values a configuration property can contain.
     */
    enum Type {
        /**
         * A string, generally displayed in a text input field, though context might modify it's presentation.
         */
        STRING,
        /**
         * A string, generally displayed in a password text input field, though this context might modify it's presentation.
         */
        PASSWORD,
        /**
         * An integer (a number without a decimal), this value might be subject to minimum/maximum value validation.
         */
        INTEGER,
        /**
         * A long (an integer with a potentially larger magnitude than the integer type), this value might be subject
         * to minimum/maximum value validation.
         */
        LONG,
        /**
         * A boolean (a value that can have one of two values: true/false)
         */
        BOOLEAN,
        /**
         * A float (a number that is able to support decimals, both large and small).
         */
        FLOAT,
        /**
         *An enum (a set of named constants).
         */
        ENUM;
    }

    /**
     * Where a property is offered. Every ConfigPropertyInfo carries exactly one Visibility, and it
     * takes part in equals and hashCode. Two properties that differ only in visibility are
     * therefore distinct, even when key, id and type match.
     */
    enum Visibility {
    	NORMAL, CONFIG_MODE, INTERNAL, JDBC;
    }
    /**
     * @return the type of configuration configuration property that this property will be written into, not correct
     *         if not a configuration property that can be written in.
     */
    PropertiesConfigType getStorageConfig();

    /**
     * @return the order that this property should be displayed in.
     */
    Integer getDisplayOrder();

    /**
     * @return the key that is used to access externalized strings (from properties files) for this property's display name.
     */
    String getNlsKey();

    /**
     * @return the key that is used to access externalized strings (from properties files) for this property's category's display name.
     */
    String getCategoryNlsKey();

    /**
     * @return the type of value that is contained within this configuration property.
     */
    Type getType();
    
    /**
     * @return the visibility of the property
     */
    Visibility getVisibility();

    /**
     * @return the value that is contained within this configuration property by default, it should be expected
     *         that this will be overridden by user or context.
     */
    T getDefaultValue();

    /**
     * @return the key that the property is persisted under.
     */
    String getStorageKey();

    /**
     * @return the id of the property, this is a predefined value that should be used in code to retrieve and store
     *         configuration values, in memory.
     */
    ConfigPropertyId<T> getId();

    /**
     * @return the regular expression that will be used to validate the the value of this configuration property as a string,
     *         if the passed value does not match the pattern, the value will not be accepted.  Example:
     *         [a-zA-Z0-9]{2,20} will require any value that is used on this property to be alphanumeric to be between 2
     *         and 20 characters long inclusively.
     */
    String getValidationRegex();

    /**
     * @return the minimum value for this configuration property, for integers and longs, this number will be
     *         converted from the string into the number and be validated as a number (not lexicographically or as a string).
     */
    Integer getMin();

    /**
     * @return the maximum value for this configuration property, for integers and longs, this number will be
     *         converted from the string into the number and be validated as a number (not lexicographically or as a string).
     */
    Integer getMax();

    /**
     * @return A map of the possible values that this property might assume - if the property is an enum, this would also be used for displaying
     * 		   the choices of possible values in that context.
     * 
     * for ENUM types this should represent all the potential values and corresponding nls strings that represent that value, the key is the enum
     * themselves and the value is the nls key to associated nls string used to present that enum value
     * 
     * for other types, such as boolean, it could be used for providing label for values (in the case of a checkbox).
     * 
     * this map should contain all the valid values and corresponding labels.
     */
    Map<T, String> getValidValues();

    /**
     * @return this is a representation of the dependencies of this property - the key is the value of property id of the dependee
     * and the value at this key is a list of the valid nls keys of values that when selected in the downstream dropdown
     * or value that a user might enter can be tolerated by this property - meaning that when this property is 
     * has a value, and the dependee is this value, then it must have one of the given values. this nls key associated
     * with a string presented when the value is a menu to choose from, and the associated blank if the value is a value that a user
     * might be allowed to store.
     */
    Map<String, String[]> getDependsOnStrings();

    /**
     * @return this is a representation of the dependencies of this property - the key is the value of property id of the dependee
     * and the value at this key is a list of the valid nls keys of values that when selected in the downstream dropdown
     * or value that a user might enter can be tolerated by this property - meaning that when this property is 
     * has a value, and the dependee is this value, then it must have one of the given values. the value in this case is the ConfigPropertyId
     * of the ConfigPropertyId that this type depends on, or possibly itself. the value of the dependant is a Object array
     * to be able to react when one of a possible set of values is selected for the upstream dependee.
     */
    Map<ConfigPropertyId<?>, Object[]> getDependsOn();

    /**
     * @return This is a representation of this properties overriding default values based on the dependencies of this property - the key is the value of property id of the dependee
     * and the value at this key is a map the nls keys of the values of the dependency used to override with keys to the value it will have.
     * 
     * the key will be the value of the dependencies id as a string, the value at this key will be a map where the key is a valid value of the dependence (or
     * the nls key of a valid value) and the value that this property should assume when the dependency assumes this value. so each depends default will describe
     * how to override defaults based on some value of one dependency. this architecture supports multiple overrides if other dependencies depend on this.
     */
    Map<String, Map<String, Object>> getDependsDefaults();
}
