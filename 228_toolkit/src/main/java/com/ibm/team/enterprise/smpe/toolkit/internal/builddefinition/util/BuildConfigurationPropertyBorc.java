/*
 * Holds one build-definition property whose alias, default, element, kind, visibility and
 * inclusion are all looked up by its name in the static tables of BuildConfigurationDetailsBorc.
 * validateName copies the kind for the current name into the inherited kindEnum field.
 * validateValue replaces the value with the table default. Both always return true and add nothing
 * to the data collector. Validation and every setter read the debugger to decide whether to log,
 * so a debugger must be in place before any of them runs.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionDataCollector;
import com.ibm.team.build.extensions.common.IBuildDefinitionProperty;
import com.ibm.team.build.extensions.common.IBuildPropertyKindEnumeration;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationProperty;

/**
 * This class represents a single property.
 */
public class BuildConfigurationPropertyBorc extends BuildConfigurationProperty implements IBuildDefinitionProperty {

    private IDebugger dbg;
    private final String simpleName;

    private String name;
    private String value;
    /**
     * Starts false. Only setOverride changes it, and isOverride and getOverride both return this
     * same field.
     */
    private Boolean override = false;

    public BuildConfigurationPropertyBorc(String name, IDebugger dbg) {
        this.name = name;
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
    }

    /**
     * Leaves dbg and name null, so setDebugger must come first, then setName, because setName and
     * both validate methods dereference dbg.
     */
    public BuildConfigurationPropertyBorc() {
        this.simpleName = this.getClass().getSimpleName();

    }

    /**
     * The kind is copied here once, so after a later setName, getKindEnum keeps returning the old
     * kind until this runs again.
     */
    @Override
    public final boolean validateName(IBuildDefinitionDataCollector dataCollector) {
        // You can do some error checking here
        // If you detect an error, log messages to dataCollector and return false
        kindEnum = BuildConfigurationDetailsBorc.getKind().get(name);
        if (dbg.isDebug())
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {
            }.getName(), LogString.valueOf(name) });
        return true;
    }

    /**
     * Overwrites anything set earlier through setValue; for example, the name ending in
     * orchestrator.enabled gets the value "true".
     */
    @Override
    public final boolean validateValue(IBuildDefinitionDataCollector dataCollector) {
        // Perform data error checking here. This section of code has access to
        // configuration data supplied when creating the build definition.
        value = getDefault();
        if (dbg.isDebug())
            Debug.inout(dbg, new String[] { simpleName, new MethodName() {
            }.getName(), LogString.valueOf(name) });
        return true;
    }

    public final IBuildPropertyKindEnumeration.Kind getKindEnum() {return kindEnum;}
    public final String getAlias() {return BuildConfigurationDetailsBorc.getAlias().get(name);}
    public final String getDefault() {return BuildConfigurationDetailsBorc.getDefaults().get(name);}
    public final String getElement() {return BuildConfigurationDetailsBorc.getElement().get(name);}
    /**
     * The name must be a key of the kind table; otherwise get returns null and this call throws
     * NullPointerException, whereas the Boolean lookups below just return null.
     */
    public final String getKind() {return BuildConfigurationDetailsBorc.getKind().get(name).getKind(null);}
    public final Boolean isVisible() {return BuildConfigurationDetailsBorc.getVisible().get(name);}
    public final Boolean isInclude() {return BuildConfigurationDetailsBorc.getInclude().get(name);}
    public final Boolean isOverride() {return override;}

    @Override
    public final void setDebugger(IDebugger dbg) {
        super.setDebugger(dbg);
        this.dbg = dbg;
    }
    public final String getName() {return name;}
    /**
     * Every other lookup switches to the new name at once, and the new name is logged only when
     * flow tracing is on.
     */
    public final void setName(String name) {this.name = name; if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.name });}
    public final String getValue() {return value;}
    @Override
    public final void setValue(String value) {this.value = value; if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), this.value });}
    public final Boolean getOverride() {return override;}
    public final void setOverride(Boolean override) {this.override = override; if (dbg.isFlow()) Debug.inout(dbg, new String[] { simpleName, new MethodName() {}.getName(), Boolean.toString(this.override) });}
}
