/*
 * Keeps a registry of finalize-migration participants contributed through the extension point, and
 * hands out their named implementations. The base reader calls handleExtensionAdded and
 * handleExtensionRemoved as extensions appear and disappear. An addition builds a descriptor,
 * records it once in the shared list and then starts its extension service; a removal drops it
 * from the list. getMigrationParticipants walks the recorded descriptors, resolves each
 * implementation and names it from its descriptor. Additions and removals synchronize on the list
 * object itself.
 */
package com.ibm.team.repository.migration.internal.finalize;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.finalize.IMigrationParticipant;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class MigrationParticipantRegistry extends ExtensionRegistryReader<IMigrationParticipantDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	private static final String REINDEXER_EXTENSION_POINT = "finalizeMigrationParticipant";
	private static final Log LOGGER = LogFactory.getLog(MigrationParticipantRegistry.class);
	
	// should access this only while locked on migrationParticipantDescriptors
	private List<IMigrationParticipantDescriptor> migrationParticipantDescriptors;

	public MigrationParticipantRegistry() {
		super(PLUGIN_ID, REINDEXER_EXTENSION_POINT);
		// The list must exist before any extension is handled, since both handlers lock on it and
		// a null monitor would throw NullPointerException; the capacity of 2 is only a sizing
		// hint.
		setTextIndexDescriptors(new ArrayList<IMigrationParticipantDescriptor>(2));   
	}

	@Override
	protected IMigrationParticipantDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		IMigrationParticipantDescriptor descriptor = null;
		try {
			// A malformed element makes the descriptor constructor throw IllegalArgumentException;
			// the error is logged with the qualified extension point id and the element name, and
			// null is returned so the extension is skipped.
			descriptor = new MigrationParticipantDescriptor(element);
		} catch (IllegalArgumentException exception) {
			String message = NLS.bind(Messages.getServerString("MigrationParticipantRegistry.IllegalExtension"), PLUGIN_ID + "." + REINDEXER_EXTENSION_POINT, element.getName());
			LOGGER.error(message);
			return null;
        }
        
		synchronized (migrationParticipantDescriptors) {
			List<IMigrationParticipantDescriptor> migrationDescriptors = getMigrationDescriptors();
			// Duplicates are decided by the descriptor's equals, so a repeated addition is stored
			// only once.
			if (!migrationDescriptors.contains(descriptor)) {
				migrationDescriptors.add(descriptor);
			}
		}
		
		// start the participant's extension service
		IExtensionServiceElementDescriptor<IMigrationParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			// If starting the service fails, the error is logged and null is returned, but the
			// descriptor stays in the list.
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			return null;
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IMigrationParticipantDescriptor descriptor) throws Exception {
		synchronized (migrationParticipantDescriptors) {
			// Removal also uses equals; a descriptor that was never recorded leaves the list
			// unchanged.
			getMigrationDescriptors().remove(descriptor);
		}
	}

	private List<IMigrationParticipantDescriptor> getMigrationDescriptors() {
		return migrationParticipantDescriptors;
	}
	
	private void setTextIndexDescriptors(List<IMigrationParticipantDescriptor> migrationDescriptors) {
		migrationParticipantDescriptors = migrationDescriptors;
	}
	
	public List<IMigrationParticipant> getMigrationParticipants() {
		List<IMigrationParticipantDescriptor> migrationParticipantsDescriptors = getMigrationDescriptors();
		
		// A null list yields an empty result rather than an exception.
		if (migrationParticipantsDescriptors == null)
			return new ArrayList<IMigrationParticipant>(0);
		
        List<IMigrationParticipant> migrationParticipants = new ArrayList<IMigrationParticipant>(migrationParticipantDescriptors.size());
		for (IMigrationParticipantDescriptor descriptor : migrationParticipantsDescriptors) {
			IMigrationParticipant migrationParticipant = getMigrationParticipant(descriptor);
			// Descriptors whose implementation cannot be resolved are left out, so the result can
			// be shorter than the descriptor list.
			if (migrationParticipant != null) {
				migrationParticipants.add(migrationParticipant);
			}
		}
		return migrationParticipants;
	}

	private IMigrationParticipant getMigrationParticipant(IMigrationParticipantDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IMigrationParticipant> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IMigrationParticipant migrationParticipant = null;
		// On TeamServiceRegistryException the error is logged and whatever was obtained so far is
		// returned, which is null when getImplementation itself threw.
		try {
			migrationParticipant = extensionServiceElementDescriptor.getImplementation();
			if (migrationParticipant == null) {
			    return null;
			}
			String name = descriptor.getNameAttribute();
			migrationParticipant.setName(name);
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return migrationParticipant;
	}

}
