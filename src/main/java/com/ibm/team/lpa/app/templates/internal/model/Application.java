/*
 * Computes service URIs for one server application from its base URI. Some paths are resolved
 * against the base URI, others against base URIs found in the application's root services
 * document, and two static ones against the configured JTS base URL. The base URI is kept without
 * a trailing slash and gets one just before a relative path is resolved, so resolve appends the
 * path instead of replacing the last segment. Equality and hash code depend on the base URI alone,
 * and the name falls back to it.
 */
package com.ibm.team.lpa.app.templates.internal.model;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.util.AppAboutUtil;
import com.ibm.team.lpa.common.util.resources.AppVersion;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public class Application {
	private static final String ROOTSERVICES = "rootservices"; //$NON-NLS-1$
	
	/**
	 * Relative paths, always resolved against a base that ends in "/".
	 */
	private static final String INTERNAL_TEAM_SERVICE = "service/com.ibm.team.process.internal.service.web.IProcessWebUIService/teamArea"; //$NON-NLS-1$
	private static final String INTERNAL_USER_SYNCHRONIZATION_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/performUserSynchronization"; //$NON-NLS-1$
	private static final String INTERNAL_FRIENDS_SERVICE = "service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends"; //$NON-NLS-1$
	private static final String JTS_INTERNAL_REPORTS_COLLECTION_SERVICE = "service/com.ibm.team.reports.common.internal.service.IReportRestService/updateAllRemoteSnapshotData"; //$NON-NLS-1$
	private static final String JTS_INTERNAL_USER_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributor"; //$NON-NLS-1$
	private static final String JTS_INTERNAL_USERS_SERVICE = "service/com.ibm.team.repository.service.internal.IAdminRestService/contributors"; //$NON-NLS-1$
	private static final String JTS_INTERNAL_MEMBER_PHOTO_SERVICE = "service/com.ibm.team.repository.service.internal.IMemberPhotoService"; //$NON-NLS-1$

	private final URI fBaseUri;
	private String fName;

	public Application(URI baseUri) {
		this.fBaseUri=withOutTrailingSlash(baseUri);
	}
	
	
	public URI getBaseUri() {
		return fBaseUri;
	}
	
	public URI getRootServices() {
		return withTrailingSlash(fBaseUri).resolve(ROOTSERVICES);
	}
	
	public RootServicesUtil getRootServicesUtil() {
		return RootServicesUtil.instance(getRootServices().toString());
	}
	
	public URI getInternalTeamService() {
		return withTrailingSlash(fBaseUri).resolve(INTERNAL_TEAM_SERVICE);
	}

	public URI getInternalJTSUserService() {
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
	
	/**
	 * The users service URL from root services is cut back to its parent directory by toBaseUri,
	 * and the JTS user, users and photo paths are resolved against that.
	 */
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
		// Prefers the projectAreas service in the RM namespace and falls back to the generic
		// project areas service when it is absent.
		String rmProjectAreas= rsu.getService("http://www.ibm.com/xmlns/rdm/rdf/", "projectAreas"); //$NON-NLS-1$ //$NON-NLS-2$
		if (rmProjectAreas == null) {
			return URI.create(rsu.getProjectAreasService());
		}
		return URI.create(rmProjectAreas);
	}
	
	
	
	public URI getProcessTemplatesService() {
		RootServicesUtil rsu = getRootServicesUtil();
		return URI.create(rsu.getService("http://galbenia.net/xmlns/prod/jazz/process/0.6/", "processTemplates")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Cached per instance by getProjectService; later calls reuse it without reading root services
	 * again.
	 */
	private String projectAreasUrl = null;
	public URI getProjectService() {
		if (projectAreasUrl==null) {
			RootServicesUtil rootServices = getRootServicesUtil();
			
			projectAreasUrl = rootServices.getProjectAreasService();

			String processProxyUrl = rootServices.getService("http://galbenia.net/xmlns/prod/jazz/frontingapp/process/1.0/", "processProxy"); //$NON-NLS-1$ //$NON-NLS-2$

			// a process proxy service may front the project areas service
			if(processProxyUrl != null) {
				// check the version of the app (if its 3.x or 4.x)
				AppAboutUtil aboutUtil = AppAboutUtil.instance(rootServices.getAboutServicesUrl());
				AppVersion appVersion = new AppVersion(aboutUtil.getVersion());

				if (appVersion.getVersion() < 4) {
					// before version 4 the project areas service is reached through the process proxy
					try {
						projectAreasUrl = processProxyUrl + "?uri="+URLEncoder.encode(projectAreasUrl,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is always supported
					}
				}

			}
		}
		return URI.create(projectAreasUrl);
	}
	
	/* The dashboard service is looked up in the JTS root services */
	public URI getJTSDashboardService() {
		// Reads the configured JFS root services, not this application's own document.
		RootServicesUtil jfsRootServicesUtil = LpaConfiguration.getJfsRootServicesUtil();
		return URI.create(jfsRootServicesUtil.getService("http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/", "dashboards")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Static: built from the configured JTS base URL, so it needs no Application instance.
	 */
	public static URI getInternalJTSFriendsService() {
		String jtsBaseUrl = LpaConfiguration.getJTSBaseUrl();
		return withTrailingSlash(jtsBaseUrl).resolve(INTERNAL_FRIENDS_SERVICE);
	}
	
	public static URI getInternalJTSReportsCollectionService() {
		String jtsBaseUrl = LpaConfiguration.getJTSBaseUrl();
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
			uriStr = uriStr + "/"; //$NON-NLS-1$ 
		}
		return URI.create(uriStr);
	}

	private static URI withOutTrailingSlash(String uri) {
		String uriStr = uri.toString();
		if (uriStr.endsWith("/")) { //$NON-NLS-1$
			uriStr = uriStr.substring(0, uriStr.length()-1);
		}
		return URI.create(uriStr);
	}
	
	private static URI toBaseUri(String uriStr) {
		URI uri = URI.create(uriStr);
		return uri.resolve(""); //$NON-NLS-1$
	}

	public void setName(String name) {
		this.fName=name;
	}
	
	public String getName() {
		// Falls back to the base URI text, without trailing slash, when no name was set.
		return fName!=null ? fName : fBaseUri.toString();
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fBaseUri == null) ? 0 : fBaseUri.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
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
