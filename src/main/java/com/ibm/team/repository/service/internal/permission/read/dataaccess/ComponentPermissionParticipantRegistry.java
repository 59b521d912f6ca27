/*
 * Keeps a process-wide map from component id to the permission participant descriptor contributed
 * for it. When an extension is added, its service element is started and the descriptor is stored
 * under its component id attribute. When one is removed, the entry is dropped and then the service
 * is stopped. Lookups read the descriptor under the map's monitor and resolve its implementation
 * on each call, outside the lock.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.IComponentPermissionParticipant;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for component permission contributions.  Contributions for the same component
 * should be unique.
 *
 * @see IComponentPermissionParticipant
 * @see ComponentPermissionParticipantDescriptor
 */
public class ComponentPermissionParticipantRegistry extends ExtensionRegistryReader<ComponentPermissionParticipantDescriptor> {
		private final static String EXTENSION_POINT_ID = "componentPermissionParticipant"; //$NON-NLS-1$
		private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
		public final static ComponentPermissionParticipantRegistry INSTANCE = new ComponentPermissionParticipantRegistry();
		/**
		 * Created in initialize and null until then, so lookups and extension callbacks that lock
		 * on it depend on initialize having run.
		 */
		private HashMap<String, ComponentPermissionParticipantDescriptor> descriptorMap;
		
		private ComponentPermissionParticipantRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	public IComponentPermissionParticipant getPermissionParticipantByComponent(String componentID) {
		if (componentID == null) {
			throw new IllegalArgumentException("componentId must not be null"); //$NON-NLS-1$
		}
		// An empty id returns null, while a null id throws instead.
		if (componentID.length() == 0) {
			return null;
		}
		ComponentPermissionParticipantDescriptor descriptor;
		synchronized(descriptorMap){
			descriptor= descriptorMap.get(componentID);
		}
		if (descriptor == null) {
			return null;
		}
		// The implementation is fetched on every call rather than cached here. A failure is logged
		// and yields null, the same result as an unknown component.
		return participantForDescriptor(descriptor);
	}

	private IComponentPermissionParticipant participantForDescriptor(ComponentPermissionParticipantDescriptor descriptor) {
		IComponentPermissionParticipant participant= null;
		try {
			IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
			participant= extensionServiceElementDescriptor.getImplementation(false);
		} catch (TeamServiceRegistryException exception) {
			logException(exception);
		}
		return participant;
	}
	@Override
	protected ComponentPermissionParticipantDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		ComponentPermissionParticipantDescriptor descriptor = new ComponentPermissionParticipantDescriptor(element);
		IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.start();
		String componentId = (descriptor.getComponentIdAttribute());
		synchronized(descriptorMap){
			// A second contribution with the same component id replaces the first in the map.
			descriptorMap.put(componentId, descriptor);
		}
		return descriptor;
	}
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, ComponentPermissionParticipantDescriptor descriptor) throws Exception {
		String componentId = (descriptor.getComponentIdAttribute());
		synchronized(descriptorMap){
			// Removal goes by component id, so it drops whatever descriptor is currently stored
			// under that id.
			descriptorMap.remove(componentId);
		}
		IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
	}
	@Override
	protected void initialize() {
		super.initialize();
		// The base-class helper sizes the map for an expected two entries.
		int size = estimateHashedCollectionSize(2);
		this.descriptorMap = new HashMap<String, ComponentPermissionParticipantDescriptor>(size);
	}


	}
