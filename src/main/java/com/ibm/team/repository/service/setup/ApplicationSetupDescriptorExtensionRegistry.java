/*
 * Reads contributions to the applicationSetupDescriptor extension point of the repository service
 * bundle and keeps at most one as the current descriptor. The first one added is kept; later ones
 * are logged as duplicates but still returned to the base reader.
 */
package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import org.eclipse.core.runtime.IConfigurationElement;

public class ApplicationSetupDescriptorExtensionRegistry extends
		ExtensionRegistryReader<ApplicationSetupElementDescriptor> {
	private static final String EXTENSION_POINT_ID = "applicationSetupDescriptor";
	private ApplicationSetupElementDescriptor descriptor;
	
	public ApplicationSetupDescriptorExtensionRegistry() {
		super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
	}
	
	@Override
	protected ApplicationSetupElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		ApplicationSetupElementDescriptor desc = new ApplicationSetupElementDescriptor(element);
		
		if (descriptor!=null) 
			logError("Duplicate applicationSetupDescriptor");
		else 
			descriptor=desc;
		
		return desc;		
	}
	
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, ApplicationSetupElementDescriptor desc)
			throws Exception {
		// Removing a duplicate leaves the kept descriptor alone; removing the kept one leaves
		// null, since no remaining contribution is promoted.
		if (descriptor!=null && descriptor.equals(desc)) descriptor=null;
	}
	
	public ApplicationSetupElementDescriptor getDescriptor() {
		return descriptor;
	}
	
	@Override
	protected void printOn(StringBuffer buffer) {
		// A null descriptor is appended as the text "null".
		buffer.append(getDescriptor());
		super.printOn(buffer);
	}
}
