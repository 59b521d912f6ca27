/*
 * Collects the viewlet migration handlers contributed to an Eclipse extension point and hands them
 * back as an array. getViewletMigrationHandlers walks the point's configuration elements, keeps
 * the "migrationHandler" ones and passes each to readViewletMigrationHandler. That method reads
 * the required name through readRequired, starts the first extensionService child and gives the
 * resulting handler that name. Invalid elements raise IllegalArgumentException, which the caller
 * logs before moving on to the next element.
 */
package com.ibm.team.dashboard.service.internal.registry;

import com.ibm.team.dashboard.service.internal.migration.IViewletMigrationHandler;
import com.ibm.team.dashboard.service.internal.util.NLSUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Utility methods for parsing and returning handlers for the com.ibm.team.dashboard.service.migration extension point.   
 */
public final class ViewletMigrationHandlerRegistry {

	private static final String EXTENSION_POINT = "com.ibm.team.dashboard.service.migration";
	private static final String ELEMENT_CATEGORY = "migrationHandler";
	private static final String ELEMENT_EXTENSION_SERVICE = "extensionService";
	private static final String ATTRIBUTE_NAME = "name";

	private static final Log LOG = LogFactory.getLog(ViewletMigrationHandlerRegistry.class);

	/**
	 * Returns the IViewletMigrationHandler implementations contributed to the
	 * com.ibm.team.dashboard.service.migration extension point in the extension registry.
	 * <p>
	 * The element must have a name, and have an extensionService for IViewletMigrationHandler interface declared as a child element.
	 *
	 * @return Array of IViewletMigrationHandler implementations contributed to the registry. Never <code>null</code>
	 */
	public static synchronized final IViewletMigrationHandler[] getViewletMigrationHandlers() {
		List<IViewletMigrationHandler> registeredHandlers = new ArrayList<IViewletMigrationHandler>();

		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// This yields the configuration elements of every extension contributed to the point, in
		// one flat array.
		IConfigurationElement[] registryElements = extensionRegistry.getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < registryElements.length; i++) {
			IConfigurationElement elem = registryElements[i];
			// Elements with any other name are skipped without logging.
			if (elem.getName().equals(ELEMENT_CATEGORY)) {
				try {
					IViewletMigrationHandler handler = readViewletMigrationHandler(elem);
					if (handler != null) {
						registeredHandlers.add(handler);
					}
				} catch (IllegalArgumentException e) {
					// Only the message is logged, so one malformed contribution is dropped while
					// the remaining elements still load.
					LOG.error(e.getMessage());
				}
			}
		}
	
		// With no valid contributions this is a zero-length array rather than null, as the Javadoc
		// promises.
		return registeredHandlers.toArray(new IViewletMigrationHandler[registeredHandlers.size()]);
	}
	
	/*
	 * Reads a IViewletMigrationHandler from an elements for the com.ibm.team.dashboard.service.migration extension point.
	 */
	private static final IViewletMigrationHandler readViewletMigrationHandler(IConfigurationElement elem) throws IllegalArgumentException {
		// The name is read first, so an element without one fails before any service is started.
		String name = readRequired(ATTRIBUTE_NAME, elem);
		
		// Only the first extensionService child is used; any further ones are ignored.
		IConfigurationElement[] extensionServices = elem.getChildren(ELEMENT_EXTENSION_SERVICE);
		if (extensionServices.length == 0){
			String message = "Missing required element \"" + ELEMENT_EXTENSION_SERVICE + "\" on element \"" +
			elem.getName() + "\" " +  "declared from " + elem.getContributor() + " (skipping element)";
			throw new IllegalArgumentException(message);
		}
		
		ExtensionServiceElementDescriptor extensionService = new ExtensionServiceElementDescriptor(extensionServices[0], IViewletMigrationHandler.class);
		try {
			extensionService.start();
			IViewletMigrationHandler handler = (IViewletMigrationHandler)extensionService.getImplementation();
			// A null implementation gets the same "missing element" message as an absent child, so
			// the log does not tell the two cases apart.
			if (handler == null){
				String message = "Missing required element \"" + ELEMENT_EXTENSION_SERVICE + "\" on element \"" +
				elem.getName() + "\" " +  "declared from " + elem.getContributor() + " (skipping element)";
				throw new IllegalArgumentException(message);
			} 
			handler.setName(name);
			return handler;
		} catch (TeamServiceRegistryException e) {
			// Registry failures return null instead of throwing; the caller's null check then
			// drops the element without a second log entry.
			LOG.error(e.getMessage());
			return null;
		}
	}
	
	/*
	 * Read a required element attribute. 
	 */
	private static final String readRequired(String name, IConfigurationElement elem) throws IllegalArgumentException {
		String attributeValue = NLSUtil.getAttribute(name, elem);
		// Only a null attribute value counts as missing; any non-null value is accepted as the
		// name.
		if (attributeValue != null) {
			return attributeValue;
		}
		
		String message = "Missing required attribute \"" + name + "\" on element \"" +
			elem.getName() + "\" " +  "declared from " + elem.getContributor() + " (skipping element)";
		throw new IllegalArgumentException(message);
	}
}
