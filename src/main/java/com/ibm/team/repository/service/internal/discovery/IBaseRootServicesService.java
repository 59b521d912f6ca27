package com.ibm.team.repository.service.internal.discovery;

/**
 * The values the root services document is rendered from. The root services service answers
 * through the default implementation, or through the server rename one while a rename is in
 * progress or once the default one is gone.
 */
public interface IBaseRootServicesService {

    /**
     * @param requestURL the URL the document was requested with
     * @return the public URL of this repository
     */
    public String getPublicRepositoryUrl(String requestURL);

    /**
     * @return the URL of the Jazz Team Server this server is registered with
     */
    public String getJazzTeamServerUrl();

    /**
     * @param repoURL the public URL of this repository
     * @return the URL of the server that authenticates the users of this repository
     */
    public String getAuthServerUrl(String repoURL);

    /**
     * @return the name of the authentication realm
     */
    public String getAuthRealmName();

    /**
     * @return true when the document may be cached for the longer expiry
     */
    public boolean expiresLater();
}
