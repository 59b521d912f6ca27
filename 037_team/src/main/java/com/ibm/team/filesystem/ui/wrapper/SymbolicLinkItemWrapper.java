package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.scm.common.internal.util.StateId;

/**
 * A wrapper for a symbolic link identified by a {@link StateId}.
 */
public class SymbolicLinkItemWrapper extends AbstractFileSystemItemWrapper {

	/**
	 * Construct a wrapper for a symbolic link identified by the given
	 * {@link StateId}.
	 * 
	 * @param symbolicLink
	 *            the {@link StateId} of a symbolic link
	 * @param fqName
	 *            the name of the link in context
	 * @param provider
	 *            the {@link ItemNamespace} containing the symbolic link
	 */
	public SymbolicLinkItemWrapper(StateId symbolicLink, String fqName,
			ItemNamespace provider) {
		// The superclass takes the name and namespace first and the state id last.
		super(fqName, provider, symbolicLink);
	}
	
	/**
	 * Same as the three-argument constructor, but scope is also passed to the superclass.
	 */
	public SymbolicLinkItemWrapper(StateId symbolicLink, String fqName,
			ItemNamespace provider, String scope) {
		super(fqName, provider, symbolicLink, scope);
	}

}
