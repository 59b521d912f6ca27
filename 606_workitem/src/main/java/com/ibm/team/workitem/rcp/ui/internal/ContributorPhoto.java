/*
 * Supplies a 48x48 image descriptor for a contributor's photo, looking first in the plugin image
 * registry, then in a file cache, and, only in the long-running variant, in the repository itself.
 * A fetched photo is scaled, saved as a JPEG in the cache and registered by URL. Whatever is
 * found, or the unknown-user image when nothing is, goes into the image registry under the
 * contributor's UUID so later calls return at once.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;

public class ContributorPhoto {

	private static final Point PHOTO_SIZE = new Point(48, 48);
	private static final int DEFAULT_SWT_FORMAT = SWT.IMAGE_JPEG;

	/**
	 * Never contacts the repository; a repository exception yields the unknown-user image.
	 */
	public static ImageDescriptor getPhoto(IContributorHandle user) {
		try {
			return internalGetPhoto(user, false, null);
		} catch (TeamRepositoryException e) {
			return ImagePool.TEAM_UNKNOWN;
		}
	}

	/**
	 * May block while fetching from the repository; exceptions reach the caller.
	 */
	public static ImageDescriptor getPhoto(IContributorHandle user, IProgressMonitor pm) throws TeamRepositoryException {
		return internalGetPhoto(user, true, pm);
	}

	/**
	 * A registry hit returns at once, including a recorded unknown-user image, so after one miss
	 * even the long variant does not fetch again for that contributor.
	 */
	private static ImageDescriptor internalGetPhoto(IContributorHandle user, boolean longOp, IProgressMonitor pm) throws TeamRepositoryException {
		String key = user.getItemId().getUuidValue();
		ImageRegistry imageRegistry = WorkItemRCPUIPlugin.getDefault().getImageRegistry();
		ImageDescriptor imgDesc = imageRegistry.getDescriptor(key);

		if (imgDesc != null) {
			return imgDesc;
		}

		if (imgDesc == null) {
			imgDesc = JazzResources.getImageDescriptorFromFileCache("com.ibm.team.workitem.rcp.ui", getLocalFileCacheKey(user)); //$NON-NLS-1$
		}

		// The fetch is skipped when the monitor is already cancelled.
		if (imgDesc == null && longOp && (pm == null || !pm.isCanceled())) {
			ImageData imageData = fetchPhoto(user, pm);
			if (imageData != null) {
				// Stretches to exactly 48x48; the aspect ratio is not kept.
				ImageData scaledImageData = imageData.scaledTo(PHOTO_SIZE.x, PHOTO_SIZE.y);
				imgDesc = store(user, scaledImageData);
			}
		}

		if (imgDesc == null) {
			imgDesc = ImagePool.TEAM_UNKNOWN;
		}
		// Reached only after a registry miss, so each key is put once.
		imageRegistry.put(key, imgDesc);

		return imgDesc;
	}

	/**
	 * Resolves the contributor, then its details with a full profile, then streams the photo.
	 * Returns null when there are no details or no photo; the stream is closed even if decoding
	 * throws, and close failures are ignored.
	 */
	private static ImageData fetchPhoto(IContributorHandle handle, IProgressMonitor pm) throws TeamRepositoryException {
		ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
		IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
		IContributor contributor = (IContributor) auditableClient.resolveAuditable(handle, ItemProfile.CONTRIBUTOR_DEFAULT, pm);
		IContributorDetailsHandle detailsHandle = contributor.getDetails();
		if (detailsHandle == null) {
			return null;
		}
		IContributorDetails details = (IContributorDetails) auditableClient.resolveAuditable(detailsHandle, ItemProfile.createFullProfile(IContributorDetails.ITEM_TYPE), pm);
		IContent photoContent = details.getPhoto();
		if (photoContent == null) {
			return null;
		}
		InputStream retrieveContentStream = teamRepository.contentManager().retrieveContentStream(photoContent, pm);
		try {
			return new ImageData(retrieveContentStream);
		} finally {
			try {
				retrieveContentStream.close();
			} catch (IOException ex) {
				// ignore
			}
		}
	}

	/**
	 * Returns null when no cache path is available, which makes the caller use the unknown image;
	 * a MalformedURLException is rethrown wrapped in TeamRepositoryException.
	 */
	private static ImageDescriptor store(IContributorHandle user, ImageData imageData) throws TeamRepositoryException {
		ImageDescriptor imageDescriptor;
		try {
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { imageData };
			IPath filePath = JazzResources.getFilePathFromConfigArea("com.ibm.team.workitem.rcp.ui", getLocalFileCacheKey(user)); //$NON-NLS-1$
			if (filePath == null) {
				return null;
			}
			String path = filePath.toOSString();
			loader.save(path, DEFAULT_SWT_FORMAT);
			URL url = new File(path).toURL();
			imageDescriptor = ImageDescriptor.createFromURL(url);
			JazzResources.registerUrl(imageDescriptor, url);
		} catch (MalformedURLException e) {
			throw new TeamRepositoryException(e);
		}
		return imageDescriptor;
	}

	/**
	 * Example: UUID value u gives "photo_u.jpg"; the same name is used to read and to write the
	 * cache.
	 */
	private static String getLocalFileCacheKey(IContributorHandle user) {
		return "photo_" + user.getItemId().getUuidValue() + "." + getExtension(DEFAULT_SWT_FORMAT); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Only PNG gets its own extension; every other format maps to "jpg".
	 */
	private static String getExtension(int swtFormat) {
		switch (swtFormat) {
		case SWT.IMAGE_PNG:
			return "png";//$NON-NLS-1$
		default:
			return "jpg";//$NON-NLS-1$
		}
	}

}
