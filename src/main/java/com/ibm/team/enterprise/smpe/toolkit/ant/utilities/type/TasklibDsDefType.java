/*
 * Holds one data set definition: a name, a dsn and the flags nonImpacting (default true) and
 * prefixDSN (default false). The dsn comes either from the attribute, stored as passed, or from
 * the element text, which addText expands through the project. Each setter and addText logs
 * through the IDebugger when trace is on, so setDebugger must be called first.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.utilities.type;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/*
 * Data type for TasklibDsDef.
 */
public class TasklibDsDefType extends DataType {

    private IDebugger dbg;
    private final String simpleName;
    /**
     * Kept only for the property expansion in addText.
     */
    private final Project project;

    private boolean nonImpacting = true;
    private boolean prefixDSN = false;
    private String dsn;
    private String name;


    public TasklibDsDefType(final Project project) {
        this.simpleName = TasklibDsDefType.this.getClass().getSimpleName();
        this.project = project;
    }


    /**
     * Return the same fields as getNonImpacting and getPrefixDSN, so both accessor styles work.
     */
    public final boolean isNonImpacting() { return this.nonImpacting; }
    public final boolean isPrefixDSN() { return this.prefixDSN; }

    // =========================================================================
    // <getters/>
    // =========================================================================

    public final String getDsn() { return this.dsn; }
    public final String getName() { return this.name; }
    public final boolean getNonImpacting() { return this.nonImpacting; }
    public final boolean getPrefixDSN() { return this.prefixDSN; }


    // =========================================================================
    // <setters/>
    // =========================================================================

    public final void setDebugger(final IDebugger dbg) {
        this.dbg = dbg;
    }


    /**
     * Stored without expansion; addText writes the same field, so the later of the two calls wins.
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


    /**
     * Each call overwrites dsn with the text after replaceProperties has expanded its property
     * references.
     */
    public void addText(final String text) {
        this.dsn = this.project.replaceProperties(text);
        if (this.dbg.isTrace()) { Debug.inout(this.dbg, this.simpleName, new MethodName() { /* this */ }.getName(), LogString.valueOf(this.dsn)); }
    }

}
