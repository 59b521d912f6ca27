package com.ibm.team.filesystem.client.operations;

import java.util.Collection;

import org.eclipse.core.runtime.IStatus;

import com.ibm.team.filesystem.client.IShareable;

/**
 * A place in a sandbox that more than one load location, or a load location and content already
 * there, want to fill. The handler settles it by choosing the location to load there, or none.
 */
public interface ICollision {

	/**
	 * @return the shareable that the colliding content would be loaded as
	 */
	public IShareable getShareable();

	/**
	 * @return the load locations that would put content at the shareable
	 */
	public Collection<ILoadLocation> getLocations();

	/**
	 * @return <code>true</code> if the shareable already holds content, <code>false</code> if
	 *         only load locations collide
	 */
	public boolean collidedWithExistingContent();

	/**
	 * @return a status that describes the collision
	 */
	public IStatus getStatus();

	/**
	 * Chooses what is loaded at the shareable.
	 * 
	 * @param location one of {@link #getLocations()}, or <code>null</code> to load nothing there
	 */
	public void setLoadLocation(ILoadLocation location);
}
