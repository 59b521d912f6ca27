package com.ibm.team.jfs.resource.service.internal.util;

import com.ibm.team.jfs.common.http.internal.nls.Messages;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.sdk.common.ServiceUnavailableException;
import com.ibm.team.repository.service.IServerDescriptionService;

/**
 * Checks shared by the resource services. The resources' base and reference URIs are built from
 * the server's public URL, so a service refuses to store or read them while none is configured.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Throws when the server has no public URL: its public URI root is null or empty, as the
	 * server description service reports it at start-up.
	 */
	public static void assertPublicUrlIsSet(IServerDescriptionService serverDescriptionService) throws ServiceUnavailableException {
		String publicUrl = serverDescriptionService.getPublicUriRoot();
		if (publicUrl == null || publicUrl.length() == 0) {
			throw new ServiceUnavailableException(Messages.getClientString("ResourceUtil.PublicUrlNotSpecified")); //$NON-NLS-1$
		}
	}

	/**
	 * A resource's name (a baseline's, for one) ends its URI, so it must be a valid path segment
	 * as {@link Http#isValidSlug(String)} defines it.
	 */
	public static boolean isValidName(String name) {
		return Http.isValidSlug(name);
	}
}
