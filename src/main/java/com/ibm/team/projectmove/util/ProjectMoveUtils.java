/*
 * Converts between an item handle and its resource URL. One direction builds the URL by hand; the
 * other parses it through Location.
 */
package com.ibm.team.projectmove.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.URISyntaxException;

public class ProjectMoveUtils {

	private static final char SLASH = '/';

	private static final char DOT = '.';

	private static final String RESOURCE_NS = "resource/itemOid";

	/**
	 * Appends the base, "/resource/itemOid/", the namespace, a dot, the type name, a slash and the
	 * UUID. For example, base "R/", namespace N, type T and id U give "R/resource/itemOid/N.T/U".
	 */
	public static String getURLFromItemHandle(IItemHandle itemHandle,
			String sourceRepositoryURL) {
		String itemId = itemHandle.getItemId().getUuidValue();
		String namespaceURI = itemHandle.getItemType().getNamespaceURI();
		String itemType = itemHandle.getItemType().getName();
		StringBuilder builder = new StringBuilder();
		// check to see if ends with slash
		String publicRepoURL = noTrailingSlash(sourceRepositoryURL);
		builder.append(publicRepoURL);
		builder.append(SLASH);
		builder.append(RESOURCE_NS);
		builder.append(SLASH);
		builder.append(namespaceURI);
		builder.append(DOT);
		builder.append(itemType);
		builder.append(SLASH);
		builder.append(itemId);
		return builder.toString();
	}

	/**
	 * Strips one trailing slash only: "R//" becomes "R/", and an empty string is returned as is.
	 */
	private static String noTrailingSlash(String value) {
		if (value.length() > 0 && value.charAt(value.length() - 1) == SLASH)
			return value.substring(0, value.length() - 1);
		return value;
	}

	public static IItemHandle getItemHandleFromURL(String url)
			throws TeamRepositoryException {
		try {
			URI uri = new URI(url);
			Location location = Location.location(uri);
			return location.getItemHandle();
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Error parsing uri", e);
		}
	}

}
