/*
 * Holds the custom attribute list of one versionable item and writes that list back to the server
 * through the workspace manager's server configuration service; a save needs a non-null handle
 * that carries a state ID.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IItemCustomAttributes;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ICustomAttributeList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @see IItemCustomAttributes
 */
public class VersionableCustomAttributes extends ItemCustomAttributes implements IItemCustomAttributes {

    private final WorkspaceManager workspaceManager;
    private final IVersionableHandle versionable;

    protected VersionableCustomAttributes(IVersionableHandle versionable, ICustomAttributeList extendedAttrs, WorkspaceManager workspaceManager) {
        super(extendedAttrs);
        this.workspaceManager = workspaceManager;
        this.versionable = versionable;
    }

    public void saveCustomAttributes(IProgressMonitor monitor) throws TeamRepositoryException {
        // Swaps a caller-supplied null monitor for a usable one, so the server call further down
        // always gets a monitor.
        monitor = SCMClientUtil.getMonitor(monitor);
        Assert.isLegal(versionable != null); // can't save custom attributes for new items or when history context
        // Assert.isLegal throws IllegalArgumentException when its argument is false, so a handle
        // without a state ID stops the save before any server call is made.
        Assert.isLegal(versionable.hasStateId());
        workspaceManager.getServerConfigurationService().saveCustomAttributesForVersionable(versionable, extendedAttrs, SCMClientUtil.monitorFor(monitor));
    }

}
