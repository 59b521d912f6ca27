package com.ibm.team.enterprise.common.ui.util;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Various utility methods for fetching resources from the repository and reading preferences.
 */
public class Utils {

	/**
	 * Given an <code>IShareable</code> this method returns the <code>ITeamRepository</code>
	 *
	 * @param shareable an instance of <code>IShareable</code>
	 * @return the corresponding <code>ITeamRepository</code> or <code>null</code>
	 */
	public static ITeamRepository getTeamRepository(IShareable shareable) {
		// A null shareable, including one that getSharable could not find, gives null.
		if (shareable == null)
			return null;

		IShare share = null;
		try {
			// A FileSystemException is ignored and treated like having no share, so the result is
			// null.
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
		}
		if (share == null)
			return null;
		ISharingDescriptor descriptor = share.getSharingDescriptor();
		return getTeamRepository(descriptor);
	}

	/**
	 * Given a <code>ISharingDescriptor</code> this method returns the <code>ITeamRepository</code>
	 *
	 * @param desc an instance of <code>ISharingDescriptor</code>
	 * @return the corresponding <code>ITeamRepository</code> or <code>null</code>
	 */
	public static ITeamRepository getTeamRepository(ISharingDescriptor desc) {
		// desc must be non-null. Only its repository id is used for the lookup.
		return getTeamRepository(desc.getRepositoryId());
	}

	/**
	 * Given a repository <code>UUID</code> this method returns the <code>ITeamRepository</code>
	 *
	 * @param repositoryId instance of a repository <code>UUID</code>
	 * @return the corresponding <code>ITeamRepository</code> or <code>null</code>
	 */
	public static ITeamRepository getTeamRepository(UUID repositoryId) {
		// Only repositories already known to the platform service are searched, and the first one
		// with an equal id is returned. repositoryId must be non-null.
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			if (repositoryId.equals(repository.getId()))
				return repository;
		}
		return null;
	}

	/**
	 * Gets the <code>ITeamRepository</code> for the given repository URI.
	 *
	 * @param repositoryURI the URI of the repository to get
	 * @return the repository attached to the given URI
	 */
	public static ITeamRepository getTeamRepository(String repositoryURI) {
		// Passes no flags to the repository service.
		return TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI,
				0);
	}

	/**
	 * Gets the <code>ITeamRepository</code> with the given id from the known repositories, otherwise the one for the
	 * given URI, setting its id if it has none.
	 *
	 * @param repositoryURI the URI of the repository to get
	 * @param id the ID of the repository to get
	 * @param flags the flags passed to the repository service
	 * @return the matching repository, or <code>null</code>
	 */
	public static ITeamRepository getTeamRepository(String repositoryURI, UUID id, int flags) {
		// Known repositories are checked by id first, so repositoryURI and flags are only used
		// when no id matches. id must be non-null.
		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			if (id.equals(repos[i].getId()))
				return repos[i];
		}

		ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI, flags);
		// The id is set only when the repository has none. A failure while setting it is ignored,
		// and the repository is still returned.
		if (repo != null && repo.getId() == null) {
			try {
				repo.setId(id);
			} catch (Exception e) {
			}
		}

		return repo;
	}

	/**
	 * Determines if the element is part of a shared storage location.
	 *
	 * @param elem <code>IAdaptable</code>
	 * @return <code>true</code> if the element is shared, <code>false</code> otherwise.
	 */
	public static boolean isShared(IAdaptable elem) {
		if (elem == null)
			return false;

		// elem is typed IAdaptable, so this always calls the IAdaptable overload, even for an
		// IProject. Being shared here also requires a known repository, unlike isShared(IProject).
		IShareable share = Utils.getSharable(elem);
		if (Utils.getTeamRepository(share) != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the <code>IShareable</code> for the object represented by the <code>IProject</code>
	 *
	 * @param project instance of a project
	 * @return an <code>IShareable</code> corresponding to the <code>IProject</code>
	 */
	public static IShareable getSharable(IProject project) {
		if (project == null)
			return null;

		return (IShareable) project.getAdapter(IShareable.class);
	}

	/**
	 * Returns the <code>IShareable</code> adaptor for an <code>IAdaptable</code> object.
	 *
	 * @param resource an <code>IAdaptable</code> object
	 * @return <code>IShareable</code> the corresponding sharable for the <code>IAdaptable</code> or <code>null</code> if not found.
	 */
	public static IShareable getSharable(IAdaptable resource) {
		if (resource == null)
			return null;

		IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
		if (shareable != null)
			return shareable;

		// Handle resource objects pulled from a stream
		AbstractAdaptableRemoteResource aarr = (AbstractAdaptableRemoteResource) resource.getAdapter(AbstractAdaptableRemoteResource.class);
		if (aarr != null) {
			shareable = (IShareable) aarr.getAdapter(IShareable.class);
		}
		return shareable;
	}

	/**
	 * Given a <code>IResource</code> this method returns the <code>IShareable</code>
	 *
	 * @param resource a local generic resource
	 * @return the corresponding <code>IShareable</code>
	 */
	public static IShareable getSharable(IResource resource) {
		if (resource == null)
			return null;

		return (IShareable) resource.getAdapter(IShareable.class);
	}

	/**
	 * Given an <code>IProject</code> determine if it is shared.
	 *
	 * @param project
	 * @return <code>true</code> if the project is shared, otherwise <code>false</code>.
	 */
	public static boolean isShared(IProject project) {
		// A project counts as shared as soon as it has a share, with no repository lookup. So this
		// can be true where isShared(IAdaptable) is false.
		IShareable shareable = getSharable(project);
		if (shareable == null)
			return false;

		IShare share = null;
		try {
			share = shareable.getShare(new NullProgressMonitor());
		} catch (FileSystemException e) {
			// consume this exception
		}
		if (share == null)
			return false;

		return true;
	}

	/**
	 * returns user configured default page size
	 *
	 * @return the configured page size, or the default if none is set
	 */
	public static int getCurrentBuildReportPageSize() {
		// This uses the same key and default as DependencyBuildPage. A stored 0 means never set,
		// and writing 500 back makes later reads and the page agree.
		int pageSize = Activator.getDefault().getPreferenceStore().getInt("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey");
		if (pageSize == 0) {
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.team.enterprise.build.ui.buildReport.preference.pageSizeUserConfigKey", 500);
			return 500;
		} else {
			return pageSize;
		}
	}

	/**
	 * Returns the previously saved ISPF gateway script location or the default value if not previously saved.
	 * 
	 * @return String
	 */
	public static String getDefaultIspfGatewayLocation() {
		// The location is kept in dialog settings, not the preference store. A missing entry gives
		// the default script path.
		String ispfGateway = Activator.getDefault().getDialogSettings().get("dialogSettingsIspfGatewayScript");
		return ispfGateway == null ? "/etc/jazz/ccm/startispf.sh" : ispfGateway;
	}

	/**
	 * Saves the specified ISPF gateway script location.
	 * 
	 * @param location
	 */
	public static void saveDefaultIspfGatewayLocation(String location) {
		// Neither null nor the default path is stored, and passing either leaves any earlier saved
		// location in place.
		if (location != null && !location.equals("/etc/jazz/ccm/startispf.sh")) {
			Activator.getDefault().getDialogSettings().put("dialogSettingsIspfGatewayScript", location);
		}
	}
}
