/*
 * Serves JSON descriptions of configurations and configuration spaces to a client. Each can be
 * fetched one at a time through a GET with a 'uri' query parameter, or in bulk through a POST
 * whose body holds a 'queries' array of objects with 'uri' fields. Configuration URIs that start
 * with the global configuration prefix are rendered by a separate path. All other URIs are
 * resolved to Conf objects and rendered with the permissions the caller holds on each. Space
 * lookups read the metadata model through MetadataModelManager.readAccess, and failures surface as
 * a ServerRuntimeException.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.internal.globalConfiguration.GlobalConfigurationUtil;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.ToJsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

@Path("/client")
public class ClientCacheResourceFrontService implements FrontingService {

	protected static final java.lang.String FRONTING_NAME = "client";
	
	@Override
	public String getFrontingName() {
		return FRONTING_NAME;
	}

	@Override
	public boolean includeInRootServices() {
		// Keeps these endpoints out of the root services listing.
		return false;
	}
	
	@GET
	@Path("/configuration")
	@Produces( {"application/json", "text/json"} )
	public String doGetConfiguration(
			@Inject final RequestContext context, @QueryParam("uri") final String configurationUri) {
		if (configurationUri == null || configurationUri.isEmpty()) {
			throw new ServerRuntimeException("The 'uri' query parameter cannot be null or empty!"); //$NON-NLS-1$
		}
		
		// Global configuration URIs are handled by the global configuration renderer and never
		// reach the local lookup or the permission check below.
		if (GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, configurationUri)) {
			return ToJsonUtil.globalConfToJson(context, configurationUri);
		}
		
		final Conf conf = MetadataModelManager.getConf(configurationUri);
		if (conf == null) {
			throw new ServerRuntimeException("Could not find a configuration for uri '" + configurationUri + "', something may have gone wrong."); //$NON-NLS-1$
		}
		
		// Permissions are computed for the caller from the request context and embedded in the
		// JSON together with the configuration.
		SecurityService.Permissions permissions = ExplorerUtils.getPermissions(conf, context);
		return ToJsonUtil.confToJson(conf, "", permissions);
	}
	
	@POST
	@Path("/configurations")
	@Produces( {"application/json", "text/json"} )
	public String doGetConfigurations(@Inject final RequestContext context) {
		HttpRequest request = context.getRequest();
		// Assumes the POST carries a body; the cast sits before the try, so a request of another
		// type fails with a ClassCastException rather than the bulk-request error below.
		HttpEntity requestEntity = ((BasicHttpEntityEnclosingRequest) request).getEntity();

		try {
			Collection<Conf> configurations = new ArrayList<Conf>();
			Collection<String> globalConfigurations = new ArrayList<String>();

			// Permissions are kept per Conf so the renderer can pair each local configuration with
			// the caller's rights.
			Map<Conf, SecurityService.Permissions> configurationPermissionsMap = new HashMap<Conf, SecurityService.Permissions>();
			
			final ObjectMapper jsonMapper = new ObjectMapper();
			final JsonNode rootNode = jsonMapper.readTree(requestEntity.getContent());
			
			// For a body such as {"queries":[{"uri":"a"},{"uri":"b"}]} the loop visits two nodes.
			// A node without 'uri' is skipped, and a body without 'queries' fails while iterating
			// and is reported as the bulk error.
			final JsonNode workspaces = rootNode.get("queries"); //$NON-NLS-1$

			for (final JsonNode request_node : workspaces) {
				if (request_node.has("uri")) { //$NON-NLS-1$
					final String confUri = request_node.get("uri").getValueAsText(); //$NON-NLS-1$
					// Each URI goes to exactly one bucket: global ones are rendered by URI alone,
					// and local ones are resolved and given permissions.
					if (GlobalConfigurationUtil.startsWithGlobalConfigurationUri(context, confUri)) {
						globalConfigurations.add(confUri);
					} else {
						final Conf conf = MetadataModelManager.getConf(confUri);
						configurations.add(conf);
						
						configurationPermissionsMap.put(conf, ExplorerUtils.getPermissions(conf, context));
					}
				}
			}
			
			return ToJsonUtil.confsToJson(context, configurations, globalConfigurations, "", configurationPermissionsMap);

		} catch (Exception ex) {
			throw new ServerRuntimeException("Could not process BULK configuration request!", ex); //$NON-NLS-1$
		}
	}
		
	@GET
	@Path("/space")
	@Produces( {"application/json", "text/json"} )
	public String doGetSpace(
			@Inject final RequestContext context, @QueryParam("uri") 
			final String spaceUri) {
		if (spaceUri == null || spaceUri.isEmpty()) {
			throw new ServerRuntimeException("The 'uri' query parameter cannot be null or empty!"); //$NON-NLS-1$
		}
		// The lookup runs inside readAccess, which hands the metadata model to the accessor and
		// returns the accessor's result.
		final ConfSpace space = MetadataModelManager.readAccess(new MetadataModelManager.Accessor<ConfSpace>() {

			@Override
			public ConfSpace access(MetadataModel metadataModel) {
				return metadataModel.getConfSpace(spaceUri);
			}
		});
		if (space == null) {
			throw new ServerRuntimeException("Could not find a configuration space for uri '" + spaceUri + "', something may have gone wrong."); //$NON-NLS-1$
		}
		
		return ToJsonUtil.ConfSpaceToJson(space);
	}

	@POST
	@Path("/spaces")
	@Produces( {"application/json", "text/json"} )
	public String doGetSpaces(@Inject final RequestContext context) {
		HttpRequest request = context.getRequest();
		HttpEntity requestEntity = ((BasicHttpEntityEnclosingRequest) request).getEntity();

		try {
			// URIs are gathered first, so parsing finishes before the model is read; the capacity
			// of 5 is only an initial size.
			final Collection<String> spaceUris = new ArrayList<String>(5);

			final ObjectMapper jsonMapper = new ObjectMapper();
			final JsonNode rootNode = jsonMapper.readTree(requestEntity.getContent());
			
			final JsonNode workspaces = rootNode.get("queries"); //$NON-NLS-1$

			for (final JsonNode request_node : workspaces) {
				if (request_node.has("uri")) { //$NON-NLS-1$
					spaceUris.add(request_node.get("uri").getValueAsText()); //$NON-NLS-1$
				}
			}
			// All spaces are looked up and rendered within one readAccess call, and they appear in
			// the order their URIs came in the body.
			return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<String>() {

				@Override
				public String access(MetadataModel metadataModel) {
					final Collection<ConfSpace> spaces = new ArrayList<ConfSpace>(5);
					for (final String spaceUri : spaceUris) {
						spaces.add(metadataModel.getConfSpace(spaceUri));
					}
					return ToJsonUtil.ConfSpacesToJson(spaces);
				}
			});

		} catch (Exception ex) {
			throw new ServerRuntimeException("Could not process BULK configuration space request!", ex); //$NON-NLS-1$
		}
	}
}
