/*
 * Describes a setupCompletionParticipant extension element and exposes its service element
 * descriptor, typed to ISetupCompletionParticipant.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.setup.ISetupCompletionParticipant;

public interface ISetupCompletionParticipantElementDescriptor {

    public static final String ELEMENT = "setupCompletionParticipant";

    public IExtensionServiceElementDescriptor<ISetupCompletionParticipant> getExtensionServiceElementDescriptor();
}
