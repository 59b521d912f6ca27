/*
 * Builds and caches the URLs that LPA uses to reach the Jazz Team Server, its storage service and
 * its own REST endpoints. Most URLs come from the server URI reported by the current
 * LPAServiceContext, or from the storage service named in the root services document. Each is
 * stored in a static field on first use, so later calls return the same string. Storage area URLs
 * join the storage service URL with the storage area name plus a fixed suffix, and frontside URLs
 * join the LPA service root with a fixed segment. The storage area name must be set before any
 * storage area URL is first requested, because cached URLs are never recomputed.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;

import org.apache.http.HttpException;

@SuppressWarnings("restriction")
public class LpaConfiguration {

	/**
	 * Set only through setStorageAreaName; the suffixed area names and storage URLs are built from
	 * it, and a null value appears as the text "null" in them.
	 */
	protected static String storageAreaName = null;
	protected static String storageAreaLabel = null;
	/**
	 * Each URL field stays null until its getter first fills it, and no method resets it.
	 */
	protected static String jtsBaseUrl = null;
	protected static String storageServiceUrl = null;
	protected static String lpaWebRootUrl = null;
	protected static String lpaStorageRootUrl = null;
	protected static String lpaServiceRootUrl = null;

	protected static String projectStorageAreaUrl = null;
	protected static String indexStorageAreaUrl = null;
	protected static String templateStorageAreaUrl = null;
	protected static String configStorageAreaUrl = null;

	protected static String projectFrontsideUrl = null;
	protected static String indexFrontsideUrl = null;
	protected static String templateFrontsideUrl = null;
	protected static String configFrontsideUrl = null;

	public static String getStorageAreaName() {
		return storageAreaName;
	}

	public static void setStorageAreaName(String storageAreaName) {
		LpaConfiguration.storageAreaName = storageAreaName;
	}

	public static String getStorageAreaLabel() {
		return storageAreaLabel;
	}

	public static void setStorageAreaLabel(String storageAreaLabel) {
		LpaConfiguration.storageAreaLabel = storageAreaLabel;
	}

	/**
	 * Scans the supported applications in order and returns the context root of the first one
	 * listing a domain whose URI equals the given one, or null when none does; a null domain
	 * throws NullPointerException.
	 */
	public static String getBaseUrl(String domain, RootServicesUtil jfsRsu) throws HttpException, IOException, TeamRepositoryException {
		AppHelper ah = AppHelper.instance(jfsRsu);
		for (Application app : ah.getSupportedApplications()) {
			for (Domain curDomain : app.getDomains()) {
				if (domain.equals(curDomain.getUri())) {
					return app.getContextRoot();
				}
			}
		}
		return null;
	}

	/**
	 * Returns non-null only if some supported application lists the RM domain; the result is the
	 * root services URL cut before its last "/rootservices", so "<base>/rootservices" gives
	 * "<base>", and a URL without that segment makes substring throw.
	 */
	public static String getRMFoundationBaseUrl(RootServicesUtil jfsRsu) throws HttpException, IOException, TeamRepositoryException {
		AppHelper ah = AppHelper.instance(jfsRsu);
		for (Application app : ah.getSupportedApplications()) {
			for (Domain curDomain : app.getDomains()) {
				if ("http://open-services.net/ns/rm#".equals(curDomain.getUri())) {
					String jfsRootServices = jfsRsu.getUrl();
					return jfsRootServices.substring(0, jfsRootServices.lastIndexOf("/rootservices"));
				}
			}
		}
		return null;
	}

	/**
	 * Asked once from the server description service of the current context, then reused by every
	 * URL derived from it.
	 */
	public static String getJTSBaseUrl() {
		if (jtsBaseUrl == null) {
			LPAServiceContext context = LPAServiceContext.getCurrent();
			IServerDescriptionService descriptionService = context.getServerDescriptionService();
			jtsBaseUrl = descriptionService.getJazzTeamServerURI();
		}
		return jtsBaseUrl;
	}

	public static String getLpaWebRootUrl() {
		if (lpaWebRootUrl == null) {
			// Plain concatenation, so a server URI of "<base>/" yields "<base>/lpa"; the service
			// root and root services URLs are appended the same way.
			lpaWebRootUrl = getJTSBaseUrl() + "lpa";
		}
		return lpaWebRootUrl;
	}

	public static String getLpaServiceRootUrl() {
		if (lpaServiceRootUrl == null) {
			lpaServiceRootUrl = getJTSBaseUrl() + "lifecycle-project" + "/";
		}
		return lpaServiceRootUrl;
	}

	public static String getStorageServiceUrl() {
		if (storageServiceUrl == null) {
			// The trailing slash lets storage area names be appended directly in the getters
			// below.
			storageServiceUrl = getJfsRootServicesUtil().getStorageService() + "/";
		}

		return storageServiceUrl;
	}

	/**
	 * Name of the data storage area for LPA projects
	 */
	public static String getProjectStorageAreaName() {
		// An area name "x" gives "x.projects"; index, templates and configs follow the same
		// pattern.
		return getStorageAreaName() + ".projects";
	}

	public static String getIndexStorageAreaName() {
		return getStorageAreaName() + ".index";
	}

	public static String getTemplateStorageAreaName() {
		return getStorageAreaName() + ".templates";
	}

	public static String getConfigStorageAreaName() {
		return getStorageAreaName() + ".configs";
	}

	/**
	 * Not cached, so each call asks the current context again.
	 */
	public static String getJfsRootServicesUrl() {
		LPAServiceContext context = LPAServiceContext.getCurrent();
		IServerDescriptionService descriptionService = context.getServerDescriptionService();
		return descriptionService.getJazzTeamServerURI() + "rootservices";
	}

	public static RootServicesUtil getJfsRootServicesUtil() {
		// A fresh lookup per call, which getStorageServiceUrl needs only once because it caches
		// its result.
		return RootServicesUtil.instance(getJfsRootServicesUrl());
	}

	public static String getLpaRootStorageAreaUrl() {
		if (lpaStorageRootUrl == null) {
			// Uses the bare area name without a suffix, unlike the four area URLs below.
			lpaStorageRootUrl = getStorageServiceUrl() + getStorageAreaName();
		}
		return lpaStorageRootUrl;
	}

	public static String getProjectStorageAreaUrl() {
		if (projectStorageAreaUrl == null) {
			projectStorageAreaUrl = getStorageServiceUrl() + getProjectStorageAreaName();
		}
		return projectStorageAreaUrl;
	}

	public static String getIndexStorageAreaUrl() {
		if (indexStorageAreaUrl == null) {
			indexStorageAreaUrl = getStorageServiceUrl() + getIndexStorageAreaName();
		}
		return indexStorageAreaUrl;
	}

	public static String getTemplateStorageAreaUrl() {
		if (templateStorageAreaUrl == null) {
			templateStorageAreaUrl = getStorageServiceUrl() + getTemplateStorageAreaName();
		}
		return templateStorageAreaUrl;
	}

	public static String getConfigStorageAreaUrl() {
		if (configStorageAreaUrl == null) {
			configStorageAreaUrl = getStorageServiceUrl() + getConfigStorageAreaName();
		}
		return configStorageAreaUrl;
	}

	public static String getProjectFrontsideUrl(String projectId) {
		// Not cached; adds a slash and the id, so id "p1" gives the projects URL followed by
		// "/p1", and a null id appears as "null".
		return getProjectFrontsideUrl() + "/" + projectId;
	}

	public static String getProjectFrontsideUrl() {
		if (projectFrontsideUrl == null) {
			// The service root already ends in "/", so each segment is appended without one.
			projectFrontsideUrl = getLpaServiceRootUrl() + "projects";
		}
		return projectFrontsideUrl;
	}

	public static String getIndexFrontsideUrl() {
		if (indexFrontsideUrl == null) {
			indexFrontsideUrl = getLpaServiceRootUrl() + "index";
		}
		return indexFrontsideUrl;
	}

	public static String getTemplateFrontsideUrl() {
		if (templateFrontsideUrl == null) {
			templateFrontsideUrl = getLpaServiceRootUrl() + "templates";
		}
		return templateFrontsideUrl;
	}

	public static String getConfigFrontsideUrl() {
		if (configFrontsideUrl == null) {
			configFrontsideUrl = getLpaServiceRootUrl() + "configs";
		}
		return configFrontsideUrl;
	}
}
