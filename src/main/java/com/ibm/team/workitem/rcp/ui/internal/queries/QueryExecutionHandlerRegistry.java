/*
 * Holds a single execution handler in a lazily created instance. The default handler accepts
 * unbound parameter values; reading the extension point on first access replaces it with each
 * contributed handler in turn, so the last one read wins.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.workitem.common.query.IQueryDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the query execution handler contributed through the
 * queryExecutionHandler extension point, or a default handler that accepts
 * unbound query parameter values
 * 
 */
public class QueryExecutionHandlerRegistry {
	
	private class QueryExecutionHandlerRegistryReader extends ExtensionRegistryReader<IQueryExecutionHandler> {

        private static final String EXTENSION_POINT_ID = "queryExecutionHandler"; //$NON-NLS-1$
		private static final String ELEMENT_NAME = "class"; //$NON-NLS-1$

		protected QueryExecutionHandlerRegistryReader() {
			super("com.ibm.team.workitem.rcp.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
		}

		@Override
		protected IQueryExecutionHandler handleExtensionAdded(IConfigurationElement config) throws Exception {
			// Instantiates the "class" attribute and overwrites the outer field, replacing the
			// default or any handler read before it.
			fExecutionHandler = (IQueryExecutionHandler)config.createExecutableExtension(ELEMENT_NAME);
			return fExecutionHandler;
		}
	}

	private IQueryExecutionHandler fExecutionHandler = new IQueryExecutionHandler() {
		public boolean handleUnboundQueryParameterValues(IQueryDescriptor query,
				Shell shell) {
			// The default accepts unbound parameter values for any query and shell.
			return true;
		}



	};
	private static QueryExecutionHandlerRegistry fgInstance;

	public static IQueryExecutionHandler getExecutionHandler() {
		return getInstance().fExecutionHandler;
	}

	private static QueryExecutionHandlerRegistry getInstance() {
		// The first call creates the instance and reads the extensions once; later calls reuse it.
		if (fgInstance == null) {
			fgInstance = new QueryExecutionHandlerRegistry();
			fgInstance.initialize();
		}
		return fgInstance;
	}


	private void initialize() {
		// Starting the reader triggers handleExtensionAdded for each contribution found, which
		// sets fExecutionHandler.
		new QueryExecutionHandlerRegistryReader().start();
	}
}
