/*
 * Reads contributions to this bundle's extensionServiceLocator extension point and turns each into
 * a locator descriptor that names another plugin's extension point and a path of element names. A
 * lookup by implementation class resolves each locator in turn. A short-lived reader is started on
 * the named extension point, and each contribution whose element name matches the head of the path
 * is followed down the path to one element. That element is wrapped as a service descriptor, and
 * the reader is then stopped.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.eclipse.core.runtime.IConfigurationElement;

public class ExtensionServiceLocatorExtensionRegistry
		extends
			ExtensionRegistryReader<ExtensionServiceLocatorElementDescriptor> {

	private static final String EXTENSION_POINT_ID = "extensionServiceLocator";

	public ExtensionServiceLocatorExtensionRegistry() {
		super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
	}

	@Override
	protected ExtensionServiceLocatorElementDescriptor handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		return new ExtensionServiceLocatorElementDescriptor(element);
	}

	/**
	 * Scans locators in registry order, and each locator's descriptors in order, and returns the
	 * first descriptor whose implementation class attribute exactly equals the given name, or null
	 * if none match. Every call re-reads the target extension points rather than caching them.
	 */
	public IExtensionServiceElementDescriptor getExtensionServiceDescriptor(
			String serviceImplementationName) {
		Iterator<ExtensionServiceLocatorElementDescriptor> iterator = getDescriptors().iterator();
		while(iterator.hasNext()){
			ExtensionServiceLocatorElementDescriptor locatorDescriptor = iterator.next();
			List<IExtensionServiceElementDescriptor> descriptors = getExtensionServiceElementDescriptors(locatorDescriptor);
			Iterator<IExtensionServiceElementDescriptor> reposServiceIterator = descriptors.iterator();
			while(reposServiceIterator.hasNext()){
				IExtensionServiceElementDescriptor descriptor = reposServiceIterator.next();
				if (descriptor.getImplementationClassAttribute().equals(serviceImplementationName)){
					return descriptor;
				}
			}
		}
		return null;
	}

	private List<IExtensionServiceElementDescriptor> getExtensionServiceElementDescriptors(
			final ExtensionServiceLocatorElementDescriptor locatorDescriptor) {
		final Queue<String> path = locatorDescriptor.getPath();
		ExtensionRegistryReader<IExtensionServiceElementDescriptor> extensionRegistryReader = new ExtensionRegistryReader<IExtensionServiceElementDescriptor>(
				locatorDescriptor.getPluginId(), locatorDescriptor.getExtensionPointId()) {

			@Override
			public IExtensionServiceElementDescriptor handleExtensionAdded(
					IConfigurationElement element) {
				// Every element this reader sees shares the same path, and poll removes entries,
				// so each element walks its own copy. For a path of service then impl, an element
				// named service leads to its first child named impl.
				Queue<String> pathCopy = new LinkedList<String>(path);
				if (element.getName().equals(pathCopy.poll())) {
					IConfigurationElement currentElement = element;
					while (!pathCopy.isEmpty()) {
						IConfigurationElement[] children = currentElement
								.getChildren(pathCopy.poll());
						currentElement = children[0]; // exactly one because that's
														// what we checked in
														// ExtensionServiceLocatorElementDescriptor
					}
					return new ExtensionServiceElementDescriptor<IExtensionServiceElementDescriptor>(
							currentElement, IExtensionServiceElementDescriptor.class);
				} else {
					return null;
				}
			}
		};

		// Stopping in finally releases the temporary reader even when start or reading the
		// descriptors throws.
		try {
			extensionRegistryReader.start();
			return extensionRegistryReader.getDescriptors();
		} finally {
			extensionRegistryReader.stop();
		}
	}

	protected void printOn(StringBuffer buffer) {
		buffer.append(getDescriptors());
		super.printOn(buffer);
	}
}
