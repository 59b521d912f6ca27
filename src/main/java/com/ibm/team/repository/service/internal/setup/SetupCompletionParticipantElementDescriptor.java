package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.setup.ISetupCompletionParticipant;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes one setupCompletionParticipant element. The element must have exactly one nested
 * element, and the participant is built from its extensionService child.
 */
public class SetupCompletionParticipantElementDescriptor extends AbstractElementDescriptor implements ISetupCompletionParticipantElementDescriptor {

    private static final String EXTENSION_SERVICE = "extensionService"; //$NON-NLS-1$

    private IExtensionServiceElementDescriptor<ISetupCompletionParticipant> extensionServiceElementDescriptor;

    public SetupCompletionParticipantElementDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    @Override
    public IExtensionServiceElementDescriptor<ISetupCompletionParticipant> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        if (getNumberOfChildren() != 1) {
            throw new IllegalArgumentException(MessageFormat.format("The bundle {0} has a <{1}> element that does not contain exactly one nested <{2}> element.", //$NON-NLS-1$
                    getBundleSymbolicName(), getElementName(), EXTENSION_SERVICE));
        }
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        if (child.getName().equalsIgnoreCase(EXTENSION_SERVICE)) {
            this.extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<ISetupCompletionParticipant>(child, ISetupCompletionParticipant.class);
        } else {
            super.processChild(child);
        }
    }

}
