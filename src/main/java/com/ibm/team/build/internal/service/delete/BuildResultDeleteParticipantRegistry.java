/*
 * Reads the extensions contributed to a build-service extension point and wraps each one in a
 * descriptor whose service element is started when the extension is added and stopped when it is
 * removed. An added extension that getDescriptors already contains is not started; instead the add
 * fails with an IllegalArgumentException naming its full element name, id and contributor.
 * getDeleteParticipants walks the registered descriptors and collects their implementations.
 */
package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.delete.IBuildResultDeleteParticipant;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * BuildResultDeleteParticipantRegistry is a class that reads the extension registry for the
 *   buildResultDeleteParticipants extension point.
 * 
 */
public class BuildResultDeleteParticipantRegistry extends ExtensionRegistryReader<IBuildResultDeleteParticipantDescriptor> {

    private static final String PLUGIN_ID = "com.ibm.team.build.service"; //$NON-NLS-1$
    private static final String EXTENSION_POINT_ID = "buildResultDeleteParticipants"; //$NON-NLS-1$

    public BuildResultDeleteParticipantRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    @Override
    protected IBuildResultDeleteParticipantDescriptor handleExtensionAdded(IConfigurationElement configElement)
            throws Exception {
        IBuildResultDeleteParticipantDescriptor descriptor = new BuildResultDeleteParticipantDescriptor(configElement);
        // The same lock guards removal, so a start and a stop of service elements on this registry
        // never run at the same time.
        synchronized (this) {
            if (!getDescriptors().contains(descriptor)) {
                descriptor.getExtensionServiceElementDescriptor().start();
            } else {
                // This call always throws, so a duplicate descriptor is never returned or started.
                handleDuplicateExtensions(configElement);
            }
        }
        return descriptor;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement configElement, IBuildResultDeleteParticipantDescriptor toStop)
            throws Exception {
        synchronized (this) {
            toStop.getExtensionServiceElementDescriptor().stop();
        }
    }

    public List<IBuildResultDeleteParticipant> getDeleteParticipants() throws TeamServiceRegistryException {
        List<IBuildResultDeleteParticipant> deleteParticipants = new LinkedList<IBuildResultDeleteParticipant>();
        // A new list is built on each call, in the order getDescriptors yields.
        for (IBuildResultDeleteParticipantDescriptor descriptor : getDescriptors()) {
            IBuildResultDeleteParticipant participant = (IBuildResultDeleteParticipant)descriptor.getExtensionServiceElementDescriptor().getImplementation();
            // Descriptors whose implementation is null are skipped, so the list can be shorter
            // than the descriptor set.
            if (participant != null) {
                // The id is set again on every call, so each returned participant carries its
                // descriptor's id.
                participant.setId(descriptor.getId());
                deleteParticipants.add(participant);
            }
        }
        return deleteParticipants;
    }

    private void handleDuplicateExtensions(IConfigurationElement configElement) {
        String[] params = new String[] { getExtensionFQN(configElement), configElement.getAttribute("id"), configElement.getContributor().getName() }; //$NON-NLS-1$
        String message = NLS.bind(Messages.getServerString("BuildResultDeleteParticipantRegistry.0"), params); //$NON-NLS-1$
        throw new IllegalArgumentException(message);
    }

    private String getExtensionFQN(IConfigurationElement configElement) {
        // For example, namespace "a.b" and element name "participant" give "a.b.participant". A
        // null namespace becomes the text "null".
        return new StringBuilder(String.valueOf(configElement.getNamespaceIdentifier())).append(".").append(configElement.getName()).toString(); //$NON-NLS-1$
    }
}
