/*
 * Item context over a baseline connection whose configuration and display name are read once in
 * the constructor. The baseline's change history is wrapped in a static era descriptor on the
 * first getChangeSets call and reused after that. isLive always returns false. Blame is computed
 * through the file system view for the baseline's component.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.impl.ContextNameUtil;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Encapsulates a baseline connection and a configuration.
 */
public final class BaselineContext extends AbstractConfigurationContext {

    private IBaselineConnection baseline;
    private IConfiguration configuration;
    private EraDescriptor cachedChangeSets;
    private String name;

    public BaselineContext(IBaselineConnection baseline) throws TeamRepositoryException {
        // The namespace has to be built from the constructor argument because the superclass
        // constructor runs before any field is set.
        super(BaselineNamespace.create(baseline));
        this.baseline = baseline;
        this.name = ContextNameUtil.getContextName(baseline);
        // The configuration is fetched once; getConfiguration returns this stored value and never
        // queries the connection again.
        this.configuration = baseline.configuration();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IConfiguration getConfiguration() {
        return configuration;
    }

    public IConnection getConnection() {
        return baseline;
    }

    @Override
    public EraDescriptor getChangeSets(IProgressMonitor monitor) throws TeamRepositoryException {
        // Created on the first call and reused afterwards; the monitor is not used.
        if (cachedChangeSets == null) {
            cachedChangeSets = EraDescriptor.createStaticDescriptor(baseline.changeHistory());
        }
        return cachedChangeSets;
    }

    public ItemId<IComponent> getComponent() {
        return ItemId.create(baseline.getComponent());
    }

    @Override
    public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the superclass refresh runs, so the stored configuration, name and cached change
        // sets stay as they were.
        super.refresh(monitor);
    }

    public boolean isLive() {
        return false;
    }

    public String getName() {
        return name;
    }

    public List<ItemId<IChangeSet>> getBlame(StateId<IFileItem> fileItemHandle, ItemId<IChangeSet> changeSetHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Gets the file system view for the baseline's repository and baseline, then converts the
        // ids to handles for the blame call and the returned handles back to ids.
        IFileSystemView fsview = FileSystemCore.getFileSystemManager(baseline.teamRepository()).getFileSystemView(baseline);
        return ItemLists.handlesToIds(fsview.getBlame(baseline.getComponent(), (IFileItemHandle)fileItemHandle.toHandle(), (IChangeSetHandle)changeSetHandle.toHandle(), monitor));
    }

}
