/*
 * Tracks the extensions contributed to the provisionalConsumerObserver extension point and hands
 * out the observers whose descriptors have been activated. The reader passes each configuration
 * element to handleExtensionAdded, which builds a descriptor from the element's single
 * extensionService child. The registry listener then attaches the shared activation listener to
 * that descriptor, records it as pending and starts it. Activation moves a descriptor from the
 * pending list to the activated list, deactivation moves it back, and removal stops the descriptor
 * and drops it from the pending list. Both lists are guarded by one read-write lock, and
 * getObservers reads the activated list under the read lock.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProvisionalRegistrationObserverRegistry
		extends
		ExtensionRegistryReader<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service.jts.oauth"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "provisionalConsumerObserver"; //$NON-NLS-1$
	private static final String ELEMENT_PROVIDER = "observer"; //$NON-NLS-1$

	private static final String ELEMENT_EXTENSION_SERVICE = "extensionService"; //$NON-NLS-1$

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * One lock guards both lists, so a descriptor moved from one list to the other under the write
	 * lock is never seen half-moved by getObservers.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Holds descriptors that were added or deactivated but are not currently activated.
	 */
	private final List<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>> pendingActivations = new ArrayList<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>>();

	/**
	 * Holds descriptors whose activation was reported; only these produce observers.
	 */
	private final List<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>> activatedExtensions = new ArrayList<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>>();

	protected ProvisionalRegistrationObserverRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);

		addListener(createRegistryListener());
	}

	private ExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>> createRegistryListener() {
		// A single activation listener is shared by all descriptors, so that removal can detach
		// the same instance that was attached.
		final IExtensionServiceElementDescriptorListener<IProvisionalConsumerObserver> extensionListener = createExtensionListener();
		return new BasicExtensionRegistryReaderListener<IExtensionServiceElementDescriptor<IProvisionalConsumerObserver>>() {

			@Override
			public void handleExtensionRemoved(IConfigurationElement element,
					IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> descriptor)
					throws Exception {
				log.debug(NLS
						.bind("The extension with implementation class {0} was removed", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$

				// The descriptor is stopped first and only then dropped from the pending list.
				descriptor.stop();

				Lock writeLock = lock.writeLock();
				writeLock.lock();
				try {
					pendingActivations.remove(descriptor);
				} finally {
					writeLock.unlock();
				}

				// clean up listener
				descriptor.removeListener(extensionListener);
			}

			@Override
			public void handleExtensionAdded(IConfigurationElement element,
					IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> descriptor)
					throws Exception {
				log.debug(NLS
						.bind("The extension with implementation class {0} was added", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$;

				// track activation of the descriptor
				descriptor.addListener(extensionListener);

				Lock writeLock = lock.writeLock();
				writeLock.lock();
				try {
					pendingActivations.add(descriptor);
				} finally {
					writeLock.unlock();
				}

				// start the descriptor
				descriptor.start();
			}

		};
	}

	private IExtensionServiceElementDescriptorListener<IProvisionalConsumerObserver> createExtensionListener() {
		return new IExtensionServiceElementDescriptorListener<IProvisionalConsumerObserver>() {

			public void activated(
					IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> descriptor) {
				log.debug(NLS
						.bind("The extension with implementation class {0} was activated", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$
				Lock writeLock = lock.writeLock();
				writeLock.lock();
				try {
					// List.remove drops the first equal entry and does nothing if there is none,
					// so an activation for an untracked descriptor simply adds it to the activated
					// list.
					pendingActivations.remove(descriptor);
					activatedExtensions.add(descriptor);

				} finally {
					writeLock.unlock();
				}

			}

			public void deactivated(
					IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> descriptor) {
				log.debug(NLS
						.bind("The extension with implementation class {0} was deactivated", descriptor.getImplementationClassAttribute())); //$NON-NLS-1$
				Lock writeLock = lock.writeLock();
				writeLock.lock();
				try {
					activatedExtensions.remove(descriptor);
					// A deactivated descriptor goes back to the pending list, where a later
					// activation will find it.
					pendingActivations.add(descriptor);

				} finally {
					writeLock.unlock();
				}

			}
		};
	}

	public List<IProvisionalConsumerObserver> getObservers()
			throws TeamRepositoryException {
		// A new list is built on each call, so the caller can use it after the read lock is
		// released.
		List<IProvisionalConsumerObserver> observers = new ArrayList<IProvisionalConsumerObserver>();
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			for (IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> desc : activatedExtensions) {
				try {
					// If any descriptor fails to supply its implementation, the wrapped exception
					// propagates and the observers collected so far are discarded; the finally
					// block still releases the lock.
					observers.add(desc.getImplementation());
				} catch (TeamServiceRegistryException e) {
					throw new TeamRepositoryException(e);
				}
			}
		} finally {
			readLock.unlock();
		}
		return observers;
	}
	
	@Override
	protected IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> handleExtensionAdded(
			IConfigurationElement element) {
		// Only elements named "observer" are accepted; any other name throws.
		if (!element.getName().equals(ELEMENT_PROVIDER)) {
			throw new IllegalArgumentException(
					NLS.bind(
							"The configuration element was not named \"{0}\" as expected", ELEMENT_PROVIDER)); //$NON-NLS-1$
		}

		org.eclipse.core.runtime.IConfigurationElement[] extensionServices = element
				.getChildren(ELEMENT_EXTENSION_SERVICE);

		// Exactly one extensionService child is required, so an element with zero or two children
		// fails with its count in the message.
		if (extensionServices.length != 1) {
			String message = NLS
					.bind("The configuration element should have exactly 1 {0}, but it had {1}", ELEMENT_EXTENSION_SERVICE, extensionServices.length); //$NON-NLS-1$
			throw new IllegalArgumentException(message);
		}

		// The descriptor is created from the raw class and cast to the typed form, with the
		// observer interface passed as the expected type.
		IExtensionServiceElementDescriptor<IProvisionalConsumerObserver> observerExtension = 
			(IExtensionServiceElementDescriptor) new ExtensionServiceElementDescriptor(extensionServices[0],
					IProvisionalConsumerObserver.class);
		return observerExtension;
	}
}
