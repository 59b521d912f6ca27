package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads this bundle's setupCompletionParticipants extension point. Each contributed configuration
 * element becomes one SetupCompletionParticipantElementDescriptor.
 */
public class SetupCompletionParticipantExtensionRegistry extends ExtensionRegistryReader<ISetupCompletionParticipantElementDescriptor> {

    private static final String EXTENSION_POINT_ID = "setupCompletionParticipants"; //$NON-NLS-1$

    public SetupCompletionParticipantExtensionRegistry() {
        super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
    }

    @Override
    protected ISetupCompletionParticipantElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
        return new SetupCompletionParticipantElementDescriptor(element);
    }

}
