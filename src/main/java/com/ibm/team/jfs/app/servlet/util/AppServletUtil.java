package com.ibm.team.jfs.app.servlet.util;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;

/**
 * Servlet helpers of the application framework.
 */
public final class AppServletUtil {

	private AppServletUtil() {
	}

	/**
	 * @param serviceAlias a service URI alias, with or without slashes around it
	 * @return whether this application, in transition mode, has the alias mapped to one of its
	 *         provided services, so that the service is addressed under the internal service path
	 *         prefix
	 */
	public static boolean isServiceMapped(String serviceAlias) {
		if (!AppModeUtil.isTransitionModeApplication()) {
			return false;
		}
		return ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(UriUtil.trimSlashes(serviceAlias)) != null;
	}
}
