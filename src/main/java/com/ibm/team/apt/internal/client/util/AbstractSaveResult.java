/*
 * Base for save results that carry the detailed status of a save. Subclasses supply the status to
 * the constructor, and callers read it back through getStatus.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.workitem.client.IDetailedStatus;

import org.eclipse.core.runtime.Assert;

public abstract class AbstractSaveResult {

    private IDetailedStatus fStatus;

    protected AbstractSaveResult(IDetailedStatus status) {
        // A null status fails this assertion, so getStatus never returns null.
        Assert.isNotNull(status);
        fStatus = status;
    }

    /**
     * The detailed status result of the save operation.
     * @return
     */
    public IDetailedStatus getStatus() {
        return fStatus;
    }

}
