/*
 * Writes out ignore settings gathered through a lazily created default ignore provider before
 * running the inherited share. getIgnoreProvider builds the provider and its ignore manager on
 * first use. execute then copies the provider's buffered filesystem to disk, deallocates the
 * manager and delegates to the superclass.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations.share;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.ReadThroughFilesystemAbstraction;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.ShareDilemmaHandler;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Override ShareProjectsOperation so that we can install the default ignore
 *         provider for this folder hierarchy prior to running the share.
 * 
 */
public class ShareProjectsOperationWithIgnores extends ShareProjectsOperation {

    DefaultIgnoreProvider dip = null;

    public ShareProjectsOperationWithIgnores(ShareDilemmaHandler problemHandler) {
        super(problemHandler);
    }

    /**
     * Returns the same provider on every call after the first. The IgnoreManager constructed
     * alongside it is later fetched back through the provider's getIgnoreManager.
     */
    public DefaultIgnoreProvider getIgnoreProvider() {

        if (dip == null) {
            dip = new DefaultIgnoreProvider(new ReadThroughFilesystemAbstraction());
            // created for its side effect; the provider hands it out via getIgnoreManager()
            @SuppressWarnings("unused")
            IgnoreManager ignoreManager = new IgnoreManager("default", dip); //$NON-NLS-1$
        }
        return dip;
    }

    @Override
    protected void execute(IProgressMonitor progress) throws TeamRepositoryException, FileSystemClientException {

        SubMonitor monitor = SubMonitor.convert(progress, 100);
        // If getIgnoreProvider was never called, nothing is written to disk and the share runs
        // directly.
        if (dip != null) {
            monitor.beginTask(Messages.ShareProjectsOperationWithIgnores_STORE_PROGRESS, 1);
            ((ReadThroughFilesystemAbstraction) dip.getFilesystem()).copyToDisk(monitor.newChild(1));

            // The manager is deallocated only after its data has been copied to disk.
            IgnoreManager ignoreManager = dip.getIgnoreManager();
            ignoreManager.deallocate();
        }
        monitor.setWorkRemaining(1);
        super.execute(monitor.newChild(1));
    }

}
