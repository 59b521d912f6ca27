/*
 * Registers this server with a rootservices endpoint posted by a client. handle routes only POST
 * to doPost. doPost refuses a different rootservices once one is stored, and records the request's
 * base URL in frontsideUrl. It then defers to the base registration flow. saveProperties rewrites
 * the friends config and calls registerJts, which stores the endpoint URLs and a fresh
 * storage-area name and re-runs CommonInitializer.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.util.HttpRequestUtil;
import com.ibm.team.jfs.app.servlet.util.BaseRegistrationService;
import com.ibm.team.lpa.common.CommonInitializer;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.clients.FriendsClient;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * Registers the LPA with the JTS information specified.
 */
public class JtsRegistrationService extends BaseRegistrationService implements HttpRequestHandler {

	/**
	 * Instance state shared between doPost and registerJts. It must be assigned before
	 * saveProperties runs, because registerJts writes it into the stored properties.
	 */
	private String frontsideUrl;

	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
			IOException {
		if (HttpMethod.POST.equals(HttpMethod.valueOf(request.getRequestLine().getMethod()))) {
			doPost(request, response);
		} else {
			// Every method other than POST gets 501 without touching the body.
			response.setStatusCode(HttpStatus.SC_NOT_IMPLEMENTED);
		}
	}

	@Override
	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		LpaPropertiesClient lpaPropsClient = LpaPropertiesClient.instance();
		Properties props = lpaPropsClient.getLpaProperties();
		String existingJfsRootServices = lpaPropsClient.getJfsRootServices(props);
		// A null or empty stored value means no registration exists yet, so any rootservices is
		// accepted. Re-posting the same value as the stored one is allowed and re-registers.
		if (existingJfsRootServices != null && existingJfsRootServices.length() != 0) {
			// The LPA is already registered. Error if they're trying to register to a different rootservices.
			Map<String, String[]> requestParameterMap = HttpRequestUtil.getRequestParameterMap(request);
			String requestRootservices = HttpRequestUtil.getFirstNonNullParamValue(requestParameterMap, "rootservices"); //$NON-NLS-1$
			if (!existingJfsRootServices.equals(requestRootservices)) {
				throw new HttpBadRequestException(Messages.getServerString("JtsRegistrationService.LPAAlreadyRegistered")); //$NON-NLS-1$
			}
		}

		String path = RequestParams.getPathInfo(request.getParams());
		String reqUri = request.getRequestLine().getUri();
		// The front-side URL is the request URI cut at the last occurrence of the path info. For
		// example, "/a/b/reg" with path "/reg" gives "/a/b". If the path is absent, lastIndexOf
		// returns -1 and substring throws.
		this.frontsideUrl = reqUri.substring(0, reqUri.lastIndexOf(path));
		super.doPost(request, response);
	}

	protected void saveProperties(Properties properties) throws IOException {
		writeNewFriendsRdf(FriendsClient.instance().getFriendsConfig());
		// The three values are read from the saved properties by key. A missing
		// serverRenameEventIds arrives as null.
		registerJts(properties.getProperty("rootservices"), properties.getProperty("discoveryService"), properties.getProperty("serverRenameEventIds")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void registerJts(String rootServices, String discoveryUrl, String mappingEventIds) throws IOException {
		// Registration is flagged as attempted before anything is written, so the flag is set even
		// if a later step throws.
		ConfigurationState.INSTANCE.setRegistrationAttempted();
		LpaPropertiesClient lpaPropsClient = LpaPropertiesClient.instance();
		Properties props = lpaPropsClient.getLpaProperties();
		// Generate unique storage area
		lpaPropsClient.setStorageAreaName(props, "com.ibm.team.lpa." + UUID.randomUUID()); //$NON-NLS-1$
		lpaPropsClient.setJfsRootServices(props, rootServices);
		lpaPropsClient.setJtsDiscoveryUrl(props, discoveryUrl);
		lpaPropsClient.setFrontsideUrl(props, frontsideUrl);
		// The mapping IDs are set only when supplied, which keeps any value already in the
		// properties.
		if (mappingEventIds != null) {
			lpaPropsClient.setMappingEventIds(props, mappingEventIds);
		}
		lpaPropsClient.writeLpaProperties(props);

		// Now that we've got all the JTS params, attempt to initialize the services.
		CommonInitializer.instance().initialize();
	}

	private void writeNewFriendsRdf(FriendsConfig friendsConfig) throws IOException {
		// The config read in saveProperties is written back unchanged through the same client.
		FriendsClient.instance().updateFriendsConfig(friendsConfig);
	}

}
