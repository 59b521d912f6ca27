/*
 * Navigator folder for one iteration. It registers itself in the root folder under the iteration's
 * item handle when constructed and removes that mapping in unmanage. doEquals and hashCode both
 * use the iteration's item id, so subclass equality built on doEquals stays consistent with the
 * hash.
 */
package com.ibm.team.apt.internal.ide.ui.navigator;

import com.ibm.team.process.common.IIteration;

import org.eclipse.core.runtime.Assert;

public abstract class AbstractIterationFolder extends PlanningDomainFolder {
    /**
     * Package-private so doEquals can read it directly on the other folder.
     */
    IIteration fIteration;

    AbstractIterationFolder(PlanningDomainFolder parent, IIteration interval) {
        super(parent);
        // Rejects a null iteration before storeMapping dereferences it.
        Assert.isNotNull(interval);
        this.fIteration = interval;
        parent.getRoot().storeMapping(this.fIteration.getItemHandle(), this);
    }

    public String getName() {
        return fIteration.getLabel();
    }

    protected void unmanage(RootFolder root) {
        root.removeMapping(fIteration.getItemHandle(), this);
    }

    public IIteration getIteration() {
        return fIteration;
    }

    protected boolean doEquals(AbstractIterationFolder other) {
        return fIteration.getItemId().equals(other.fIteration.getItemId());
    }

    public int hashCode() {
        return fIteration.getItemId().hashCode();
    }
}
