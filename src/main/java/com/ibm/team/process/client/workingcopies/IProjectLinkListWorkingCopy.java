package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.common.IProjectLinkHandle;
import com.ibm.team.process.internal.client.workingcopies.IPropertyWorkingCopy;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * A working copy for a list of project links. 
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IProjectLinkListWorkingCopy extends IPropertyWorkingCopy {
	/**
	 * The event property prefix.
	 */
	static final String EVENT_PROPERTY_PREFIX = "linkList"; //$NON-NLS-1$
	/**
	 * The change event property.
	 */
	static final String CHANGE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".change"; //$NON-NLS-1$
	/**
	 * The add event property.
	 */
	static final String ADD_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".add"; //$NON-NLS-1$
	/**
	 * The delete event property.
	 */
	static final String DELETE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".delete"; //$NON-NLS-1$
	/**
	 * The link event property.
	 */
	static final String LINK_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".link"; //$NON-NLS-1$
	
	/**
	 * Returns a list of all project links contained in this working copy.
	 * @return The <code>List</code> of links in this working copy
	 */
	public List getLinks();

	/**
	 * Removes the given links from this working copy.
	 * @param links The array of links to remove
	 */
	public void removeLinks(IProjectLinkHandle links[]);
	
	/**
	 * Adds the given links to this working copy.
	 * @param links The array of links to add
	 */
	public void addLinks(IProjectLinkHandle links[]);
	
	/**
	 * Returns the back link save status.
	 * @return An <code>IStatus</code> object containing the back link save result.
	 */
	public IStatus getBackLinkSaveStatus();
}
