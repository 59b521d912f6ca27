package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.IRequestExecutor;

import java.util.Collection;
import java.util.List;

/**
 * Represents a configuration with versions.
 */
public interface IWorkspace extends IConfiguration
{
    /**
     * Creates a new snapshot from this workspace and waits until it is created and available or failed. The snapshot is
     * created in the same configuration space as this workspace.
     * 
     * @param requestExecutor the request executor
     * @param name the name (title) of the snapshot
     * @param description optional description of the snapshot
     * @return the snapshot or <code>null</code> if the proxy wasn't able to obtain it
     */
    ISnapshot createSnapshot(IRequestExecutor requestExecutor, String name, String description);

    ISnapshot getSnapshot(IRequestExecutor requestExecutor);
    
    /**
     * Dependencies are added and removed as snapshots, matching the list that getDependencies
     * returns.
     */
    void addDependency(IRequestExecutor requestExecutor, ISnapshot snapshot);
  
    void removeDependency(IRequestExecutor requestExecutor, ISnapshot snapshot);
    
    List<ISnapshot> getDependencies(IRequestExecutor requestExecutor);


    /**
     * Creates a bulk mapping with the given title.
     * 
     * @param title the title of the bulk mapping
     * @return the bulk mapping
     */
    IBulkMapping createBulkMapping(String title);

    /**
     * Updates the mappings of a workspace.
     * 
     * @param requestExecutor the request executor
     * @param versionableBulkMapping the mappings to apply
     */
    void updateMappings(IRequestExecutor requestExecutor, IBulkMapping versionableBulkMapping);

    /**
     * Removes versions for a single resource, unlike IBulkMapping.removeVersionsFor, which takes a
     * collection of resources.
     */
    void removeVersionsFor(IRequestExecutor requestExecutor, String versionableResourceUri, Collection<String> versions);
    
    /**
     * Each permission check takes the request executor, like the other queries here;
     * canArchiveOrRestore has the same signature as the ISnapshot method.
     */
    boolean canUpdate(IRequestExecutor requestExecutor);
    
    boolean canCreateSnapshot(IRequestExecutor requestExecutor);
    
    boolean canArchiveOrRestore(IRequestExecutor requestExecutor);
    
    boolean canUpdateDependencies(IRequestExecutor requestExecutor);

}
