package com.ibm.team.repotools.command;

import java.util.List;

/**
 * Named command-line arguments, looked up by name, with typed readers for text, boolean and
 * integer values.
 */
public interface IParameters extends Iterable<IParameters.IParameter> {
    /**
     * Accepted boolean spellings. Parameters.getBoolean lowercases a value before comparing it
     * with these, so they must stay lowercase. TRUE and FALSE are "true" and "false" from
     * Boolean.toString.
     */
    String NO = "no"; //$NON-NLS-1$
    String YES = "yes"; //$NON-NLS-1$
    String TRUE = Boolean.TRUE.toString();
    String FALSE = Boolean.FALSE.toString();

    /**
     * Tells whether an argument with the given name is present, even if its value is blank. In
     * Parameters the name is case-insensitive, and a null name throws IllegalArgumentException.
     */
    boolean exists(String name);

    /**
     * Returns the value of the argument with the given name or
     * <code>null</code> if the argument has no value.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @return the value of the argument with the given name or <code>null</code>
     *         if the argument has no value
     * @throws IllegalArgumentException
     *             if <code>name</code> is <code>null</code>
     */
    String get(String name);

    /**
     * Returns the value of the argument with the given name or the given default
     * value if the argument is not specified.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @param defaultValue
     *            the default value
     * @return the value of the argument with the given name or the given
     *         default value if the argument is not specified
     * @throws IllegalArgumentException
     *             if <code>name</code> is <code>null</code>
     */
    String get(String name, String defaultValue);

    /**
     * Returns one entry per argument. In Parameters this is a copy, so changing it does not change
     * these parameters.
     */
    List<IParameter> getAll();
    
    /**
     * Returns a list of argument/parameter names.
     * 
     * @return a list of argument/parameter names
     */
    List<String> getAllNames();

    /**
     * Returns the value of the argument with the given name treated as a boolean value, or 
     * <code>false</code> if no such argument exists.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @return the value of the argument with the given name treated as a
     *         boolean value or <code>false</code> if no such argument exist
     * @throws IllegalArgumentException
     *             if <code>name</code> is <code>null</code> or the value for
     *             the given name is not <code>true</code>, <code>yes</code>,
     *             <code>false</code>, or <code>no</code> (ignoring case)
     */
    boolean getBoolean(String name);

    /**
     * Returns the value of the argument with the given name treated as a
     * boolean value or the given <code>defaultValue</code> if no such
     * argument exist.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @param defaultValue
     *            the default boolean value
     * @return the boolean value of the argument with the given name or the
     *         given <code>defaultValue</code> if no such argument exists
     * @throws IllegalArgumentException
     *             if <code>name</code> is <code>null</code> or the value for
     *             the given name is not <code>true</code>, <code>yes</code>,
     *             <code>false</code>, or <code>no</code> (ignoring case)
     */
    boolean getBoolean(String name, boolean defaultValue);

    /**
     * Returns the value of the argument with the given name as an integer or
     * <code>0</code> if no such argument exists.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @return the integer value of the argument or <code>0</code> if the
     *         argument with the given name is not specified
     * @throws IllegalArgumentException
     *             if the <code>name</code> is <code>null</code>
     * @exception NumberFormatException if the value cannot be converted to an integer
     */
    int getInteger(String name);

    /**
     * Returns the value of the argument with the given name as an integer or
     * <code>defaultValue</code> if no such argument exists.
     * 
     * @param name
     *            the name of the argument whose value is to be retrieved.  The given name
     *            is treated in a case-insensitive way.
     * @param defaultValue
     *            the default value
     * @return the integer value of the argument or the given
     *         <code>defaultValue</code> if the argument with the
     *         given name is not specified
     */
    int getInteger(String name, int defaultValue);
    
    /**
     * Returns true only if an argument with the given name was present and has been removed.
     */
    boolean remove(String name);

    /**
     * Stores the parameter's name and value, replacing any earlier value for the same name.
     */
    void set(IParameter parameter);
    
    /**
     * Replaces any earlier value stored under the same name. Parameters rejects a null name or
     * value.
     */
    void set(String name, String value);
    
    /**
     * Number of distinct names, after names that differ only in case have been merged.
     */
    int size();

    
    
    /**
     * A single name/value pair.
     */
    public interface IParameter {
        String getName();
        String getValue();
    }
}
