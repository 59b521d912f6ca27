/*
 * Registers outside applications as internal friends of this server, each paired with an OAuth
 * consumer, and unregisters them again. postRegisterApp checks the parameters and loads the
 * document at the given location. It rejects a rootservices document and resolves the rootservices
 * location from a service catalog. It then creates or reuses an OAuth consumer, stores the friend
 * (replacing a matching non-internal friend) and POSTs this server's credentials to the
 * application's registration handler, whose JSON reply may update the friend and name a functional
 * user to create. If storing or notifying fails, the consumer this call created is deleted (and,
 * after a failed notification, the friend too) before the error is rethrown.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthServiceProvider;
import com.ibm.team.repository.service.internal.oauth.SecureTokenGenerator;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class ApplicationRegistrationFriendRestService extends FriendsAdminRestService implements IApplicationRegistrationFriendRestService {

    /**
     * Form field names posted to the application's registration handler by
     * notifyAppRegistrationHandler.
     */
    private static final String REG_SVC_PARAM_DISCOVERY_SERVICE = "discoveryService"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_APP_ID  = "appId"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_JTS_KEY = "jtsKey"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_JTS_VERSION = "jtsVersion"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_KEY = "key"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_ROOTSERVICES = "rootservices"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_ROOTURL = "rooturl"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_SECRET = "secret"; //$NON-NLS-1$
	private static final String REG_SVC_PARAM_TITLE = "title"; //$NON-NLS-1$
	
	/**
	 * JSON field names read from the registration handler's reply by
	 * UpdatingFriendResponseHandler.
	 */
	private static final String REG_RESPONSE_CONSUMER_KEY = "oauthConsumerKey"; //$NON-NLS-1$
	private static final String REG_RESPONSE_CONSUMER_SECRET = "oauthConsumerSecret"; //$NON-NLS-1$
	private static final String REG_RESPONSE_ID = "id"; //$NON-NLS-1$
	private static final String REG_RESPONSE_FUNCTIONAL_UID = "functionalUserId"; //$NON-NLS-1$
	
	/**
	 * Placeholder email given to contributors created for a functional user, whose name is set to
	 * the user id.
	 */
	private static final String DEFAULT_EMAIL_ADDRESS = "unknown"; //$NON-NLS-1$
	
	/**
	 * Handles the reply to the registration POST by returning a TeamRepositoryException instead of
	 * throwing it, so notifyAppRegistrationHandler can rethrow it. Null means success or a reply
	 * with nothing to apply. As an inner class it calls the outer service's postUpdateFriend and
	 * createContributorIfNotExists.
	 */
	class UpdatingFriendResponseHandler implements ResponseHandler<TeamRepositoryException> {

		/**
		 * The request is only passed to checkHttpResponse. The friend is only used for its title
		 * and rootservices location in log messages.
		 */
		private HttpUriRequest originalRequest = null;		
		private IFriend appFriend = null;

		public UpdatingFriendResponseHandler(IFriend appFriend, HttpUriRequest request) {
			super();
			this.originalRequest = request;
			this.appFriend = appFriend;
		}
		
		/**
		 * Only the media type before the first ';' is compared, exactly and case-sensitively, so
		 * "text/json;charset=utf-8" splits to "text/json" and matches. The length check matters
		 * because a header value of ";" alone splits to an empty array.
		 */
		private boolean isJSONContent(HttpResponse response) {
			boolean isJson = false;
			Header header = response.getFirstHeader("Content-Type"); //$NON-NLS-1$
			if (header != null) {
				String contentType = header.getValue();
				if (contentType != null) {
					String[] typeAndCharset = contentType.split(";"); //$NON-NLS-1$
					if (typeAndCharset.length > 0) {
						String type= typeAndCharset[0];
						isJson = type.equals("application/json") || type.equals( "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			return isJson;
		}
		
		/**
		 * Collects every byte until end of stream, then decodes them all at once as UTF-8, so a
		 * multi-byte character split across two 500-byte reads still decodes correctly.
		 */
		private String readStream(InputStream stream) throws IOException {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				int readCount;
				final byte[] buffer = new byte[500];
				while(( readCount = stream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, readCount);
				}
				return new String(outputStream.toByteArray(), "UTF-8"); //$NON-NLS-1$
			}
			finally {
				outputStream.close();
			}
		}
		
		@Override
		public TeamRepositoryException handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			// Any error found by the base class's checkHttpResponse is returned before the status
			// is looked at.
			TeamRepositoryException tre = checkHttpResponse(originalRequest, response);
			if (tre != null) {
				return tre;
			}
			
			int status = response.getStatusLine().getStatusCode();
			// Only a 200 reply with a JSON content type and a non-empty body changes anything.
			// Other statuses that pass checkHttpResponse fall through to return null.
			if (status == 200) {
				if (isJSONContent(response)) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String responseString= readStream(entity.getContent());
						if (responseString.length() > 0) {
							JSONObject keyAndSecret = null;
							try {
								// An IOException while parsing is caught below, logged, and
								// treated as success, so the friend keeps the key and secret it
								// was created with.
								keyAndSecret = JSONObject.parse(new StringReader(responseString));
								
								// update the registered friend with the key and secret sent back by the application
								ParmsNewFriend newFriend = new ParmsNewFriend();
								// A field missing from the reply leaves the matching value null.
								newFriend.id = (String)keyAndSecret.get(REG_RESPONSE_ID);
								newFriend.oauthConsumerKey = (String)keyAndSecret.get(REG_RESPONSE_CONSUMER_KEY);
								newFriend.oauthConsumerSecret = (String)keyAndSecret.get(REG_RESPONSE_CONSUMER_SECRET);
								
								try {									
									// A failure here is returned, so postRegisterApp removes the
									// friend and any consumer it created.
									postUpdateFriend(newFriend);
									
									// The functional user is handled only after the friend update
									// succeeds; without one the handler is done.
									String functionalUserId = (String)keyAndSecret.get(REG_RESPONSE_FUNCTIONAL_UID);
									if (functionalUserId == null)
										return null;
									
									// Failing to create the contributor is only logged as a
									// warning; the registration still stands.
									try {
										createContributorIfNotExists(functionalUserId);
									} catch(TeamRepositoryException ex) {
										LOGGER.warn(NLS.bind(Messages.getClientString("ApplicationRegistrationFriendRestService.FunctionalUserCreationError"),  //$NON-NLS-1$
												functionalUserId,
												appFriend.getTitle()),
												ex);
									}
								} catch(TeamRepositoryException ex) {
									return ex;
								}
							}
							catch(IOException ex) {
								LOGGER.error(NLS.bind(Messages.getClientString("ApplicationRegistrationFriendRestService.KeyAndSecretParseError"),  //$NON-NLS-1$
										appFriend.getTitle(),  
										appFriend.getRootServicesLocation().toString()));
								return null;
							}
						} else {
							// An empty body is only logged at debug level, and the friend is left
							// as created.
							LOGGER.debug(NLS.bind(Messages.getClientString("ApplicationRegistrationFriendRestService.NoKeyAndSecretInResponse"), //$NON-NLS-1$
									appFriend.getTitle(), 
									appFriend.getRootServicesLocation().toString()));
						}

					}
				}
			}
			return null;
		}
	}

	/**
	 * Used by the inner handler; logUnregisteredApp logs through getLog() instead.
	 */
	private static final Log LOGGER = LogFactory.getLog(ApplicationRegistrationFriendRestService.class);

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService#postRegisterApp(com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService.ParmsNewApp)
	 */
	@Override
	public String postRegisterApp(ParmsNewApp params) throws TeamRepositoryException {
		// The title is required. A supplied consumer key also needs a secret, but a secret without
		// a key is allowed and is used for the consumer created below.
		checkNullOrEmpty(REG_SVC_PARAM_TITLE, params.title);
		if (params.oauthConsumerKey != null && params.oauthConsumerKey.trim().length() != 0) {
			checkNullOrEmpty("oauthConsumerSecret", params.oauthConsumerSecret); //$NON-NLS-1$
		} 
		
		Model servicesModel = null;
		IFriend friend = null;
		try {
			String rootServices = (params.rootServices == null) ? null : params.rootServices.trim();
			try {
				// A not-found error is wrapped so callers only deal with TeamRepositoryException.
				servicesModel = getDiscoveryDocumentModel(rootServices);
			} catch (HttpNotFoundException e) {
				throw new TeamRepositoryException(e);
			}

			boolean isRootServices = (servicesModel == null) ? false : DiscoveryUtils.isRootServicesModel(servicesModel);
			// A rootservices document describes a friend server, not an application, so it is
			// refused here.
			if (isRootServices) {
				// registration of rootservices is not allowed
				throw new TeamRepositoryException(Messages.getClientString("FriendsAdminRestService.RootServicesNotAllowedForApplication")); //$NON-NLS-1$
			}

			URI scrURI = null;
			// A non-null model at this point is a service catalog. Its own URI is kept as scrURI
			// for createNewFriend, and rootServices is replaced by the location the catalog names.
			if (servicesModel != null) {
				// the given location is a service catalog; resolve the rootservices from it
				scrURI = URI.create(rootServices);
				rootServices = getRootServicesFromSCR(servicesModel, scrURI);
			}
	
			// May be null, in which case the application is not notified.
			String appRegHandlerService = getAppRegistrationHandler(servicesModel, isRootServices, scrURI);
			
			// check whether this rootservices is already registered
			if (params.registerIfNotRegistered) {
				FriendsConfig config = getFriendsService().getFriendsConfig();
				IFriend regAppFriend = config.getFriendMatchForRootServicesLocation(URI.create(rootServices));
				if (regAppFriend != null) {
					// application already registered
					return regAppFriend.getId();
				}
			}
			
			ParmsNewFriend newFriendParams = new ParmsNewFriend();
			
			// The internal flag marks the friend as an application. postUnregisterApp refuses
			// friends without it, and the replacement step below removes only matches without it.
			newFriendParams.internal = true;
			newFriendParams.rootServices = rootServices;
			newFriendParams.title = params.title;				
			
			// if the application provided the id, use it; otherwise, let the system create one
			newFriendParams.id = params.applicationId;

			// if the application suggested the oauth key, use it
			boolean createdConsumer = false;
			// With no key supplied, a consumer is created here, named after the title and trusted,
			// and createdConsumer records that rollback must delete it. With a key supplied, the
			// key and secret are used as given and nothing is deleted on failure.
			if (params.oauthConsumerKey == null || params.oauthConsumerKey.trim().length() == 0) {
				// use the oauth secret if supplied by the application; otherwise generate one
				if (params.oauthConsumerSecret != null && params.oauthConsumerSecret.trim().length() != 0) {
					newFriendParams.oauthConsumerSecret = params.oauthConsumerSecret;
				} else {
					newFriendParams.oauthConsumerSecret = new SecureTokenGenerator().getNextToken();
				}
				// create the key
				newFriendParams.oauthConsumerKey = oauthProviderService().registerConsumer(OAuthSecretType.STRING_LITERAL, newFriendParams.oauthConsumerSecret);
				
				// ensure that the consumer name is set from the application title
				oauthProviderService().setConsumerName(newFriendParams.oauthConsumerKey, newFriendParams.title);
				oauthProviderService().setConsumerTrust(newFriendParams.oauthConsumerKey, true);
				// if the application suggested the functional user for oauth, use it
				if (params.oauthUserId != null && params.oauthUserId.trim().length() != 0) {
					oauthProviderService().setConsumerPreAuthorizationId(newFriendParams.oauthConsumerKey, params.oauthUserId.trim());
				}
				createdConsumer = true;
			} else {
				newFriendParams.oauthConsumerKey = params.oauthConsumerKey;
				newFriendParams.oauthConsumerSecret = params.oauthConsumerSecret;
			}
			
			// Only builds the friend; it is not stored until addNewFriend below.
			friend = createNewFriend(newFriendParams, true, newFriendParams.oauthConsumerKey, scrURI, createdConsumer, servicesModel);
			String existingJtsKey = null;
			try {
				FriendsConfig config = getFriendsService().getFriendsConfig();
				// If an ordinary (non-internal) friend already sits at this rootservices location,
				// its consumer key is kept as existingJtsKey and sent to the application, and that
				// friend is removed before the new one is added.
				IFriend existingFriend = config.getFriendMatchForRootServicesLocation(URI.create(rootServices));
				if (existingFriend != null && ! existingFriend.isInternal()) {
					existingJtsKey = existingFriend.getOauthConsumerKey();
					getFriendsService().removeFriend(existingFriend.getTitle());
				}
				getFriendsService().addNewFriend(friend);
			} catch (Exception e) {
				// Deletion errors are ignored so that the original exception is the one thrown.
				if (createdConsumer) {
					// remove the newly created consumer
					try {
						internalOAuthService().deleteConsumer(newFriendParams.oauthConsumerKey);
					} catch (Exception e1) {
						// Ignore -- the error is handled below
					}
				}
				// Exceptions that are not repository exceptions are wrapped, so the method's
				// declared exception type holds.
				if (e instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e;
				} else {
					throw new TeamRepositoryException(e);
				}
			}
			
			// notify the new application of the Jazz Team Server credentials and URI
			if (!params.noApplicationNotification && appRegHandlerService != null) {
				try {
					notifyAppRegistrationHandler(appRegHandlerService, friend, existingJtsKey);
				} catch (TeamRepositoryException e) {
					// unregister the application as there was a problem updating it
					try {
						getFriendsService().removeFriend(newFriendParams.title);
						if (createdConsumer) {
							// remove the newly created consumer
							internalOAuthService().deleteConsumer(newFriendParams.oauthConsumerKey);
						}
					} catch (Exception e1) {
						// Ignore -- the error is handled below
					}
					throw e;
				}
			}
		}
		finally {
			// Runs on every exit, including the early return of an already registered friend.
			if (servicesModel != null) {
				servicesModel.close();
			}
		}

		// Every path that leaves friend null has already thrown or returned, so friend is set
		// here.
		return friend.getId();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService#postUnregisterApp(com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService.ParmsTitle)
	 */
	@Override
	public void postUnregisterApp(ParmsTitle params) throws TeamRepositoryException, IOException {		
		checkNullOrEmpty(REG_SVC_PARAM_TITLE, params.title);
		// The title is trimmed before the lookup.
		String title = params.title.trim();
		
		FriendsConfig config = getFriendsService().getFriendsConfig();
		// An unknown title is a silent no-op.
		IFriend f = config.getFriendMatchForTitle(title);
		if (f == null) {
			// friend doesn't exist
			return;
		}
		
		// Refuses non-internal friends, since only internal ones were registered as applications.
		if (!f.isInternal()) {
			throw new TeamRepositoryException("The postUnregisterApp method should only be used to unregister applications; use postDeleteFriend for friends"); //$NON-NLS-1$
		}
		
		String consumerKey = null;
		// The host consumer key is preferred. The friend's own key is used when the friend is not
		// an IFriendEx or has no host key.
		if (f instanceof IFriendEx) {
			consumerKey = ((IFriendEx)f).getHostConsumerKey();
		} 
		if (consumerKey == null) {
			consumerKey = f.getOauthConsumerKey();
		}
		
		// The friend is removed and logged first; the consumer is then deleted only if the OAuth
		// provider still has it.
		getFriendsService().removeFriend(title);
		logUnregisteredApp(f.getTitle(), f.getId());
		
		if (internalOAuthService().getConsumer(consumerKey) != null) {
			// delete the consumer created on the application's behalf
			internalOAuthService().deleteConsumer(consumerKey);
		}
	}

	/**
	 * Sends this server's discovery service, rootservices URL, root URL, a fixed title, the
	 * friend's key, secret and id, an optional earlier key and the product version as a UTF-8 form
	 * POST. For a server URI ending in "/jts/", rootservices becomes ".../jts/rootservices" and
	 * rooturl becomes ".../jts".
	 */
	private void notifyAppRegistrationHandler(String appRegHandlerService, IFriend friend, String jtsKey) throws TeamRepositoryException {

		IServerDescriptionService descriptionService = serverDescriptionService();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REG_SVC_PARAM_DISCOVERY_SERVICE, descriptionService.getJazzTeamServerDiscoveryService()));
		// "rootservices" is appended directly, so the server URI is expected to end with a slash,
		// as the trimming on the next line also assumes.
		params.add(new BasicNameValuePair(REG_SVC_PARAM_ROOTSERVICES, descriptionService.getJazzTeamServerURI() + "rootservices")); //$NON-NLS-1$
		params.add(new BasicNameValuePair(REG_SVC_PARAM_ROOTURL, UriUtil.trimTrailingSlash(descriptionService.getJazzTeamServerURI())));
		params.add(new BasicNameValuePair(REG_SVC_PARAM_TITLE, "Jazz Team Server"));  //$NON-NLS-1$
		params.add(new BasicNameValuePair(REG_SVC_PARAM_KEY, friend.getOauthConsumerKey()));
		params.add(new BasicNameValuePair(REG_SVC_PARAM_SECRET, friend.getOauthConsumerSecret()));
		params.add(new BasicNameValuePair(REG_SVC_PARAM_APP_ID, friend.getId()));
		
		// A null or empty earlier key is left out of the form entirely.
		if (jtsKey != null && jtsKey.length() != 0) {
			params.add(new BasicNameValuePair(REG_SVC_PARAM_JTS_KEY, jtsKey));
		}
		
		params.add(new BasicNameValuePair(REG_SVC_PARAM_JTS_VERSION, ProductRegistry.getProductVersion()));

		try {	
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); //$NON-NLS-1$
			HttpPost request = new HttpPost(appRegHandlerService);
			request.setEntity(entity);
			
			// The handler may update the friend from the reply. Any error it returns is thrown, so
			// postRegisterApp rolls the registration back.
			TeamRepositoryException ex = executeHttpRequest(request, 
											new UpdatingFriendResponseHandler(friend, request));
			if (ex != null) {
				throw ex;
			}
		} catch (UnsupportedEncodingException e) {
			// Raised if UTF-8 is not supported; it is wrapped to fit the method's declared
			// exception type.
			throw new TeamRepositoryException(e);
		}	
	}

    /**
     * Throws when the service is missing. serverDescriptionService and contributorService return
     * the lookup result without checking it.
     */
    private IInternalOAuthServiceProvider internalOAuthService() throws TeamRepositoryException {
        IInternalOAuthServiceProvider service = (IInternalOAuthServiceProvider) getService(IInternalOAuthServiceProvider.class);
        if (service == null) {
        	throw new TeamRepositoryException(Messages.getClientString("FriendsAdminRestService.InternalOauthProviderNotAvailable")); //$NON-NLS-1$
        }
        return service;
    }
    
    private IOAuthProviderService oauthProviderService() throws TeamRepositoryException {
        IOAuthProviderService service = (IOAuthProviderService) getService(IOAuthProviderService.class);
        if (service == null) {
        	throw new TeamRepositoryException(Messages.getClientString("FriendsAdminRestService.OauthProviderNotAvailable")); //$NON-NLS-1$
        }
        return service;
    }
    
    private IServerDescriptionService serverDescriptionService() {
    	return (IServerDescriptionService) getService(IServerDescriptionService.class);
    }
  
    /**
     * Records each unregistration at warn level, with the application's title and id.
     */
    private void logUnregisteredApp(String applicationName, String applicationId) {
		String pattern = Messages.getServerString("ApplicationRegistrationFriendRestService.UnregisteredApplicationId"); //$NON-NLS-1$
		String message = NLS.bind(pattern, applicationName, applicationId);
		
		getLog().warn(message);
    }
    
    private IContributorService contributorService() {
    	return (IContributorService)getService(IContributorService.class);
    }
    
    /**
     * Looks the user up by id and creates a contributor only when none exists, using the id as its
     * name and the placeholder email. A StaleDataException on save is treated as success.
     */
    private void createContributorIfNotExists(String userId) throws TeamRepositoryException {
    	IContributorService contributorService = contributorService();
    	IContributor contrib = contributorService.fetchContributorByUserId(userId);
    	if (contrib == null) {
			contrib = (IContributor)(IContributor.ITEM_TYPE.createItem());
			contrib.setUserId(userId);
			contrib.setName(userId);
			contrib.setEmailAddress(DEFAULT_EMAIL_ADDRESS);
			try {
				contributorService.saveContributor(contrib);
			} catch (StaleDataException e) {
				// no error
			}
    	}
    }

}
