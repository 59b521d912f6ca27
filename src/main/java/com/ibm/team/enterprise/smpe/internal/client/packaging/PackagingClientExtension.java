/*
 * Holds the two values a packaging extension works with on the client: an untyped task object and
 * a team repository connection. Setters store each value and, only when the debugger is enabled,
 * log the method name with the stored value. Getters and the has checks read the fields back, and
 * the has checks only test for non-null. toString identifies the instance by its repository's
 * UUID.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.build.extensions.client.debug.ClientLogString;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingExtension;
import com.ibm.team.repository.client.ITeamRepository;

public class PackagingClientExtension implements IPackagingExtension<Object, ITeamRepository> {
    
    //  =========================================================================
    //                                 Attribute
    //  =========================================================================
    private final IDebugger dbg;
    /**
     * Taken from the runtime class, so a subclass logs under its own name rather than this
     * class's.
     */
    private final String simpleName;
    /**
     * Stays null until setTask is called, and hasTask returns false until then.
     */
    private Object obj;
    private ITeamRepository repository;
    
    //  =========================================================================
    //                                 Constructor
    //  =========================================================================
    public PackagingClientExtension() {
        // Chains to the main constructor with a debugger bound to this class.
        this(new Debugger(PackagingClientExtension.class));
    }
    
    public PackagingClientExtension(final IDebugger dbg) {
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        // Debug setup runs only when debugging is on, so a disabled debugger costs nothing here.
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }
    
    //  =========================================================================
    //                      Getters and setters of attributes
    //  =========================================================================
    public final Object getTask() {
        return this.obj;
    }
    public final ITeamRepository getRepository() {
        return this.repository;
    }
    public final boolean hasTask() {
        return Verification.isNonNull(this.getTask());
    }
    public final boolean hasRepository() {
        return Verification.isNonNull(this.getRepository());
    }
    public final void setTask(final Object obj) {
        this.obj = obj;
        // Logs after the assignment, so the entry shows the value just stored.
        if (this.dbg.isDebug()) {
            Debug.inout(this.dbg, this.simpleName, new MethodName(){}.getName(), LogString.valueOf(this.obj));
        }
    }
    public final void setRepository(final ITeamRepository repository) {
        this.repository = repository;
        if (this.dbg.isDebug()) {
            Debug.inout(this.dbg, this.simpleName, new MethodName(){}.getName(), ClientLogString.valueOf(this.repository));
        }
    }
    public final String toString() {
        // Gives the literal text "null" when no repository is set, otherwise the repository id's
        // UUID value.
        return this.repository == null ? "null" : this.repository.getId().getUuidValue();
    }

}
