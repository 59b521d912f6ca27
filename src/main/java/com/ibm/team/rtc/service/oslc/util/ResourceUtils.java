/*
 * Static helpers for OSLC request handling. They check an If-Match header against a resource's
 * ETag, build resource URIs under the repository's "rtcoslc/" base, and parse a comma-separated id
 * into an item handle. Each URI overload ends in the URI/String form.
 */
package com.ibm.team.rtc.service.oslc.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.service.oslc.OslcBadRequestException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;
import com.ibm.team.rtc.service.oslc.OslcPreconditionFailedException;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

public final class ResourceUtils {
	private ResourceUtils() {
		// A private constructor alone could still be reached through reflection; throwing here
		// blocks that too.
		throw new RuntimeException("Do not create instances of " + getClass().getName()); //$NON-NLS-1$
	}

	public static void validateETag(String resourceETag, HttpServletRequest req) throws OslcException {
		String ifMatch = req.getHeader("If-Match");  //$NON-NLS-1$
		// A missing header is a bad request, separate from a mismatch. The value "*" accepts any
		// ETag.
		if (ifMatch == null) throw new OslcBadRequestException(Messages.ResourceUtils_IF_MATCH_REQUIRED);
		if (!"*".equals(ifMatch) && !ifMatch.equals(resourceETag)) throw new OslcPreconditionFailedException("If-Match"); //$NON-NLS-1$
	}

	/**
	 * @param repositoryUri 
	 * @param resourcePath 
	 * @return the OSLC resourceUri
	 */
	public static URI createResourceUri(URI repositoryUri, String resourcePath) {
		// URI.resolve drops the last path segment unless it ends in a slash, so base "/ccm/" gives
		// "/ccm/rtcoslc/" but "/ccm" gives "/rtcoslc/".
		URI baseUri = repositoryUri.resolve("rtcoslc/");
		URI resourceUri = baseUri.resolve(resourcePath);
		return resourceUri;
	}
	
	/**
	 * @param repositoryUri 
	 * @param resourcePath 
	 * @return the OSLC resourceUri
	 */
	public static URI createResourceUri(String repositoryUri, String resourcePath) {
		return createResourceUri(URI.create(repositoryUri), resourcePath);
	}

	/**
	 * @param repositoryUri 
	 * @param resourcePath 
	 * @return the OSLC resourceUri
	 */
	public static URI createResourceUri(String repositoryUri, IPath resourcePath) {
		return createResourceUri(URI.create(repositoryUri), resourcePath);
	}

	/**
	 * @param repositoryUri 
	 * @param resourcePath 
	 * @return the OSLC resourceUri
	 */
	public static URI createResourceUri(URI repositoryUri, IPath resourcePath) {
		return createResourceUri(repositoryUri, resourcePath.toString());
	}

	public static IItemHandle getHandle(IItemType type, String id) throws OslcNotFoundException {
		if (id == null || id.isEmpty()) throw new OslcNotFoundException();
		
		// For "a,b", b is the state id; "a" alone yields a null state. The split drops trailing
		// empty strings, so "a," counts as one part.
		final String[] parts = id.split(","); //$NON-NLS-1$
		if (parts.length > 2) throw new OslcNotFoundException();
		
		try {
			final UUID itemId = UUID.valueOf(parts[0]);
			final UUID stateId = parts.length == 2 ? UUID.valueOf(parts[1]) : null;
			return type.createItemHandle(itemId, stateId);
		} catch (IllegalArgumentException e) {
			throw new OslcNotFoundException();
		}
	}

}
