/*
 * This is a factory contract. The caller first checks supportsVersion against a resource version's
 * version string, then calls create to get an updater bound to the item and that version.
 */
package com.ibm.team.calm.foundation.server.linking;

import com.ibm.team.calm.foundation.common.IBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.repository.common.IItemHandle;

public interface IBackLinkUpdaterHandler {
	public boolean supportsVersion(String version);

	public IBackLinkUpdater create(IItemHandle itemHandle, OSLCResourceDescription.ResourceVersion resourceVersion);
}
