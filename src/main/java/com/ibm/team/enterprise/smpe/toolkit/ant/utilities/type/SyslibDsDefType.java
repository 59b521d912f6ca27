/*
 * Holds one data set definition: a name, a dsn, and the flags nonImpacting (default true),
 * prefixDSN and zFolder (default false), plus dsDefUsageType (default 3). The dsn can come from
 * the dsn attribute, stored as passed, or from the element text, which addText expands through the
 * project. Each setter and addText logs through the IDebugger when trace is on, so setDebugger
 * must be called before any of them. Boolean flags can be read through both is and get accessors,
 * which return the same fields.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/*
 * Data type for SyslibDsDef.
 */
public class SyslibDsDefType extends DataType {

    private IDebugger dbg;
    private final String simpleName;
    /**
     * Kept only so addText can expand property references in the element text.
     */
    private final Project project;

    private boolean nonImpacting = true;
    private boolean prefixDSN = false;
    private boolean zFolder = false;
    /**
     * Stays 3 unless setDsDefUsageType is called.
     */
    private int dsDefUsageType = 3;
    private String dsn;
    private String name;


    public SyslibDsDefType(final Project project) {
        this.simpleName = SyslibDsDefType.this.getClass().getSimpleName();
        this.project = project;
    }


    /**
     * These is accessors return the same fields as the matching get accessors.
     */
    public final boolean isNonImpacting() { return this.nonImpacting; }
    public final boolean isPrefixDSN() { return this.prefixDSN; }
    public final boolean isZFolder() { return this.zFolder; }


    public final void setDebugger(final IDebugger dbg) {
        this.dbg = dbg;
    }


    // =========================================================================
    // <getters/>
    // =========================================================================

    public final int getDsDefUsageType() { return this.dsDefUsageType; }
    public final String getDsn() { return this.dsn; }
    public final String getName() { return this.name; }
    public final boolean getNonImpacting() { return this.nonImpacting; }
    public final boolean getPrefixDSN() { return this.prefixDSN; }
    public final boolean getZFolder() { return this.zFolder; }


    // =========================================================================
    // <setters/>
    // =========================================================================

    public final void setDsDefUsageType(final int dsDefUsageType) {
        this.dsDefUsageType = dsDefUsageType;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.dsDefUsageType)); }
    }


    /**
     * Stores the value as passed, with no property expansion; addText also writes this field, so
     * whichever runs last decides dsn.
     */
    public final void setDsn(final String dsn) {
        this.dsn = dsn;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.dsn)); }
    }


    public final void setName(final String name) {
        this.name = name;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.name)); }
    }


    public final void setNonImpacting(final boolean nonImpacting) {
        this.nonImpacting = nonImpacting;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.nonImpacting)); }
    }


    public final void setPrefixDSN(final boolean prefixDSN) {
        this.prefixDSN = prefixDSN;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.prefixDSN)); }
    }


    public final void setZFolder(final boolean zFolder) {
        this.zFolder = zFolder;
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.zFolder)); }
    }


    /**
     * Replaces dsn with the expanded text instead of appending to it, so if text arrives in more
     * than one call, only the last part is kept.
     */
    public void addText(final String text) {
        this.dsn = this.project.replaceProperties(text);
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.dsn)); }
    }

}
