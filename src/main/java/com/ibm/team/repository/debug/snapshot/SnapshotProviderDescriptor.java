/*
 * Reads one snapshotProvider configuration element. An extensionService child becomes the
 * extension service descriptor typed to ISnapshotProvider, and any other child is handed to the
 * base class. The registry later starts, stops and obtains the provider through that descriptor.
 */
package com.ibm.team.repository.debug.snapshot;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

class SnapshotProviderDescriptor
        extends AbstractElementDescriptor
        implements ISnapshotProviderDescriptor {
	/**
	 * Stays null until processChild meets an extensionService child, so an element without one
	 * yields a null descriptor from the getter.
	 */
	private IExtensionServiceElementDescriptor<ISnapshotProvider> extensionServiceElementDescriptor;

	SnapshotProviderDescriptor( IConfigurationElement element ) {
		super( element, "snapshotProvider" );
	}

	@Override
    protected void checkElement() {
		super.checkElement();
	}

	@Override
	public IExtensionServiceElementDescriptor<ISnapshotProvider> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	@Override
    protected void initialize() {
		super.initialize();
	}

	@Override
    protected void printOn( StringBuffer buffer ) {
		super.printOn( buffer );
		// Adds the extension service descriptor to the base description under the label
		// extensionService.
		printOn( buffer, "extensionService", getExtensionServiceElementDescriptor() );
	}

	@Override
    protected void processChild( IConfigurationElement child ) {
		String name = child.getName();
		// The match ignores case, and a second such child replaces the descriptor made from the
		// first.
		if (name.equalsIgnoreCase( "extensionService" )) //$NON-NLS-1$
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<ISnapshotProvider>( child, ISnapshotProvider.class );
		else super.processChild( child );
	}

}
