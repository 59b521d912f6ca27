package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Static helpers for finding a team repository among the repositories known to the platform. The
 * class has no instances.
 */
public class RepositoryTools {
    
    private RepositoryTools(){
        // private constructor to prevent instantiation
    }

    
    /**
     * Get the repository associated with the specified URI.
     *
     * @param uri the repository URI
     * 
     * @return  the associated repository, or null if no match
     */
    public static ITeamRepository getTeamRepository(String uri) {
        // The first registered repository whose URI equals the argument is returned. A null uri
        // never matches, because equals(null) is false.
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repository : repositories) {
            if (repository.getRepositoryURI().equals(uri)) {
                return repository;
            }
        }
        return null;
    }

    
    
    /**
     * Find the team repository in the system identified by the repository UUID.
     * 
     * @param uuid the repository UUID
     * 
     * @return repository if found, otherwise null
     */
    public static ITeamRepository getTeamRepository(UUID uuid){
        
        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository rep : repos){
            // Matches on the repository id. A repository not currently known to the platform's
            // repository service is reported as null.
            if (rep.getId().equals(uuid)){
                return rep;
            }
        }
        return null;
    }
    

    /**
     * Returns the repository for an object. If the object is shared, the repository is obtained from the share.
     *
     * @param shareable  (Possibly shared) object
     * 
     * @return repository or null
     */
    public static ITeamRepository getTeamRepository(IShareable shareable) {
        if (shareable == null) {
            return null;
        }

        IShare share = null;
        try {
            // A FileSystemException while resolving the share is swallowed. An unshared object and
            // a failed lookup therefore both yield null.
            share = shareable.getShare(new NullProgressMonitor());
        } catch (FileSystemException e) {
            // ignore and return null
        }
        if (share == null) {
            return null;
        }

        ISharingDescriptor descriptor = share.getSharingDescriptor();
        // The repository is found through the id in the sharing descriptor, so it must be one the
        // platform already knows.
        return getTeamRepository(descriptor.getRepositoryId());
    }
    

    /**
     * Check whether the supplied element resides inside a shared structure. This is accomplished by checking whether a
     * detected repository is available for that element.
     * 
     * @param element the element to check
     * @return true if a repository was found for the element
     */
    public static boolean isShared(IAdaptable element) {
        // check if shared
        if (element != null) {
            // An element that does not adapt to IShareable gives null here. getTeamRepository then
            // returns null, so the result is false.
            IShareable shareable = (IShareable) element.getAdapter(IShareable.class);
            ITeamRepository repo = RepositoryTools.getTeamRepository(shareable);
            return (repo != null);
        }

        return false;
    }

    
    
}
