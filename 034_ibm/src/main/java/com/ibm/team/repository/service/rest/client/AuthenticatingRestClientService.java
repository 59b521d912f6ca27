/*
 * Builds REST clients whose HTTP requests go through the authenticating client service instead of
 * straight to the network. createClient makes the serializer and parser from their classes and
 * passes them to createClient2. createClient2 returns a RestClient subclass whose execute sends
 * each request either as the functional application user or as the current user. Any provider
 * outcome other than a response from the provider is turned into a TeamRepositoryException.
 */
package com.ibm.team.repository.service.rest.client;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

@Service(
    requiredServices = {
        IAuthenticatingClientService.class
    }
)
public class AuthenticatingRestClientService extends AbstractService implements IAuthenticatingRestClientService {

	// ===================================================================================================
	// Constructor
	// ===================================================================================================

	public AuthenticatingRestClientService() {}

	public RestClient createClient(boolean useFunctionalUser, Class<? extends Serializer<?>> serializerClass, Class<? extends Parser<?>> parserClass) throws TeamRepositoryException {

		try {
			// Both classes need an accessible no-argument constructor; if reflection fails, the
			// checked exception is wrapped in a TeamRepositoryException.
			Serializer<?> s = serializerClass.newInstance();
			Parser<?> p = parserClass.newInstance();
			return createClient2(useFunctionalUser, s, p);
		} catch (InstantiationException e) {
			throw new TeamRepositoryException(e);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException(e);
		}
	}

	public RestClient createClient2(final boolean useFunctionalUser, final Serializer<?> serializer, final Parser<?> parser) throws TeamRepositoryException {
		RestClient rc = new RestClient(serializer, parser) {
			@Override
			protected HttpResponse execute(HttpUriRequest req) throws Exception {

				// Send the request through the authenticating client service, either as the
				// functional user or as the current user.
				IAuthenticatingClientService s = getAuthenticatingClientService();
				// The service is looked up on every execute call, not once when the client is
				// built. useFunctionalUser is captured from the enclosing call, so it stays fixed
				// for the client's whole life.
				IClientResponse r = useFunctionalUser ? s.sendAsApplicationWithResponse(null, req) : s.sendWithResponse(null, req, true);
				IAuthenticatingClientService.ProviderStatus status = r.getProviderStatus();
				// A nonzero compareTo means any status other than PROVIDER_RESPONDED, so the
				// caller gets no HttpResponse at all in that case; the message names the request
				// URI and the status.
				if (0 != status.compareTo(IAuthenticatingClientService.ProviderStatus.PROVIDER_RESPONDED)) {
					throw new TeamRepositoryException(NLS.bind("A call to {0} returned {1}", req.getURI(), status));
				}
				return r.getResponse();
			}
		};

		return rc;
	}

	private IAuthenticatingClientService getAuthenticatingClientService() {
		return getService(IAuthenticatingClientService.class);
	}
}
