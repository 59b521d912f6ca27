/*
 * Defines a collection of resource handles addressed by URI. AbstractResourceCollection implements
 * it with a URI-keyed map.
 */
package com.ibm.team.lpa.collections;

import com.ibm.team.lpa.resources.IResourceHandle;

import java.util.Collection;

public interface IResourceCollection<R extends IResourceHandle> {

	public Collection<R> getResources();

	public R getResource(String uri);

	/**
	 * In the map-backed implementation, put returns the handle it replaced, or null when the URI
	 * was new.
	 */
	public R putResource(R resource);

	public R removeResource(String uri);

	/**
	 * In the map-backed implementation, removal matches by the handle's URI, and both forms return
	 * null when nothing was stored.
	 */
	public R removeResource(R resource);

}
