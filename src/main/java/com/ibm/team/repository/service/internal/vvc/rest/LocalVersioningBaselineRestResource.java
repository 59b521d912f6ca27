/*
 * Creates baselines from a JSON POST to "configurations/baselines". The body is parsed into a
 * ConfigurationBean. doPostBaseline checks the name and parent stream, then creates the baseline
 * through one of two services depending on whether the application is configuration aware. The new
 * baseline's identifier is written back through the inherited serializeConfigurationData. GET and
 * PUT come unchanged from the configuration resource this class extends.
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
import com.ibm.team.repository.service.internal.vvc.rest.LocalVersioningRestResourceBeans.ConfigurationBean;
import com.ibm.team.repository.service.vvc.ILocalVersioningRestService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LocalVersioningBaselineRestResource extends LocalVersioningConfigurationRestResource implements ILocalVersioningRestResource {

	public static final String BASELINE_ROOT = "baselines"; //$NON-NLS-1$
	public static final String CONFIGURATION_BASELINE_PATH = "configurations/baselines"; //$NON-NLS-1$

	public LocalVersioningBaselineRestResource(ILocalVersioningRestService serviceContext) {
		super(serviceContext);
	}
	
	/**
	 * Accepts only the exact path. Being static, it hides rather than overrides the parent's
	 * check, and the router calls each class's version by name.
	 */
	public static boolean canHandleResource(String resourceUri) {
		return CONFIGURATION_BASELINE_PATH.equals(resourceUri);
	}
	
	@Override
	public void perform_POST(String uri, HttpServletRequest request, String requestEntity, HttpServletResponse response)
			throws IOException {
		// Parse failures answer 500; a missing name or parent stream raises RestException, which
		// answers 400.
		try {

			ConfigurationBean postData = JsonParser.DEFAULT.parse(requestEntity, ConfigurationBean.class);
			String newConfiguration = doPostBaseline(postData);
			serializeConfigurationData(response, newConfiguration, null);
		} catch (ParseException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (RestException e) {
			ServerHttpUtil.sendError(response, e.getStatus(), e.getMessage());
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (SerializeException e) {
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Name and configurationId are required, and description is optional. In configuration-aware
	 * mode the configurationId must be a UUID string, because it becomes the parent item handle,
	 * and the result is the new item's UUID value. Otherwise the local service receives the id as
	 * given and returns its own identifier string.
	 */
	public String doPostBaseline(ConfigurationBean cb) throws TeamRepositoryException {
		String name = cb.getName();
		if (name == null) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "Baseline name cannot be null");  //$NON-NLS-1$
		}
		String stream = cb.getConfigurationId();
		if (stream == null) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, "Parent stream (configurationId) cannot be null"); //$NON-NLS-1$
		}
		String response = null;
		
		if (isApplicationConfigurationAware()) {
			IConfiguration config = (IConfiguration) IConfiguration.ITEM_TYPE.createItem();
			config.setName(name);
			config.setDescription(cb.getDescription());
			// The new baseline item is created in the public context.
			config.setContextId(IContext.PUBLIC);
			// The parent handle carries only the stream's item id, with no state id.
			IConfigurationHandle parentHandle = (IConfigurationHandle) IConfiguration.ITEM_TYPE.createItemHandle(UUID.valueOf(stream), null);
			
			IConfiguration newConfiguration = getConfigAwareManagementService().createBaseline(config, parentHandle);
			response = newConfiguration.getItemId().getUuidValue();
		} else {
			response = getConfigManagementService().createBaseline(stream, name, cb.getDescription());
		}
		return response;
	}
	

	
	
}
