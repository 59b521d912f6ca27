/*
 * Gives the registry the extension service descriptor through which a snapshot provider is
 * started, stopped and obtained.
 */
package com.ibm.team.repository.debug.snapshot;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface ISnapshotProviderDescriptor {
	IExtensionServiceElementDescriptor<ISnapshotProvider> getExtensionServiceElementDescriptor();
}
