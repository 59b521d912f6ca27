/*
 * Static helpers that decide whether a workspace element is under source control by adapting it to
 * IShareable. They then ask either for its team repository or for its share.
 */
package com.ibm.team.enterprise.build.ui.property.pages;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Utils {

	/**
	 * @return a team repository instance for the specified shareable
	 */
	public static ITeamRepository getTeamRepository(IShareable item) {
		return com.ibm.team.enterprise.common.ui.util.Utils.getTeamRepository(item);
	}
	
	/**
	 * An element counts as shared when a team repository is found for its IShareable adapter; a
	 * null element is never shared.
	 */
	public static boolean isShared (IAdaptable elem)
	{
		if (elem == null)
		{
			return false;
		}
		IShareable share = (IShareable) elem.getAdapter(IShareable.class);

		ITeamRepository repo = getTeamRepository(share);
		if (repo == null)
			return false;
		return true;
	}
	
	/**
	 * Same adapter lookup as the IResource overload, kept for callers holding an IProject.
	 */
	public static IShareable getSharable(IProject project) {
		if (project == null) {
			return null;
		}
		return (IShareable)project.getAdapter(IShareable.class);
	}
	
	public static IShareable getSharable(IResource resource) {
		if (resource == null) {
			return null;
		}
		return (IShareable)resource.getAdapter(IShareable.class);
	}


	/**
	 * This check differs from the IAdaptable one: a project is shared only when getShare returns a
	 * share. A FileSystemException is treated as not shared.
	 */
	public static boolean isShared(IProject project) {
		IShareable shareable = getSharable(project);
		if (shareable == null) {
			return false;
		}
		IShare share = null;
		
		try {
			// A NullProgressMonitor is used because no progress is reported to the user.
			share = shareable.getShare(new NullProgressMonitor());
		}
		catch (FileSystemException e) {
			//we can't do much here, let's consider that the project is not shared
		}

		if (share == null) {
			return false;
		}
		else {
			return true;
		}
	}

}
