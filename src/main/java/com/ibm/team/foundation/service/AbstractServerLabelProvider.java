package com.ibm.team.foundation.service;

import com.ibm.team.foundation.service.internal.FoundationServicePlugin;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helper baseclass for implementing an IServerLabelProvider.
 *
 * @see IServerLabelProvider
 *
 */
public abstract class AbstractServerLabelProvider extends AbstractService implements IServerLabelProvider {

	/**
	 * Fixed path segment of the image service URL; the bundle id and the resource path are
	 * appended after it.
	 */
	private static final String IMAGE_SERVICE_URL_PART = "service/com.ibm.team.workitem.common.internal.model.IImageContentService/plugin/"; //$NON-NLS-1$

	/**
	 * Shared context for the one-argument getText. ServerStandardLabelProvider uses the same
	 * value, 1, so both entry points behave alike.
	 */
	private static final ServerLabelProviderContext SERVER_LABEL_PROVIDER_CONTEXT = new ServerLabelProviderContext(1);
	
	public String getText(Object element) throws TeamRepositoryException {
		return getText(SERVER_LABEL_PROVIDER_CONTEXT, element);
	}

	public URL getImageUrl(Object element, URL missingImageUrl) throws TeamRepositoryException {
		return getImageUrl(element);
	}

	/**
	 * This helper method can be used to construct a repository-based resource url to deliver a resource
	 * that is contained in a bundle on the server side.
	 * <p>
	 * The url is constructed to the image service in workitem common. It is the caller's responsibility
	 * to ensure that the image service is available.
	 * <p>
	 * The providing bundle will be checked if it exists. A warning will be logged if it doesn't exists
	 * or the resource can't be found. An URL is returned anyway.
	 *
	 * @param bundleId id of providing bundle
	 * @param path path to the resource relative to the bundle
	 * @return reference to the icon or <code>null</code> if an error occurs
	 * @throws TeamRepositoryException
	 */
	protected URL getBundleResourceUrl(String bundleId, String path) throws TeamRepositoryException {

		// The bundle and resource checks below only log a warning. The URL is built whether or not
		// the bundle or resource exists.
		Bundle foundationCommonBundle = Platform.getBundle(bundleId);

		if (foundationCommonBundle == null) {
			FoundationServicePlugin.getDefault().log(NLS.bind(Messages.getString("AbstractServerLabelProvider.WARNING_INEXISTANT_BUNDLE"), bundleId));
		} else {
			if (FileLocator.find(foundationCommonBundle, new Path(path), null) == null) {
				FoundationServicePlugin.getDefault().log(NLS.bind(Messages.getString("AbstractServerLabelProvider.WARNING_INEXISTANT_RESOURCE"), path, bundleId));
			}
		}

		// For a repository URL "R" with no trailing slash, bundle "b" and path "icons/x.gif", this
		// yields "R/service/...IImageContentService/plugin/b/icons/x.gif". A path that already
		// starts with "/" gets no extra separator.
		try {
			String repositoryURL = getRequestRepositoryURL();
			StringBuilder iconUrlBuilder = new StringBuilder(repositoryURL);
			if (!repositoryURL.endsWith("/")) { //$NON-NLS-1$
				iconUrlBuilder.append('/');
			}
			iconUrlBuilder.append(IMAGE_SERVICE_URL_PART);
			iconUrlBuilder.append(bundleId);
			if (!path.startsWith("/")) { //$NON-NLS-1$
				iconUrlBuilder.append('/');
			}
			iconUrlBuilder.append(path);

			return new URL(iconUrlBuilder.toString());

		} catch (MalformedURLException e) {
			FoundationServicePlugin.getDefault().log(NLS.bind(Messages.getString("AbstractServerLabelProvider.ERROR_CREATING_URL_FOR_RESOURCE"), path, bundleId), e); //$NON-NLS-1$
			// Null is returned only when the assembled string is not a valid URL. That failure is
			// logged together with the path and bundle id.
			return null;
		}
	}
}
