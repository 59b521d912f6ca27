package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcInternalException;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * Handler elements are identified by a resourcePath attribute and these are used to 
 * dispatch the requests to the correct handler.
 *
 * Extension points for more specific Handler types should extend this class.
 * 
 *
 * @param <T> Specific interface for the extension point's handlers 
 */
public abstract class AbstractResourcePathRegistryReader<T> extends
		ExtensionRegistryReader<ResourcePathExtensionDescriptor<T>> {

	/**
	 * Interface that each descriptor's implementation is loaded as.
	 */
	private final Class<T> handlerClass;
	/**
	 * Extensions are kept in the order they were added, which decides ties in selectHandler.
	 */
	private final Collection<ResourcePathExtensionDescriptor<T>> extensions = Factories
			.arrayList();

	protected AbstractResourcePathRegistryReader(String pluginId,
			String extensionPointId, Class<T> handlerClass) {
		super(pluginId, extensionPointId);
		this.handlerClass = handlerClass;
	}

	@Override
	protected final ResourcePathExtensionDescriptor<T> handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		// The descriptor is started before it is added, so lookups never see one that is not
		// started. If start throws, it is not added at all.
		ResourcePathExtensionDescriptor<T> d = new ResourcePathExtensionDescriptor<>(
				handlerClass, element);
		d.start();
		extensions.add(d);
		return d;
	}

	@Override
	protected final void handleExtensionRemoved(IConfigurationElement element,
			ResourcePathExtensionDescriptor<T> extension) throws Exception {
		// The descriptor is removed before it is stopped, so lookups stop choosing it before its
		// service goes down.
		extensions.remove(extension);
		extension.stop();
	}

	/**
	 * Returns the known extensions in order of declaration
	 */
	protected Collection<ResourcePathExtensionDescriptor<T>> getExtensions() {
		// This is a read-only view of the live list, so later additions and removals show through.
		return Collections.unmodifiableCollection(extensions);
	}

	/**
	 * 
	 * @param resourcePath
	 *            The resource path of the handler Can be the full location of
	 *            the handler if it is known, or it can be a location below it
	 * @return The handler whose resourcePath is the longest prefix of the
	 *         given path
	 * @throws OslcException
	 *             status 404 if no matching resource location is found.
	 */
	protected T selectHandler(IPath resourcePath) throws OslcException {
		try {
			// No match raises OslcNotFoundException, which passes straight through to the caller.
			return ResourcePathExtensionDescriptor.selectHandler(extensions, resourcePath);
		} catch (TeamServiceRegistryException e) {
			FoundationLog.getLog(ExtensionRegistryReader.class).error(
					"Failed to get extension's implementation", e); //$NON-NLS-1$
			// A failure to load the handler's implementation is logged and reported as an internal
			// error, not as not-found.
			throw new OslcInternalException(e);
		}
	}
}
