/*
 * Reads the distributedPersistenceLayer extensions of the com.ibm.team.repository.service
 * namespace and wraps each configuration element in a DistributedPersistenceDescriptor. Each
 * descriptor is filed in a two-level map, keyed by component id and then by layer id, and then
 * started with this registry attached as its listener. Removing an extension stops the descriptor,
 * detaches the listener and prunes the map, dropping a component's inner map once it is empty. The
 * lock, the outer map and the component listener are created only in initialize, so every other
 * method relies on it having run first. handleStarted attaches the listener to
 * ComponentRegistry.INSTANCE, so each newly added component id is passed to processOrphans, which
 * matches the component-id keys that getOrphanKey returns.
 */
package com.ibm.team.repository.service.internal.distributed;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for DistributedPersistenceLayer extensions
 */
public class DistributedPersistenceRegistry
		extends
		ExtensionRegistryReader<IDistributedPersistenceDescriptor>
		implements
			IExtensionServiceElementDescriptorListener<IDistributedPersistenceLayer>  {

	
	private final Log LOG = LogFactory.getLog(getClass());
	
	/**
	 * Outer key is the component id attribute and inner key is the layer id attribute; every
	 * change made to it in this class happens while holding lock.
	 */
	private Map<String, Map<String, IDistributedPersistenceDescriptor>> mapOfDescriptorsByComponentId;
	
	/**
	 * Plain monitor object created in initialize; it guards both levels of the descriptor map.
	 */
	private Object lock;

	/**
	 * The same instance is added in handleStarted and removed in handleStopped, so removal finds
	 * the listener that was registered.
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;
	
	public DistributedPersistenceRegistry() {
		
		// The extension point namespace and name that the base reader scans.
		super("com.ibm.team.repository.service", "distributedPersistenceLayer");

	}

	/**
	 * The listener is attached before start, so it is already registered once the descriptor is
	 * running; a TeamServiceRegistryException from start propagates to handleExtensionAdded.
	 */
	private void addListenerToDescriptor(
			IDistributedPersistenceDescriptor descriptor)
					throws TeamServiceRegistryException {
				
		IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.addListener(this);

		extensionServiceElementDescriptor.start();
		
	}
	
	/**
	 * The ids are read outside the lock, then the inner map is fetched or created and the
	 * descriptor stored, all under one lock. A second descriptor with the same component and layer
	 * id replaces the first; for example, layers a and b of component c give {c: {a, b}}.
	 */
	private void addToDescriptorMap(IDistributedPersistenceDescriptor descriptor) {

		IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();

		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();

		String id = descriptor.getLayerIdAttribute();

		Object lockObject = getLock();

		synchronized (lockObject) {

			Map<String, IDistributedPersistenceDescriptor> map = getMapOfDescriptors(componentId);

			if (map == null) {
				
				// Initial capacity from the base class helper, sized for about ten layers per
				// component.
				int size = estimateHashedCollectionSize(10);
				
				map = new HashMap<String, IDistributedPersistenceDescriptor>(size);
				
			}

			map.put(id,  descriptor);

			// Storing the inner map back is needed for a newly created map and harmless for an
			// existing one; Java monitors are reentrant, so the nested synchronized block in
			// putMapOfDescriptors does not block.
			putMapOfDescriptors(componentId, map);
		}

	}
	
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {
		
		
		// Forwards component add and remove events from ComponentRegistry to this registry's
		// handlers.
		return new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {

			@Override
			public void handleExtensionAdded(IConfigurationElement element, IComponentElementDescriptor descriptor) throws Exception {
				
				handleComponentAdded(descriptor);
			}

			@Override
			public void handleExtensionRemoved(IConfigurationElement element, IComponentElementDescriptor descriptor) throws Exception {
				
				handleComponentRemoved(descriptor);
				
			}
			
		};
		
		
	}
	
	private String getComponentId(IConfigurationElement element) {
		
		IDistributedPersistenceDescriptor descriptor = new DistributedPersistenceDescriptor(element);

		// A temporary descriptor is created only to read the component id.
		
		IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();

		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		
		return componentId;
	}
	

	private ExtensionRegistryReaderListener<IComponentElementDescriptor> getComponentRegistryListener() {
		return componentRegistryListener;
	}
	
	/**
	 * @return Internal Lock
	 */
	private Object getLock() { return lock; }
	
	/**
	 * Get Map of services hosted by that component
	 * 
	 * @param componentId
	 * @return
	 */
	private Map<String, IDistributedPersistenceDescriptor> getMapOfDescriptors(String componentId) {
		
		Map<String, Map<String, IDistributedPersistenceDescriptor>> map = getMapOfDescriptorsByComponentId();
		
		Map<String, IDistributedPersistenceDescriptor> mapOfDescriptors = map.get(componentId);
		
		return mapOfDescriptors;
	}
	

	private Map<String, Map<String, IDistributedPersistenceDescriptor>> getMapOfDescriptorsByComponentId() {
		return mapOfDescriptorsByComponentId;
	}

	/**
	 * Orphans are keyed by component id, the same value handleComponentAdded later passes to
	 * processOrphans.
	 */
	protected Object getOrphanKey(IConfigurationElement element) {
		
		/*
		 * We define a component as being the orphan key here.
		 */

		Object key = getComponentId(element);
		
		return key;
	}

	private void handleComponentAdded(IComponentElementDescriptor descriptor) {
		
 		// The component's id attribute must equal the component id attribute on the distributed
 		// persistence elements for their orphans to be processed.
 		String id = descriptor.getIdAttribute();
 		
 		processOrphans(id);
	}
	
	/**
	 * Descriptors already filed under the removed component stay in the map and keep running.
	 */
	private void handleComponentRemoved(IComponentElementDescriptor descriptor) {
 	
		/*
		 * We don't do anything here.
		 */

	}
	
	
	/**
	 * The descriptor is put in the map before it is started; if start throws, it stays in the map
	 * and the exception reaches the base reader.
	 */
	protected IDistributedPersistenceDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
	
		IDistributedPersistenceDescriptor descriptor = new DistributedPersistenceDescriptor(element);
			
		addToDescriptorMap(descriptor);

		addListenerToDescriptor(descriptor);
		
		return descriptor;
	}

	/**
	 * Runs in the reverse order of handleExtensionAdded: the descriptor is stopped and detached
	 * first, then dropped from the map; an exception from stop skips the map removal.
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, IDistributedPersistenceDescriptor descriptor) throws Exception {
		
			removeListenerFromDescriptor(descriptor);
			
			removeFromDescriptorMap(descriptor);
		
	}
	
	/**
	 * The base class handles the bundle first; here each descriptor is only stopped, with its
	 * listener and map entry left in place.
	 */
	protected void handleBundleStopped(String bundleSymbolicName,
			List<IConfigurationElement> elements, List<IDistributedPersistenceDescriptor> descriptors) throws Exception {
		
		super.handleBundleStopped(bundleSymbolicName, elements, descriptors);

		/*
		 * we don't do anything with the elements
		 * but for the descriptors we need to stop them
		 */
		for (IDistributedPersistenceDescriptor descriptor : descriptors) {
			
			descriptor.getExtensionServiceElementDescriptor().stop();
		}
		
	}

	protected void handleStarted() {

		ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = getComponentRegistryListener();
		
		// Starts receiving component events, which drive processOrphans through
		// handleComponentAdded.
		ComponentRegistry.INSTANCE.addListener(listener);

	}
	
	protected void handleStopped() {

		ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = getComponentRegistryListener();
		
		// Stops component events; the descriptor map is left unchanged.
		ComponentRegistry.INSTANCE.removeListener(listener);
		
	}
	
	protected void initialize() {
		
		// Must come before any map access, since every map operation synchronizes on this object.
		setLock(new Object());
	
		// Initial capacity sized for about twenty components.
		setMapOfDescriptorsByComponentId(new HashMap<String, Map<String, IDistributedPersistenceDescriptor>>(estimateHashedCollectionSize(20)));

		setComponentRegistryListener(createComponentRegistryListener());
		
	}

	/**
	 * @return can never be an orphan
	 */
	protected boolean isOrphan(IConfigurationElement element) {
		
		return false;
	}

	/**
	 * Put map of components
	 * 
	 * @param componentId
	 * @param mapOfDescriptors
	 */
	private void putMapOfDescriptors(String componentId,
			Map<String, IDistributedPersistenceDescriptor> mapOfDescriptors) {

		// Callers such as addToDescriptorMap may already hold this lock; reentrancy lets them
		// enter again.
		Object lockObject = getLock();
		
		synchronized(lockObject) {
			
			Map<String, Map<String, IDistributedPersistenceDescriptor>> map = getMapOfDescriptorsByComponentId();
			
			map.put(componentId, mapOfDescriptors);

		}
	}
	
	/**
	 * An unknown component returns at once and an unknown layer id is a no-op. For example,
	 * removing layer a from {c: {a}} leaves c's map empty, so c is removed from the outer map.
	 */
	private void removeFromDescriptorMap(IDistributedPersistenceDescriptor descriptor) {
		
		IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		
		String layerId = descriptor.getLayerIdAttribute();

		Object lockObject = getLock();

		synchronized (lockObject) {

			Map<String, IDistributedPersistenceDescriptor> map = getMapOfDescriptors(componentId);

			if (map == null)
				return;

			map.remove(layerId);

			boolean empty = map.isEmpty();

			if (empty)
				removeMapOfDescriptors(componentId);
		}

	}
	
	/**
	 * Undoes addListenerToDescriptor in reverse order, stopping the descriptor before this
	 * registry stops listening to it.
	 */
	private void removeListenerFromDescriptor(
			IDistributedPersistenceDescriptor descriptor)
			throws TeamServiceRegistryException {
	
		IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		
		extensionServiceElementDescriptor.stop();
		
		extensionServiceElementDescriptor.removeListener(this);
	}

	/**
	 * Remove Map of components
	 * 
	 * @param componentId
	 */
	private void removeMapOfDescriptors(String componentId) {

		// Shares the lock with removeFromDescriptorMap, which calls it while already holding it.
		Object lockObject = getLock();
		
		synchronized(lockObject) {
			
			Map<String, Map<String, IDistributedPersistenceDescriptor>> map = getMapOfDescriptorsByComponentId();
			
			map.remove(componentId);

		}
	}
	
	private void setComponentRegistryListener(
			ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener) {
		this.componentRegistryListener = componentRegistryListener;
	}
	
	private void setLock(Object lock) { this.lock = lock; }

	private void setMapOfDescriptorsByComponentId(
			HashMap<String, Map<String, IDistributedPersistenceDescriptor>> hashMap) {

		mapOfDescriptorsByComponentId = hashMap;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener#activated(com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor)
	 */
	@Override
	public void activated(
			IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> descriptor) {

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener#deactivated(com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor)
	 */
	@Override
	public void deactivated(
			IExtensionServiceElementDescriptor<IDistributedPersistenceLayer> descriptor) {

	}


}
