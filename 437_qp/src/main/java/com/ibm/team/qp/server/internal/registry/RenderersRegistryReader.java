/*
 * Keeps a map from renderer id to descriptor, filled from extensions of the given point under the
 * "com.ibm.team.qp.server" namespace, and builds renderer instances on request. Added extensions
 * put entries into the map, removed extensions and stopping take them out, and getRenderer looks
 * renderers up by id.
 */
package com.ibm.team.qp.server.internal.registry;

import com.ibm.team.qp.server.Renderer;
import com.ibm.team.qp.server.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reader for data renderers registry
 * 
 */
public class RenderersRegistryReader extends ExtensionRegistryReader<RenderersRegistryReader.RendererDescriptor> {
	/**
	 * Keyed by each descriptor's id attribute, so it holds at most one descriptor per id.
	 */
	private final HashMap<String, RendererDescriptor> fRenderers = new HashMap<String, RendererDescriptor>();
	
	public RenderersRegistryReader(DataRenderersRegistry dataRenderersRegistry, String extensionPointId) {
		super("com.ibm.team.qp.server", extensionPointId); //$NON-NLS-1$	
	}

	protected RendererDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		RendererDescriptor descriptor = new RendererDescriptor(element);
		// A second extension with an id that is already registered is rejected with an exception,
		// and the first registration stays in the map.
		if (fRenderers.containsKey(descriptor.fId))
			throw new TeamServiceRegistryException(NLS.bind(Messages.getString("RenderersRegistryReader.RENDERER_ALREADY_REGISTERED"), descriptor.fId)); //$NON-NLS-1$
		fRenderers.put(descriptor.fId, descriptor);
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement configurationElement, RendererDescriptor descriptor) throws Exception {
		// After removal getRenderer returns null for this id until another extension registers it.
		fRenderers.remove(descriptor.fId);
		super.handleExtensionRemoved(configurationElement, descriptor);
	}
	
	protected void handleStopped() {
		// Stopping empties the map, so getRenderer returns null for every key until extensions are
		// added again.
		fRenderers.clear();
		super.handleStopped();
	}
	
	public class RendererDescriptor extends AbstractElementDescriptor {
		private static final String ELEMENT_PROVIDER = "renderer"; //$NON-NLS-1$
		private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
		private static final String IMPLEMENTATION_ATTRIBUTE = "implementation"; //$NON-NLS-1$
		
		private String fId;
		
		private RendererDescriptor(IConfigurationElement element) {
			super(element, ELEMENT_PROVIDER);
		}
		
		protected void initialize() {
			super.initialize();
			
			// This id is the map key used both for the duplicate check and for lookups.
			fId = getAttribute(ID_ATTRIBUTE);
		}
		
		/**
		 * Instantiates the class named by the "implementation" attribute; a CoreException from
		 * creating it is rewrapped as TeamServiceRegistryException.
		 */
		public Renderer createImplementation() throws TeamServiceRegistryException {
			try {
				return (Renderer) getElement().createExecutableExtension(IMPLEMENTATION_ATTRIBUTE);
			} catch (CoreException e) {
				throw new TeamServiceRegistryException(e);
			}
		}
	}

	public Renderer getRenderer(String contentType) throws TeamRepositoryException {
		// The content type is matched against renderer ids; a miss returns null, and a hit builds
		// the renderer through its descriptor, so each call gets a new instance.
		RendererDescriptor descriptor = (RendererDescriptor)fRenderers.get(contentType);
		if (descriptor != null) {
			try {
				return ((RendererDescriptor) descriptor).createImplementation();
			} catch (TeamServiceRegistryException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}
}
