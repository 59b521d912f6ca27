package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.jfs.app.util.registry.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.vvc.ILocalComponentParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Maintains an instance (singleton) that fields
 * com.ibm.team.repository.service/localComponentParticipant extensions
 * 
 * localComponentParticipant extensions have a service implementation child element, which must implement
 * ILocalComponentParticipant
 */

public class LocalComponentParticipantRegistry extends ExtensionRegistryReader<ExtensionServiceElementDescriptor<ILocalComponentParticipant>> {

	/**
	 * The instance of this registry
	 */
	public final static LocalComponentParticipantRegistry INSTANCE = new LocalComponentParticipantRegistry();

	/**
	 * Private so that INSTANCE stays the only registry reading the localComponentParticipant
	 * extensions of com.ibm.team.repository.service.
	 */
	private LocalComponentParticipantRegistry() {
		super("com.ibm.team.repository.service", "localComponentParticipant"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Store a list of element descriptors for the participants which have their service implementation started
	 */
	private final CopyOnWriteArrayList<LocalComponentParticipantElementDescriptor> participantDescriptors = new CopyOnWriteArrayList<LocalComponentParticipantElementDescriptor>();

	/**
	 * Wraps one extension element. serviceExtDescriptor is assigned only in processChild, and
	 * handleExtensionAdded reads it straight after construction, so it must already be set by
	 * then.
	 */
	private static class LocalComponentParticipantElementDescriptor extends AbstractElementDescriptor {
		/**
		 * Create a LocalComponentParticipantElementDescriptor
		 * 
		 * @param ice
		 */
		LocalComponentParticipantElementDescriptor(IConfigurationElement ice) {
			super(ice, "localComponentParticipant"); //$NON-NLS-1$
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.jfs.app.util.registry.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement) 
		 */
		protected void processChild(IConfigurationElement serviceExtensionChild) {
			serviceExtDescriptor = new ExtensionServiceElementDescriptor<ILocalComponentParticipant>(serviceExtensionChild, ILocalComponentParticipant.class);
		}

		/**
		 *  The extension service element descriptor for a participant's implementation
		 */
		private ExtensionServiceElementDescriptor<ILocalComponentParticipant> serviceExtDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement) 
	 */
	@Override
	protected ExtensionServiceElementDescriptor<ILocalComponentParticipant> handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
		LocalComponentParticipantElementDescriptor participantDescriptor = new LocalComponentParticipantElementDescriptor(element);
		// The descriptor is listed before start() runs, so a concurrent getParticipants can see a
		// participant whose service is still starting.
		participantDescriptors.add(participantDescriptor);
		participantDescriptor.serviceExtDescriptor.start();
		// handleExtensionRemoved matches on this same object with equals, so the registry's value
		// and the one it stores must be the same instance.
		return participantDescriptor.serviceExtDescriptor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object) 
	 */
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, ExtensionServiceElementDescriptor<ILocalComponentParticipant> descriptor) throws Exception {
		// The CopyOnWriteArrayList iterator walks a snapshot, so removing entries inside the loop
		// does not throw ConcurrentModificationException.
		for (LocalComponentParticipantElementDescriptor participantDescriptor : participantDescriptors) {
			final boolean isMatch;
			isMatch = participantDescriptor.serviceExtDescriptor.equals(descriptor);
			// Stop only when remove() returns true. If two removals race, just one of them stops
			// the service.
			if ((isMatch) && (participantDescriptors.remove(participantDescriptor))) {
				participantDescriptor.serviceExtDescriptor.stop();
			}
		}
	}

	/**
	 * Creates a snapshot of the currently registered participants with their service implementation instance
	 * @return list of participants
	 */
	public List<ILocalComponentParticipant> getParticipants() {
		// A participant whose implementation fails to activate is logged and left out. The
		// returned list can therefore be shorter than the number of registered participants.
		List<ILocalComponentParticipant> listeners = new ArrayList<ILocalComponentParticipant>(participantDescriptors.size());
		for (LocalComponentParticipantElementDescriptor listenerDescriptor : participantDescriptors) {
			try {
				listeners.add(listenerDescriptor.serviceExtDescriptor.getImplementation());
			} catch (TeamServiceRegistryException e) {
				logError("Failed to activate an IComponentLifecycleListener", e); //$NON-NLS-1$
			}
		}
		return listeners;
	}
}
