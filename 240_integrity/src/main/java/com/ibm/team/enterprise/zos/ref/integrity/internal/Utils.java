package com.ibm.team.enterprise.zos.ref.integrity.internal;

import com.ibm.team.enterprise.common.client.util.ZComponentUtils;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Method to retrieve IBM System z project information.
 */
public class Utils extends com.ibm.team.enterprise.ref.integrity.internal.Utils {

  
  /**
   * Assemble the list of IProject instances shared to a given repository.
   * 
   * @param	targetRepo	a {@link ITeamRepository} to which the projects 
   * 						are shared.
   * @return	a {@link List} of IProject instances.
   */
  public static List<IProject> buildProjectList(ITeamRepository targetRepo) {
    // Never null. It is empty when no z component project is shared with targetRepo, and it keeps
    // the order of the array from ZComponentUtils.
    List<IProject> result =  new ArrayList<>();
    IProject[] projects = ZComponentUtils.getZComponentProjects();
    for( int i = 0; i < projects.length; i++) {
      IProject project = projects[i];   
      // Uses the check inherited from the base Utils class, under its existing name.
      if (isProjectSharedInReposiory(project,targetRepo)) {
        result.add(project);
      }
    }
    return result;   
  }
  
  /**
   * Extract the list of IFolder instances from a project {@link IProject}
   * instance that represent IBM System z folders.
   * 
   * @param	projectName		a {@link String} containing IProject name
   * @return	an IFolder {@link Object} containing the list of z/OS Folders
   */
  public static IFolder[] getZFolders(String projectName) { 
    return ZComponentUtils.getZFolders(projectName);
  }

  /**
   * Determine if an object is a IBM System z PDS Member file.
   * 
   * @param	resource		an {@link Object}
   * @return	a boolean true if this is a PDS Member file.
   */
  public static boolean isZFile(Object resource) throws CoreException {
    // Only delegates, so a CoreException from the check reaches the caller unchanged.
    return ZComponentUtils.isZFile(resource);
  }

} // end class Utils
