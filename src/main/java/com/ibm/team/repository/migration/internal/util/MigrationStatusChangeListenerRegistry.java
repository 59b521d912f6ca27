/*
 * Keeps the descriptors of the listener extension point in step with the extensions that are added
 * and removed. handleExtensionAdded builds a descriptor, appends it to a shared list and starts
 * its service, and handleExtensionRemoved takes it out again and stops its service.
 * getMigrationStatusChangeListeners walks the same list under the same lock. It collects the
 * implementations of the descriptors that observe the given application or all applications, and
 * names each after its descriptor.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.impl.IMigrationStatusChangeListener;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the migration status change listeners contributed to the repository service plug-in and
 * gives those that observe an application.
 */
public class MigrationStatusChangeListenerRegistry extends ExtensionRegistryReader<MigrationStatusChangeListenerDescriptor> {

	/**
	 * The plug-in whose extension point is read; the point's id is the descriptor element name.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String MIGRATION_STATUS_CHANGE_LISTENER_EXTENSION_POINT = IMigrationStatusChangeListenerDescriptor.ELEMENT;

	/**
	 * INSTANCE is constructed before LOGGER is assigned, so the constructor must not log.
	 */
	public static final MigrationStatusChangeListenerRegistry INSTANCE = new MigrationStatusChangeListenerRegistry();
	private static final Log LOGGER = LogFactory.getLog(MigrationStatusChangeListenerRegistry.class);

	/**
	 * The descriptors of the current extensions, in the order they were added; every access locks
	 * on the list itself, so a lookup never sees it halfway through an add or a remove.
	 */
	private final List<MigrationStatusChangeListenerDescriptor> descriptors = new ArrayList<MigrationStatusChangeListenerDescriptor>(2);

	public MigrationStatusChangeListenerRegistry() {
		super(PLUGIN_ID, MIGRATION_STATUS_CHANGE_LISTENER_EXTENSION_POINT);
	}

	@Override
	protected MigrationStatusChangeListenerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		MigrationStatusChangeListenerDescriptor descriptor;
		// An element with no nested element fails in the constructor; the failure is logged and
		// rethrown, so the extension is not handled.
		try {
			descriptor = new MigrationStatusChangeListenerDescriptor(element);
		} catch (IllegalArgumentException e) {
			LOGGER.error(Messages.getServerString("DataMigrationHandlerRegistry.IllegalExtensionDetected")); //$NON-NLS-1$
			throw e;
		}
		// The descriptor is listed before its service starts; if the start throws, the exception
		// is logged and rethrown.
		synchronized (descriptors) {
			descriptors.add(descriptor);
		}
		try {
			descriptor.getExtensionServiceElementDescriptor().start();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, MigrationStatusChangeListenerDescriptor descriptor) throws Exception {
		// Taken out of the list before its service stops, so lookups stop returning it first.
		synchronized (descriptors) {
			descriptors.remove(descriptor);
		}
		try {
			descriptor.getExtensionServiceElementDescriptor().stop();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * @param applicationId the id of the application whose migration status changed
	 * @return the listeners that observe that application or all applications, in the order they
	 *     were contributed; those whose implementation cannot be had are left out
	 */
	public Set<IMigrationStatusChangeListener> getMigrationStatusChangeListeners(String applicationId) {
		// LinkedHashSet keeps the contribution order and keeps only one copy of a listener that
		// two descriptors yield as equal objects.
		Set<IMigrationStatusChangeListener> listeners = new LinkedHashSet<IMigrationStatusChangeListener>();
		synchronized (descriptors) {
			for (MigrationStatusChangeListenerDescriptor descriptor : descriptors) {
				String observed = descriptor.getApplicationIdAttribute();
				// A listener bound to another application is skipped: one with "app.a" is returned
				// only for "app.a", while one left at ALL_APPLICATIONS is returned for any id,
				// null included.
				if (!IMigrationStatusChangeListenerDescriptor.ALL_APPLICATIONS.equals(observed) && !observed.equals(applicationId)) {
					continue;
				}
				IExtensionServiceElementDescriptor<IMigrationStatusChangeListener> service = descriptor.getExtensionServiceElementDescriptor();
				try {
					// A listener whose implementation cannot be obtained is logged and left out so
					// that the others still come back; a null implementation is left out without a
					// log entry.
					IMigrationStatusChangeListener listener = service.getImplementation();
					if (listener != null) {
						// The name is set each time the listener is handed out.
						listener.setName(descriptor.getNameAttribute());
						listeners.add(listener);
					}
				} catch (TeamServiceRegistryException exception) {
					LOGGER.error(exception.getMessage(), exception);
				}
			}
		}
		return listeners;
	}
}
