/*
 * Keeps a list of finalize participant descriptors. It starts each one's extension service when
 * its extension is added and stops it when the extension is removed.
 * getFinalizeApplicationMigrationParticipants sorts that list by the order attribute. It then
 * resolves each implementation, sets its name and id, and returns them in that order. Every access
 * to the list locks on the list itself, so adds, removals and the in-place sort do not interleave.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.finalize.IFinalizeApplicationMigrationParticipant;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class FinalizeHybridApplicationMigrationHandlerRegistry extends ExtensionRegistryReader<FinalizeHybridApplicationMigrationHandlerDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	private static final String FINALIZE_APPLICATION_MIGRATION_EXTENSION_POINT = "finalizeHybridApplicationMigrationParticipant";

	/**
	 * Sorts ascending by the parsed order attribute. It compares values directly instead of
	 * subtracting them, so extreme values such as Integer.MIN_VALUE and Integer.MAX_VALUE cannot
	 * overflow and reverse the order.
	 */
	static class ParticipantComparator implements Comparator<FinalizeHybridApplicationMigrationHandlerDescriptor>, Serializable {
		private static final long serialVersionUID = 1L;
		public int compare(FinalizeHybridApplicationMigrationHandlerDescriptor desc1, FinalizeHybridApplicationMigrationHandlerDescriptor desc2) {
			int order1 = desc1.getOrderAttribute();
			int order2 = desc2.getOrderAttribute();
			// Equal orders compare as 0. Collections.sort is stable, so tied participants keep
			// their current relative position in the list.
			return (order1 == order2) ? 0 : ((order1 > order2) ? 1 : -1);
		}

	}

	public static final FinalizeHybridApplicationMigrationHandlerRegistry INSTANCE = new FinalizeHybridApplicationMigrationHandlerRegistry();
	private static final Log LOGGER = LogFactory.getLog(FinalizeHybridApplicationMigrationHandlerRegistry.class);

	/**
	 * Shared, mutable and sorted in place by the public getter, so its order changes after the
	 * first call.
	 */
	private List<FinalizeHybridApplicationMigrationHandlerDescriptor> finalizeHybridApplicationMigrationDescriptors = new ArrayList<FinalizeHybridApplicationMigrationHandlerDescriptor>(2);

	public FinalizeHybridApplicationMigrationHandlerRegistry() {
		super(PLUGIN_ID, FINALIZE_APPLICATION_MIGRATION_EXTENSION_POINT);
	}

	@Override
	protected FinalizeHybridApplicationMigrationHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		FinalizeHybridApplicationMigrationHandlerDescriptor descriptor = null;
		try {
			descriptor = new FinalizeHybridApplicationMigrationHandlerDescriptor(element);
		} catch (IllegalArgumentException e) {
			String message = Messages.getServerString("DataMigrationHandlerRegistry.IllegalExtensionDetected"); //$NON-NLS-1$
			LOGGER.error(message);
			throw e;
		}

		// The descriptor is listed before its service is started. A start failure is logged and
		// rethrown, and the entry stays in the list.
		synchronized (finalizeHybridApplicationMigrationDescriptors) {
			finalizeHybridApplicationMigrationDescriptors.add(descriptor);
		}

		IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.start();
		} catch (Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
			throw e;
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, FinalizeHybridApplicationMigrationHandlerDescriptor descriptor) throws Exception {
		// Removal is by descriptor equality. The service is stopped after the descriptor leaves
		// the list, and a stop failure is logged and rethrown.
		synchronized (finalizeHybridApplicationMigrationDescriptors) {
			finalizeHybridApplicationMigrationDescriptors.remove(descriptor);
		}
		IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.stop();
		} catch (Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
			throw e;
		}
	}

	/**
	 * Returns a new list, so callers cannot alter the registry through it. The method still sorts
	 * the shared list under the same lock.
	 */
	public List<IFinalizeApplicationMigrationParticipant> getFinalizeApplicationMigrationParticipants() {
		synchronized (finalizeHybridApplicationMigrationDescriptors) {
			final int initialSize = finalizeHybridApplicationMigrationDescriptors.size();
			List<IFinalizeApplicationMigrationParticipant> finalizeApplicationMigrationParticipants = new ArrayList<IFinalizeApplicationMigrationParticipant>(initialSize);

			// Sorting in place means an unordered participant with order -1 runs before every
			// participant with order 0 or higher.
			Collections.sort(finalizeHybridApplicationMigrationDescriptors, new ParticipantComparator());
			for (FinalizeHybridApplicationMigrationHandlerDescriptor descriptor : finalizeHybridApplicationMigrationDescriptors) {
				IFinalizeApplicationMigrationParticipant handler = getFinalizeApplicationMigrationParticpant(descriptor);
				// Participants whose implementation cannot be resolved are left out rather than
				// added as null.
				if (handler != null)
					finalizeApplicationMigrationParticipants.add(handler);
			}
			return finalizeApplicationMigrationParticipants;
		}
	}

	/**
	 * Resolves the implementation on each call and sets its name and id from the descriptor. A
	 * TeamServiceRegistryException is logged and not thrown, so the caller sees null when
	 * getImplementation failed.
	 */
	private IFinalizeApplicationMigrationParticipant getFinalizeApplicationMigrationParticpant(FinalizeHybridApplicationMigrationHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IFinalizeApplicationMigrationParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IFinalizeApplicationMigrationParticipant finalizeMigrationParticipant = null;
		try {
			finalizeMigrationParticipant = extensionServiceElementDescriptor.getImplementation();
			if (finalizeMigrationParticipant == null) {
				return null;
			}
			String name = descriptor.getNameAttribute();
			finalizeMigrationParticipant.setName(name);
			String id = descriptor.getIdAttribute();
			finalizeMigrationParticipant.setId(id);
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return finalizeMigrationParticipant;
	}

}
