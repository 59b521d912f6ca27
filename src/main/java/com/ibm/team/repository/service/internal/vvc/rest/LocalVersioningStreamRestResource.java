/*
 * Creates a stream from a JSON POST body and writes the new stream's id back to the response.
 * perform_POST parses the body into a ConfigurationBean and passes it to doPostStream, which
 * checks the name and then picks one of two creation paths depending on
 * isApplicationConfigurationAware. In both paths a supplied baseline wins: the stream is created
 * from it, and otherwise a root stream is created for the given component. Failures become HTTP
 * errors via ServerHttpUtil.sendError. A RestException keeps its own status, and every other
 * failure becomes 500.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IComponentHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalVersioningStreamRestResource extends LocalVersioningConfigurationRestResource implements ILocalVersioningRestResource {

	public LocalVersioningStreamRestResource(ILocalVersioningRestService serviceContext) {
		super(serviceContext);
	}

	public static final String STREAM_ROOT = "streams";
	public static final String CONFIGURATION_STREAM_PATH = "configurations/streams";

	/**
	 * Returns true if the provided resourceUri can be handled by this handler.
	 * 
	 * @param resourceUri
	 * @return true if the handler can process the resource, otherwise false
	 */
	public static boolean canHandleResource(String resourceUri) {
		// Only an exact match of "configurations/streams" is accepted. Subpaths or a trailing
		// slash do not match, and a null uri returns false.
		return CONFIGURATION_STREAM_PATH.equals(resourceUri);
	}

	public void perform_POST(String uri, HttpServletRequest request, String body, HttpServletResponse response) throws IOException {
		String newConfiguration;
		try {

			// A malformed body raises ParseException, which the catch below reports as status 500.
			LocalVersioningRestResourceBeans.ConfigurationBean postData = JsonParser.DEFAULT.parse(body, LocalVersioningRestResourceBeans.ConfigurationBean.class);
			newConfiguration = doPostStream(postData);
			serializeConfigurationData(response, newConfiguration, null);

		} catch (ParseException e1) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e1.getMessage());
		} catch (RestException e1) {
			// The status carried by the exception is passed through, such as the 400 thrown by
			// doPostStream for a missing name or component.
			ServerHttpUtil.sendError(response, e1.getStatus(), e1.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Creates a stream, either from a baseline or as a root stream of a component.
	 * 
	 * @param configurationBean
	 * @return the id of the new stream
	 * @throws TeamRepositoryException
	 */
	private String doPostStream(LocalVersioningRestResourceBeans.ConfigurationBean configurationBean) throws TeamRepositoryException {
		String response = null;
		String name = configurationBean.getName();
		// The name is checked before either creation path, so both paths require it.
		if (name == null) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "name cannot be null");
		}
		String baseline = configurationBean.getConfigurationId();
		String description = configurationBean.getDescription();
		String configurationSpace = configurationBean.getComponent();
		// The configuration-aware path returns here and does its own baseline/component
		// validation, so the checks below apply only to the other path.
		if (isApplicationConfigurationAware()) {
			return createStreamConfigurationAware(name, description, baseline, configurationSpace);
		}
		// If both a baseline and a component are given, the component is ignored and the stream is
		// created from the baseline.
		if (baseline != null) {
			response = getConfigManagementService().createStreamFromBaseline(baseline, name, description);
		} else {
			if (configurationSpace == null) {
				throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
						"configurationSpace (component) cannot be null if a baseline (configurationId) is not provided");
			}
			response = getConfigManagementService().createRootStream(configurationSpace, name, description);
		}
		return response;
	}

	private String createStreamConfigurationAware(String name, String description, String baseline,
			String configurationSpace) throws TeamRepositoryException {
		IConfiguration newConfiguration;
		if (baseline != null) {
			// The new configuration item is built locally with the request's name and description
			// in the public context, and the service then creates it under the parent handle.
			IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
			config.setName(name);
			config.setDescription(description);
			config.setContextId(IContext.PUBLIC);
			// The baseline string is turned into a UUID and used as the parent handle, so it must
			// be a configuration item id.
			IConfigurationHandle parentHandle = (IConfigurationHandle) IConfiguration.ITEM_TYPE.createItemHandle(
					UUID.valueOf(baseline), null);
			newConfiguration = getConfigAwareManagementService().createStream(config, parentHandle);
			// The id returned to the client is the UUID string of the created item.
			return newConfiguration.getItemId().getUuidValue();
		} else if (configurationSpace != null) {
			IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
			config.setName(name);
			config.setDescription(description);
			config.setContextId(IContext.PUBLIC);
			// The component string is resolved to a UUID through getComponentId before a component
			// handle can be built.
			UUID component = getComponentId(configurationSpace);
			IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(component,
					null);
			newConfiguration = getConfigAwareManagementService().createRootStream(config, componentHandle);
			return newConfiguration.getItemId().getUuidValue();
		} else {
			// This is reached when neither a baseline nor a component was sent, and it uses the
			// same 400 message as the other path.
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
					"configurationSpace (component) cannot be null if a baseline (configurationId) is not provided");
		}
	}

}
