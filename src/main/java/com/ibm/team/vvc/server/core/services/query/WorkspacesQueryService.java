package com.ibm.team.vvc.server.core.services.query;

import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.SnapshotsFilter;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.VvcFilter;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.WorkspacesFilter;
import com.ibm.team.vvc.server.core.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

/**
 * VVC WorkspacesQueryService
 * 
 * plugin service to provide workspaces in a JSON array, given a search query
 * with regex term to find matching titles. Optionally it also takes a parameter
 * "space" which will constrain the search within a particular configuration
 * space.
 * 
 */
@Path("/WorkspacesQuery")
public class WorkspacesQueryService implements FrontingService,
		UsesRequestContext {
	/**
	 * The context is not kept because all data is read through MetadataModelManager.
	 */
	@Override
	public void setRequestContext(RequestContext context) {
		// Do nothing.
	}

	/**
	 * Invoked when a GET request is encountered by this service 
	 * @param regexTerm Java Regular Expression to search for 
	 * @param spaceUri Base configuration space uri to restrict search space
	 * @return Array of workspaces in JSON format 
	 */
	@GET
	@Path("/query")
	@Produces({ "application/json", "text/json" })
	public String doGetJson(@QueryParam("query") String regexTerm,
			@QueryParam("space") String spaceUri,
			@QueryParam("validTypes") String validTypes,
			@QueryParam("findParentsOf") String findParents) {
		// GET and POST share one implementation and differ only in where their parameters come
		// from.
		return findWorkspacesByTitle(regexTerm, spaceUri, validTypes,findParents);
	}

	/**
	 * Invoked when a POST request is encountered by this service. 
	 * @param request request whose JSON body holds the search parameters
	 * @param response HTTP response
	 * @return Array of workspaces in JSON format 
	 */
	@POST
	@Path("/query")
	@Produces({ "application/json", "text/json" })
	public String doPostJson(@Inject final HttpRequest request,
			@Inject final HttpResponse response) {
		// The body must be a JSON object. Absent keys become null, matching an absent GET
		// parameter, and non-string values are converted with toString.
		final JSONObject jsonData = (JSONObject) ConverterUtil.toJson(request);
		String regexTerm = jsonData.get("query") != null ? jsonData.get(
				"query").toString() : null;
		String spaceUri = jsonData.get("space") != null ? jsonData.get("space")
				.toString() : null;
		String validTypes = jsonData.get("validTypes") != null ? jsonData.get(
				"validTypes").toString() : null;
		String findParentsOf = jsonData.get("findParentsOf") != null ? jsonData
				.get("findParentsOf").toString() : null;
		return findWorkspacesByTitle(regexTerm, spaceUri, validTypes,findParentsOf);
	}

	/*
	 * Filter the results given the specified regular expression term to match
	 * a-posteriori
	 */
	private Collection<Conf> filterResults(Collection<Conf> configurations,
			Pattern searchTermPattern, Collection<VvcFilter> filters) {
		// Results are kept in a set so each Conf is added once.
		Collection<Conf> results = new HashSet<Conf>(10);
		for (Conf obj : configurations) {
			final Matcher matcher = searchTermPattern.matcher(obj.title);
			// lookingAt anchors the match at the start of the title but does not require a full
			// match: "ab" matches "abc" but not "xab". Archived configurations are always
			// excluded.
			if (matcher.lookingAt() && !results.contains(obj.getUri()) && obj.state != Conf.STATE.ARCHIVED) {
				// With no type filters, every title match is kept. Otherwise a configuration needs
				// to pass just one filter.
				if (filters.isEmpty()) {
					results.add(obj);
				} else {
					for (VvcFilter f : filters) {
						if (f.matches(obj)) {
							results.add(obj);
							break;
						}
					}
				}
			}
		}
		return results;
	}

	/*
	 * Implementation: Get workspaces matching input regexTerm, and an optional
	 * space uri to constrain the search.
	 */
	private String findWorkspacesByTitle(final String regexTerm,
			final String spaceUri, final String validTypes, final String findParentsOf) {
		// The JSON is built inside the accessor, so the metadata model is read only within
		// readAccess.
		String jsonResult = (String) MetadataModelManager
				.readAccess(new MetadataModelManager.Accessor() {
					@Override
					public Object access(MetadataModel metadataModel) {
						Collection<Conf> results = new HashSet<Conf>(10);

						// The output of Util.makeFilteredTerm, not the raw term, is what gets
						// compiled.
						String filteredTerm = Util.makeFilteredTerm(regexTerm);
						Collection<ConfSpace> spaces;
						// An empty space URI behaves like null and searches every space.
						if (spaceUri != null && !spaceUri.isEmpty()) {
							spaces = new ArrayList<ConfSpace>(1);
							spaces.add(metadataModel.getConfSpace(spaceUri));
						} else {
							spaces = metadataModel.getAllSpaces();
						}

						Collection<VvcFilter> filters = new ArrayList<VvcFilter>();
						if (validTypes != null) {
							// Types are matched by case-insensitive substring, so
							// "Snapshots,Workspaces" enables both filters. A value naming neither
							// adds no filter and keeps all types.
							if (validTypes.toLowerCase().contains("snapshot")) {
								filters.add(new SnapshotsFilter());
							}
							if (validTypes.toLowerCase().contains("workspace")) {
								filters.add(new WorkspacesFilter());
							}
						}

						// CASE_INSENSITIVE applies the same ignore-case matching to titles.
						final Pattern searchTermPattern = Pattern.compile(
								filteredTerm, Pattern.CASE_INSENSITIVE);

						for (final ConfSpace space : spaces) {
							final Collection<Conf> configurations = space.enumValuesToConfs
									.values();
							// Configurations from all selected spaces are merged first and then
							// filtered in one pass.
							results.addAll(configurations);
						}
						results = filterResults(results, searchTermPattern,
								filters);

						ByteArrayOutputStream out = new ByteArrayOutputStream();
						JsonFactory jsonFactory = new JsonFactory();
						JsonGenerator jsonGenerator;
						try {
							jsonGenerator = jsonFactory.createJsonGenerator(
									out, JsonEncoding.UTF8);
							// The output shape is {"resultUris":["uri1","uri2"]}, and with no
							// matches it is {"resultUris":[]}.
							jsonGenerator.writeStartObject();
							jsonGenerator.writeArrayFieldStart("resultUris");
							// Output order follows HashSet iteration, so it is unspecified.
							for (Conf w : results) {
								jsonGenerator.writeString(w.getUri());
							}
							jsonGenerator.writeEndArray();
							jsonGenerator.writeEndObject();
							jsonGenerator.flush();
							jsonGenerator.close();
						} catch (IOException e) {
							throw new ServerRuntimeException(
									"Error generating JSON results!");
						}
						return out.toString();
					}
				});
		return jsonResult;
	}

	@Override
	public String getFrontingName() {
		return "workspacesQueryService";
	}

	@Override
	public boolean includeInRootServices() {
		return false;
	}
}
