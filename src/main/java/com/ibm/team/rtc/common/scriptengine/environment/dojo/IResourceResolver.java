package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import java.io.InputStream;

/**
 * Resolves a resource (like a non-script language) by its Dojo URI. This resolver should be implemented by
 * all {@link ITypeResolver}s that contain resources like localized language data files.
 */
public interface IResourceResolver {

	/**
	 * Resolves a resource using a given URI.
	 * 
	 * @param uri
	 *            The resource URI to resolve.
	 * @return An input stream of the resource file, or null if not found.
	 */
	InputStream resolveResource(String uri);
}
