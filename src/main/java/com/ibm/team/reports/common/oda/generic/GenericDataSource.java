/*
 * Chooses one connection factory contributed through this bundle's connectionFactory extension
 * point and asks it for an ODA connection. Each getConnection call builds a fresh Registry, starts
 * it, scans the factories its handleExtensionAdded collected, and stops it in a finally block even
 * when the scan fails. A numeric connection string asks for the factory with exactly that
 * priority; otherwise the highest positive priority wins.
 */
package com.ibm.team.reports.common.oda.generic;

import com.ibm.team.reports.common.oda.ReportDataSource;
import com.ibm.team.reports.common.oda.internal.nls.Messages;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * A Data factory
 */
public class GenericDataSource extends ReportDataSource
{
    /**
     * Connection strings in the form getConnection parses: passing "20" asks for a factory
     * registered with priority 20, and "10" for one with priority 10.
     */
    public static final String SERVER_PRIORITY = "20";
    public static final String CLIENT_PRIORITY = "10";
	private static class Registry extends ExtensionRegistryReader<String> {

		public static final String BUNDLE_ID = "com.ibm.team.reports.common.oda";
		
		private static final String EXTENSION_POINT_ID = "connectionFactory";
		private static final String FACTORY_ELEMENT_NAME = "factory";
		private static final String FACTORY_CLASS = "factoryClass";
		private static final String PRIORITY = "priority";
		
		/**
		 * Keyed by the factoryClass attribute, which is also the token returned on add, so removal
		 * by token drops the same entry; two extensions naming one class leave only the later
		 * factory.
		 */
		private final Map<String, IConnectionFactory> factories = new HashMap<String, IConnectionFactory>(2);

		protected Registry() {
			super(BUNDLE_ID, EXTENSION_POINT_ID);
		}

		protected Collection<IConnectionFactory> getFactories() {
			return factories.values();
		}
		
		@Override
		protected String handleExtensionAdded(IConfigurationElement element) {
			if (! element.getName().equals(FACTORY_ELEMENT_NAME))
				return null;
			String name;
			IConnectionFactory factory;
			try {
				name = element.getAttribute(FACTORY_CLASS);
				factory = (IConnectionFactory) 
						element.createExecutableExtension(FACTORY_CLASS);
				// The factory is already created at this point, yet a missing or non-numeric
				// priority makes parseInt throw NumberFormatException and the entry is dropped;
				// negative values are clamped to 0.
				String number = element.getAttribute(PRIORITY);
				int priority = Integer.parseInt(number);
				if (priority < 0)
					priority = 0;
				factory.setPriority(priority);
				factories.put(name, factory);
				return name;
			} catch (CoreException e) {
				// bad entry, ignore it
				return null;
			} catch (NumberFormatException e) {
				return null;				
			}
		}
		
		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, String token) {
			if (! element.getName().equals(FACTORY_ELEMENT_NAME))
				return;
			factories.remove(token);
		}

	}

	@Override
	public IConnection getConnection(String connection) throws OdaException {
		int priority = 0;
		if (connection != null) {
			try {
				priority = Integer.parseInt(connection);
			} catch (NumberFormatException e) {
			}
		}
		IConnectionFactory factory = null;
		// Because max starts at 0, a factory at priority 0 is never picked when no priority is
		// requested; with priorities 10 and 20 the 20 wins, a tie keeps the first one seen, and a
		// requested "15" with no match ends in the exception below.
		int max = 0;
		Registry registry = new Registry();
		registry.start();
		try {
			for (IConnectionFactory f : registry.getFactories()) {
				if (f == null)
					continue;
				int p = f.getPriority();
				if (priority == 0) {
					if (max < p) {
						factory = f;
						max = p;
					}
				} else if (p == priority) {
					factory = f;
					break;
				}
			}
		} finally {
			registry.stop();
		}
		if (factory == null) {
			throw new OdaException(Messages.getString("GenericDataSource.2")); //$NON-NLS-1$
		}
		return factory.createConnection();
	}

}
