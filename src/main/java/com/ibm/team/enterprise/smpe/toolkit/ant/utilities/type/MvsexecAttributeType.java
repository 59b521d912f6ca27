/*
 * Ant data type that holds three strings, attr, name and value, set through its setters, and
 * exposes them through its getters. Each setter stores its value and, when the attached debugger
 * has debugging on, logs the class name, setter name and new value. setDebugger must be called
 * before any setter.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.toolkit.ant.DebuggerAnt;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Data type for MvsexecAttribute.
 */
public class MvsexecAttributeType extends DataType {

    /**
     * Read by every setter, so it must be set through setDebugger first.
     */
    private DebuggerAnt dbg;
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String simpleName = MvsexecAttributeType.this.getClass().getSimpleName();

    private String attr;
    private String name;
    private String value;


    public MvsexecAttributeType(final Project project) {
    }


    public final void setDebugger(final DebuggerAnt dbg) {
        this.dbg = dbg;
    }


    // =========================================================================
    // <getters/>
    // =========================================================================

    public final String getAttr() { return this.attr; }
    public final String getName() { return this.name; }
    public final String getValue() { return this.value; }


    // =========================================================================
    // <setters/>
    // =========================================================================

    public final void setAttr(final String attr) {
        this.attr = attr;
        // The trace runs after the assignment, so it shows the stored value.
        if (this.dbg.isDebugOn()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), this.attr); }
    }


    public final void setName(final String name) {
        this.name = name;
        // Same trace pattern as setAttr.
        if (this.dbg.isDebugOn()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), this.name); }
    }


    public final void setValue(final String value) {
        this.value = value;
        // Same trace pattern as setAttr.
        if (this.dbg.isDebugOn()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), this.value); }
    }

}
