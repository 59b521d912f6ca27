/*
 * Represents one build configuration property by name. It holds the value and an override flag,
 * and looks up alias, default, element, kind, visibility and include setting by that name in the
 * static tables of BuildConfigurationDetailsMvn on each call. validateName caches the kind in the
 * inherited kindEnum, and validateValue loads the table default into the value. The debugger is
 * shared with the superclass through setDebugger and is read by validation and the setters for
 * trace output.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

public class BuildConfigurationPropertyMvn
    extends BuildConfigurationProperty
    implements IBuildDefinitionProperty {

    /**
     * Debugger
     */
    private IDebugger dbg;

    /**
     * Property name
     */
    private String name;

    /**
     * Property value
     */
    private String value;

    /**
     * Property override
     */
    private Boolean override;

    /**
     * Class name
     */
    private final String simpleName;

    /**
     * My constructor.
     * 
     * @param String
     *            name
     * @param IDebugger
     *            dbg
     * 
     */
    public BuildConfigurationPropertyMvn(
        String name,
        IDebugger dbg) {
        
        // Both constructors start the override flag at false, so it is never null unless
        // setOverride is given null.
        this.override = false;        
        this.name = name;
        this.dbg = dbg;
        // Taken from the runtime class, so a subclass instance logs under its own name.
        this.simpleName = this.getClass().getSimpleName();
    }


    /**
     * My constructor.
     */
    public BuildConfigurationPropertyMvn() {
        
        // Leaves name and dbg null. setDebugger must come first because setName and validation
        // both read dbg. setName must come before validation or any metadata getter, since they
        // use the name as the lookup key.
        this.override = false;        
        this.simpleName = this.getClass().getSimpleName();
    }

    /**
     * Validate the Property Name.
     * 
     * @param IBuildDefinitionDataCollector
     *            dataCollector
     * 
     * @return boolean
     * 
     */
    @Override
    public final boolean validateName( 
        IBuildDefinitionDataCollector dataCollector) {
       
        // Set kind
        this.kindEnum =
            (IBuildPropertyKindEnumeration.Kind) BuildConfigurationDetailsMvn.getKind().get(this.name);
    
        // dbg must be non-null here; the kind is already cached before any logging happens.
        if ( this.dbg.isDebug() )
            Debug.inout(
                this.dbg, 
                this.simpleName, 
                new MethodName(){}.getName(), 
                LogString.valueOf(this.name));            


        // Returns true for any name; nothing checks the name against the details tables.
        return true;
    }

    /**
     * Overwrites whatever setValue stored with getDefault, so a custom value must be set after
     * this call. Example: setValue("x") followed by validateValue leaves the table default in
     * value, not "x".
     */
    @Override
    public final boolean validateValue( 
        IBuildDefinitionDataCollector dataCollector) {
        
        // Initialize value
        this.value = getDefault();
        
        if ( this.dbg.isDebug() )
            Debug.inout(
                this.dbg, 
                this.simpleName, 
                new MethodName(){}.getName(), 
                LogString.valueOf(this.name));            

        return true;  // *** Always return true ***        
    }
    
    @Override
    public final IBuildPropertyKindEnumeration.Kind getKindEnum() {
        // Holds what validateName cached, so it is unset before that call, whereas getKind reads
        // the table afresh.
        return this.kindEnum;
    }

    public final String getAlias() {
        // The table getters look up the current name on every call, so they follow setName
        // immediately.
        return (String) BuildConfigurationDetailsMvn.getAlias().get(this.name);
    }

    public final String getDefault() {
        return (String) BuildConfigurationDetailsMvn.getDefaults().get(
            this.name);
    }

    @Override
    public final String getElement() {
        return (String) BuildConfigurationDetailsMvn.getElement().get(
            this.name);
    }

    @Override
    public final String getKind() {
        // The name must have a kind entry, because the looked-up entry is cast and dereferenced at
        // once to build the string.
        return ((IBuildPropertyKindEnumeration.Kind) BuildConfigurationDetailsMvn.getKind().get(this.name)).getKind(null);
    }

    @Override
    public final Boolean isVisible() {
        return (Boolean) BuildConfigurationDetailsMvn.getVisible().get(
            this.name);
    }

    @Override
    public final Boolean isInclude() {
        return (Boolean) BuildConfigurationDetailsMvn.getInclude().get(
            this.name);
    }
    
    public final Boolean isOverride() {
        return this.override;
    }

    // Specific setters and getters

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDebugger(
        IDebugger debugger) {
        
        // Keeps the superclass debugger and this class's copy in step, so both trace through the
        // same one.
        super.setDebugger(debugger);
        this.dbg = debugger;
    }    

    /**
     * Get Name.
     * 
     * @return String
     * 
     */
    @Override
    public final String getName() {
        
        return this.name;
    }

    /**
     * Set Name.
     * 
     * @param String
     *            name
     * 
     */
    @Override
    public final void setName(
        String name) {
        
        this.name = name;

        if ( this.dbg.isFlow() )
            Debug.inout(
                this.dbg, 
                this.simpleName, 
                new MethodName(){}.getName(), 
                this.name);
    }

    /**
     * Get Value.
     * 
     * @return String
     * 
     */
    @Override
    public final String getValue() {
        
        return this.value;
    }

    /**
     * Set Value.
     * 
     * @param String
     *            value
     * 
     */
    @Override
    public final void setValue(
        String value) {
        
        this.value = value;

        if ( this.dbg.isFlow() )
            Debug.inout(
                this.dbg, 
                this.simpleName, 
                new MethodName(){}.getName(), 
                this.value);        
    }

    /**
     * Get Override.
     * 
     * @return Boolean
     * 
     */
    public final Boolean getOverride() {
        
        return this.override;
    }

    /**
     * Set Override.
     * 
     * @param Boolean
     *            override
     * 
     */
    public final void setOverride(
        Boolean override) {
        
        this.override = override;

        // Boolean.toString takes a primitive, so a null override throws here when flow tracing is
        // on.
        if ( this.dbg.isFlow() )
            Debug.inout(
                this.dbg, 
                this.simpleName, 
                new MethodName(){}.getName(), 
                Boolean.toString(this.override));        
    }        
}
