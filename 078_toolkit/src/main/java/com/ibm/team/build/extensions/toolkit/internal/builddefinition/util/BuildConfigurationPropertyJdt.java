package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

/**
 * 
 * Specialized instantiation of a BuildConfigurationPropertyJdt, a build definition property.
 * <p>
 * Specialized instantiation of a BuildConfigurationPropertyJdt, a build definition property used to
 * represent a build property from a list in BuildConfigurationDetailsJdt.
 * 
 * @see BuildConfigurationProperty, BuildConfigurationDetailsJdt
 * 
 */
@SuppressWarnings("nls")
public class BuildConfigurationPropertyJdt extends BuildConfigurationProperty implements IBuildDefinitionProperty {

    private String name; /* the dynamic property name for this bdp */
    private String value; /* the dynamic property value for this bdp */
    /**
     * Starts false, so the property reports that it may not be overridden until setOverride says
     * otherwise.
     */
    private Boolean override = false; /* the providers determination if this property maybe overriden */
    /**
     * Every validate method and setter calls into this field without a null check, so it must be
     * set before any of them runs.
     */
    private IDebugger dbg; /* the debugger */

    private final String simpleName; /* traceable class name */

    /**
     * Provides the instantiation of a build definition property.
     * 
     * @param String name
     *            the dynamic property name for this bdp
     * @param IDebugger dbg
     *            the debugger created by the property factory
     */
    public BuildConfigurationPropertyJdt(String name,
                                         IDebugger dbg) {
        super();
        // Stored as given. All table lookups key on it, so a name missing from
        // BuildConfigurationDetailsJdt is only noticed when a getter or validate method looks it
        // up.
        this.name = name;
        this.dbg = dbg;
        // Taken from the runtime class, so traces carry the name of any subclass rather than this
        // one.
        this.simpleName = getClass().getSimpleName();
    }

    /**
     * Instantiation of a build definition property.
     */
    public BuildConfigurationPropertyJdt() {
        super();
        // This form leaves name and dbg unset. Call setDebugger before setName, because setName
        // already traces through dbg.
        this.simpleName = getClass().getSimpleName();
    }

    /**
     * {@inheritDoc}
     * 
     * Validate the determination of a specific build configuration property selected for
     * processing. Looks up the property kind for the name.
     * 
     * @param IBuildDefinitionDataCollector
     * 
     * @return boolean
     *         <code>true</code> always.
     * 
     */ 
    public final boolean validateName(final IBuildDefinitionDataCollector dataCollector) {
        // kindEnum is inherited. It holds the kind for the current name only; after setName it
        // still describes the old name until this method runs again.
        kindEnum = BuildConfigurationDetailsJdt.getKind().get(name);

        // The anonymous MethodName instance is built only when debug tracing is on.
        if (dbg.isDebug()) Debug.inout(dbg,
                                       simpleName,
                                       new MethodName() {
                                       }.getName(),
                                       LogString.valueOf(name));

        // The data collector is not consulted, so the result never depends on input.
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * Sets the value to the default for the name.
     * 
     * @param IBuildDefinitionDataCollector
     *            dataCollector
     * 
     * @return boolean
     *         <code>true</code> always.
     */
    public final boolean validateValue(final IBuildDefinitionDataCollector dataCollector) {
        // Replaces whatever setValue stored with the table default. A value set by a caller
        // survives only if it is set after this call.
        value = getDefault();

        if (dbg.isDebug()) Debug.inout(dbg,
                                       simpleName,
                                       new MethodName() {
                                       }.getName(),
                                       LogString.valueOf(name));

        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * getter for kind enumeration
     * 
     * @return Kind
     */
    public final IBuildPropertyKindEnumeration.Kind getKindEnum() {
        // Only as current as the last validateName call; getKind below reads the table afresh
        // instead.
        return kindEnum;
    }

    /**
     * Reference the alias from BuildConfigurationDetailsJdt for this build definition
     * property name.
     * 
     * @return String alias
     *         the requested alias name for this property
     */
    public final String getAlias() {
        // This lookup and the ones below run on every call with no caching, so they follow the
        // current name.
        return BuildConfigurationDetailsJdt.getAlias().get(name);
    }

    /**
     * Reference the default value from BuildConfigurationDetailsJdt for this build
     * definition property name.
     * 
     * @return String value
     *         the requested value
     */
    public final String getDefault() {
        return BuildConfigurationDetailsJdt.getDefaults().get(name);
    }

    /**
     * 
     * Returns the element indicated for this property name. The element context is used for input
     * tooling parameters activities, such as prompting and validation.
     * 
     * @return String element
     */
    public final String getElement() {
        return BuildConfigurationDetailsJdt.getElement().get(name);
    }

    /**
     * {@inheritDoc}
     * 
     * Returns the Text value of the SPI kind for this property name.
     * 
     * @return String text the associated text to the Enum
     */
    public final String getKind() {

        // The table entry is dereferenced directly, so the name must have a kind entry in
        // BuildConfigurationDetailsJdt or this call fails.
        return BuildConfigurationDetailsJdt.getKind().get(name).getKind(null);
    }

    /**
     * {@inheritDoc}
     * 
     * Reference the visibility status related to a build definition property. The isVisible status
     * determines from this application's point of view is the property is exposed to the
     * provider/consumer.
     * 
     * @return boolean the visibility status of the property
     * 
     *         <li><code>true</code> if the property is determined to be exposed.</li>
     *         <li><code>false</code> otherwise.</li>
     * 
     */
    public final Boolean isVisible() {
        // The boxed value comes straight from the table; a caller that unboxes it needs the name
        // to have a visibility entry.
        return BuildConfigurationDetailsJdt.getVisible().get(name);
    }

    /**
     * {@inheritDoc}
     * 
     * Reference of the include status related to a build definition property. The Include status
     * determines from this application's point of view is the property is required to be completed
     * for a valid definition of the build definition.
     * 
     * @return boolean the Include status of the property
     * 
     *         <li><code>true</code> if the property is determine to be an important value of the
     *         definition.</li>
     *         <li><code>false</code> otherwise.</li>
     * 
     */
    public final Boolean isInclude() {
        // Same rule as isVisible: unboxing the result requires an include entry for the name.
        return BuildConfigurationDetailsJdt.getInclude().get(name);
    }

    /**
     * Determine if a property can be overridden as determined by the provider of the property.
     * 
     * @return Boolean override
     */
    public final Boolean isOverride() {
        // Returns the same field as getOverride.
        return override;
    }

    /**
     * {@inheritDoc}
     * 
     * A debugger is passed into the constructor and that may subsequently be modified
     * using this setter.
     * 
     * @param IDebugger
     *            dbg
     */
    @Override
    public final void setDebugger(IDebugger dbg) {
        // The superclass copy is updated first so both hold the same debugger. Changing only one
        // would split tracing between two debuggers.
        super.setDebugger(dbg);
        this.dbg = dbg;
    }

    /**
     * {@inheritDoc}
     * 
     * getter for the name property value pair
     * 
     * @return String
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * {@inheritDoc}
     * 
     * setter for the name property value pair
     * 
     * @param name
     */
    @Override
    public final void setName(String name) {
        this.name = name;

        // Traces after the name is stored, so the log shows the new name.
        if (dbg.isFlow()) Debug.inout(dbg,
                                      simpleName,
                                      new MethodName() {
                                      }.getName(),
                                      this.name);
    }

    /**
     * {@inheritDoc}
     * 
     * getter for the value property value pair
     * 
     * @return String value
     */
    @Override
    public final String getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     * 
     * setter for the value property value pair
     * 
     * @param String value
     *            the value for the property
     */
    @Override
    public final void setValue(String value) {
        // No default applies here, and a later validateValue call replaces this value.
        this.value = value;

        if (dbg.isFlow()) Debug.inout(dbg,
                                      simpleName,
                                      new MethodName() {
                                      }.getName(),
                                      this.value);
    }

    /**
     * Provide the override for this property
     * 
     * @return Boolean
     */
    public final Boolean getOverride() {
        return override;
    }

    /**
     * Set the override for this specific definition property
     * 
     * @param Boolean
     *            override the override for this definition property
     * 
     */
    public final void setOverride(Boolean override) {
        this.override = override;

        // Boolean.toString takes a primitive, so the stored Boolean is unboxed. With flow tracing
        // on, a null override fails here after it has already been stored.
        if (dbg.isFlow()) Debug.inout(dbg,
                                      simpleName,
                                      new MethodName() {
                                      }.getName(),
                                      Boolean.toString(this.override));
    }

}

/* end-of-BuildConfigurationPropertyJdt */
