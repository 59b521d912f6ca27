/*
 * Refreshes the local-change state of a sandbox and configures pre-operation refresh on
 * operations. recomputeLocalChanges finds the sandbox for the given path and then either refreshes
 * every share, or turns each relative path into a Shareable whose type comes from disk or, failing
 * that, from the server item. It flushes ignore state, refreshes each shared item under its own
 * share, and for items outside any share refreshes the shares matched against their paths.
 * configureRefresh turns the refreshMode string into a boolean flag.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.IRefreshingOperation;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPreOperationRefresh;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Helper methods for doing refreshes etc
 */
public class RefreshUtil {

    /**
     * Recompute local changes 
     */
    public static void recomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) 
            throws TeamRepositoryException {
        // FileSystemClientException from the sharing calls is wrapped at the end, while the
        // TeamRepositoryException for a missing sandbox passes through unchanged.
        try {
            // 101 ticks fit the no-paths branch exactly: 1 for the ignore flush, 10 for listing
            // shares and 90 for the refresh.
            SubMonitor monitor = SubMonitor.convert(progress, 101);
            ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parm.sandboxPath), true);
            if (sandbox == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.RefreshUtil_0, parm.sandboxPath));
            }
            
            // Null or empty paths means a refresh of the whole sandbox.
            if (parm.paths == null || parm.paths.length == 0) {
                SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(null, monitor.newChild(1));
                IShare[] shares = sandbox.allShares(monitor.newChild(10));
                LocalChangeManager.getInstance().refreshChanges(shares, ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, 
                        monitor.newChild(90));
                return;
            }
            
            LocalChangeManager lcm = LocalChangeManager.getInstance();
            // About ten ticks per path: one for the disk type and, when the item is absent, one
            // for the server lookup, then one for getShare and nine for the refresh.
            monitor.setWorkRemaining(parm.paths.length * 10);
            ArrayList<IShareable> shareables = new ArrayList<IShareable>(parm.paths.length);
            for (String relativePath : parm.paths) {
                // The absolute path is used only for the disk check; each Shareable is built from
                // the relative path.
                IPath path = sandbox.getRoot().append(relativePath);
                Shareable shareable = null;
                ResourceType resourceType = PathUtils.getResourceType(path, monitor.newChild(1));
                if (resourceType == null) {
                    // Not on disk: look up the server item's type, starting from a folder
                    shareable = new Shareable(sandbox, new Path(relativePath), ResourceType.FOLDER);
                    FileItemInfo info = shareable.getFileItemInfo(monitor.newChild(1));
                    // break ends the loop, so this path and any after it are skipped, while the
                    // shareables already collected still go on to the flush and refresh.
                    if (info == null) {
                        // unknown on disk and on the server
                        break;
                    }
                    // The server's type replaces the folder guess; when the server also reports a
                    // folder, the first Shareable is kept.
                    if (ResourceType.getResourceType(info.getVersionableHandle())!= ResourceType.FOLDER) {
                        shareable = new Shareable(sandbox, new Path(relativePath), 
                                ResourceType.getResourceType(info.getVersionableHandle()));
                    }
                } else {
                    shareable = new Shareable(sandbox, new Path(relativePath), resourceType);
                }
                shareables.add(shareable);
            }
            
            // Flush the ignore state of the shareables before refreshing them
            SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareables, monitor.newChild(1));
            
            // Now that we know the shareables, get the shares
            ArrayList<IShareable> unsharedItems = new ArrayList<IShareable>();
            for (IShareable shareable : shareables) {
                IShare share = shareable.getShare(monitor.newChild(1));
                // Items outside any share are set aside and refreshed later through the shares
                // they match.
                if (share == null) {
                    unsharedItems.add(shareable);
                    continue;
                }
                lcm.refreshChanges(share, shareable, monitor.newChild(9));
            }
            
            if (!unsharedItems.isEmpty()) {
                HashSet<IShare> sharesToRecompute = new HashSet<IShare>();
                HashSet<IShareable> shareableRoots = new HashSet<IShareable>();
                IShare[] shares = sandbox.allShares(monitor.newChild(10));
                for (IShareable shareable : unsharedItems) {
                    for (IShare share : shares) {
                        // Each unshared item picks at most the first share that
                        // PathUtils.isPrefixOf matches against its local path. Sets are used so
                        // that a share matched by several items is flushed and refreshed only
                        // once.
                        if (PathUtils.isPrefixOf(shareable.getLocalPath(), sandbox.isCaseSensitive(), share.getPath())) {
                            sharesToRecompute.add(share);
                            shareableRoots.add(share.getShareable());
                            break;
                        }
                    }
                }
                
                // If no share matched, nothing is refreshed for those items.
                if (!sharesToRecompute.isEmpty()) {
                    SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareableRoots, monitor.newChild(1));
                    IShare[] recompute = (IShare[]) sharesToRecompute.toArray(new IShare[sharesToRecompute.size()]);
                    lcm.refreshChanges(recompute, ILocalChangeManager.RefreshType.TRAVERSE_ALL_KNOWN, monitor.newChild(90));
                }
            }
        } catch (FileSystemClientException e) {
            throw new TeamRepositoryException("Failed to recompute local changes", e); //$NON-NLS-1$
        }
    }
    
    /**
     * Configure the pre-operation refresh for an IRefreshingOperation client
     * 
     * @param parms property
     * @param op client
     */
    public static void configureRefresh (ParmsPreOperationRefresh parms, IRefreshingOperation op) {
        if(op == null) throw new IllegalArgumentException();
        // Only a refreshMode of exactly "complete" turns on refresh before run. Null parms, a null
        // mode or any other value such as "Complete" turns it off.
        op.setRefreshBeforeRun(parms != null && "complete".equals(parms.refreshMode));
    }
}
