/*
 * Recomputes local changes in a sandbox, either for all its shares or for the listed relative
 * paths. The sandbox is looked up by path and must exist. The ignore manager is flushed for the
 * affected shareables before LocalChangeManager refreshes their changes, and client exceptions are
 * rethrown as TeamRepositoryException.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRecomputeLocalChanges;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class RefreshUtil {

	public static void recomputeLocalChanges(ParmsRecomputeLocalChanges parm, IProgressMonitor progress) throws TeamRepositoryException {
		try {
			// 101 units cover the whole-sandbox path: 1 for the ignore flush, 10 for listing
			// shares and 90 for the refresh.
			SubMonitor monitor = SubMonitor.convert(progress, 101);
			parm.validate("getRecomputeLocalChanges"); //$NON-NLS-1$
			// A null sandbox is turned into a TeamRepositoryException that names the requested
			// path.
			ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(parm.sandboxPath), true);
			if (sandbox == null) {
				throw new TeamRepositoryException(NLS.bind(Messages.RefreshUtil_0, parm.sandboxPath));
			}
			
			// A null or empty path list means the whole sandbox is refreshed.
			if (parm.paths == null || parm.paths.length == 0) {
				SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(null, monitor.newChild(1));
				IShare[] shares = sandbox.allShares(monitor.newChild(10));
				LocalChangeManager.getInstance().refreshChanges(shares, true, monitor.newChild(90));
			} else {
				LocalChangeManager lcm = LocalChangeManager.getInstance();
				File sandboxFile = sandbox.getRoot().toFile();
				// With paths the budget becomes 10 units per path: one for locating the share and
				// nine for its refresh.
				monitor.setWorkRemaining(10 * parm.paths.length);
				
				ArrayList<IShareable> shareables = new ArrayList<IShareable>(parm.paths.length);
				for (String relativePath : parm.paths) {
					File file = new File(sandboxFile, relativePath);
					if (!file.exists()) {
						break;
					}
					// Anything that is not a regular file, such as a directory, is built as a
					// container shareable.
					Shareable shareable = new Shareable(sandbox, new Path(relativePath), !file.isFile());
					shareables.add(shareable);
				}
				
				// Flushes ignore state only for the collected shareables before their changes are
				// refreshed.
				SharingManager.getInstance().getIgnoreManager().flushInAbsenceOfEvents(shareables, monitor.newChild(1));
				
				for (IShareable shareable : shareables) {
					IShare share = shareable.getShare(monitor.newChild(1));
					if (share == null) {
						return;
					}
					// Refreshes one shareable at a time within the share it belongs to.
					lcm.refreshChanges(share, shareable, monitor.newChild(9));
				}
			}
		} catch (FileSystemClientException e) {
			// Client exceptions from any step above are wrapped with a generic message, keeping
			// the original as the cause.
			throw new TeamRepositoryException("Failed to recompute local changes", e); //$NON-NLS-1$
		}
	}
}
