package com.ibm.team.enterprise.smpe.ui.utils;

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
 * Static lookups that map URIs, ids and shared elements to repositories known to the team
 * platform.
 */
public class RepositoryTools
{
  /*
   * Do not allow instantiation of this class
   * All methods must be public static methods
   */
  private RepositoryTools() {}
  
  /**
   * Logics to obtain repository connection based on repository URI
   * @param uri repository URI
   * @return repository
   */
  public static ITeamRepository getTeamRepository(String uri) {
    // Scans the known repositories in order and returns the first URI match. It returns null when
    // nothing matches, which includes a null uri.
    for (ITeamRepository team : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
      if (team.getRepositoryURI().equals(uri)) {
        return team;
      }
    }
    return null;
  }
  
  /**
   * Looks up by repository id the same way: first match wins, and null means no known repository
   * has that id.
   */
  public static ITeamRepository getTeamRepository(UUID uuid) {
    for (ITeamRepository team : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
      if (team.getId().equals(uuid)) {
        return team;
      }
    }
    return null;
  }
  
  /**
   * Obtains team repository from shared element
   * @param shareable shared element
   * @return repository
   */
  public static ITeamRepository getTeamRepository(IShareable shareable) {
    if (shareable==null) {
      return null;
    }
    IShare share = null;
    // A FileSystemException is treated like an unshared element, so the method returns null.
    try {
      share = shareable.getShare(new NullProgressMonitor());
    } catch (FileSystemException e) {
    }
    if (share==null) {
      return null;
    }
    ISharingDescriptor descriptor = share.getSharingDescriptor();
    return getTeamRepository(descriptor.getRepositoryId());
  }
  
  /**
   * Returns true if an Item is shared with a known
   * team repository.
   */
  public static boolean isShared(IAdaptable element) {
    if (element!=null) {
      // The adapter may be null. getTeamRepository returns null for a null shareable, so this
      // yields false.
      IShareable share = (IShareable)element.getAdapter(IShareable.class);
      if (getTeamRepository(share)!=null) {
        return true;
      }
      return false;
    }
    return false;
  }

}
