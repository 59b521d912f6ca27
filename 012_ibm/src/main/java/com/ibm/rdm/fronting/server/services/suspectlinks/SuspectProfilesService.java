/*
 * Serves REST requests for suspect profiles, dispatching each HTTP method on whether the request
 * path is the service's base URL, its /auth endpoint, or an individual profile resource. Base-URL
 * GETs ask IProfilesService for the profiles of one service provider, while profile GETs, HEADs
 * and writes go through IStorageService. The GET result is a Jena model, emitted as RDF/XML or
 * JSON according to the Accept header. Writes to individual profiles require the Jazz admin role,
 * and POST first checks the Referer header. Deleting a profile, or only its /suspectEntries
 * container, also runs RemoveAllEntriesFromProfileCommand for that profile URL.
 */
package com.ibm.rdm.fronting.server.services.suspectlinks;

import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.RefererHeaderCheck;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RMRestService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.suspectlinks.commands.internal.RemoveAllEntriesFromProfileCommand;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.jfs.app.resource.format.JsonRdfEmitter;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SuspectProfilesService extends RMRestService {

	/**
	 * Path suffix that marks a DELETE aimed only at a profile's suspect entries rather than at the
	 * profile itself.
	 */
	private static final String SUSPECT_ENTRIES_CONTAINER_ENDPOINT = "/suspectEntries";
	private static final String BAD_REFERER_EXCEPTION_MSG = " Unexpected value for parameter: Referer";
	/**
	 * Suffix after the service base URL that isAuthUrl matches; HEAD on it answers 403 for users
	 * in the JazzGuests role and 200 otherwise.
	 */
	private static final String SUSPECT_PROFILE_AUTH_ENDPOINT = "/auth";


	public IServiceResponse doGet(RestParams params) {
		Model model = null;
		// At the base URL the profiles are computed for the serviceProvider query parameter with
		// the caller's OAuth token; elsewhere the stored profile is read by copying the request
		// parameters into StorageParams.
		if (isBaseUrl(params)) {
			String serviceProvider = params.getURI().getFirstParamValue(
					"serviceProvider");
			try {
				model = Activator
						.getInstance()
						.getService(IProfilesService.class)
						.getSuspectProfilesForServiceProvider(
								params.getOauthToken(), serviceProvider);

			} catch (IOException e) {
				// The checked IOException is rethrown unchecked, because doGet declares no checked
				// exceptions.
				throw Throwables.propagate(e);
			}
		} else {
			StorageParams storageParams = new StorageParams();
			params.copy(storageParams);
			IStorageService storageService = Activator.getInstance().getService(
					IStorageService.class);
			model = storageService.retrieveResource(storageParams).getAdapter(
					Model.class);
		}

		String contentType = null;
		StringBuilder content = new StringBuilder();
		String acceptHeader = params.getAccept();
		// A null Accept header, or one naming none of the three types, leaves contentType null and
		// falls through to RDF/XML below. The checks run in order, so a header containing both
		// application/rdf+xml and application/json gets RDF/XML.
		if (acceptHeader != null) {
			if (acceptHeader.contains("application/rdf+xml")) {
				contentType = "application/rdf+xml";
			} else if (acceptHeader.contains("application/json")) {
				// JSON output is rendered into content now so it can be sent as a byte stream,
				// whereas the RDF/XML case hands the model itself to the response.
				JsonRdfEmitter emitter = new JsonRdfEmitter();
				try {
					emitter.write(model, content);
					contentType = "application/json";
				} catch (IOException e) {
					throw Throwables.propagate(e);
				}
			} else if (acceptHeader.contains("text/json")) {
				JsonRdfEmitter emitter = new JsonRdfEmitter();
				try {
					emitter.write(model, content);
					contentType = "text/json";
				} catch (IOException e) {
					throw Throwables.propagate(e);
				}
			}
		}
		RMRestResponse response = new RMRestResponse();
		response.setStatusCode(200);
		if (contentType == null
				|| contentType.equals("application/rdf+xml")) {
			response.setModel(model);
			response.setContentType("application/rdf+xml");
		} else {
			try {
				// The JSON text is encoded as UTF-8; Java always supports that charset, but the
				// checked exception must still be caught.
				response.setStream(new ByteArrayInputStream(content.toString()
						.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				throw Throwables.propagate(e);
			}
			response.setContentType(contentType);
		}
		return response;
	}

	public IServiceResponse doHead(RestParams params) {
		// The base URL always answers 200 without touching storage.
		if (isBaseUrl(params)) {
			return new RMRestResponse().setStatusCode(200);
		} else if (isAuthUrl(params)) {// ie. the /auth endpoint
			if (TeamServiceContext.getCurrent().isUserInRole(RepositoryRoleCheck.RepositoryRole.JazzGuests.name())) {
				throw RRSException
						.newMethodForbiddenException(RRSNLS
								.getNLS(ServerMessages.class).RRSException_0);
			} else {
				return new RMRestResponse().setStatusCode(200);
			}
		} else {
			StorageParams storageParams = new StorageParams();
			params.copy(storageParams);
			IStorageService storageService = Activator.getInstance().getService(
					IStorageService.class);
			// For a profile URL, existence and status come from the storage service's check.
			return storageService.checkForResource(storageParams);
		}
	}
	
	/**
	 * Override default POST method to include a referer check.
	 */
	@Override
	public IServiceResponse doPost(RestParams params) {
		// The Referer check runs before the base/profile split, so it applies to base-URL POSTs as
		// well.
		if (!RefererHeaderCheck.isRefererSafe(params.getURI(),params.getReferer())) {
			throw RRSException
			.newBadRequestException(BAD_REFERER_EXCEPTION_MSG);
		}
		if (isBaseUrl(params)) {
			return super.doPost(params);
		} else {
			// Only Jazz admins may create profiles; the request body is set on storageParams
			// separately from params.copy.
			if (RepositoryRoleCheck.INSTANCE.isJazzAdmin(params.getOauthToken())){
				StorageParams storageParams = new StorageParams();
				params.copy(storageParams);
				storageParams.setStream(params.getStream());
				IStorageService storageService = Activator.getInstance()
						.getService(IStorageService.class);
				return storageService.createResource(storageParams);
			} else {
				throw RRSException
						.newMethodForbiddenException(RRSNLS
								.getNLS(ServerMessages.class).RRSException_0);
			}
		}
	}

	@Override
	public IServiceResponse doPut(RestParams params) {
		// PUT has no Referer check, and profile updates need the Jazz admin role, as for POST.
		if (isBaseUrl(params)) {
			return super.doPut(params);
		} else {
			if (RepositoryRoleCheck.INSTANCE.isJazzAdmin(params.getOauthToken())) {
				StorageParams storageParams = new StorageParams();
				params.copy(storageParams);
				storageParams.setStream(params.getStream());
				IStorageService storageService = Activator.getInstance()
						.getService(IStorageService.class);
				return storageService.updateResource(storageParams);
			} else {
				throw RRSException
						.newMethodForbiddenException(RRSNLS
								.getNLS(ServerMessages.class).RRSException_0);
			}
		}
	}

	@Override
	public IServiceResponse doDelete(RestParams params) {
		if (isBaseUrl(params)) {
			return super.doDelete(params);
		} else {
			if (RepositoryRoleCheck.INSTANCE.isJazzAdmin(params.getOauthToken())) {

				String profileUrl =  params.getURI().toString();
				// Example: a DELETE on .../p1/suspectEntries cuts the URI at the first occurrence
				// of /suspectEntries to give .../p1. It queues removal of that profile's entries
				// and returns 200 at once, leaving the profile itself stored.
				if (profileUrl.endsWith(SUSPECT_ENTRIES_CONTAINER_ENDPOINT)) {
					//asynchronously delete suspect entries for the selected profile
					String suspectProfileUrl = profileUrl.substring(0, profileUrl.indexOf(SUSPECT_ENTRIES_CONTAINER_ENDPOINT));
					ICommandRunnerService commandRunner = (ICommandRunnerService)Activator.getInstance().getService(ICommandRunnerService.class);
					try {
						commandRunner.runCommandAsync(
								RemoveAllEntriesFromProfileCommand.create(params.getOauthToken(), suspectProfileUrl)
								);
					} catch(Exception e) {
						throw Throwables.propagate(e);
					}
					return new RMRestResponse().setStatusCode(200);
				}
				else{
					// Deleting a profile removes the stored resource first and then synchronously
					// removes its entries, using the full request URI. The storage response is
					// returned only after that command finishes, and a command failure propagates
					// even though the resource is already deleted.
					StorageParams storageParams = new StorageParams();
					params.copy(storageParams);
					IStorageService storageService = Activator.getInstance()
							.getService(IStorageService.class);
					IServiceResponse response = storageService.deleteResource(storageParams);
					ICommandRunnerService commandRunner = (ICommandRunnerService)Activator.getInstance().getService(ICommandRunnerService.class);
					try {
						commandRunner.runCommand(RemoveAllEntriesFromProfileCommand.create(params.getOauthToken(), profileUrl));
					} catch(Exception e) {
						throw Throwables.propagate(e);
					}
					return response;
				}
			} else {
				throw RRSException
						.newMethodForbiddenException(RRSNLS
								.getNLS(ServerMessages.class).RRSException_0);
			}
		}
	}

	/**
	 * Determines whether the requested uri is for the base data.
	 * 
	 * @param params
	 *            the request parameters.
	 * @return true if it's a base url request.
	 */
	private boolean isBaseUrl(RestParams params) {
		String requestUrl = params.getURI().path;
		String baseUrl = Activator.getInstance().getService(IConfig.class)
				.getRDMFrontSideURL()
				+ "/"
				+ RRCConstants.Service.SuspectProfiles.getName();
		return baseUrl.endsWith(requestUrl);
	}
	
	private boolean isAuthUrl(RestParams params) {
		// Same suffix rule as isBaseUrl, with /auth appended to the built URL.
		String requestUrl = params.getURI().path;
		String authUrl = Activator.getInstance().getService(IConfig.class)
				.getRDMFrontSideURL()
				+ "/"
				+ RRCConstants.Service.SuspectProfiles.getName() + SUSPECT_PROFILE_AUTH_ENDPOINT;
		return authUrl.endsWith(requestUrl);
	}

	/**
	 * isBaseUrl and isAuthUrl build their URLs from this same constant's name.
	 */
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.SuspectProfiles;
	}

}
