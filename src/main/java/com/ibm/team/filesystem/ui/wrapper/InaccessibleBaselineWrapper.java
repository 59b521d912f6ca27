/*
 * Represents a baseline known only by its handle. It keeps the repository and the handle, uses the
 * handle as both its wrapped item and its context, and reports no connection and no component. Its
 * hierarchy data is absent until createHierarchyData is called.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An inaccessible baseline wrapper
 */
public class InaccessibleBaselineWrapper implements IHierarchicalBaselineWrapper {
    private ITeamRepository fRepo;
    private IBaselineHandle fBaseline;
    /**
     * Null until createHierarchyData runs, so getHierarchyData returns null before then.
     */
    private BaselineHierarchyData fHierarchyData;

    public InaccessibleBaselineWrapper(ITeamRepository repo, IBaselineHandle baselineHandle) {
        Assert.isNotNull(repo, "'repo' cannot be null."); //$NON-NLS-1$
        Assert.isNotNull(baselineHandle, "'baselineHandle' cannot be null."); //$NON-NLS-1$
        fRepo = repo;
        fBaseline = baselineHandle;
    }

    public ITeamRepository getRepository() {
        return fRepo;
    }

    /**
     * A baseline handle serves as its own context here, unlike component wrappers, whose context
     * is a workspace.
     */
    public IContextHandle getContextHandle() {
        return fBaseline;
    }

    /**
     * Returns null without using the monitor, so no connection is offered for this baseline.
     */
    public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
        return null;
    }

    public IBaselineHandle getWrappedItemHandle() {
        return fBaseline;
    }

    public IComponent getComponent() {
        return null;
    }

    public BaselineHierarchyData getHierarchyData() {
        return fHierarchyData;
    }

    /**
     * Each call builds new data and replaces the previous one; passing this wrapper as self ties
     * the hierarchy back to it.
     */
    public void createHierarchyData(IBaselineHierarchyNode node, IHierarchicalBaselineWrapper parent) {
        fHierarchyData = new BaselineHierarchyData(node, parent, this);
    }
}
