/*
 * Builds the URIs of one server application's rootservices document and its REST services from a
 * base URI normalized to carry no trailing slash. Most instance getters either append a fixed
 * service path to the base URI, or read a service URL from the rootservices document, cut it to
 * its directory and append a path there. The two static methods and the dashboard method take
 * their base from the given HttpContext instead of this instance. Equality and hash code depend
 * only on the normalized base URI.
 */
package com.ibm.team.lpa.templates.internal.model;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.util.AppAboutUtil;
import com.ibm.team.lpa.common.util.resources.AppVersion;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.protocol.HttpContext;

public class Application {

    /**
     * Relative paths below are resolved against a URI ending in "/", so each one is appended
     * rather than replacing the last path segment.
     */
    private static final String ROOTSERVICES = "rootservices";

    private static final String INTERNAL_TEAM_SERVICE = "service/com.ibm.team.process.internal.service.web.IProcessWebUIService/teamArea";
    private static final String INTERNAL_USER_SYNCHRONIZATION_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/performUserSynchronization";
    private static final String INTERNAL_FRIENDS_SERVICE = "service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends";

    private static final String JTS_INTERNAL_REPORTS_COLLECTION_SERVICE = "service/com.ibm.team.reports.common.internal.service.IReportRestService/updateAllRemoteSnapshotData";
    private static final String JTS_INTERNAL_USER_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributor";
    private static final String JTS_INTERNAL_USERS_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributors";
    private static final String JTS_INTERNAL_MEMBER_PHOTO_SERVICE = "service/com.ibm.team.repository.service.internal.IMemberPhotoService";

    private final URI fBaseUri;
    private String fName;

    public Application(URI baseUri) {
        fBaseUri = withOutTrailingSlash(baseUri);
    }

    public URI getBaseUri() {
        return fBaseUri;
    }

    public URI getRootServices() {
        return withTrailingSlash(fBaseUri).resolve(ROOTSERVICES);
    }

    public RootServicesUtil getRootServicesUtil() {
        // The rootservices document is looked up again by URL on every call.
        return RootServicesUtil.instance(getRootServices().toString());
    }

    public URI getInternalTeamService() {
        return withTrailingSlash(fBaseUri).resolve(INTERNAL_TEAM_SERVICE);
    }

    public URI getInternalJTSUserService() {
        // Uses the users base from rootservices rather than fBaseUri, so this may point at another
        // server.
        return withTrailingSlash(getUsersBaseUri()).resolve(JTS_INTERNAL_USER_SERVICE);
    }

    public URI getInternalJTSUsersService() {
        return withTrailingSlash(getUsersBaseUri()).resolve(JTS_INTERNAL_USERS_SERVICE);
    }

    public URI getInternalUserSynchronizationService() {
        return withTrailingSlash(fBaseUri).resolve(INTERNAL_USER_SYNCHRONIZATION_SERVICE);
    }

    public URI getInternalJTSMemberPhotoService() {
        return withTrailingSlash(getUsersBaseUri()).resolve(JTS_INTERNAL_MEMBER_PHOTO_SERVICE);
    }

    public URI getUsersBaseUri() {
        String usersService = getRootServicesUtil().getUsersService();
        return toBaseUri(usersService);
    }

    public URI getInternalFriendsService() {
        String friendsService = getRootServicesUtil().getFriendsService();
        return withTrailingSlash(toBaseUri(friendsService)).resolve(INTERNAL_FRIENDS_SERVICE);
    }

    public URI getFriendsBaseUri() {
        String friendsService = getRootServicesUtil().getFriendsService();
        return toBaseUri(friendsService);
    }

    public URI getConsumersBaseUri() {
        String consumersService = getRootServicesUtil().getOauthRequestConsumerKeyUrl();
        return toBaseUri(consumersService);
    }

    public URI getProjectCreationService() {
        RootServicesUtil rsu = getRootServicesUtil();
        String rmProjectAreas = rsu.getService("http://www.ibm.com/xmlns/rdm/rdf/", "projectAreas"); //$NON-NLS-1$//$NON-NLS-2$
        // Prefers the project areas service under the first namespace and falls back to the
        // generic project areas service when rootservices has none.
        return rmProjectAreas == null ? URI.create(rsu.getProjectAreasService()) : URI.create(rmProjectAreas);
    }

    public URI getProcessTemplatesService() {
        RootServicesUtil rsu = getRootServicesUtil();
        return URI.create(rsu.getService("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "processTemplates")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Caches the computed project areas URL; once set, later calls skip rootservices and the
     * version check.
     */
    private String projectAreasUrl = null;

    /**
     * Uses the plain project areas URL unless a process proxy is advertised and the reported
     * version is below 4. In that case the URL is wrapped as a "uri" query parameter of the proxy.
     */
    public URI getProjectService() {
        if (projectAreasUrl == null) {
            RootServicesUtil rootServices = getRootServicesUtil();
            projectAreasUrl = rootServices.getProjectAreasService();
            String processProxyUrl = rootServices.getService("http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/", "processProxy"); //$NON-NLS-1$//$NON-NLS-2$
            if (processProxyUrl != null) {
                AppAboutUtil aboutUtil = AppAboutUtil.instance(rootServices.getAboutServicesUrl());
                AppVersion appVersion = new AppVersion(aboutUtil.getVersion());
                if (appVersion.getVersion() < 4) {
                    try {
                        // Encoding is needed because the wrapped URL has its own ":" and "/"
                        // characters.
                        projectAreasUrl = processProxyUrl + "?uri=" + URLEncoder.encode(projectAreasUrl, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                    } catch (UnsupportedEncodingException e) {
                        // do nothing, this won't happen
                    }
                }
            }
        }
        return URI.create(projectAreasUrl);
    }

    public URI getJTSDashboardService(HttpContext context) {
        // Reads the dashboards service from the root services bound to the request context, not
        // from this application.
        RootServicesUtil jfsRootServicesUtil = CommonContextUtil.getJfsRootServicesUtil(context);
        return URI.create(jfsRootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", "dashboards"));
    }

    public static URI getInternalJTSFriendsService(HttpContext context) {
        // Static, so the base comes only from the JTS base URL held in the context.
        String jtsBaseUrl = LpaParams.getJTSBaseUrl(context);
        return withTrailingSlash(jtsBaseUrl).resolve(INTERNAL_FRIENDS_SERVICE);
    }

    public static URI getInternalJTSReportsCollectionService(HttpContext context) {
        String jtsBaseUrl = LpaParams.getJTSBaseUrl(context);
        return withTrailingSlash(jtsBaseUrl).resolve(JTS_INTERNAL_REPORTS_COLLECTION_SERVICE);
    }

    private static URI withTrailingSlash(URI uri) {
        String uriStr = uri.toString();
        return withTrailingSlash(uriStr);
    }

    private static URI withOutTrailingSlash(URI uri) {
        String uriStr = uri.toString();
        return withOutTrailingSlash(uriStr);
    }

    private static URI withTrailingSlash(String uri) {
        String uriStr = uri.toString();
        if (!uriStr.endsWith("/")) { //$NON-NLS-1$
            uriStr += "/"; //$NON-NLS-1$
        }
        return URI.create(uriStr);
    }

    private static URI withOutTrailingSlash(String uri) {
        String uriStr = uri.toString();
        if (uriStr.endsWith("/")) { //$NON-NLS-1$
            uriStr = uriStr.substring(0, uriStr.length() - 1);
        }
        return URI.create(uriStr);
    }

    private static URI toBaseUri(String uriStr) {
        URI uri = URI.create(uriStr);
        return uri.resolve(""); //$NON-NLS-1$
    }

    public void setName(String name) {
        fName = name;
    }

    public String getName() {
        // Falls back to the base URI's text when no name was set or it was set to null.
        return fName != null ? fName : fBaseUri.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only fBaseUri feeds the hash, matching equals, which ignores the display name.
        result = prime * result + ((fBaseUri == null) ? 0 : fBaseUri.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals an Application with the same
        // base URI.
        if (getClass() != obj.getClass())
            return false;
        Application other = (Application) obj;
        if (fBaseUri == null) {
            if (other.fBaseUri != null)
                return false;
        } else if (!fBaseUri.equals(other.fBaseUri))
            return false;
        return true;
    }

}
