/*
 * Serves the configuration explorer under /explore by resolving configurations from the metadata
 * model under read access, passing them to a viewpoint chosen by name, and returning that
 * viewpoint's JSON. The GET and POST forms of /configurations pick configurations the same way:
 * space plus uri, uri alone, space alone, or else every top-level configuration. The POST form
 * repeats this for each query in a JSON body. Unless archived configurations are asked for, an
 * archive filter is set on each viewpoint before its configurations are set up. Two further
 * endpoints answer with a Location header naming a configuration's parent or its parent snapshot.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.google.common.collect.Lists;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerViewpoint;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerViewpointFactory;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.FilterArchivedConfigruations;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.VvcExplorerFilter;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.VvcViewpoint;
import com.ibm.team.vvc.server.core.util.Queries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

@Path("/explore")
public class ConfigurationExplorerFrontService implements FrontingService {

	/**
	 * Name handed back by getFrontingName.
	 */
	protected static final java.lang.String FRONTING_NAME = "explore";
	
	@Override
	public String getFrontingName() {
		return FRONTING_NAME;
	}

	@Override
	public boolean includeInRootServices() {
		return false;
	}
	
	@GET
	@Path("/configurations")
	@Produces( {"application/json", "text/json"} )
	public String getWorkspaces(@Inject final RequestContext context, 
			@QueryParam("viewpoint") final String view,
			@QueryParam("includeArchived") final String includeArchived,
			@QueryParam("uri") final String configurationUri,
			@QueryParam("configurationSpace") final String configurationSpaceUri,
			@QueryParam("dimension") final String dimension,
			@QueryParam("debug") final Boolean debugFlag){

		// The parameters are checked in a fixed order, so the first case that matches decides the
		// result and later parameters are ignored.
		final Collection<Conf> configurations = MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Collection<Conf>>() {
			@Override
			public Collection<Conf> access(MetadataModel metadataModel) {
				if (configurationSpaceUri != null && configurationUri != null) {
					ConfSpace space = metadataModel.getConfSpace(configurationSpaceUri);
					Conf conf = MetadataModelManager.getConf(configurationUri);
					// Only the values of the space's enumValuesToConfs map count, so a uri outside
					// that map gives an empty set rather than an error.
					if (space.enumValuesToConfs.values().contains(conf)) {
						return Collections.singletonList(conf);
					} else {
						return Collections.emptySet();
					}
				}
				if (configurationUri != null) {
					// The literal "roots" selects the top-level configurations of every space
					// instead of one configuration.
					if ("roots".equals(configurationUri)) {
						return getTopLevelConfigurations();
					} else {
						Conf conf = MetadataModelManager.getConf(configurationUri);
						return Collections.singletonList(conf);
					}
				}
				if (configurationSpaceUri != null) {
					return ExplorerUtils.getTopLevelConfigurations(configurationSpaceUri);
				}
				return getTopLevelConfigurations();
			}
			
		});

		// The viewpoint name is passed on as given, and it is null when the request has no
		// viewpoint parameter.
		final VvcViewpoint viewpoint = ExplorerViewpointFactory.factory().get(view);
		List<VvcExplorerFilter> filters = new ArrayList<VvcExplorerFilter>();
		// Only a value that parseBoolean reads as true, such as "TRUE", keeps archived
		// configurations, so "yes" or "1" still adds the filter.
		if (includeArchived == null || !Boolean.parseBoolean(includeArchived)) {
			filters.add(new FilterArchivedConfigruations());
		}
		// Filters go in before setup so that they are in place when the configurations are set up.
		viewpoint.setupFilters(filters);
		viewpoint.setup(configurations);
		// A null or false debug flag skips the extra query for global configurations.
		if(Boolean.TRUE.equals(debugFlag)) {
			viewpoint.setupGlobalConfigurations(getGlobalConfigurations(context));
		}
		String jsonString = viewpoint.getViewAsJson();

		return jsonString;
	}

	@POST
	@Path("/configurations")
	@Produces( {"application/json", "text/json"} )
	public String getBulkWorkspaces(@Inject final RequestContext context){
		
		HttpRequest request = context.getRequest();

		// The cast relies on the request carrying a body, as a POST here does.
		HttpEntity requestEntity = ((BasicHttpEntityEnclosingRequest) request).getEntity();
		
		// Queries are kept in a set, so two queries with the same keys and values become one
		// result and one viewpoint.
		final Collection<Map<String,String>> queries = new HashSet<Map<String,String>>();
		
		try {
			final ObjectMapper jsonMapper = new ObjectMapper();
			final JsonNode rootNode = jsonMapper.readTree(requestEntity.getContent());
			final JsonNode workspaces = rootNode.get("queries");

			// The body is expected as {"queries":[{...}, ...]}, and every field of each query
			// object becomes one string entry in its map.
			for(final JsonNode request_node : workspaces) {
				final Iterator<String> fieldNamesIter = request_node.getFieldNames();
				final Map<String,String> queryFields = new HashMap<String,String>();
				while(fieldNamesIter.hasNext()) {
					final String fieldName = fieldNamesIter.next();
					final String fieldValue = request_node.get(fieldName).getValueAsText();
					queryFields.put(fieldName, fieldValue);
				}
				queries.add(queryFields);
			}
		} catch (JsonProcessingException e) {
			throw new ServerRuntimeException("Bulk request contained invalid JSON.", e); //$NON-NLS-1$
		} catch (Exception e) {
			// A body without "queries" makes the loop iterate over null, so it is reported through
			// this generic message and not the invalid-JSON one.
			throw new ServerRuntimeException("An unknown problem occured while attempting to parse the bulk request.", e); //$NON-NLS-1$
		}

		// The accessor gets a read-only view of the parsed queries.
		final Collection<Map<String,String>> finalQueries = Collections.unmodifiableCollection(queries);
		
		Map<Map<String,String>,Collection<Conf>> queryConfList = MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Map<Map<String,String>,Collection<Conf>>>() {
			@Override
			public Map<Map<String,String>,Collection<Conf>> access(MetadataModel metadataModel) {
				Map<Map<String,String>,Collection<Conf>> results = new HashMap<Map<String,String>,Collection<Conf>>(finalQueries.size());
				String configurationUri = null;
				String configurationSpaceUri = null;
				 
				Collection<Conf> matches = null;
				
				for (Map<String,String> query:finalQueries) {

					matches = new HashSet<Conf>();
					// Both URIs are reset for each query so that values from the previous query
					// cannot carry over.
					configurationUri = null;
					configurationSpaceUri = null;
					
					if (query.containsKey("uri")) {
						configurationUri = query.get("uri");
					}
					// The bulk form reads "confSpaceUri" where GET reads "configurationSpace", and
					// it has no "roots" case, so "roots" is looked up as an ordinary configuration
					// uri.
					if (query.containsKey("confSpaceUri")) {
						configurationSpaceUri = query.get("confSpaceUri");
					}
					
					if (configurationSpaceUri != null && configurationUri != null) {
						ConfSpace space = metadataModel.getConfSpace(configurationSpaceUri);
						Conf conf = MetadataModelManager.getConf(configurationUri);
						if (space.enumValuesToConfs.values().contains(conf)) {
							matches.add(conf);
						}
					} else if (configurationUri != null) {
						Conf conf = MetadataModelManager.getConf(configurationUri);
						matches.add(conf);
					} else if (configurationSpaceUri != null) {
						matches.addAll(ExplorerUtils.getTopLevelConfigurations(configurationSpaceUri));
					} else {
						matches.addAll(getTopLevelConfigurations());
					}

					// Each query map is itself the key, so it must not change after it is put here
					// or the lookup below would miss it.
					results.put(query, matches);					
				}
				return results;
			}
			
		});
				
		// A hash set does not keep request order, so the JSON lists the viewpoints in no set
		// order.
		Collection<VvcViewpoint> viewpoints = new HashSet<VvcViewpoint>();
		
		for (Map<String,String> query:queryConfList.keySet()) {
			//the viewpoint is mandatory when doing bulk explorer requests.
			if (!query.containsKey("viewpoint")) {
				// One query without a viewpoint fails the whole request, and this happens only
				// after every query has already been resolved against the model.
				throw new ServerRuntimeException("Bulk explorer query must have a 'viewpoint'!");
			}			

			final String view = query.get("viewpoint");

			final VvcViewpoint viewpoint = ExplorerViewpointFactory.factory().get(view);
			
			List<VvcExplorerFilter> filters = new ArrayList<VvcExplorerFilter>();
			// A missing includeArchived key gives parseBoolean(null), which is false, so the
			// archive filter is added.
			if (!Boolean.parseBoolean(query.get("includeArchived"))) {
				filters.add(new FilterArchivedConfigruations());
			}
			viewpoint.setupFilters(filters);
			viewpoint.setup(queryConfList.get(query));
			viewpoints.add(viewpoint);
		}
		
		
		
		String jsonString = ExplorerViewpoint.viewsToJson(viewpoints);
		
		return jsonString;
	}

	private Collection<String> getGlobalConfigurations(RequestContext context) {
		
		// Runs the stored global-configurations query with no arguments and collects its "uri"
		// values.
		Query query = Query.of(Queries.getGlobalConfigurations, new Object[]{});
        return context.getQueryService().queryForValue(query, "uri", new QOption[0]);//$NON-NLS-1$
	}

	/**
	 * Collects the top-level configurations of every space, one space after another, in a single
	 * read access.
	 */
	public Collection<Conf> getTopLevelConfigurations() {
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<Collection<Conf>>() {
			@Override
			public Collection<Conf> access(MetadataModel metadataModel) {
				List<Conf> res = Lists.newArrayList();
				for (final ConfSpace space:metadataModel.getAllSpaces()) {
					res.addAll(ExplorerUtils.getTopLevelConfigurations(space.getUri()));
				}
				return res;
			}
			
		});
	}

	@GET
	@Path("/parent")
	public void doGetParent(
			@Inject final RequestContext context, 
			@QueryParam("configuration") final String configurationUri) {
		// A missing parameter fails the request instead of looking up a null uri.
		if (configurationUri == null) {
			throw new ServerRuntimeException("Invalid: parameter configuration is null");
		}
		Conf parent = ExplorerUtils.getParent(configurationUri);
		// When no parent is found, no Location header is set and the response carries nothing.
		if (parent != null) {
			context.getResponse().setHeader("Location", parent.getUri());
		}
	}
	
	@GET
	@Path("/parentSnapshot")
	public void doGetParentSnapshot(
			@Inject final RequestContext context, 
			@QueryParam("configuration") final String workspaceUri) {
		if (workspaceUri == null) {
			throw new ServerRuntimeException("Invalid: parameter configuration is null");
		}
		// As with doGetParent, a null result leaves the Location header unset.
		String parentSnapshotUri = ExplorerUtils.getParentSnapshotUri(workspaceUri);
		if (parentSnapshotUri != null) {
			context.getResponse().setHeader("Location", parentSnapshotUri);
		}
	}
}
