/*
 * Supplies a 48 by 48 contributor photo as an image descriptor, looked up in order in the plugin's
 * image registry keyed by the contributor's UUID, then in a JPEG file in the plugin's
 * configuration area, and then, only for the monitored call, on the server. A photo fetched from
 * the server is scaled, written to that file and registered. When no photo is found the
 * unknown-contributor image is used. Whatever is found, the placeholder included, goes into the
 * registry, so later calls for the same contributor return it from there without touching the file
 * or the server.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;

public class ContributorPhoto {

	private static final String PHOTO_PROPERTY = "photo"; //$NON-NLS-1$
	private static final Point PHOTO_SIZE = new Point(48,48);
	
	private final static int DEFAULT_SWT_FORMAT = SWT.IMAGE_JPEG;
	
	/**
	 * Cache-only lookup: never contacts the server, and returns the placeholder if a repository
	 * error is raised.
	 */
	public static ImageDescriptor getPhoto(IContributorHandle user) {
		try {
			return internalGetPhoto(user, false, null);
		} catch (TeamRepositoryException e) {
			return ImagePool.TEAM_UNKNOWN;
		}
	}
	
	/**
	 * Same lookup, but allowed to fetch from the server; repository errors reach the caller.
	 */
	public static ImageDescriptor getPhoto(IContributorHandle user, IProgressMonitor pm) throws TeamRepositoryException {
		return internalGetPhoto(user, true, pm);
	}
	
	private static ImageDescriptor internalGetPhoto(IContributorHandle user, boolean longOp, IProgressMonitor pm) throws TeamRepositoryException {
		String key = user.getItemId().getUuidValue();
		ImageRegistry registry = ProcessIdeUIPlugin.getDefault().getImageRegistry();
		ImageDescriptor imageDescriptor = registry.getDescriptor(key);
		if (imageDescriptor != null) {
			return imageDescriptor;
		}
		imageDescriptor = JazzResources.getImageDescriptorFromFileCache("com.ibm.team.process.ide.ui", getLocalFileCacheKey(user)); //$NON-NLS-1$
		// The server is tried only when nothing was in the file cache, the call allows it, and the
		// monitor, if any, is not cancelled.
		if (imageDescriptor == null && longOp && (pm == null || !pm.isCanceled())) {
			ImageData imageData = fetchPhoto(user, pm);
			if (imageData != null) {
				ImageData scaledImageData = imageData.scaledTo(PHOTO_SIZE.x, PHOTO_SIZE.y);
				imageDescriptor = store(user, scaledImageData);
			}
		}
		if (imageDescriptor == null) {
			imageDescriptor = ImagePool.TEAM_UNKNOWN;
		}
		registry.put(key, imageDescriptor);
		return imageDescriptor;
	}

	/**
	 * Fetches the contributor with only its details property, then the details with only the
	 * photo; a missing details item or photo returns null.
	 */
	private static ImageData fetchPhoto(IContributorHandle user, IProgressMonitor pm) throws TeamRepositoryException {
		ITeamRepository repo = (ITeamRepository) user.getOrigin();
		IContributor contributor = (IContributor) repo.itemManager().fetchPartialItem(user, IItemManager.DEFAULT, Arrays.asList(IContributor.DETAILS_PROPERTY), pm);
		IContributorDetailsHandle detailsHandle = contributor.getDetails();
		if (detailsHandle == null) {
			return null;
		}
		IContributorDetails details = (IContributorDetails) repo.itemManager().fetchPartialItem(detailsHandle, IItemManager.DEFAULT, Arrays.asList(PHOTO_PROPERTY), pm);
		IContent photoContent = details.getPhoto();
		if (photoContent == null) {
			return null;
		}
		InputStream in = repo.contentManager().retrieveContentStream(photoContent, pm);
		try {
			return new ImageData(in);
		} catch (SWTException e) {
			// If exception is caused by the monitor being canceled, just back off
			// and don't create the image. If something exceptional occurred, however,
			// log it.
			if (!(e.getCause() instanceof OperationCanceledException))
				ProcessIdeUIPlugin.getDefault().log(NLS.bind(Messages.ContributorPhoto_0, contributor.getName()), e);
			return null;
		} finally {
			try {
				// The stream is closed on every path, and a failure to close is ignored.
				in.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Saves the image as a single-frame JPEG at the cache path and returns a descriptor for that
	 * file's URL; returns null when the configuration area gives no path, which leaves the caller
	 * with the placeholder.
	 */
	private static ImageDescriptor store(IContributorHandle user, ImageData imageData) throws TeamRepositoryException {
		ImageDescriptor imageDescriptor;
		try {
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.data = new ImageData[] { imageData };
			IPath filePath = JazzResources.getFilePathFromConfigArea("com.ibm.team.process.ide.ui", getLocalFileCacheKey(user)); //$NON-NLS-1$
			if (filePath == null) {
				return null;
			}
			String strPath = filePath.toOSString();
			imageLoader.save(strPath, DEFAULT_SWT_FORMAT);
			URL url = new File(strPath).toURI().toURL();
			imageDescriptor = ImageDescriptor.createFromURL(url);
			JazzResources.registerUrl(imageDescriptor, url);
		} catch (MalformedURLException e) {
			throw new TeamRepositoryException(e);
		}
		return imageDescriptor;
	}
	
	/**
	 * Produces a key such as "photo_<uuid>.jpg"; the same key is used for reading and writing the
	 * file cache.
	 */
	private static String getLocalFileCacheKey(IContributorHandle user) {
		return new StringBuilder(PHOTO_PROPERTY).append('_').append(user.getItemId().getUuidValue()).append('.').append(getExtension(DEFAULT_SWT_FORMAT)).toString();
	}
	
	private static String getExtension(int format) {
		// Only PNG maps to "png"; every other format, the JPEG default included, gives "jpg".
		switch(format) {
			case SWT.IMAGE_PNG: return "png"; //$NON-NLS-1$
		}
		// default
		return "jpg"; //$NON-NLS-1$
	}

}
