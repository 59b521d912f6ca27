package com.ibm.team.repotools.command;

import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;

/**
 * An interface to enforce filtering of command elements.
 */
public interface ICommandFilter {
	
	/**
	 * Indicates whether or not a given command element descriptor is accepted.
	 * 
	 * @param descriptor
	 *            a command element descriptor. Cannot be null.
	 * @return True if <code>descriptor</code> is accepted; false otherwise.
	 */
	public boolean accept(ICommandElementDescriptor descriptor);
}
