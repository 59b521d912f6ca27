package com.ibm.team.repository.service.internal.scheduler;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IAsynchronousTask;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.internal.AsynchronousTaskSchedulerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * @see IAsynchronousTaskDescriptor
 * 
 * This class contains the descriptors for all of the asynchronous
 * tasks that are currently able to be scheduled within the
 * system.
 * 
 *
 */
public class AsynchronousTaskRegistry extends ExtensionRegistryReader<IAsynchronousTaskDescriptor> {

	/**
	 * Lock protecting the map of descriptors by component id
	 */
	private Object lock;
	
	/**
	 * Maps component ids to maps of descriptors by task id
	 */
	private Map<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId;
	
	/**
	 * Reference to component service
	 */
	private IComponentService componentService;
	
	/**
	 * Reference to scheduler service
	 */
	private AsynchronousTaskSchedulerService schedulerService;
	
	/**
	 * Listener that listens to changes to components
	 * 
	 * @see ComponentRegistry
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener;
	
	/**
	 * CTOR
	 * 
	 * @param cs non-null
	 * @param ss non-null
	 */
	public AsynchronousTaskRegistry(IComponentService cs, AsynchronousTaskSchedulerService ss) {
		// Reads the extensions contributed to the "asynchronousTask" point in the
		// "com.ibm.team.repository.service" namespace. The lock, the map and the component
		// listener are not set here but in initialize().
		super("com.ibm.team.repository.service", "asynchronousTask"); //$NON-NLS-1$ //$NON-NLS-2$
		this.setComponentService(cs);
		this.setSchedulerService(ss);
	}
	
	/**
	 * Add the scheduler service as a listener to the supplied descriptor's extension service's descriptor
	 * and start that descriptor.
	 * 
	 * @param descriptor non-null
	 * @throws TeamServiceRegistryException 
	 */
	private void addListenerToDescriptor(IAsynchronousTaskDescriptor descriptor) throws TeamServiceRegistryException {

		/* Get our scheduler service (needed to call listener methods) */
		AsynchronousTaskSchedulerService ss = this.getSchedulerService();
		
		/* Get our extension service element descriptor (will be the service whose changes we listen to) */
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		
		/* Add the listener */
		extensionServiceElementDescriptor.addListener(ss);
		
		/* Start the service */
		extensionServiceElementDescriptor.start();
		
	}
	
	/**
	 * Adds the supplied descriptor to our map of descriptors
	 * 
	 * @param descriptor to add
	 */
	private void addToDescriptorMap(IAsynchronousTaskDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		String taskId = descriptor.getTaskIdAttribute();

		// Throws a RuntimeException for a component the component service does not know. This
		// happens before the lock is taken, so such a descriptor never reaches the map and
		// addListenerToDescriptor is never reached for it.
		validateComponentId(componentId, taskId);

		Object lock = this.getLock();
		/* Get the map of descriptors */
		synchronized(lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = 
				this.getMapOfDescriptors(componentId);
			/* If there's no descriptor map, then lazily create one */
			if (null == mapOfDescriptors) {
				// Initial capacity sized for about ten tasks per component.
				int initSize = this.estimateHashedCollectionSize(10);
				mapOfDescriptors = new HashMap<String, IAsynchronousTaskDescriptor>(initSize);
			}
			// A second descriptor with the same task id for a component replaces the first; the
			// last one added wins.
			mapOfDescriptors.put(taskId, descriptor);
			// Needed for a newly created map and harmless for an existing one. putMapOfDescriptors
			// takes the same lock again, which works because Java monitors are reentrant.
			this.putMapOfDescriptors(componentId, mapOfDescriptors);
		}
	}
	
	/**
	 * Returns an asynchronous task descriptor for the supplied component and task ids, if one exists
	 * 
	 * @param componentId represents the component id and may not be null
	 * @param taskId represents the task id and may not be null
	 * @return the task descriptor supplied by the component
	 */
	public IAsynchronousTaskDescriptor getAsynchronousTaskDescriptor(String componentId, String taskId) {
		if (null == componentId) {
			throw new IllegalArgumentException("componentId must not be null");	//$NON-NLS-1$
		}
		if (null == taskId) {
			throw new IllegalArgumentException("taskId must not be null");		//$NON-NLS-1$
		}
		
		// For a component the component service does not recognise this throws a RuntimeException
		// instead of returning null. Null is returned only for a valid component that has no entry
		// for this task.
		validateComponentId(componentId, taskId);

		Object lock = this.getLock();
		/* Get the map of descriptors */
		synchronized(lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = 
				this.getMapOfDescriptors(componentId);
			/* If there's no descriptor map, then there is no such descriptor */
			if (null == mapOfDescriptors) {
				return null;
			}
			IAsynchronousTaskDescriptor atd = mapOfDescriptors.get(taskId);
			return atd;
		}
	}

	/**
	 * Gets the component id for the supplied configuration element
	 * 
	 * @param element non-null
	 * @return the component id for the supplied configuration element
	 */
	private String getComponentId(IConfigurationElement element) {
		// Builds a throwaway descriptor only to read the component id attribute. Both isOrphan and
		// getOrphanKey pay this cost for every element they check.
		IAsynchronousTaskDescriptor descriptor = new AsynchronousTaskDescriptor(element);
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		return componentId;
	}
	

	/**
	 * Returns the listener listening to changes in Components
	 * 
	 * @return the component registry listener
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> getComponentRegistryListener() {
		return this.componentRegistryListener;
	}

	/**
	 * Returns our component service
	 * 
	 * @return non-null
	 */
	private IComponentService getComponentService() {
		return this.componentService;
	}

	/**
	 * Gets the lock protecting the map that is containing the maps of descriptors
	 * 
	 * @return non-null
	 */
	private Object getLock() {
		return lock;
	}

	/**
	 * Gets the map of asynchronous task descriptors for the
	 * supplied component id
	 * 
	 * @param componentId non-null
	 * @return the maps of asynchronous task descriptors for the
	 * supplied component id
	 * 
	 * This will return null if there are no task descriptors for the
	 * supplied component id
	 */
	private Map<String, IAsynchronousTaskDescriptor> getMapOfDescriptors(String componentId) {
		Map<String, Map<String, IAsynchronousTaskDescriptor>> map = this
				.getMapOfDescriptorsByComponentId();
		Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = 
			map.get(componentId);
		return mapOfDescriptors;
	}
	
	/**
	 * Returns the map of asynchronous task descriptors by component id
	 * 
	 * @return the map maps from component ids to maps of asynchronous task descriptors
	 */
	private Map<String, Map<String, IAsynchronousTaskDescriptor>> getMapOfDescriptorsByComponentId() {
		return this.mapOfDescriptorsByComponentId;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#getOrphanKey(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected Object getOrphanKey(IConfigurationElement element) {
		// The orphan key is the component id, which lets processOrphans(componentId) in
		// handleComponentAdded find the extensions held back for that component.
		Object key = getComponentId(element);
		return key;
	}
	
	/**
	 * Gets the scheduler service
	 * 
	 * @return non-null
	 */
	private AsynchronousTaskSchedulerService getSchedulerService() {
		return this.schedulerService;
	}

	/**
	 * Handles a component being added
	 * @param component non-null
	 */
	private void handleComponentAdded(IComponentElementDescriptor component) {
		String componentId = component.getIdAttribute();
		// The component that has just been added may make earlier orphans valid, so they are
		// processed again under its id.
		this.processOrphans(componentId);
	}
	
	/**
	 * Handles a component being removed
	 * @param component non-null
	 */
	private void handleComponentRemoved(IComponentElementDescriptor component) {
		/*
		 * Nothing is done when a component is removed.
		 */
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected IAsynchronousTaskDescriptor handleExtensionAdded(IConfigurationElement extension)
			throws Exception {
		IAsynchronousTaskDescriptor descriptor = new AsynchronousTaskDescriptor(extension);
		
		// The descriptor is mapped before its service gets the scheduler listener and is started.
		// A failed component check therefore leaves the service unstarted and without a listener.
		addToDescriptorMap(descriptor);
		
		addListenerToDescriptor(descriptor);
		
		return descriptor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
	 */
	@Override
	protected void handleExtensionRemoved(IConfigurationElement extension, IAsynchronousTaskDescriptor descriptor)
			throws Exception {
		// The reverse of handleExtensionAdded: the service is stopped and loses its listener
		// before it leaves the map.
		removeListenerFromDescriptor(descriptor);
		removeFromDescriptorMap(descriptor);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleBundleStopped
	 */
	@Override
	protected void handleBundleStopped(String bundle,
			List<IConfigurationElement> configurationElements,
			List<IAsynchronousTaskDescriptor> descriptors) throws Exception {
		// The superclass handling runs first. Afterwards every service from the stopping bundle is
		// stopped; an empty list stops nothing.
		super.handleBundleStopped(bundle, configurationElements, descriptors);
		
		/*
		 * Additionally, we want to make sure that all services in 
		 * this bundle are stopped
		 */
		for (IAsynchronousTaskDescriptor descriptor : descriptors) {
			descriptor.getExtensionServiceElementDescriptor().stop();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStarted()
	 */
	protected void handleStarted() {
		ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = 
			this.getComponentRegistryListener();
		// While started, each component added to the ComponentRegistry triggers orphan processing.
		ComponentRegistry.INSTANCE.addListener(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleStopped()
	 */
	protected void handleStopped() {
		ExtensionRegistryReaderListener<IComponentElementDescriptor> listener = 
			this.getComponentRegistryListener();
		// Removes the same listener instance that handleStarted added.
		ComponentRegistry.INSTANCE.removeListener(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#initialize()
	 */
	@Override
	protected void initialize() {
		
		/* Register lock */
		this.setLock(new Object());
		
		/* Register map of descriptors by component id */
		int initSize = this.estimateHashedCollectionSize(20);
		// Initial capacity sized for about twenty components.
		this.setMapOfDescriptorsByComponentId(new HashMap<String, Map<String, IAsynchronousTaskDescriptor>>(initSize));
		
		/* Register component registry listener */
		this.setComponentRegistryListener(this.createComponentRegistryListener());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#isOrphan(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected boolean isOrphan(IConfigurationElement element) {
		// An extension is an orphan exactly when validateComponentId would reject its component,
		// so isOrphan and addToDescriptorMap apply the same rule.
		String componentId = getComponentId(element);
		boolean valid = this.isValidComponent(componentId);
		boolean result = !valid;
		return result;
	}
	
	/**
	 * Indicates whether the supplied component id represents a valid
	 * component id, that is, a component id that can belong to an asynchronous task.
	 * 
	 * @param componentId non-null
	 * @return true if the supplied component id represents a valid component id.
	 */
	private boolean isValidComponent(String componentId) {
		IComponentService cs = this.getComponentService();
		boolean validComponentId = cs.isValidComponent(componentId);
		return validComponentId;
	}
	
	/**
	 * Adds an asynchronous task descriptor map for the supplied
	 * component.
	 * 
	 * @param componentId is non-null
	 * @param mapOfDescriptors is non-null
	 */
	private void putMapOfDescriptors(String componentId, Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors) {

		Object lock = this.getLock();
		synchronized(lock) {
			Map<String, Map<String, IAsynchronousTaskDescriptor>> map = 
				this.getMapOfDescriptorsByComponentId();
			map.put(componentId, mapOfDescriptors);
		}
	}
	
	/**
	 * Removes the supplied descriptor from our map
	 * 
	 * @param descriptor to remove
	 */
	private void removeFromDescriptorMap(IAsynchronousTaskDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		// Unlike adding, removal does not validate the component id, so a descriptor can still be
		// unmapped after its component stops being valid.
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		String taskId = descriptor.getTaskIdAttribute();

		Object lock = this.getLock();
		/* Get the map of descriptors */
		synchronized(lock) {
			Map<String, IAsynchronousTaskDescriptor> mapOfDescriptors = 
				this.getMapOfDescriptors(componentId);
			/* If there's no descriptor map, then there's nothing to be done */
			if (null == mapOfDescriptors) {
				return;
			}
			mapOfDescriptors.remove(taskId);
			// An emptied task map is dropped so that getMapOfDescriptors returns null again; the
			// next add for this component builds a fresh map.
			if (mapOfDescriptors.isEmpty()) {
				removeMapOfDescriptors(componentId);
			}
		}
	}

	/**
	 * Removes task scheduler listener from the supplied descriptor's extension service's descriptor.
	 * 
	 * @param descriptor - non-null
	 * @throws TeamServiceRegistryException 
	 */
	private void removeListenerFromDescriptor(IAsynchronousTaskDescriptor descriptor) throws TeamServiceRegistryException {

		/* Get our scheduler service (needed to call listener methods) */
		AsynchronousTaskSchedulerService ss = this.getSchedulerService();
		
		/* Get our extension service element descriptor (will be the service whose changes we listen to) */
		IExtensionServiceElementDescriptor<IAsynchronousTask> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		
		/* Stop the service */
		extensionServiceElementDescriptor.stop();
		
		/* Now remove the listener */
		extensionServiceElementDescriptor.removeListener(ss);
	}

	/** 
	 * Removes the supplied component id's map
	 * 
	 * @param componentId to remove
	 */
	private void removeMapOfDescriptors(String componentId) {
		Object lock = this.getLock();
		synchronized(lock) {
			Map<String, Map<String, IAsynchronousTaskDescriptor>> map = 
				this.getMapOfDescriptorsByComponentId();
			map.remove(componentId);
		}
	}
	
	/**
	 * Sets the component registry listener
	 * 
	 * @param componentRegistryListener
	 */
	private void setComponentRegistryListener(ExtensionRegistryReaderListener<IComponentElementDescriptor> componentRegistryListener) {
		this.componentRegistryListener = componentRegistryListener;
	}
	
	/**
	 * Sets the component service
	 * 
	 * @param cs is non-null
	 */
	private void setComponentService(IComponentService cs) {
		if (null == cs) {
			throw new IllegalArgumentException("componentService must not be null");//$NON-NLS-1$
		}
		this.componentService = cs;
	}
	
	/**
	 * Sets the lock
	 * 
	 * @param lock
	 */
	private void setLock(Object lock) {
		this.lock = lock;
	}
	
	/**
	 * Sets the map of descriptors by component id
	 * 
	 * @param mapOfDescriptorsByComponentId
	 */
	private void setMapOfDescriptorsByComponentId(HashMap<String, Map<String, IAsynchronousTaskDescriptor>> mapOfDescriptorsByComponentId) {
		this.mapOfDescriptorsByComponentId = mapOfDescriptorsByComponentId;
	}
	
	/**
	 * Sets the scheduler service
	 * 
	 * @param ss is non-null
	 */
	private void setSchedulerService(AsynchronousTaskSchedulerService ss) {
		if (null == ss) {
			throw new IllegalArgumentException("schedulerService must not be null");		//$NON-NLS-1$
		}
		this.schedulerService = ss;
	}
	
	/**
	 * Validates the supplied component id, throwing an exception if it is invalid
	 * 
	 * @param cid the component id
	 * @param tid the task id, used in the error message
	 * @throws RuntimeException if the supplied component id is invalid
	 */
	private void validateComponentId(String cid, String tid) {
		boolean validComponentId = this.isValidComponent(cid);
		if (validComponentId) {
			return;
		}
		String start = "Invalid component id specified for asynchronous task. Component Id: \"" +
			"{0}\", Task Id: \"" +
			"{1}\"";
		// The component id fills {0} and the task id fills {1}.
		String out = NLS.bind(start, cid, new Object[] { tid });
		throw new RuntimeException(out);
	}

	/**
	 * Creates a listener that will listen to changes to components.
	 * @return the component registry listener
	 */
	private ExtensionRegistryReaderListener<IComponentElementDescriptor> createComponentRegistryListener() {
		return new BasicExtensionRegistryReaderListener<IComponentElementDescriptor>() {

			/*
			 * (non-Javadoc)
			 * @see com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
			 */
			@Override
			public void handleExtensionAdded(IConfigurationElement extension, IComponentElementDescriptor part)
					throws Exception {
				// Delegates to the registry so that newly added components release waiting
				// orphans.
				AsynchronousTaskRegistry.this.handleComponentAdded(part);
			}

			/*
			 * (non-Javadoc)
			 * @see com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
			 */
			@Override
			public void handleExtensionRemoved(IConfigurationElement extension, IComponentElementDescriptor part)
					throws Exception {
				AsynchronousTaskRegistry.this.handleComponentRemoved(part);
			}
		};
		
	}
}
