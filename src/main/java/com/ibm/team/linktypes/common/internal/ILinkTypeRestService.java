/*
 * REST contract for reading link types: all of them, those of one project area, or a single one by
 * link type id and instance id. Each result comes back as an IDtoReverseConverter typed to
 * ILinkType. The nested parameter classes carry the request fields for the calls that take them.
 */
package com.ibm.team.linktypes.common.internal;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IDtoReverseConverter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ILinkTypeRestService extends ITeamModelledRestService {

    public IDtoReverseConverter<ILinkType>[] getLinkTypes() throws TeamRepositoryException;

    public IDtoReverseConverter<ILinkType>[] getLinkTypesForProjectArea(GetLinkTypesForProjectAreaParams params) throws TeamRepositoryException;

    public IDtoReverseConverter<ILinkType> getLinkType(GetLinkTypeParams params) throws TeamRepositoryException;
    
    //------------------------------------------------------------------------
    
	final class GetLinkTypesForProjectAreaParams implements IParameterWrapper {
        public String projectAreaItemId;
    }
	
	/**
	 * Both fields together identify one link type instance, the same pair that a link type handle
	 * is built from.
	 */
	final class GetLinkTypeParams implements IParameterWrapper {
        public String linkTypeId;
        public String linkTypeInstanceId;
    }
}
