package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.service.delete.IBuildResultDeleteParticipant;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * IBuildResultDeleteParticipantDescriptor is an interface for the descriptor of a build result
 * delete participant extension.
 */
public interface IBuildResultDeleteParticipantDescriptor 
{
    /**
     * ELEMENT is the configuration element name. ID_ATTRIBUTE equals the "id" string the registry
     * reads for its duplicate message.
     */
    public static final String ELEMENT = "buildResultDeleteParticipant"; //$NON-NLS-1$
    static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    /**
     * The registry sets this id on each participant before returning it.
     */
    String getId();
    public IExtensionServiceElementDescriptor<IBuildResultDeleteParticipant> getExtensionServiceElementDescriptor();
}
