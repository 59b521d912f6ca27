/*
 * Resolves versionable item ids to paths inside one snapshot, named by a SnapshotId and built
 * through the create factory. The snapshot is fetched on the first resolve call and kept in a
 * field, and that call and every later one pass the ids to it.
 */
package com.ibm.team.filesystem.ui.changemodel;

import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SnapshotPathResolver implements IPathResolver {
    private SnapshotId id;
    
    private ISnapshot resolvedSnapshot;
    
    private SnapshotPathResolver(SnapshotId snapshot) {
        id = snapshot;
    }
    
    public Map<SiloedItemId<IVersionable>, VersionablePath> resolve(Collection<SiloedItemId<IVersionable>> unresolved, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // On the first call 30 of 100 ticks go to loading the snapshot; setWorkRemaining then
        // rescales what is left to 100 units for the resolve step, which gets the whole monitor on
        // later calls.
        if (resolvedSnapshot == null) {
            // Resolve the snapshot once and reuse it for later calls
            resolvedSnapshot = id.getSnapshot(progress.newChild(30));
            progress.setWorkRemaining(100);            
        }
        
        return resolvedSnapshot.resolve(unresolved, progress);
    }
    
    public static SnapshotPathResolver create(SnapshotId snapshot) {
        return new SnapshotPathResolver(snapshot);
    }
}
