/*
 * Serves an HTTP endpoint that finishes server setup: GET answers with the text "true" or "false"
 * for whether any completion work remains, and POST performs that work. The work has three parts:
 * giving the OAuth consumer that matches the friend entry for the configured JTS a
 * pre-authorization ID, synchronizing a requested user into the contributor records, and running
 * setup completion participants contributed as extensions. Participants are tracked through an
 * extension registry started in activate, whose listeners add a descriptor to a shared set when it
 * activates and remove it when it deactivates. Request threads iterate that set while registry
 * callbacks change it. activate must run before any request is served, because it creates the set,
 * the registry and the HTTP client, and deactivate sets them back to null.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptorListener;
import com.ibm.team.repository.common.util.BasicExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.compatibility.contributor.IContributorSynchronizationService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.setup.ISetupCompletionParticipant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.StringEntity;
import org.eclipse.core.runtime.IConfigurationElement;

@SuppressWarnings("serial")
public class SetupCompletionService extends TeamRawService implements ISetupCompletionService {
	
	@Override
	protected void activate() {
		super.activate();
		
		httpClient = HttpClientBuilder.buildOAuthProviderClient();
		
		// A copy-on-write set lets the GET and POST loops iterate over a snapshot while registry
		// callbacks add or remove descriptors, so those loops never fail with a
		// ConcurrentModificationException.
		activeParticipants = new CopyOnWriteArraySet<IExtensionServiceElementDescriptor<ISetupCompletionParticipant>>();
		
		registry = new SetupCompletionParticipantExtensionRegistry();
		// The listener is attached before start(), so it is already in place when the registry
		// begins running.
		registry.addListener(createRegistryListener(activeParticipants));
		registry.start();
	}
	
	@Override
	protected void deactivate() {
		
		// The client's connection manager is shut down and the field cleared, so a repeated
		// deactivate skips this step.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		
		if (registry != null) {
			registry.stop();
			registry = null;
		}
		
		// Both participant loops dereference this field, so activate must run again before any
		// further request is served.
		activeParticipants = null;
		
		super.deactivate();
	}
	
	/**
	 * Just determines if completion is needed
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		
		// Only the presence of the parameter is checked, and its value is ignored. For example,
		// "?completionNeeded=" still passes this check, while leaving the parameter out gets a 400
		// response.
		String completionNeeded = request.getParameter("completionNeeded");
		if (completionNeeded == null) {
			String message = NLS.bind("The {0} parameter must be specified", "completionNeeded"); 
			sendError(response, HttpServletResponse.SC_BAD_REQUEST, message);
			return;
		}
		
		checkCompletionNeeded(request, response);
	}
	
	/**
	 * Returns true if any of the following are true:
	 * <ol>
	 * <li>The JTS consumer is missing the user ID</li>
	 * <li>One of the setup completion participants indicate they should run</li>
	 * <li>The user to synchronize does not exist in the contributor table</li> 
	 * </ol>
	 * 
	 * @param request the HTTP request
	 * @return true if service needs to finish
	 */
	private boolean isCompletionNeeded(HttpServletRequest request) {
		
		// if the JTS consumer is missing a user ID, we need to finish
		try {
			// Any lookup failure is swallowed here, including a missing JTS URL or a missing
			// friend entry thrown by getJtsFriendEntry, and evaluation moves on to the next check.
			if (getJTSConsumerRegistrationWithMissingUser() != null) {
				return true;
			}
		} catch (TeamRepositoryException e) {
		}
		
		// if we have any participants that define "shouldRun", we need to finish
		if (!getParticipantsThatShouldRun().isEmpty()) {
			// A participant whose implementation or shouldRun call throws is logged and left out
			// of the list, so a failing participant alone never makes completion needed.
			return true;
		}
		
		// if the user to synchronize does not exist yet, we need to finish
		String existingUserId = getUserToSynch(request);
		// A user ID is present only for operation=userSync requests, so other requests skip this
		// check.
		if (existingUserId != null) {
			
			boolean exists = false;
			try {
				// If the fetch throws, exists stays false and the method returns true, so a failed
				// lookup counts as a missing user.
				exists = contributorService().fetchContributorByUserId(existingUserId) != null;
			} catch (TeamRepositoryException e) {
			}
			
			if (!exists) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null unless the operation parameter exactly equals "userSync", and the comparison is
	 * case-sensitive. In that case it uses the userId parameter, or falls back to the
	 * authenticated remote user when that parameter is absent, which can still give null for an
	 * anonymous request.
	 */
	private String getUserToSynch(HttpServletRequest request) {
		
		String existingUserId = null;
		String operation = request.getParameter("operation");
		if (operation != null && operation.equals("userSync")) {
			existingUserId = request.getParameter("userId");
			if (existingUserId == null) {
				existingUserId = request.getRemoteUser();
			}
		}
		return existingUserId;
	}
	
	/**
	 * Checks to see if this service needs to finish its task.
	 */
	private void checkCompletionNeeded(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The body is just the literal "true" or "false". flushBuffer commits the response, so
		// nothing written afterwards can change its status.
		StringEntity responseEntity = new StringEntity(Boolean.toString(isCompletionNeeded(request)));
		responseEntity.writeTo(response.getOutputStream());
		response.flushBuffer();
	}
	
	private List<ISetupCompletionParticipant> getParticipantsThatShouldRun() {
		
		List<ISetupCompletionParticipant> partList = new ArrayList<ISetupCompletionParticipant>();
		
		// Each descriptor sits in its own try block, so an exception from one participant is
		// logged and the loop continues with the rest.
		for (IExtensionServiceElementDescriptor<ISetupCompletionParticipant> desc : activeParticipants) {
			try {
				ISetupCompletionParticipant participant = desc.getImplementation();
				if (participant.shouldRun()) {
					partList.add(participant);
				}
			} catch (Exception ex) {
				// log and continue with the remaining participants
				LOGGER.error("Error getting service implementation for setup completion participant.", ex); 
			}
		}
		
		return partList;
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		// The operation is read only for the error log, where "finalize" is shown when it is
		// absent.
		String operation = request.getParameter("operation");
		
		// The steps run in a fixed order, and the first exception aborts every later step without
		// undoing earlier ones. For example, a missing JTS friend entry stops the run before user
		// sync and before any participant runs.
		try {
			
			// do JTS consumer update
			updateJTSConsumer();
			
			// do user sync if necessary
			doUserSync(request);
			
			// now do setup completion participants
			for (IExtensionServiceElementDescriptor<ISetupCompletionParticipant> desc : activeParticipants) {
				// Every active participant is run here, whether or not its shouldRun returns true.
				// Unlike the GET path, an exception from any one participant ends the loop.
				ISetupCompletionParticipant participant = desc.getImplementation();
				participant.run();
			}
			
		} catch (Exception e) {
			LOGGER.error(NLS.bind("Error performing setup completion operation \"{0}\"", operation == null ? "finalize" : operation), e); 
			String otherMsg = e.getMessage();
			// The exception message is sent as the 500 body exactly as it is, and it may be null.
			ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, otherMsg);
		}
	}
	
	/**
	 * Returns the OAuth consumer registration for the JTS, if the consumer
	 * has no user ID associated
	 */
	private OAuthConsumerRegistrationDTO getJTSConsumerRegistrationWithMissingUser() throws TeamRepositoryException {
		
		// Throws when the JTS URL or its friend entry is missing, and that exception passes
		// through to the caller.
		IFriend jtsFriend = getJtsFriendEntry();
		
		for (OAuthConsumerRegistrationDTO consumer : oauthConsumerRegService().getConsumers()) {
			// A consumer matches when its name equals the friend's title. A matching consumer that
			// already has a user ID is skipped and the search continues, so only the first match
			// without a user is returned.
			if (consumer.getName() != null && consumer.getName().equals(jtsFriend.getTitle())) {
				if (consumer.getUserId() == null) {
					return consumer;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Used as the pre-authorization ID given to the JTS consumer, and doUserSync never
	 * synchronizes a user with this ID.
	 */
	private static final String JTS_PREAUTH_USER_ID = "jts_user";
	
	/**
	 * Updates the JTS OAuth consumer
	 */
	private void updateJTSConsumer() throws TeamRepositoryException {
		
		OAuthConsumerRegistrationDTO consumer = getJTSConsumerRegistrationWithMissingUser();
		if (consumer != null) {
			// The consumer is updated by its key. When no matching consumer lacks a user ID,
			// nothing is changed.
			oauthProviderService().setConsumerPreAuthorizationId(consumer.getKey(), JTS_PREAUTH_USER_ID);
		}
	}
	
	private IFriend getJtsFriendEntry() throws TeamRepositoryException {
		String jtsUrl = serverDescriptionService().getConfiguredJazzTeamServerURI();
		// An empty URL is rejected the same way as an unset one.
		if (jtsUrl == null || jtsUrl.length() == 0) {
			throw new TeamRepositoryException("The Jazz Team Server URL configuration property must be set before invoking this service"); 
		}
		
		FriendsConfig friendsConfig = friendsService().getFriendsConfig();
		// The friend is looked up by matching its OAuth domain against the configured JTS URL.
		IFriend jtsFriend = friendsConfig.getFriendMatchForOauthDomain(jtsUrl);
		if (jtsFriend == null) {
			throw new TeamRepositoryException("A friend entry for the Jazz Team Server must be configured before invoking this service"); 
		}
		return jtsFriend;
	}
	
	/**
	 * Finish the user synchronization process 
	 */
	private void doUserSync(HttpServletRequest request) throws TeamRepositoryException {
	  
		// if there was a user ID set, do a user sync 
		String existingUserId = getUserToSynch(request);
		// The comparison is exact, so only a user ID spelled exactly like the JTS
		// pre-authorization ID is skipped.
		if (existingUserId != null && !existingUserId.equals(JTS_PREAUTH_USER_ID)) {
			contribSyncService().synchronizeContributor(existingUserId);
		}
	}
	
	/**
	 * The helper methods below look up their service on every call instead of caching it.
	 */
	private IServerDescriptionService serverDescriptionService() {
		return (IServerDescriptionService)getService(IServerDescriptionService.class);
	}
	
	private IInternalFriendsService friendsService() {
		return (IInternalFriendsService)getService(IInternalFriendsService.class);
	}
	
	private IContributorSynchronizationService contribSyncService() {
		return (IContributorSynchronizationService)getService(IContributorSynchronizationService.class);
	}
	
	private IOAuthProviderService oauthProviderService() {
		return (IOAuthProviderService)getService(IOAuthProviderService.class);
	}
	
	private IInternalOAuthConsumerRegistrationService oauthConsumerRegService() {
		return (IInternalOAuthConsumerRegistrationService)getService(IInternalOAuthConsumerRegistrationService.class);
	}

	private IContributorService contributorService() {
		return (IContributorService)getService(IContributorService.class);
	}
	
	/**
	 * For each added extension, the element listener is attached before start(), and on removal it
	 * is detached only after stop(). This way any activation or deactivation reported by those
	 * calls reaches the shared set.
	 */
	private static ExtensionRegistryReaderListener<ISetupCompletionParticipantElementDescriptor> createRegistryListener(
			Set<IExtensionServiceElementDescriptor<ISetupCompletionParticipant>> activeSet) {
		
		final IExtensionServiceElementDescriptorListener<ISetupCompletionParticipant> extensionListener = createExtensionListener(activeSet);
		
		return new BasicExtensionRegistryReaderListener<ISetupCompletionParticipantElementDescriptor>() {
			@Override
			public void handleExtensionAdded(IConfigurationElement element, ISetupCompletionParticipantElementDescriptor descriptor) throws Exception {
				
				IExtensionServiceElementDescriptor<ISetupCompletionParticipant> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.addListener(extensionListener);
				serviceDesc.start();
				
				// Adding an extension does not put it in the set; that happens only through the
				// activated callback.
				LOGGER.debug(NLS.bind("The setup completion participant \"{0}\" was added but not activated", 
						serviceDesc.getImplementationClassAttribute()));
			}

			@Override
			public void handleExtensionRemoved(IConfigurationElement element, ISetupCompletionParticipantElementDescriptor descriptor) throws Exception {
				
				IExtensionServiceElementDescriptor<ISetupCompletionParticipant> serviceDesc = descriptor.getExtensionServiceElementDescriptor();
				serviceDesc.stop();
				serviceDesc.removeListener(extensionListener);
				
				LOGGER.debug(NLS.bind("The setup completion participant \"{0}\" was removed",
						serviceDesc.getImplementationClassAttribute()));
			}
		};
	}
	
	/**
	 * Only descriptors reported as activated join the shared set, and since it is a set, a
	 * repeated activation adds no duplicate.
	 */
	private static IExtensionServiceElementDescriptorListener<ISetupCompletionParticipant> createExtensionListener(
			final Set<IExtensionServiceElementDescriptor<ISetupCompletionParticipant>> activeObservers) {
		
		return new IExtensionServiceElementDescriptorListener<ISetupCompletionParticipant>() {
			
			@Override
			public void activated(IExtensionServiceElementDescriptor<ISetupCompletionParticipant> descriptor) {
				activeObservers.add(descriptor);
				LOGGER.debug(NLS.bind("The setup completion participant \"{0}\" has been activated", 
						descriptor.getImplementationClassAttribute()));
			}
			
			@Override
			public void deactivated(IExtensionServiceElementDescriptor<ISetupCompletionParticipant> descriptor) {
				activeObservers.remove(descriptor);
				LOGGER.debug(NLS.bind("The setup completion participant \"{0}\" has been deactivated",
						descriptor.getImplementationClassAttribute()));
			}
		};
	}
	
	/**
	 * The error is logged before it is sent, so it shows up in the server log as well as in the
	 * response.
	 */
	private void sendError(HttpServletResponse response, int code, String message) throws IOException {
		LOGGER.error(message);
		ServerHttpUtil.sendError(response, code, message);
	}
	
	/**
	 * Created in activate and released in deactivate.
	 */
	private JazzHttpClient httpClient;
	private SetupCompletionParticipantExtensionRegistry registry = null;
	/**
	 * Shared between request threads and registry callbacks. It is null outside the
	 * activate–deactivate period.
	 */
	private Set<IExtensionServiceElementDescriptor<ISetupCompletionParticipant>> activeParticipants = null;
	private static final Log LOGGER = LogFactory.getLog(SetupCompletionService.class);

	
}
