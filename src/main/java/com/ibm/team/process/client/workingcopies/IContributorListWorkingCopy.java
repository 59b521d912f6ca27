package com.ibm.team.process.client.workingcopies;

import com.ibm.team.process.internal.client.workingcopies.IPropertyWorkingCopy;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.List;

/**
 * A working copy for contributor lists.
 * <p>Clients may not extend or implement this interface.</p>
 */
public interface IContributorListWorkingCopy extends IPropertyWorkingCopy {
	/**
	 * The event property prefix.
	 */
	String EVENT_PROPERTY_PREFIX = "contributorList"; //$NON-NLS-1$
	/**
	 * The change event property.
	 */
	String CHANGE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".change"; //$NON-NLS-1$
	/**
	 * The add event property.
	 */
	String ADD_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".add"; //$NON-NLS-1$
	/**
	 * The remove event property.
	 */
	String DELETE_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".delete"; //$NON-NLS-1$
	/**
	 * The contributor event property.
	 */
	String CONTRIBUTOR_EVENT_PROPERTY = EVENT_PROPERTY_PREFIX + ".contributor"; //$NON-NLS-1$

	/**
	 * Adds the given contributors to the underlying contributor list.
	 * @param contributors The array of contributors to add.
	 * @see IProcessAreaWorkingCopy#addMembers(IContributor[])
	 */
	public void addContributors(IContributor[] contributors);
	
	/**
	 * Removes the given contributors from the underlying contributor list.
	 * @param contributors The array of contributor handles to remove.
	 * @see IProcessAreaWorkingCopy#removeMembers(IContributorHandle[])
	 */
	public void removeContributors(IContributorHandle[] contributors);
	
	/**
	 * Returns a list of <code>IContributor</code>s currently in the underlying contributor list.
	 * @return The list of <code>IContributor</code>s
	 */
	public List getContributors();
}
