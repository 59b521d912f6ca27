package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry to handle objects contributed to the
 * setupPageDescriptor extension point.
 */
public class SetupPageDescriptorExtensionRegistry extends
		ExtensionRegistryReader<SetupPageElementDescriptor> {

	private static final String EXTENSION_POINT_ID = "setupPageDescriptor";  //$NON-NLS-1$
	
	private Map<String,SetupPageElementDescriptor> idToDescriptorMap;

	/**
	 * Default constructor.
	 */
	public SetupPageDescriptorExtensionRegistry() {
		super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
	}

	@Override
	protected SetupPageElementDescriptor handleExtensionAdded(IConfigurationElement element)
			throws Exception {
		SetupPageElementDescriptor descriptor = new SetupPageElementDescriptor(element);
		// The contributed service is started before the id is mapped. If start throws, the
		// descriptor is never put in the map.
		IExtensionServiceElementDescriptor<ISetupPageDescriptor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		if (extensionServiceElementDescriptor != null) {
			extensionServiceElementDescriptor.start();
		}
		String id = descriptor.getId();
		// A descriptor without an id is returned but cannot be found by getSetupPage. A repeated
		// id replaces the earlier entry.
		if (id != null) {
			getPageDescriptorMap().put(id, descriptor);
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element,
			SetupPageElementDescriptor descriptor) throws Exception {
		// The service is stopped, but the id stays in the map, so getSetupPage can still return
		// this descriptor.
		IExtensionServiceElementDescriptor<ISetupPageDescriptor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		if (extensionServiceElementDescriptor != null) {
			extensionServiceElementDescriptor.stop();
		}
	}

	/**
	 * Returns the map from page ID to setup page descriptor.
	 * 
	 * @return the map from page ID to setup page descriptor
	 */
	public Map<String,SetupPageElementDescriptor> getPageDescriptorMap() {
		// Created on first use, so callers always get a non-null map.
		if (idToDescriptorMap == null) {
			idToDescriptorMap = new HashMap<String,SetupPageElementDescriptor>();
		}
		return idToDescriptorMap;
	}
	
	/**
	 * Returns the setup page with the specified identifier.
	 * 
	 * @param pageId the identifier of the page
	 * @return the setup page descriptor or <code>null</code> if none
	 */
	public SetupPageElementDescriptor getSetupPage(String pageId) {
		return getPageDescriptorMap().get(pageId);
	}
	
	/**
	 * Returns the descriptors that have a target for the given server mode and
	 * whose run-last flag matches the given value.
	 * 
	 * @param serverMode the server mode
	 * @param runLast whether to select the descriptors that run last
	 * @return the matching descriptors
	 */
	public List<SetupPageElementDescriptor> getDescriptorsForMode(String serverMode, boolean runLast) {
		List<SetupPageElementDescriptor> descriptors = new ArrayList<SetupPageElementDescriptor>();
		for(SetupPageElementDescriptor descriptor : getDescriptors()) {
			// This amounts to isRunLast() == runLast. Descriptors with no target for the mode are
			// excluded, and the order follows getDescriptors().
			if(descriptor.getTarget(serverMode)!=null && ((runLast && descriptor.isRunLast()) || (!runLast && !descriptor.isRunLast()))) {
				descriptors.add(descriptor);
			}
		}
		return descriptors;
	}
	
	@Override
	protected void printOn(StringBuffer buffer) {
		buffer.append(getDescriptors());
		super.printOn(buffer);
	}
}
