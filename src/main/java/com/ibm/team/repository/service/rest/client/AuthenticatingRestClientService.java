/*
 * Builds Juno RestClients whose HTTP calls are sent through IAuthenticatingClientService instead
 * of directly. createClient instantiates the serializer and parser classes and passes the
 * instances to createClient2, which returns an anonymous RestClient overriding execute. Each
 * request goes out either as the application's functional user or as the current caller, depending
 * on the flag captured when the client was built, and fails unless the provider responded.
 */
package com.ibm.team.repository.service.rest.client;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

@Service(requiredServices=IAuthenticatingClientService.class)
@ServiceName("Authenticating REST Client Service")
@ServiceDescription("Factory for creating Authentication REST Clients from classes that extend Serializer")
@Visibility("Public")
@ServiceMotivation("Experimental API for allowing JAF applications to query back links.")
@Comment("EXPIRIMENTAL DO NOT USE")
public class AuthenticatingRestClientService extends AbstractService implements IAuthenticatingRestClientService {

	@SuppressWarnings("unchecked")
	@Override
	public RestClient createClient(final boolean useFunctionalUser, Class<? extends Serializer<?>> serializer, Class<? extends Parser<?>> parser) throws TeamRepositoryException {
		try {
			// newInstance needs an accessible no-argument constructor; either reflection failure
			// is rethrown wrapped in TeamRepositoryException.
			return createClient2(useFunctionalUser, serializer.newInstance(), parser.newInstance());
		} catch (InstantiationException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	@Override
	public RestClient createClient2(final boolean useFunctionalUser, Serializer<?> serializer, Parser<?> parser) throws TeamRepositoryException {
		return new RestClient(serializer, parser) {
			@Override
			protected HttpResponse execute(HttpUriRequest req) throws Exception {
				// The service is looked up on each request rather than once when the client is
				// built.
				IAuthenticatingClientService s = getAuthenticatingClientService();
				IClientResponse r;
				// Functional-user mode sends as the application; otherwise the request is sent on
				// behalf of the caller, with true passed as the third argument.
				if (useFunctionalUser)
					r = s.sendAsApplicationWithResponse(null, req);
				else
					r = s.sendWithResponse(null, req, true);
				IAuthenticatingClientService.ProviderStatus status = r.getProviderStatus();
				// Any status other than PROVIDER_RESPONDED aborts with the request URI and status
				// in the message, so the RestClient never parses a response the provider did not
				// give.
				if (status.compareTo(IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED) != 0) {
					throw new TeamRepositoryException(NLS.bind("A call to {0} returned {1}", req.getURI(), status));
				}
				// The raw HttpResponse is handed back for RestClient to parse with the configured
				// parser.
				return r.getResponse();
			}
		};
	}
	
	private IAuthenticatingClientService getAuthenticatingClientService() {
		return this.<IAuthenticatingClientService> getService(IAuthenticatingClientService.class);
	}

}
