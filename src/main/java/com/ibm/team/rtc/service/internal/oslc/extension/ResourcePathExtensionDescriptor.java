/*
 * Describes one resourceHandler configuration element: the resourcePath it claims, and the handler
 * implementation obtained through an extension service descriptor. The static selectHandler
 * chooses among descriptors by longest segment prefix. start and stop drive the service
 * descriptor's lifecycle, and the registry reader calls them when it adds or removes an element.
 */
package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotFoundException;

import java.util.Collection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * 
 * @param <T>
 *  Specific interface for the extension point's handlers
 *  
 */
class ResourcePathExtensionDescriptor<T> extends AbstractElementDescriptor {
	private static final String RESOURCE_HANDLER = "resourceHandler"; //$NON-NLS-1$
	private static final String RESOURCE_PATH_ATTRIBUTE = "resourcePath"; //$NON-NLS-1$

	public static <T> T selectHandler(
			Collection<ResourcePathExtensionDescriptor<T>> extensions, IPath path) throws TeamServiceRegistryException, OslcException {
		// Starting below zero lets an empty resourcePath qualify. Its zero matching segments equal
		// its zero-segment count, so it matches every path and acts as the default.
		int bestSegments = Integer.MIN_VALUE;
		ResourcePathExtensionDescriptor<T> bestDescriptor = null;
		// The descriptor with the longest resourcePath that prefixes the path wins
		for (ResourcePathExtensionDescriptor<T> extension : extensions) {
			IPath resourcePath = extension.getResourcePath();
			// Example: with descriptors "a" and "a/b" and request "a/b/c", "a" scores 1 and then
			// "a/b" scores 2, so "a/b" wins. The strict greater-than keeps the first-declared
			// descriptor when two lengths tie.
			if (resourcePath.segmentCount() > bestSegments
					&& resourcePath.matchingFirstSegments(path) == resourcePath
							.segmentCount()) {
				bestSegments = resourcePath.segmentCount();
				bestDescriptor = extension;
			}
		}
		// An empty collection, or no prefix match, becomes not-found.
		if (bestDescriptor == null) {
			throw new OslcNotFoundException();
		}
		// The handler is fetched from the service descriptor on every selection, not cached here.
		return bestDescriptor.getHandler();
	}

	private IConfigurationElement extenstionNode;
	private final IExtensionServiceElementDescriptor<T> extenstionServiceDescriptor;
	private IPath resourcePath;

	ResourcePathExtensionDescriptor(Class<T> classOfHandler,
			IConfigurationElement configurationElement) {
		super(configurationElement, RESOURCE_HANDLER);
		this.extenstionServiceDescriptor = new ExtensionServiceElementDescriptor<T>(
				extenstionNode, classOfHandler);
	}

	@Override
	protected void initialize() {
		super.initialize();
		String path = this.getAttribute(RESOURCE_PATH_ATTRIBUTE);
		if (path == null) {
			// A missing resourcePath attribute becomes the empty default path described above.
			this.resourcePath = new Path(""); // Means default //$NON-NLS-1$
		} else {
			this.resourcePath = new Path(this
					.getAttribute(RESOURCE_PATH_ATTRIBUTE));
		}
	}

	public T getHandler() throws TeamServiceRegistryException {
		return this.extenstionServiceDescriptor.getImplementation();
	}
	
	public IPath getResourcePath() {
		return this.resourcePath;
	}

	@Override
	protected void processChild(IConfigurationElement childElement) {
		String name = childElement.getName();
		// The extensionService child is kept; every other child goes to the base class.
		if ("extensionService".equals(name)) { //$NON-NLS-1$
			this.extenstionNode = childElement;
		} else {
			super.processChild(childElement);
		}
	}

	/**
	 * The reader calls start before adding the descriptor to its list, and calls stop after
	 * removing it.
	 */
	void start() throws TeamServiceRegistryException {
		extenstionServiceDescriptor.start();
	}

	void stop() throws TeamServiceRegistryException {
		extenstionServiceDescriptor.stop();
	}
}
