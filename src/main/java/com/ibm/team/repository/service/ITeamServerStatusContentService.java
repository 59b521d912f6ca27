package com.ibm.team.repository.service;

import com.ibm.team.repository.common.AllowDirectContentFetch;
import com.ibm.team.repository.common.transport.ITeamContentService;

/**
 *  The Team Content Service for Team Server Status (internal only)
 */
@AllowDirectContentFetch
public interface ITeamServerStatusContentService extends ITeamContentService {
	/**
	 *  Key to obtain the version of the services available
	 */
	public static final String SERVICES_AVAILABLE = "servicesAvailable";
	/**
	 *  Key to obtain the version of the server
	 */
	public static final String SERVER_VERSION = "serverVersion";
	/**
	 *  Key to obtain the version of the marshalling protocol
	 */
	public static final String MARSHALLING_VERSION = "marshallingVersion";
	/**
	 *  Key to obtain the item id of the authenticated user
	 */
	public static final String CURRENT_USERID = "currentUserid";
	/**
	 *  Key to obtain the uptime of the application
	 */
	public static final String UPTIME = "uptime";
	/**
	 *  Key to obtain the fake status of the proxy services
	 */
	public static final String PROXY_SERVICES = "proxyServices";
	/**
	 *  Key to obtain the fake status of the download
	 */
	public static final String DOWNLOAD_TEST = "downloadTest";
	/**
	 * Key to obtain the fake status of the upload
	 */
	public static final String UPLOAD_TEST = "uploadTest";
}
