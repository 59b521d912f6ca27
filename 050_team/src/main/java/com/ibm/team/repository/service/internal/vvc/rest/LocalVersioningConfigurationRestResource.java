/*
 * Handles the configuration endpoints of the local versioning REST layer: GET of one
 * configuration, POST for archive, restore or bulk lookup, and PUT for restricting access to a
 * team area or for renaming. Lookups and changes go through the configuration management services
 * of the base class, and results are serialized as JSON. Repository errors go through
 * sendRepoError, which prefers the structured three-part JSON error and otherwise falls back to a
 * plain status and message. The change set resource extends this class and handles its own paths
 * under configurations/changesets.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.vvc.AbstractLocalVersioningRestResource;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalVersioningConfigurationRestResource extends AbstractLocalVersioningRestResource
		implements ILocalVersioningRestResource {

	public static final String CONFIGURATION_ROOT_PATH = "configurations";
	
	public static final String ARCHIVE_PATH = CONFIGURATION_ROOT_PATH + "/archive";
	
	public static final String RESTORE_PATH = CONFIGURATION_ROOT_PATH + "/restore";
	
	public static final String RESTRICT_PATH = CONFIGURATION_ROOT_PATH + "/restrict";

	private static final String PARAM_CONFIGURATION_URI = "configurationUri";
	
	private static final String PARAM_TEAM_AREA_UUID = "teamAreaUuid";

	private static final String PARAM_QUERIES = "queries";

	public LocalVersioningConfigurationRestResource(ILocalVersioningRestService serviceContext) {
		super(serviceContext);
	}

	public static boolean canHandleResource(String resourceUri) {
		// Exact match on one of four paths; longer paths such as "configurations/changesets" are
		// not handled here.
		if (!CONFIGURATION_ROOT_PATH.equals(resourceUri) && !ARCHIVE_PATH.equals(resourceUri) && !RESTORE_PATH.equals(resourceUri) && !RESTRICT_PATH.equals(resourceUri)) {
			return false;
		}
		return true;
	}

	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String configurationUri = request.getParameter(PARAM_CONFIGURATION_URI);
		if (configurationUri == null) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_BAD_REQUEST,
					"configurationUri cannot be null");
		}

		try {
			LocalVersioningRestResourceBeans.ConfigurationDataBean responseBean = getConfiguration(configurationUri);

			// The component name is an extra: if its lookup fails, the configuration is still
			// returned without it.
			String componentUri = responseBean.getComponentUri();
			if (componentUri != null) {
				try {
					LocalVersioningRestResourceBeans.ComponentDataBean component = 
							this.getComponentDataBean(componentUri);
					responseBean.setComponenName(component.name);
				}
				// Ignore failures to get component
				catch (TeamRepositoryException e) {
					
				}
			}
						
			serializeConfigurationData(response, responseBean, null);
		} catch (ThreePartRestException e) {
			ThreePartRestException.sendJsonError(response, e);
		} catch (RestException e) {
			ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request, String body,
			HttpServletResponse response) throws IOException {
		try {
			// Archive and restore take the configuration from the configurationUri query parameter
			// and wrap it in a one-element list; the body is not read.
			if (ARCHIVE_PATH.equals(uri)) {
				String config = request.getParameter(PARAM_CONFIGURATION_URI);			
				archiveConfigurations(Collections.singletonList(config));
			}
			else if (RESTORE_PATH.equals(uri)) {
				String config = request.getParameter(PARAM_CONFIGURATION_URI);
				restoreConfigurations(Collections.singletonList(config));
			}
			else {
				// Bulk lookup: a body like
				// {"queries":[{"configurationUri":"a"},{"configurationUri":"b"}]} gives the list
				// [a, b] in the same order.
				List<String> configurations = new LinkedList<String>();
				ObjectMap jsonObject = JsonParser.DEFAULT.parse(body, ObjectMap.class);
				ObjectList queryJsonObject = jsonObject.getObjectList(PARAM_QUERIES);
				if (queryJsonObject == null) {
					throw new BadRequestException(
							"The request body is missing a required JSON object with a required property 'queries'.");
				}
				
				for (int i = 0; i < queryJsonObject.size(); i++) {
					configurations.add(queryJsonObject.getObjectMap(i).getString(PARAM_CONFIGURATION_URI));
				}

				Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean> confUriBeanMap = this.getConfigurations(configurations);
				serializeConfigurationData(response, confUriBeanMap, null);
			}
		} catch (ParseException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		} catch (TeamRepositoryException e) {
			// Repository failures fall back to 403 when no structured three-part error can be
			// sent.
			sendRepoError(e, HttpServletResponse.SC_FORBIDDEN, response);
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		}
	}

	@Override
	public void perform_PUT(String uri, HttpServletRequest request, String body,
			HttpServletResponse response) throws IOException {
		try {
			// Restrict reads both values from query parameters; any other path parses a JSON
			// configuration bean and updates its name and description by id.
			if (RESTRICT_PATH.equals(uri)) {
				String configurationUri = request.getParameter(PARAM_CONFIGURATION_URI);
				String teamAreaUuid = request.getParameter(PARAM_TEAM_AREA_UUID);
				this.setSecurityContext(configurationUri, teamAreaUuid);
			}
			else {
				LocalVersioningRestResourceBeans.ConfigurationDataBean configurationDataBean = JsonParser.DEFAULT.parse(body,
						LocalVersioningRestResourceBeans.ConfigurationDataBean.class);
				this.getInternalConfigManagementService().updateConfigurationNameAndDescription(
						configurationDataBean.getId(), configurationDataBean.getName(),
						configurationDataBean.getDescription());
			}
		} catch (ParseException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					e.getMessage());
		} catch (TeamRepositoryException e) {
			sendRepoError(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
		}
	}
	
	/**
	 * Uses the same status scheme as the other lookups: a null URI gives 400, a repository failure
	 * 500, and no bean 404.
	 */
	private LocalVersioningRestResourceBeans.ConfigurationDataBean getConfiguration(String configurationUri)
			throws RestException {

		LocalVersioningRestResourceBeans.ConfigurationDataBean response = null;
		if (configurationUri == null) {
			throw new RestException(400, "configurationUri cannot be null", new Object[0]);
		}
		try {
			response = getConfigurationDataBean(configurationUri);
		} catch (TeamRepositoryException e) {
			throw new RestException(500, e);
		}
		if (response == null) {
			throw new RestException(404, "Configuration not found: " + configurationUri,
					new Object[0]);
		}
		return response;
	}
	
	private Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean> getConfigurations(List<String> configurationUris) throws TeamRepositoryException {
		if (configurationUris == null) {
			throw new RestException(400, "configurationUris cannot be null", new Object[0]);
		}
		Map<String, LocalVersioningRestResourceBeans.ConfigurationDataBean> response = getConfigurationDataBeans(configurationUris);
		return response;
	}
	
	/**
	 * A list with more than one entry fails with 501; the one-element lists from perform_POST
	 * pass, so each call archives one configuration.
	 */
	private void archiveConfigurations(List<String> configurations) throws TeamRepositoryException {
		if (configurations.size() > 1) {
			throw new RestException(501, "Bulk restore is not yet supported", new Object[0]);
		}
		for (String configuration : configurations) {
			this.getConfigManagementService().archiveConfiguration(configuration);
		}
	}
	
	/**
	 * Applies the same one-entry limit as archiving, here to restore.
	 */
	private void restoreConfigurations(List<String> configurations) throws TeamRepositoryException {
		if (configurations.size() > 1) {
			throw new RestException(501, "Bulk restore is not yet supported", new Object[0]);
		}
		for (String configuration : configurations) {
			this.getConfigManagementService().restoreConfiguration(configuration);
		}
	}
	
	/**
	 * A null team area UUID is passed to the service as null; a present but unparsable one fails
	 * with 400 before the service is called.
	 */
	private void setSecurityContext(String configurationUri, String teamAreaUuidString) throws TeamRepositoryException {
		if (configurationUri == null) {
			throw new RestException(400, "configurationUri cannot be null", new Object[0]);
		}
		UUID teamAreaUuid = null;
		if (teamAreaUuidString != null) {
			try {
			  teamAreaUuid = UUID.valueOf(teamAreaUuidString);
			}
			catch (IllegalArgumentException exception) {
				throw new RestException(400, "teamAreaUuid must be a valid UUID value or null", new Object[0]);
			}
		}
		this.getConfigManagementService().setSecurityContext(configurationUri, teamAreaUuid);
	}

	/**
	 * trySendJsonError reports whether it wrote a structured error; only when it returns false is
	 * the plain error sent, with the fallback status and the throwable's message.
	 */
	private static void sendRepoError( Throwable t, int fallbackStatusCode, HttpServletResponse response)
		throws IOException
	{
		if (!ThreePartRestException.trySendJsonError(response, t, fallbackStatusCode)) {
			ServerHttpUtil.sendError(response, fallbackStatusCode, t.getMessage());
		}
	}
}
