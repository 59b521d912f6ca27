/*
 * Lazily creates one process-wide registry and forwards renderer lookups, start and stop to a
 * RenderersRegistryReader bound to the "dataRenderers" extension point.
 */
package com.ibm.team.qp.server.internal.registry;

import com.ibm.team.qp.server.Renderer;
import com.ibm.team.repository.common.TeamRepositoryException;

public class DataRenderersRegistry {
	private static final String EXTENSION_POINT_ID = "dataRenderers"; //$NON-NLS-1$
	private static DataRenderersRegistry fgRegistry = null;
	private final RenderersRegistryReader fRegistryReader;
	
	/**
	 * @return the singleton-like instance for the registry.
	 */
	public static synchronized DataRenderersRegistry getInstance() {
		// The synchronized method keeps concurrent first calls from creating two instances.
		if (fgRegistry == null)
			fgRegistry = new DataRenderersRegistry();
		
		return fgRegistry;
	}
	
	/**
	 * A data renderers registry.
	 */
	private DataRenderersRegistry() {
		fRegistryReader = new RenderersRegistryReader(this, EXTENSION_POINT_ID);
	}
	
	/**
	 * Returns null when no renderer is registered under the given key.
	 */
	public Renderer getRenderer(String contentType) throws TeamRepositoryException {
		return fRegistryReader.getRenderer(contentType);
	}

	public void start() {
		fRegistryReader.start();
	}
	
	public void stop() {
		fRegistryReader.stop();
	}
}
