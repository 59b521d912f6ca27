package com.ibm.team.collaboration.internal.ui.util;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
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

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Provides cached, scaled contributor images.
 */
public final class CollaborationUserImageManager {
	/**
	 * Converts the specified image data to a {@link ImageDescriptor} and associates it with the specified (any) uuid.
	 * @param uuid
	 * @param imageData
	 * @return Image descriptor for that image (and uuid), never <code>null</code>.
	 * @throws MalformedURLException If there is a problem associating the image.
	 * @throws org.eclipse.core.runtime.AssertionFailedException If param is <code>null</code>.
	 */
	private static ImageDescriptor associateImageData(final String uuid, final ImageData imageData) throws MalformedURLException {
		Assert.isNotNull(uuid);
		Assert.isNotNull(imageData);
		
		final ImageLoader imageLoader = new ImageLoader();
		imageLoader.data = new ImageData[] { imageData };
	
		// The file name is the cache key, so getImageDescriptor can find the file in the file
		// cache later.
		final String path = JazzResources.getFilePathFromConfigArea("com.ibm.team.collaboration.rcp.ui", uuid + ".jpg").toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
		imageLoader.save(path, SWT.IMAGE_JPEG);
	
		final File imageFile = new File(path);
		// The file is removed at JVM exit, so the file cache lasts only for this session.
		imageFile.deleteOnExit();
		
		final URL fileUrl = imageFile.toURI().toURL();
		final ImageDescriptor result = ImageDescriptor.createFromURL(fileUrl);
		JazzResources.registerUrl(result, fileUrl);
		
		return result;
	}
	
	/**
	 * Fetches the image data from the specified handle.
	 * Note this implementation only supports data from a repository.
	 * @param contributor
	 * @param monitor
	 * @return Image data, or <code>null</code> if not found or request canceled.
	 * @throws TeamRepositoryException Exception from the rtc server.
	 * @throws org.eclipse.core.runtime.AssertionFailedException If <code>contributor</code> is <code>null</code>.
	 */
	private static ImageData fetchImageData(final IContributorHandle contributor, final IProgressMonitor monitor) throws TeamRepositoryException {
		Assert.isNotNull(contributor);
		
		final Object origin = contributor.getOrigin();
		// Only handles that come from a repository can be resolved. Any other origin yields null,
		// and the caller falls back to the default image.
		if (origin instanceof ITeamRepository == false) {
			return null;
		}
		
		final ITeamRepository repository = (ITeamRepository)origin;
		if (repository.loggedIn() == false) {
			return null;
		}
		
		final IItemManager itemManager = repository.itemManager();
		// Only the contributor properties are fetched, not the complete contributor item.
		final IContributor contributorItem = (IContributor)itemManager.fetchPartialItem(contributor, IItemManager.DEFAULT, CollaborationUser.CONTRIBUTOR_PROPERTIES, monitor);
		// Cancellation is checked after each remote call. When cancelled, null is returned and no
		// image is built.
		if (contributorItem == null || (monitor != null && monitor.isCanceled())) {
			return null;
		}
		
		final IContributorDetailsHandle contributorDetailsHandle = contributorItem.getDetails();
		if (contributorDetailsHandle == null) {
			return null;
		}
		
		final IContributorDetails contributorDetailsItem = (IContributorDetails)itemManager.fetchCompleteItem(contributorDetailsHandle, IItemManager.DEFAULT, monitor);
		if (contributorDetailsItem == null || (monitor != null && monitor.isCanceled())) {
			return null;
		}
		final IContent photoHandle = contributorDetailsItem.getPhoto();
		if (photoHandle == null) {
			return null;
		}
		
		// The stream is closed in the finally block whether decoding succeeds, fails or is
		// cancelled. Close errors are ignored.
		final InputStream photoContentStream = repository.contentManager().retrieveContentStream(photoHandle, monitor);
		try {
			if (monitor != null && monitor.isCanceled()) {
				return null;
			}
			
			return new ImageData(photoContentStream);
		}
		finally {
			try {
				photoContentStream.close();
			}
			catch (IOException ioe) {
				// ignore
			}
		}
	}
	
	/**
	 * Finds or creates the image descriptor for the specified item, size scaled properly.
	 * The greatest attention has to be paid on ID because failures are associated with it.  
	 * @param handle The given contributor handle. Note this must represent the <b>same</b> ID in order to return the correct image. 
	 * @param width
	 * @param height
	 * @param monitor 
	 * @return Image descriptor, never <code>null</code>.
	 * @throws org.eclipse.core.runtime.AssertionFailedException If param is <code>null</code>.
	 */
	public synchronized static ImageDescriptor getImageDescriptor(final IContributorHandle handle, 
																final int width, 
																final int height, 
																final IProgressMonitor monitor) {
		// The whole lookup is synchronized, so two callers with the same key never fetch or write
		// the same file twice. A slow repository fetch blocks every other lookup meanwhile.
		Assert.isNotNull(handle);
		
		final ImageRegistry imageRegistry = CollaborationUIPlugin.getInstance().getImageRegistry();
	
		final StringBuilder key = new StringBuilder(256);
		// The key combines item id and size: id U at 32 by 48 gives "U_32x48". Each size is cached
		// and saved separately.
		key.append(handle.getItemId().getUuidValue());
		key.append('_');
		key.append(width);
		key.append('x');
		key.append(height);
		final String uuid = key.toString();
		
		// Lookup order is the in-memory registry, then the file cache, then the repository photo,
		// then the default icon.
		ImageDescriptor imageDescriptor = imageRegistry.getDescriptor(uuid);
		if (imageDescriptor != null) {
			return imageDescriptor;
		}
	
		imageDescriptor = JazzResources.getImageDescriptorFromFileCache("com.ibm.team.collaboration.rcp.ui", uuid + ".jpg"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// try to fetch the contributor's photo from the repository
		if (imageDescriptor == null) {
			// A repository failure is ignored here, so the lookup falls through to the default
			// image.
			try {
				final ImageData imageData = fetchImageData(handle, monitor);
				if (imageData != null) {
					// The image is scaled before saving, so the file already holds the requested
					// size.
					imageDescriptor = associateImageData(uuid, imageData.scaledTo(width, height));
				}
			}
			catch (TeamRepositoryException tre) {
				// ignore
			}
			catch (MalformedURLException mue) {
				CollaborationUIPlugin.getInstance().log(mue);
			}
		}
		// try to get default image 
		if (imageDescriptor == null) {
			// The default icon is also scaled and stored under this key. Later calls in this
			// session then return it without retrying the repository.
			imageDescriptor = CollaborationUIPlugin.getImageDescriptor("$nl$/icons/full/obj16/user_unknown.gif"); //$NON-NLS-1$
			try {
				final ImageData imageData = imageDescriptor.getImageData();
				if (imageData != null) {
					imageDescriptor = associateImageData(uuid, imageData.scaledTo(width, height));
				}
			}
			catch (MalformedURLException mue) {
				CollaborationUIPlugin.getInstance().log(mue);
			}
		}
		
		// Only keys missing from the registry reach this point, so each key is registered once.
		imageRegistry.put(uuid, imageDescriptor);
		return imageDescriptor;
	}
	
	/**
	 * Avoid instantiation.
	 */
	private CollaborationUserImageManager() {
		// empty
	}
}
