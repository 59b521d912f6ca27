/*
 * Provides the server-rename URL information on top of BaseServerRenameURLProviderService. The
 * front-side application URL is read from the system request context's ConfigService. An extra
 * entry for the help application is derived from a configuration property. Requests are refused
 * with 412 until the application URL has been configured.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.jfs.app.ConfigUtil;
import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.util.renameurlprovider.BaseServerRenameURLProviderService;
import com.ibm.team.jfs.app.util.renameurlprovider.URLInfo;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.internal.RequestContextFactory;
import com.ibm.team.vvc.server.core.bundle.Messages;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public final class ServerRenameURLProviderFrontService extends BaseServerRenameURLProviderService {

	/**
	 * Refreshes the configuration properties before reading them, and rethrows a
	 * ConfigurationPropertyException as an IOException. When the help property is unset,
	 * "/vvchelp/index.jsp" is used.
	 */
	private static String getHelpUrl() throws IOException {
	    IConfigurationPropertiesService config = ConfigUtil.getConfigurationPropertiesService();
	    try {
            config.ensureUpToDate();
        } catch (ConfigurationPropertyException e) {
            throw new IOException(e);
        }
	    String propertyName = "com.ibm.team.repository.web.helpuri";
	    String helpUrl = (String) config.getAllProperties().get(propertyName);
	    if (helpUrl == null) {
            helpUrl = "/vvchelp/index.jsp";
        }
	    return helpUrl;
	}

	/**
	 * Resolves the help URL against the root of the application host, and adds an entry only when
	 * the help URL lies on that same host. With the default help path, relativize gives a relative
	 * URI, and "/vvchelp/index.jsp" is cut at the slash at index 8 to "/vvchelp", which is then
	 * resolved back against the host root. A help URL on another host stays absolute after
	 * relativize, and the list is returned empty.
	 */
	protected List<URLInfo> getAdditionalUrlInfo() throws Exception {
	    List<URLInfo> info = new ArrayList<URLInfo>(1);
	    try {
    	    String appUrl = getFrontingAppUrl();
    	    URI hostUri = URI.create(appUrl).resolve("/");
            URI helpUri = hostUri.resolve(getHelpUrl());
            URI relativeUri = hostUri.relativize(helpUri);
            if (!relativeUri.isAbsolute()) {
                String helpPath = helpUri.getPath();
                // Searching from index 1 skips the leading slash, so only the first path segment
                // is kept; a one-segment path has no later slash and stays whole.
                int slash = helpPath.indexOf('/', 1);
                if (slash > 0) {
                    helpPath = helpPath.substring(0, slash);
                    helpUri = hostUri.resolve(helpPath);
                }
                String helpUrl = helpUri.toString();
                info.add(new URLInfo(helpUrl, Messages.RenameHelpDescription, appUrl));
            }
	    } catch (IllegalArgumentException e) {
	        // Ignore
	    }
	    return info;

	}

	/**
	 * Returns null when there is no system context or it has no ConfigService.
	 */
	public String getFrontingAppUrl() {
		RequestContext context;
		ConfigService config;
		if ((context = RequestContextFactory.getSystemContext()) != null
				&& (config = context.getConfigService()) != null) {
			return config.getAppFrontSideUrl();
		}
		return null;
	}

	@Override
	public boolean service(String method, HttpRequest request,
			HttpResponse response) throws IOException {
		if (getFrontingAppUrl() == null) {
			// Application URL is not yet set! We cannot service URL renames
			// without the application URL!
			setError(response, HttpServletResponse.SC_PRECONDITION_FAILED, "The server is not configured."); //$NON-NLS-1$
			// The 412 error is written here and the base class service is not called.
			return true;
		}
		return super.service(method, request, response);
	}


}
