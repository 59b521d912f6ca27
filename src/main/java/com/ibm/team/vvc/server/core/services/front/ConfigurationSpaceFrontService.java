/*
 * Exposes configuration spaces over HTTP under /spaces, passing single-resource reads, updates and
 * deletes to the inherited model front service, which the constructor binds to
 * ConfigurationSpaceService. Creation parses an RDF body into a ConfigurationSpace and passes it
 * to the same CRUD service, with the owning context and visibility taken from request headers.
 * Both listing endpoints fetch every space, sort the spaces by URI and set an MD5 ETag over the
 * concatenated URIs, so the tag does not depend on the order the service returns them in. Name
 * search compiles a case-insensitive pattern and scans the metadata model inside a read accessor.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Comment;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HeaderParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.RequireRole;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.JenaUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.metadata.ConfSpace;
import com.ibm.team.vvc.server.core.metadata.MetadataModel;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationSpaceService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

@Path("/spaces")
public class ConfigurationSpaceFrontService extends AbstractModelFrontService<ConfigurationSpace> {

	/**
	 * Maps the search wildcard "*" to the regex fragment ".*" that the name search appends
	 * wherever a wildcard is pending.
	 */
	private static final Map<String, String> metamap = new HashMap<String,String>();
	
	static {
		metamap.put("*", ".*");
		// FIXME more escaping??
		metamap.put("\\", "\\\\");
	}
	
	/**
	 * Binds the inherited CRUD handling to ConfigurationSpaceService; later methods cast
	 * getCrudService() to that class to reach its space-specific lookups.
	 */
	public ConfigurationSpaceFrontService() {
		super(ConfigurationSpaceService.class);
	}

	@HEAD
	@Path("/{resourceName}")
	@Override
	public void doHead(@PathParam("resourceName") String name) {
		super.doHead(name);
	}

	@GET
	@Produces({"application/rdf+xml", "application/xml", "*/*"})
	@Path("/{resourceName}")
	@Override
	public Model doGet(@PathParam("resourceName") String name) {
		return super.doGet(name);
	}

	@GET
	@Produces({"application/json", "text/json"})
	@Path("/{resourceName}")
	@Override
	public HttpEntity doGetJson(@PathParam("resourceName") String name) {
		return super.doGetJson(name);
	}

	/**
	 * Creates a space from an RDF request body and requires the JazzProjectAdmins role; the
	 * X-Jazz-Owning-Context header becomes the security context passed to create, and
	 * X-Jazz-Visibility is mapped through ConfigurationSpace.Visibility.get.
	 */
	@POST
	@RequireRole("JazzProjectAdmins")
	public void doPost(@Inject HttpRequest request, @Inject HttpResponse response,
					   @HeaderParam("X-Jazz-Owning-Context") String securityContext,
					   @HeaderParam("X-Jazz-Visibility") String type) {
		Model requestBody = extractRdf(request);
				
		ConfigurationSpace requestedObj = new ConfigurationSpace();
		RdfSerializer.load(requestedObj, requestBody);
		
		// Visibility is set after the RDF is loaded, so the header value replaces anything the
		// body set.
		requestedObj.setVisibility(ConfigurationSpace.Visibility.get(type));
	
		getCrudService().create(securityContext, requestedObj);
		// Headers are added only after create returns, so they see the object as create left it;
		// the status is then 201 Created.
		addResponseHeaders(requestedObj);
		response.setStatusCode(HttpStatus.SC_CREATED);
	}

	@PUT
	@Path("/{resourceName}")
	@Override
	public void doUpdate(@PathParam("resourceName") String name) {
		super.doUpdate(name);
	}

	@DELETE
	@Path("/{resourceName}")
	@Override
	public void doDelete(@PathParam("resourceName") String name) {
		super.doDelete(name);
	}
	
	@GET
	@Path("/query")
	public void doQueryUsingContext(@QueryParam("configurationUri") String configurationUri) {
		String space = null;
		space = ((ConfigurationSpaceService)getCrudService()).getSpaceForConfiguration(configurationUri);
		if (space != null && space.length() > 0) {
			context.getResponse().addHeader("Location", space);
		}
	}
	
	@GET
	@Produces({"application/json", "text/json"})
	@Path("/search")
	@Comment("Searches for configruation spaces by name")
	public String getSpacesByname(@QueryParam("searchTerm") String searchTerm) {
		// An empty term returns an empty list at once; otherwise it would become "**", which
		// builds ".*" and matches every title.
		if (searchTerm == null || searchTerm.isEmpty()) {
			return "{resultUris:[]}";
		}
		// add * characters which will be replaced by .*, which means that matches
		// are "contains" instead of "startsWith"
		searchTerm = new StringBuilder("*").append(searchTerm).append("*").toString();
		// every other character of the search term is matched literally
		StringBuilder regex = new StringBuilder();
		boolean wildcardPending = false;
		// A limit of -1 keeps trailing empty strings, so a closing "*" still leaves a pending
		// wildcard for the check after the loop; for example "abc" becomes "*abc*", splits into
		// "", "abc", "" and builds .*\Qabc\E.* as the regex.
		for (String part : searchTerm.split("\\*", -1)) {
			if (part.isEmpty()) {
				wildcardPending = true;
				continue;
			}
			if (wildcardPending) {
				regex.append(metamap.get("*"));
				wildcardPending = false;
			}
			// Pattern.quote makes regex metacharacters in the user's text, such as "." or "(",
			// match only themselves.
			regex.append(Pattern.quote(part));
		}
		if (wildcardPending) {
			regex.append(metamap.get("*"));
		}
		final String filteredSearchTerm = regex.toString();
		final Pattern searchTermPattern = Pattern.compile(filteredSearchTerm, Pattern.CASE_INSENSITIVE);
		// now we have the pattern, we can use regex to do the search
		
		return MetadataModelManager.readAccess(new MetadataModelManager.Accessor<String>() {			
			@Override
			public String access(MetadataModel metadataModel) {
				// A HashSet drops duplicate spaces, and the URIs are written in the set's
				// iteration order, not sorted.
				Collection<ConfSpace> matches = new HashSet<ConfSpace>();
				for (ConfSpace space : metadataModel.getAllSpaces()) {
					// lookingAt anchors at the start of the title but not at its end, and the
					// leading ".*" lets the term appear anywhere, so "abc" matches the title "My
					// ABC space".
					if (searchTermPattern.matcher(space.title).lookingAt()) {
						matches.add(space);
					}
				}
				// now convert the results to json...
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				JsonFactory jsonFactory = new JsonFactory();
				JsonGenerator jsonGenerator;
				try {
					// Writes {"resultUris":[...]} as UTF-8 into the in-memory buffer; flush and
					// close move the generator's buffered output into it before it is read.
					jsonGenerator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
					jsonGenerator.writeStartObject();
						jsonGenerator.writeArrayFieldStart("resultUris");
							for (ConfSpace result : matches) {
								jsonGenerator.writeString(result.getUri());
							}
						jsonGenerator.writeEndArray();
					jsonGenerator.writeEndObject();
					jsonGenerator.flush();
					jsonGenerator.close();
				} catch (IOException e) {
					// A generator failure becomes a ServerRuntimeException, so the caller gets an
					// error instead of a partial JSON text.
					throw new ServerRuntimeException("Error generating JSON results!");
				}				
				return out.toString();
			}
		});
	}
	
	@GET
	@Produces({"application/json", "text/json"})
	@Comment("Returns the set of configuration spaces.")
	public String getAllSpaces_Json() {
		ConfigurationSpace[] spaces = ((ConfigurationSpaceService)getCrudService()).getAllSpaces();
		
		if (spaces == null || spaces.length == 0) {
			return "[]";
		}
		
		// sort based on urls so the etag is stable regardless of the order
		// of the resources in the response
		Arrays.sort(spaces, new Comparator<ConfigurationSpace>() {
			@Override
			public int compare(ConfigurationSpace o1, ConfigurationSpace o2) {
				return o1.getUri().compareTo(o2.getUri());
			}
		});

		// maps each space URI to its title
		JSONObject uriToTitleMap = new JSONObject();

		// uri concatenation used to compute ETAG
		StringBuilder sb = new StringBuilder();
		for (ConfigurationSpace space : spaces) {
			sb.append(space.getUri());
			String title = space.getTitle();
			if (title == null || title.length() == 0) {
				// A null or empty title is replaced by the localized unnamed-space text, so every
				// URI maps to a non-empty value.
				title = Messages.ConfigurationSpaceFrontService_unnamedSpace;
			}
			uriToTitleMap.put(space.getUri(), title);
		}

		try {
			MessageDigest m = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			m.update(sb.toString().getBytes("UTF-8"), 0, sb.length());
			// A signum of 1 makes BigInteger read the digest as unsigned, and toString(16) writes
			// lowercase hex without leading zeros, so the tag can be shorter than 32 characters.
			String eTag = new BigInteger(1, m.digest()).toString(16);
			context.getResponse().setHeader("ETag", eTag);
		} catch (NoSuchAlgorithmException e) {
			ServerLog.getLog(ConfigurationSpaceFrontService.class).error(e, context.getRequest().getRequestLine().getUri());
			throw new ServerRuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			ServerLog.getLog(ConfigurationSpaceFrontService.class).error(e, context.getRequest().getRequestLine().getUri());
			throw new ServerRuntimeException(e);
		}

		StringWriter output = new StringWriter();
		try {
			uriToTitleMap.serialize(output);
		} catch (IOException e) {
			// A serialization failure returns "[]" instead of an error, after the ETag has already
			// been set.
			return "[]"; //$NON-NLS-1$
		}

		return output.toString();
	}
	
	@OPTIONS
	public void getOptions() {
		HttpResponse response = context.getResponse();
		String options = "OPTIONS, GET, HEAD";
		// add POST if the user has the super-user role for the things
		try {
			HttpUtils.assertRole(context, "JazzAdmins");
			// they can POST
			options += ", POST";

		} catch (ServerRuntimeException e) {
			// they can't POST, so only the read options are listed
		}
		
		Util.addLDPResponseHeader(context.getResponse());
		response.setHeader("Allow", options);
		response.setHeader("Content-Length", "0");
	}

	@GET
	@HEAD
	@Comment("Returns the set of configuration spaces.")
	@Produces({"application/rdf+xml", "text/turtle", "application/x-turtle"})
	public void getAllSpaces_RDF() {
		ConfigurationSpace[] spaces = ((ConfigurationSpaceService)getCrudService()).getAllSpaces();
		
		StringBuilder sb = new StringBuilder();
		Model result = ModelFactory.createDefaultModel();
		if (spaces != null && spaces.length > 0) {
			String appFrontSideUrl = context.getConfigService().getAppFrontSideUrl();
			// String.valueOf turns a null front-side URL into the text "null" instead of throwing.
			String target = new StringBuilder(String.valueOf(appFrontSideUrl))
			.append('/').append("spaces")
			.toString();
			Resource resource = Util.addLDPContainerDataToModel(target, null, result);

			// sort based on urls so the etag is stable regardless of the order
			// of the resources in the response
			Arrays.sort(spaces, new Comparator<ConfigurationSpace>() {
				@Override
				public int compare(ConfigurationSpace o1, ConfigurationSpace o2) {
					return o1.getUri().compareTo(o2.getUri());
				}
			});

			for (ConfigurationSpace space : spaces) {
				String spaceUri = space.getUri();
				resource.addProperty(RDFS.member, result.getResource(spaceUri));
				// Sorted URIs are concatenated just as in the JSON listing, so the same set of
				// spaces gets the same ETag in both formats.
				sb.append(spaceUri);
			}
		}
		JenaUtils.produceJenaModelResponse(context, result);

		HttpResponse response = context.getResponse();
		try {
			MessageDigest m = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			m.update(sb.toString().getBytes("UTF-8"), 0, sb.length());
			String eTag = new BigInteger(1, m.digest()).toString(16);
			response.setHeader("ETag", eTag);
		} catch (NoSuchAlgorithmException e) {
			ServerLog.getLog(ConfigurationSpaceFrontService.class).error(e, context.getRequest().getRequestLine().getUri());
			throw new ServerRuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			ServerLog.getLog(ConfigurationSpaceFrontService.class).error(e, context.getRequest().getRequestLine().getUri());
			throw new ServerRuntimeException(e);
		}
		
		Util.addLDPResponseHeader(context.getResponse());
	}

	@GET
	@Path("/allspaces")
	@Produces({"application/json", "text/json"})
	@Comment("This API (GET vvc/spaces/allspaces) is deprecated.  Use GET vvc/spaces  instead.")
	@Deprecated
	public String getAllSpaces() {
		// Deprecated alias that returns the JSON listing unchanged, including its ETag header.
		return getAllSpaces_Json();
	}

	@GET
	@Path("/spaceContext")
	@Produces({"application/json", "text/json"})
	public String getSpaceContext(@QueryParam("spaceUri") String spaceUri) {

		// Only the first object the CRUD service returns for the URI is used, and its security
		// context is inserted into the JSON text as is.
		List<ConfigurationSpace> objects = getCrudService().get(spaceUri);
		
		return  "{ \"securityContext\" : \"" +
		        objects.get(0).getSecurityContext() +
		        "\" }";
	}
	
	@POST
	@Path("/updateSpaceName")
	@Produces({"application/json", "text/json"})
	public String updateSpaceName(@QueryParam("projectUri") String projectUri, @QueryParam("spaceName") String spaceName) {

		String configurationSpace = context.getQueryService().queryForSingleOptionalValue(
			Query.of(Queries.getConfigurationSpaceForProjectArea, "projectAreaUri", projectUri), "configurationSpace"
		);
		if (configurationSpace != null) {
			ConfigurationSpace space = getCrudService().load(configurationSpace);
			space.setTitle(spaceName);
			getCrudService().update(space.getSecurityContext(), space);
			return "[]"; //$NON-NLS-1$
		}
		
		throw new ServerRuntimeException(404, new StringBuilder("Unable to locate the project area URI ").append(projectUri).append(" in order to to update it to ").append(spaceName).toString());
	}
}
