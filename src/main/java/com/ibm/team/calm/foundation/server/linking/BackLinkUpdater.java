/*
 * Turns string-based requests to add or remove a link into typed calls. Each request looks up the
 * Property for the given property id in the resource version and parses the target URL into a URI.
 * It then passes both to the abstract overloads that server subclasses implement. The item handle
 * and resource version are fixed at construction and shared with subclasses.
 */
package com.ibm.team.calm.foundation.server.linking;

import com.ibm.team.calm.foundation.common.IBackLinkUpdater;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Implements {@link IBackLinkUpdater}, requires implementations on the run-time
 * server to perform the state update.
 */
public abstract class BackLinkUpdater implements IBackLinkUpdater {

	/**
	 * The item whose links the subclass updates; it is never reassigned.
	 */
	protected final IItemHandle fItemHandle;
	/**
	 * The resource version that supplies property descriptions and the version string.
	 */
	protected final OSLCResourceDescription.ResourceVersion fResourceVersion;

	protected BackLinkUpdater(IItemHandle itemHandle, OSLCResourceDescription.ResourceVersion resourceVersion) {
		fItemHandle = itemHandle;
		fResourceVersion = resourceVersion;
	}

	@Override
	public void addLink(String propertyId, String targetURL, String comment) throws TeamRepositoryException {
		// If the description has no Property, an IllegalArgumentException is thrown that carries
		// the unknown id.
		Property property = fResourceVersion.getResourcePropertyDescription(propertyId).getProperty();
		if (property == null) {
			throw new IllegalArgumentException(propertyId);
		}

		try {
			// Parsing happens before delegation, so subclasses only ever receive a syntactically
			// valid URI. A malformed URL comes back as a checked TeamRepositoryException instead.
			URI uri = new URI(targetURL);
			addLink(property, uri, comment);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public void removeLink(String propertyId, String targetURL) throws TeamRepositoryException {
		Property property = fResourceVersion.getResourcePropertyDescription(propertyId).getProperty();
		if (property == null) {
			throw new IllegalArgumentException(propertyId);
		}
		try {
			URI uri = new URI(targetURL);
			removeLink(property, uri);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}

	}

	/**
	 * Builds a new Version from the resource version's string on every call.
	 */
	protected Version getVersion() {
		return new Version(fResourceVersion.getVersion());
	}

	/**
	 * This is the subclass hook, called only after the property was found and the URL was parsed.
	 */
	abstract public void addLink(Property property, URI uri, String comment) throws TeamRepositoryException;

	abstract public void removeLink(Property property, URI uri) throws TeamRepositoryException;
}
