/*
 * Pairs a display name with a versionable handle.
 */
package com.ibm.team.filesystem.ui.configuration;

import com.ibm.team.scm.common.IVersionableHandle;

public interface INamedItem {
	
	String getName();

	IVersionableHandle getHandle();

}
