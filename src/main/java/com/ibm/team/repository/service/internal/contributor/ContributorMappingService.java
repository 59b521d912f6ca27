/*
 * Converts contributor handles to identity URIs of the form server URI + "contributorIdentity/" +
 * item UUID, and converts such URIs back into handles. Both directions read the server URI from
 * the server description service at call time, so they build the same prefix. The reverse
 * direction returns null for URIs outside that prefix, then decodes the remainder and parses it as
 * a UUID.
 */
package com.ibm.team.repository.service.internal.contributor;

import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@ServiceName("Contributor Mapping Service")
@ServiceDescription("This service maps IContributorHandles to URIs and the reverse.<br/> This class extends AbstractService.<br/>This class implements IContributorMappingService.<br/>")
@ServiceMotivation("Implementation of the existing ContributorService API in the compatibility pack in terms of the new ContributorRecord structure.  ")
@Visibility("private")
public class ContributorMappingService extends AbstractService implements IContributorMappingService
{
    private static final String CONTRIBUTOR_IDENTITY_URL_SECTION = "contributorIdentity/"; //$NON-NLS-1$

    public ContributorMappingService()
    {
        super();
    }

    @Override
    public String getMappingURIForContributor(IContributorHandle contributorHandle)
            throws TeamRepositoryException
    {
        if (contributorHandle == null)
        {
            throw new IllegalArgumentException("contributorHandle must not be null"); //$NON-NLS-1$
        }
        // String.valueOf turns a null server URI into the text "null" instead of throwing. No
        // slash is inserted before "contributorIdentity/", so the server URI string supplies any
        // separator.
        return new StringBuilder(String.valueOf(getServerDescriptionService().getJazzTeamServerURI()))
                .append(CONTRIBUTOR_IDENTITY_URL_SECTION)
                .append(contributorHandle.getItemId().getUuidValue())
                .toString();
    }

    @Override
    public IContributorHandle getContributorForMappingURI(String uri) throws TeamRepositoryException
    {
        if (uri == null)
        {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }
        //Check to see if this URI matches the contributor mapping pattern
        String expectedUriBase = new StringBuilder(String.valueOf(getServerDescriptionService().getJazzTeamServerURI()))
                                            .append(CONTRIBUTOR_IDENTITY_URL_SECTION)
                                            .toString();
        // The prefix match is exact and case-sensitive. A URI from another server, or one with
        // different casing, yields null rather than an exception.
        if (!uri.startsWith(expectedUriBase))
        {
            return null;
        }
        // Everything after the prefix is taken as the id, including any further path or query
        // text.
        String identityId = uri.substring(expectedUriBase.length());
        //Decode %-escaped characters
        try
        {
            // URLDecoder turns %-escapes back into characters and also turns "+" into a space.
            identityId = URLDecoder.decode(identityId, "UTF-8"); //$NON-NLS-1$
        }
        catch (UnsupportedEncodingException e)
        {
            // Java requires every platform to support UTF-8, so this branch only satisfies the
            // checked exception.
            throw new TeamRepositoryException(e);
        }
        UUID identityUUID = UUID.valueOf(identityId);
        return (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(identityUUID, null);
    }

    /**
     * The service is fetched on every call instead of being cached in a field.
     */
    private IServerDescriptionService getServerDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

}
