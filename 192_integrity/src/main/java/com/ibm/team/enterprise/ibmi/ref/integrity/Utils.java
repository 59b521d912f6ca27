/*
 * Collects workspace projects that carry the iseries perspective nature, and lists top-level
 * source folders for one named project. getIProjects filters the whole workspace by that nature.
 * buildProjectList narrows the result to projects that the isProjectSharedInReposiory check
 * accepts for the given repository. getSrcFolders resolves a project by name and returns its
 * folder members. When a nature check fails, the error is printed and the project is skipped, so
 * callers get a possibly empty result instead of an exception.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity;

import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class Utils extends com.ibm.team.enterprise.ref.integrity.internal.Utils {

	public static List<IProject> buildProjectList(ITeamRepository targetRepo) {
		List<IProject> result = new ArrayList<IProject>();

		// This resolves to getIProjects below, so only projects that already have the nature are
		// tested for sharing.
		IProject[] projects = Utils.getIProjects();
		for (int i=0; i<projects.length; i++) {
			IProject project = projects[i];
			if (isProjectSharedInReposiory(project, targetRepo)) {
				result.add(project);
			}
		}
		return result;	
	}

	public static IProject[] getIProjects() {
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IProject> projectList = new ArrayList<IProject>();
		
		for(int i=0; i < projects.length; i++){
			try {
				// hasNature throws CoreException for a project that is missing or closed. Such a
				// project is printed to stderr and left out, and the loop keeps scanning.
				if(projects[i].hasNature("com.ibm.etools.iseries.perspective.nature")) { //$NON-NLS-1$
					projectList.add(projects[i]);
				}
			} catch (CoreException ce) {
				ce.printStackTrace();
			}
		}
		// Sizing the array to the list lets toArray fill it in place; for example, 5 workspace
		// projects with 2 tagged give an array of length 2.
		IProject[] iProjects = new IProject[projectList.size()];
		iProjects = projectList.toArray(iProjects);
		return iProjects;
	}

    /*
     *  - get the top-level folders of an IBM i project, except .ibmi
     */
    public static List<IFolder> getSrcFolders(String projectName) {
    	
    	ArrayList<IFolder> containerList = new ArrayList<IFolder>();
        
        // getProject returns a handle even when no such project exists. A missing or closed
        // project therefore makes hasNature throw, and the catch returns the empty list.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        try {    		
        	if ( null != project ) {
        		
        		if ( project.hasNature("com.ibm.etools.iseries.perspective.nature") ) {
		        	IResource[] projectFolders = project.members();
		        	for ( int i=0 ; i<projectFolders.length ; i++ ) {
		    			IResource resource = projectFolders[i];
		    			// Only direct children of type FOLDER are kept. Root-level files and the
		    			// .ibmi folder are skipped, and nested folders are not searched.
		    			if( (resource.getType() == IResource.FOLDER) && !(resource.getName().equals(".ibmi")) ) { //$NON-NLS-1$
		    				containerList.add((IFolder)projectFolders[i]);
		    			}
		    		}
        		}
	    	}
        } catch (CoreException ce) {
        	ce.printStackTrace();
        }
        return containerList;
    }		
}
