/*
 * Converts a contributor handle into a mapping URI and back. The URI is this server's URI, then
 * "contributorIdentity/", then the contributor's UUID value. Both directions read the server URI
 * from IServerDescriptionService on every call, so a URI maps back only while that server URI
 * stays the same.
 */
package com.ibm.team.repository.service.internal.contributor;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ContributorMappingService extends AbstractService implements IContributorMappingService {
    
    private static final String CONTRIBUTOR_IDENTITY_URL_SECTION = "contributorIdentity/";

    @Override
    public String getMappingURIForContributor(IContributorHandle contributorHandle) throws TeamRepositoryException {
        if (contributorHandle == null) {
            throw new IllegalArgumentException("contributorHandle must not be null");
        }
        // No separator goes between the server URI and the segment, and
        // getContributorForMappingURI rebuilds the same string, so the two methods must stay in
        // step.
        return getServerDescriptionService().getJazzTeamServerURI() + CONTRIBUTOR_IDENTITY_URL_SECTION + contributorHandle.getItemId().getUuidValue();
    }

    @Override
    public IContributorHandle getContributorForMappingURI(String uri) throws TeamRepositoryException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        String expectedUriBase = getServerDescriptionService().getJazzTeamServerURI() + CONTRIBUTOR_IDENTITY_URL_SECTION;
        if (!uri.startsWith(expectedUriBase)) {
            // A URI from another server fails this exact, case-sensitive prefix match and yields
            // null rather than an error.
            return null;
        }
        String identityId = uri.substring(expectedUriBase.length());
        
        try {
            // The tail is percent-decoded before parsing; UTF-8 is always supported by the Java
            // platform, so the wrapping catch is only there for the checked exception.
            identityId = URLDecoder.decode(identityId,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        }
        UUID identityUUID = UUID.valueOf(identityId);
        return (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(identityUUID, null);
    }

    private IServerDescriptionService getServerDescriptionService() {
        return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }

}
