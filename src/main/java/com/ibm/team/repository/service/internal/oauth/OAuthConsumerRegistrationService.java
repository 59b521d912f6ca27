/*
 * Stores and manages OAuth consumer registrations as repository items. It covers registering a
 * consumer with a text secret or an RSA public key, changing trust, name, component id,
 * pre-authorized user and secret, deleting subject to protection participants, and listing or
 * looking up consumers. Every lookup by key goes through loadConsumerRegistration, which caches
 * key-to-handle soft references and then fetches through fetchRegistrationFromHandle.
 * lookupConsumer turns a registration into an ImmutableConsumer, cached per state id. activate
 * must run before other calls because it creates both caches and the participant registry, then
 * copies provisional registrations into storage; deactivate drops them.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.OAuthConsumerRegistration;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.query.BaseOAuthConsumerRegistrationQueryModel;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.oauth.shared.OAuthItemAccessController;
import com.ibm.team.repository.service.internal.util.PublicKeyParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OAuthConsumerRegistrationService extends AbstractOAuthService implements IOAuthConsumerRegistrationService, IInternalOAuthConsumerRegistrationService {

	/**
	 * Key in the registration's large string extensions that holds the public key text exactly as
	 * it was passed in; createDTOFromRegistration reads it back as the DTO secret.
	 */
	private static final String PUBLIC_KEY_EXTENSION_NAME = "publicKeyString";

	/**
	 * Consumer key to item handle, guarded by synchronizing on the map itself. Soft references let
	 * the collector clear a handle; a cleared or missing entry both count as a miss and fall back
	 * to a query.
	 */
	private Map<String, SoftReference<IItemHandle>> consumerKeyToHandleCache;
	/**
	 * Built consumers keyed by registration state id, so an entry is reused only for the same
	 * stored state it was built from. Synchronized on the map; values are soft references, treated
	 * as a miss once cleared.
	 */
	private Map<UUID, SoftReference<ImmutableConsumer>> consumerStateIdToConsumer;

	/**
	 * Supplies the IConsumerDeletionProtectionParticipant extensions consulted by
	 * getReasonsToDenyDeletion; started here in activate and stopped in deactivate.
	 */
	private ConsumerDeletionProtectionRegistry deletionParticipantRegistry;

	private final static Log LOGGER = LogFactory
	.getLog(OAuthConsumerRegistrationService.class);

	protected void activate() {
		super.activate();
		consumerKeyToHandleCache = new HashMap<>();
		consumerStateIdToConsumer = new HashMap<>();
		deletionParticipantRegistry = new ConsumerDeletionProtectionRegistry();
		deletionParticipantRegistry.start();
		// A failure while moving provisional registrations is only logged, so activation itself
		// still completes.
		try {
			TeamRepositoryException ex = (TeamRepositoryException)TeamServiceContext.runAsAdmin(new ITransactionRunnable<TeamRepositoryException>() {
				public TeamRepositoryException run() throws TeamRepositoryException {
					addProvisionalRegistrations();
					return null;
				}
			});
			// The runnable's return value is checked as well as the thrown exception, so both
			// paths end in the same log call.
			if (ex != null) {
				throw ex;
			}
		} catch (TeamRepositoryException e) {
			LOGGER.error("Error adding provisional registrations", e);
		}
	}

	protected void deactivate() {
	    // Caches are dropped and the registry is stopped before the superclass deactivates.
	    consumerKeyToHandleCache = null;
		consumerStateIdToConsumer = null;
		if (deletionParticipantRegistry != null) {
			deletionParticipantRegistry.stop();
			deletionParticipantRegistry = null;
		}
		super.deactivate();
	}

	private IProvisionalOAuthConsumerRegistrationService provisionalRegistrationService() {
		return (IProvisionalOAuthConsumerRegistrationService)getService(IProvisionalOAuthConsumerRegistrationService.class);
	}
	/**
	 * Copies each provisional registration whose key is not stored yet into the repository: it
	 * registers the key and secret, then sets component id, name, pre-authorized user and trust,
	 * each as a separate save. A failure on one registration is logged and the loop moves to the
	 * next; saves already made for it stay in place. Keys that already exist are skipped without
	 * any update.
	 */
	private void addProvisionalRegistrations() {
		try {
			Collection<IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration> consumers = provisionalRegistrationService().getProvisionalRegistrations();
			if (!consumers.isEmpty()) {
				int success = 0;
				LOGGER.debug(NLS.bind(Messages.getServerString("OAuthConsumerRegistrationService.MovingProvisionalToStorage"), consumers.size()));
				for (IProvisionalOAuthConsumerRegistrationService.ProvisionalOAuthConsumerRegistration registration : consumers) {
					try {
						String key = registration.key;
						if (!isRegisteredConsumer(key)) {
							//we don't need to return the key because we are explicitly providing it
							registerConsumer(key, registration.getSecretType(), registration.secret);
							setComponentId(key, registration.componentId);
							setConsumerName(key, registration.name);
							setConsumerPreAuthorizationId(key, registration.preAuthorizedUser);
							setConsumerTrust(key, registration.trusted);
							// Counts only registrations that got through all five saves, and feeds
							// the success log below.
							success++;
						}
					} catch (TeamRepositoryException ex) {
						LOGGER.error(NLS.bind(Messages.getServerString("OAuthConsumerRegistrationService.MovingProvisionalToStorage.error"), registration.key), ex);
					}
				}
				if (success > 0) {
					LOGGER.debug(NLS.bind(Messages.getServerString("OAuthConsumerRegistrationService.MovingProvisionalToStorage.success"), success));
				}
			}
		} catch (TeamRepositoryException ex) {
			LOGGER.error(NLS.bind(Messages.getServerString("OAuthConsumerRegistrationService.FetchProvisionalRegistrations.error"), ex));
		}
	}

	/**
	 * Requires an admin, builds a new application-managed registration, converts the secret to
	 * stored content and saves it. A null key is replaced by a generated one, which is why the key
	 * is returned. Name may be null and trust defaults to whatever the caller passes.
	 */
	public String registerConsumerComplete(String consumerKey,
			OAuthSecretType secretType, String consumerSecret,
			String consumerName, boolean trusted) throws TeamRepositoryException {
		assertAdminUser();
		if (consumerKey == null) {
			consumerKey = generateNewConsumerKey();
		}
		OAuthConsumerRegistration registration = (OAuthConsumerRegistration) OAuthConsumerRegistration.ITEM_TYPE.createItem();
		registration.setName(consumerName);
		registration.setTrusted(trusted);
		registration.setKey(consumerKey);
		registration.setContextId(IContext.APPLICATION_MANAGED);
		// The secret is converted before saving, so an unparseable key or an unknown secret type
		// throws before anything is stored.
		setSecretOnRegistration(registration, secretType, consumerSecret);
		try {
			saveRegistration(registration);
		} catch (TeamRepositoryException exp) {
			// On a failed save, the key is looked up. If another stored registration already owns
			// it, a duplicate-key error wraps the cause; otherwise the original exception is
			// rethrown unchanged.
			OAuthConsumerRegistration existingConsumer = loadConsumerRegistration(consumerKey);
			if (existingConsumer != null && !existingConsumer.getItemId().equals(registration.getItemHandle() /* may be new */ )) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("OAuthServiceProvider.DuplicateConsumerKey"), consumerKey), exp);
			}
			throw exp;
		}
		return consumerKey;
	}

	public String registerConsumerComplete(OAuthSecretType secretType, String consumerSecret, String consumerName, boolean trusted)
			throws TeamRepositoryException {
		return registerConsumerComplete(null, secretType, consumerSecret, consumerName, trusted);
	}

	/**
	 * Short form used by addProvisionalRegistrations: no name and untrusted, with the other fields
	 * set later by separate saves.
	 */
	public String registerConsumer(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		return registerConsumerComplete(consumerKey, secretType, consumerSecret, null, false);
	}

	/**
	 * Returns the full registration for a key, or null when none is stored. The cache is read
	 * under its lock, but the fetch runs outside it, so other threads are not blocked on
	 * repository access.
	 */
	public OAuthConsumerRegistration loadConsumerRegistration(String consumerKey) throws TeamRepositoryException {
		IItemHandle consumerHandle;
		synchronized (consumerKeyToHandleCache) {
			SoftReference<IItemHandle> ref = consumerKeyToHandleCache.get(consumerKey);
			if (ref != null) {
				consumerHandle = ref.get();
			} else {
				consumerHandle = null;
			}
		}
		if (consumerHandle != null) {
			try {
				// A cached handle whose item can no longer be fetched is evicted, and the method
				// falls through to a fresh query.
				return fetchRegistrationFromHandle(consumerHandle);
			} catch (TeamRepositoryException e) {
				/* item doesn't exist anymore. */
				synchronized (consumerKeyToHandleCache) {
					consumerKeyToHandleCache.remove(consumerKey);
				}
			}
		}

		IServerQueryService queryService = getQueryService();
		BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel rootModel = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(rootModel);

		IStringInputArg keyArg = query.newStringArg();
		// Filters on the key attribute, bound to the single argument passed in queryItems below;
		// at most one match is read.
		query.filter(rootModel.key()._eq(keyArg));
		query.setResultLimit(1);
		IItemQueryResult result = queryService.queryItems(query, new Object[] { consumerKey });
		try {
			if (!result.hasNext()) {
				return null;
			}
			consumerHandle = result.nextHandle();

			synchronized (consumerKeyToHandleCache) {
				// Only the handle is cached, not the item, so each call still fetches the current
				// stored state.
				consumerKeyToHandleCache.put(consumerKey, new SoftReference<>(consumerHandle));
			}

			return fetchRegistrationFromHandle(consumerHandle);
		} finally {
			// The result is closed on every path, including the early null return.
			result.close();
		}
	}

	/**
	 * Unlike loadConsumerRegistration, this turns a null key or an unknown key into an unchecked
	 * IllegalArgumentException rather than a null result. All the admin mutators below use it.
	 */
	private OAuthConsumerRegistration loadConsumerRegistrationNotNull(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null) {
			throw new IllegalArgumentException("The consumerKey must not be null");
		}
		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		if (registration == null) {
			throw new IllegalArgumentException("The consumerKey does not match an existing consumer registration");
		}
		return registration;
	}

	/**
	 * The fetch runs inside OAuthItemAccessController.allowOAuthItemAccess, which takes a plain
	 * Runnable that cannot throw checked exceptions. The item and any TeamRepositoryException are
	 * therefore passed out through one-element arrays and rethrown after the runnable returns.
	 */
	public OAuthConsumerRegistration fetchRegistrationFromHandle(final IItemHandle handle) throws TeamRepositoryException {
		final OAuthConsumerRegistration[] result = new OAuthConsumerRegistration[1];
		final TeamRepositoryException[] exp = new TeamRepositoryException[1];
		OAuthItemAccessController.allowOAuthItemAccess(new Runnable() {
			public void run() {
				try {
					result[0] = (OAuthConsumerRegistration)getRepositoryService().fetchItem(handle, IRepositoryItemService.COMPLETE);
				} catch (TeamRepositoryException e) {
					exp[0] = e;
				}
			}
		});
		if (exp[0] != null) {
			throw exp[0];
		}
		return result[0];
	}

	public void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		// Changes are made on a working copy, and saveRegistration stores it; the same load, copy,
		// set, save sequence repeats in each setter below.
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setTrusted(trusted);
		saveRegistration(registration);
	}

	public void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setName(consumerName);
		saveRegistration(registration);
	}

	public void setComponentId(String consumerKey, String componentId) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setComponentId(componentId);
		saveRegistration(registration);
	}

	/**
	 * Deletes only when no participant objects. Otherwise it throws with a header line followed by
	 * each reason prefixed by a tab, with no newline between reasons. For example, reasons A and B
	 * give header, newline, tab A, tab B.
	 */
	public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		List<String> reasons = getReasonsToDenyDeletion(consumerKey);
		if (reasons.isEmpty()) {
			getRepositoryService().deleteItem(registration);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(NLS.bind(Messages.getClientString("OAuthConsumerRegistrationService.ConsumerKeyCannotBeDeleted"), consumerKey));
			builder.append('\n');
			for (Iterator<String> iterator = reasons.iterator(); iterator.hasNext();) {
				builder.append('\t');
				builder.append(iterator.next());
			}
			throw new TeamRepositoryException(builder.toString());
		}
	}

	/**
	 * Asks every deletion protection participant about the key. A participant returns null to
	 * allow the deletion or a text reason to deny it, and only non-null reasons are collected, so
	 * an empty list means deletion is allowed. If participants are not activated yet, or one fails
	 * to be created, the whole call throws instead of returning a list. getConsumers(true) also
	 * fails in that case.
	 */
	public List<String> getReasonsToDenyDeletion(final String consumerKey) throws TeamRepositoryException {
		return deletionParticipantRegistry.runWithExtensions(new ConsumerDeletionProtectionRegistry.RunnableWithExtensions<List<String>, TeamRepositoryException>() {

			public void handleExtensionsNotActivated(List<IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant>> extensions) throws TeamRepositoryException {
				// Only the first not-yet-activated extension's implementation class is named in
				// the message.
				throw new TeamRepositoryException(NLS.bind("The consumer key {0} cannot be deleted because the deletion protection participant {1} was not activated yet.",consumerKey,
						new Object[] {extensions.get(0).getImplementationClassAttribute()}));
			}

			public List<String> runWithExtensions(List<IConsumerDeletionProtectionParticipant> participants) throws TeamRepositoryException {
				List<String> reasonsToDenyDeletion = new ArrayList<>(participants.size());
				for (Iterator<IConsumerDeletionProtectionParticipant> iterator = participants.iterator(); iterator.hasNext();) {
					IConsumerDeletionProtectionParticipant participant = iterator.next();
					String reason = participant.shouldAllowConsumerDeletion(consumerKey);
					if (reason != null) {
						reasonsToDenyDeletion.add(reason);
					}
				}
				return reasonsToDenyDeletion;
			}

			public void handleExtensionFailedToBeCreated(IExtensionServiceElementDescriptor<IConsumerDeletionProtectionParticipant> participantExtension, TeamServiceRegistryException e)
					throws TeamRepositoryException {
				throw new TeamRepositoryException(NLS.bind("The consumer key {0} cannot be deleted because the deletion protection participant {1} failed to be created.",
						consumerKey, new Object[]{participantExtension.getImplementationClassAttribute()}), e);
			}
		});
		
	}

	/**
	 * Replaces the secret and its type on a working copy; for a key secret, the stored key text is
	 * replaced too. Any cached consumer for the old state id is no longer reached once the save
	 * yields a new state.
	 */
	public void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		OAuthConsumerRegistration workingCopy = (OAuthConsumerRegistration) registration.getWorkingCopy();
		setSecretOnRegistration(workingCopy, secretType, consumerSecret);
		getRepositoryService().saveItem(workingCopy);
	}

	public void setConsumerPreAuthorizationId(String consumerKey, String userId) throws TeamRepositoryException {
		assertAdminUser();
		// The identity gets the fixed admin role; only its user id is stored on the registration.
		UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setPreAuthorizedUserId(identity.getUserId());
		saveRegistration(registration);
	}

	public void removePreAuthorizationId(String consumerKey) throws TeamRepositoryException {
		assertAdminUser();
		OAuthConsumerRegistration registration = loadConsumerRegistrationNotNull(consumerKey);
		registration = (OAuthConsumerRegistration) registration.getWorkingCopy();
		registration.setPreAuthorizedUserId(null);	
		saveRegistration(registration);
	}

	/**
	 * Returns null for an unknown key rather than throwing, so callers can treat unknown consumers
	 * as absent.
	 */
	public ImmutableConsumer lookupConsumer(String consumerKey) throws TeamRepositoryException {
		OAuthConsumerRegistration registration = loadConsumerRegistration(consumerKey);
		if (registration == null) {
			return null;
		}
		return createConsumerFromRegistration(registration);
	}

	private IInternalContentService getInternalContentService() {
		IInternalContentService contentService = (IInternalContentService)getService(IInternalContentService.class);
		return contentService;
	}

	/**
	 * Turns a stored registration into an ImmutableConsumer. The lock is released while building,
	 * so two threads missing at once may both build, and the later put is the one kept. A string
	 * secret is decoded with the content's own character encoding. A key secret is decoded as an
	 * X.509 encoded RSA public key, matching the encoded bytes stored by convertSecretToContent.
	 * Other secret types throw UnsupportedOperationException.
	 */
	private ImmutableConsumer createConsumerFromRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
		synchronized (consumerStateIdToConsumer) {
			SoftReference<ImmutableConsumer> ref = consumerStateIdToConsumer.get(registration.getStateId());
			if (ref != null) {
				ImmutableConsumer consumer = ref.get();
				if (consumer != null) {
					return consumer;
				}
			}
		}
		String consumerKey = registration.getKey();
		IContent secretContent = registration.getSecret();
		ByteArrayOutputStream secretBytes = new ByteArrayOutputStream();
		// Streams the stored secret content into memory so it can be decoded below.
		getInternalContentService().retrieveApplicationManagedContent(secretContent, secretBytes);
		OAuthSecretType secretType = registration.getSecretType();
		byte[] bytes = secretBytes.toByteArray(); 
		ImmutableConsumer consumer;
		if (OAuthSecretType.STRING_LITERAL.equals(secretType)) {
			String secretEncoding = secretContent.getCharacterEncoding();
			String consumerSecret;
			try {
				consumerSecret = new String(bytes, secretEncoding);
			} catch (UnsupportedEncodingException e) {
				throw new InternalRepositoryException("The consumer secret could not be decoded", e);
			}
			consumer = new ImmutableConsumer(null, consumerKey, consumerSecret);
		} else if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.equals(secretType)) {
			try {
				KeyFactory factory = KeyFactory.getInstance("RSA");
				PublicKey key = factory.generatePublic(new X509EncodedKeySpec(bytes));
				// Key-based consumers carry no shared secret; the decoded key is attached as the
				// RSA-SHA1.PublicKey property instead.
				consumer = new ImmutableConsumer(null, consumerKey, null);
				consumer = consumer.setProperty("RSA-SHA1.PublicKey", key);
			} catch (GeneralSecurityException exp) {
				throw new TeamRepositoryException("The consumer's public key could not be decoded", exp);
			}
		} else {
			throw new UnsupportedOperationException(MessageFormat.format("The consumer secret type {0} is not supported yet", secretType));
		}
		// Each setProperty result is reassigned, so the object returned from this method is the
		// one carrying the properties.
		consumer = consumer.setProperty("trusted", Boolean.valueOf(registration.isTrusted()));
		consumer = consumer.setProperty("name", registration.getName());
		consumer = consumer.setProperty("componentId", registration.getComponentId());
		String userId = registration.getPreAuthorizedUserId();
		// preAuthorizedUser is attached only when a user id is stored; its identity carries the
		// admin role.
		if (userId != null) {
			UserIdentity identity = createUserIdentityWithJazzAdminRole(userId);
			consumer = consumer.setProperty("preAuthorizedUser", identity);
		}
		synchronized (consumerStateIdToConsumer) {
			consumerStateIdToConsumer.put(registration.getStateId(), new SoftReference<>(consumer));
		}
		return consumer;
	}

	/**
	 * Builds an identity holding the single role JazzAdmins, for any user id passed in.
	 */
	private UserIdentity createUserIdentityWithJazzAdminRole(String userId) {
		Set roles = new HashSet(1);
		roles.add("JazzAdmins");
		return new UserIdentity(userId, roles);
	}

	/**
	 * Rejects a null or whitespace-only key with an unchecked exception, returns null for an
	 * unknown key, and otherwise returns a DTO with deletion denial reasons filled in.
	 */
	public OAuthConsumerRegistrationDTO getConsumer(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null || consumerKey.trim().length() == 0) {
			throw new IllegalArgumentException("consumerKey must not be null");
		}
		OAuthConsumerRegistration consumerRegistration = loadConsumerRegistration(consumerKey);
		if (consumerRegistration == null) {
			return null;
		}
		return createDTOFromRegistration(consumerRegistration);
	}

	private OAuthConsumerRegistrationDTO createDTOFromRegistration(OAuthConsumerRegistration consumerRegistration) throws TeamRepositoryException {
		return createDTOFromRegistration(consumerRegistration, true);
	}

	/**
	 * Copies key, trust and secret type. Name and user id are copied only when they are set. The
	 * secret is copied only for key-type registrations, and then only as the stored key text; text
	 * secrets never reach the DTO. Denial reasons are filled in only when requested, because
	 * gathering them runs every protection participant.
	 */
	private OAuthConsumerRegistrationDTO createDTOFromRegistration(OAuthConsumerRegistration registration, boolean includeDenialReasons)
			throws TeamRepositoryException {
		if (registration == null) {
			throw new IllegalArgumentException("registration must not be null");
		}
		OAuthConsumerRegistrationDTO dto = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();

		dto.setKey(registration.getKey());
		dto.setTrusted(registration.isTrusted());
		String name = registration.getName();
		if (name != null) {
			dto.setName(name);
		}
		String userId = registration.getPreAuthorizedUserId();
		if (userId != null) {
			dto.setUserId(userId);
		}
		dto.setSecretType(registration.getSecretType());
		if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.equals(registration.getSecretType())) {
			String publicKeyString = (String)registration.getLargeStringExtensions().get(PUBLIC_KEY_EXTENSION_NAME);
			if (publicKeyString != null) {
				dto.setSecret(publicKeyString);
			}
		}
		if (includeDenialReasons) {
			List<String> reasonsToDenyDeletion = getReasonsToDenyDeletion(registration.getKey());
			for (Iterator<String> iterator = reasonsToDenyDeletion.iterator(); iterator.hasNext();) {
				String reason = iterator.next();
				dto.getReasonsToDenyDeletion().add(reason);
			}
		}
		return dto;
	}

	/**
	 * A null or whitespace-only key answers false without querying.
	 */
	public boolean isRegisteredConsumer(String consumerKey) throws TeamRepositoryException {
		if (consumerKey == null || consumerKey.trim().length() == 0) {
			return false;
		}
		OAuthConsumerRegistration consumerRegistration = loadConsumerRegistration(consumerKey);
		if (consumerRegistration == null) {
			return false;
		}
		return true;
	}

	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
		return getConsumers(true);
	}
	/**
	 * Runs an unfiltered query, so every stored registration is fetched and converted in query
	 * order. The result is closed even if a fetch or conversion throws.
	 */
	private OAuthConsumerRegistrationDTO[] getConsumers(boolean includeDenialReasons) throws TeamRepositoryException {
		List<OAuthConsumerRegistrationDTO> result = new ArrayList<>();
		IServerQueryService queryService = getQueryService();
		BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel rootModel = BaseOAuthConsumerRegistrationQueryModel.OAuthConsumerRegistrationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(rootModel);
		IItemQueryResult queryResults = queryService.queryItems(query, new Object[0]);
		try {
			while (queryResults.hasNext()) {
				IItemHandle handle = queryResults.nextHandle();
				OAuthConsumerRegistration registration = fetchRegistrationFromHandle(handle);
				OAuthConsumerRegistrationDTO dto = createDTOFromRegistration(registration, includeDenialReasons);
				result.add(dto);
			}
		} finally {
			queryResults.close();
		}
		return result.toArray(new OAuthConsumerRegistrationDTO[result.size()]);
	}

	private void saveRegistration(OAuthConsumerRegistration registration) throws TeamRepositoryException {
		IRepositoryItemService repoService = getRepositoryService();
		repoService.saveItem(registration);
	}

	private IContentService getContentService() {
		IContentService contentService = (IContentService)getService(IContentService.class);
		return contentService;
	}

	/**
	 * Stores the secret as repository content. One branch stores the string as plain text. The
	 * other parses the string into a public key through PublicKeyParser and stores its encoded
	 * bytes along with their hash and length. Any other type value throws
	 * UnsupportedOperationException.
	 */
	private IContent convertSecretToContent(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
		IContentService contentService = getContentService();
		switch (secretType.getValue()) {
		case 0: {
			return contentService.storeText("text/plain", consumerSecret, null);
		}
		case 1: {
			PublicKeyParser parser = new PublicKeyParser();
			PublicKey publicKey = parser.getPublicKeyFromString(consumerSecret);
			byte[] bytes = publicKey.getEncoded();
			HashCode hash;
			try {
				// Hashing consumes its stream, so a second stream over the same bytes is created
				// for storing.
				hash = HashCode.createHashCode(new ByteArrayInputStream(bytes));
			} catch (IOException e) {
				throw new TeamRepositoryException("Error computing hascode", e);
			}
			ByteArrayInputStream input = new ByteArrayInputStream(bytes); 
			return contentService.storeContent3("application/unknown", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, input, bytes.length, null, hash);
		}
		default:
			throw new UnsupportedOperationException(MessageFormat.format("The OAuth secret type \"{0}\" cannot be converted to a content object", secretType));
		}
	}

	private void setSecretOnRegistration(OAuthConsumerRegistration registration, OAuthSecretType secretType, String consumerSecret)
			throws TeamRepositoryException {
		// Conversion runs first, so a parsing failure leaves the registration untouched.
		IContent secretContent = convertSecretToContent(secretType, consumerSecret);
		registration.setSecretType(secretType);
		registration.setSecret(secretContent);

		/* keep the textual public key next to the encoded content so it can be
		 * returned as entered without re-encoding it
		 */
		if (OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.equals(secretType)){
			registration.getLargeStringExtensions().put(PUBLIC_KEY_EXTENSION_NAME, consumerSecret);
		} else {
			// Removing the key text when the type is not a key keeps createDTOFromRegistration
			// from returning a key left over from an earlier secret.
			registration.getLargeStringExtensions().remove(PUBLIC_KEY_EXTENSION_NAME);
		}
	}
	
	/**
	 * Returns the key of the first registration, in query order, whose name equals the title, or
	 * null when none matches. A null title matches nothing. Denial reasons are skipped here so
	 * participants are not consulted just for a name search.
	 */
	public String getConsumerKeyForName(String title) throws TeamRepositoryException{
		OAuthConsumerRegistrationDTO consumers[] = getConsumers(false);
		for (OAuthConsumerRegistrationDTO consumer:consumers){
			if(consumer.getName() != null && consumer.getName().equals(title)){
				return consumer.getKey();
			}
		}
		return null;
	}
}
