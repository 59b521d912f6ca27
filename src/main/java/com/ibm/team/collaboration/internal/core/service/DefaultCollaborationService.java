/*
 * Keeps one service instance that tracks collaboration sessions for stored accounts, logs them in
 * and out, caches users and presence states, and forwards session, presence, user and service
 * events to registered listeners. Accounts live as an XML string in plugin preferences, read and
 * written by the nested account manager. Background work goes through a FIFO queue drained by a
 * single worker thread, which runs each queued job as an Eclipse job and waits for it to finish
 * before taking the next. Presence lookups map a user to a session, read the per-session status
 * cache, and on a miss queue a refresh that updates the cache and fires a presence event. The
 * shared collections are synchronized wrappers, and unregistering the last session empties every
 * user and presence cache.
 */
package com.ibm.team.collaboration.internal.core.service;

import com.ibm.team.collaboration.core.account.CollaborationAccountEvent;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.account.ICollaborationAccountListener;
import com.ibm.team.collaboration.core.account.ICollaborationAccountManager;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.MeetingCreationRequest;
import com.ibm.team.collaboration.core.meeting.MeetingCreationResult;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.provider.CollaborationProvider;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.CollaborationServiceEvent;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.CollaborationServiceUser;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.service.ICollaborationServiceContext;
import com.ibm.team.collaboration.core.service.ICollaborationServiceListener;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.CollaborationUserEvent;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationPresencePublisher;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.core.session.ICollaborationUserListener;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.collaboration.internal.core.account.CollaborationAccountManager;
import com.ibm.team.collaboration.internal.core.cache.LRUElementCache;
import com.ibm.team.collaboration.internal.core.provider.CollaborationProviderProxy;
import com.ibm.team.collaboration.internal.core.provider.CollaborationProviderRegistry;
import com.ibm.team.collaboration.internal.core.session.DefaultCollaborationUser;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Default implementation of <code>ICollaborationService</code>.
 * <p>
 * It is neither intended to be instantiated nor sub-classed.
 * </p>
 */
public final class DefaultCollaborationService implements ICollaborationService {

	/**
	 * Caps the retries of the connection job. The check runs before the increment, so a failing
	 * account is rescheduled while the counter is 0 through 60. That gives up to 61 retries after
	 * the first try, or 62 runs in all.
	 */
	private static final int AUTO_LOGIN_ATTEMPTS = 60;

	/**
	 * Milliseconds, as Job.schedule expects, so 10 seconds. It is the first delay from
	 * scheduleAutoLogin and the gap between retries, so 62 failing runs span at least 620 seconds.
	 */
	private static final int AUTO_LOGIN_INTERVAL = 10 * 1000;

	/**
	 * Sizing value passed to the per-session presence caches, the per-repository user caches and
	 * the user-result cache.
	 */
	private static final int CACHE_SIZE = 2000;

	/**
	 * Initial capacity of the token and session sets, and sizing value of the outer caches keyed
	 * by session or repository URI.
	 */
	private static final int CACHES_SIZE = 2;

	/**
	 * Value key made of a repository URI and a contributor UUID. The repository login job adds one
	 * per processed contributor, and the auto-create branch is skipped for tokens already present,
	 * so a default account is attempted at most once per contributor and repository for this
	 * instance.
	 */
	private static final class CollaborationAccountToken {

		private final String fRepositoryURI;

		private final UUID fUUID;

		/**
		 * Both fields are asserted non-null so equals and hashCode can dereference them without
		 * checks.
		 */
		CollaborationAccountToken(String repositoryURI, UUID uuid) {
			Assert.isNotNull(repositoryURI);
			Assert.isNotNull(uuid);
			fRepositoryURI = repositoryURI;
			fUUID = uuid;
		}

		@Override
		public boolean equals(Object object) {
			// Two tokens are equal only when both the URI and the UUID match; instanceof is false
			// for null, so null is never equal.
			if (object instanceof CollaborationAccountToken) {
				final CollaborationAccountToken token = (CollaborationAccountToken) object;
				if (token.fRepositoryURI.equals(fRepositoryURI) && token.fUUID.equals(fUUID))
					return true;
				else
					return false;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Built from the same two fields that equals compares, so equal tokens hash alike as
			// HashSet requires.
			return fRepositoryURI.hashCode() + 31 * fUUID.hashCode();
		}
	}

	/**
	 * Each registered session gets this object as a session listener in registerSession, and it is
	 * removed again in unregisterSession. getPresenceListener hands it out for presence events. It
	 * rebroadcasts what it receives to the service's own listener lists, which include the
	 * internal cache-keeping listener.
	 */
	private final class CollaborationEventForwarder implements ICollaborationSessionListener, ICollaborationPresenceListener {

		CollaborationEventForwarder() {
			// Do nothing
		}

		public void presenceNotification(final CollaborationPresenceEvent event) {
			Assert.isNotNull(event);
			// Each listener runs inside SafeRunner, so an exception from one is logged and the
			// others are still notified. getListeners returns an array snapshot, so the loop is
			// not disturbed by listeners added or removed meanwhile.
			synchronized (fPresenceListeners) {
				for (final Object object : fPresenceListeners.getListeners()) {
					final ICollaborationPresenceListener listener = (ICollaborationPresenceListener) object;
					SafeRunner.run(new ISafeRunnable() {

						public void handleException(Throwable exception) {
							CollaborationCorePlugin.getInstance().log(exception);
						}

						public void run() throws Exception {
							listener.presenceNotification(event);
						}
					});
				}
			}
		}

		/**
		 * Forwarded session events also reach the internal listener registered in the constructor,
		 * which drops the presence cache of the affected session.
		 */
		public void sessionNotification(final CollaborationSessionEvent event) {
			Assert.isNotNull(event);
			synchronized (fSessionListeners) {
				for (final Object object : fSessionListeners.getListeners()) {
					final ICollaborationSessionListener listener = (ICollaborationSessionListener) object;
					SafeRunner.run(new ISafeRunnable() {

						public void handleException(Throwable exception) {
							CollaborationCorePlugin.getInstance().log(exception);
						}

						public void run() throws Exception {
							listener.sessionNotification(event);
						}
					});
				}
			}
		}
	}

	/**
	 * Background job that retries login of one account by its ID until the login no longer reports
	 * an error, the account is gone, or the attempt cap is reached. While it is pending, the
	 * account ID stays in fPendingAutoLogins.
	 */
	private final class CollaborationServiceConnectionJob extends FoundationJob {

		private final String fAccountId;

		private int fAttempts = 0;

		CollaborationServiceConnectionJob(String accountId) {
			super(CollaborationMessages.DefaultCollaborationService_8);
			fAccountId = accountId;
			// The ID is added here as well as in scheduleAutoLogin; the backing collection is a
			// set, so the second add has no effect.
			fPendingAutoLogins.add(fAccountId);
			// A system job that is not a user job, so the Jobs framework treats it as background
			// work rather than a user-initiated operation.
			setSystem(true);
			setUser(false);
		}

		@Override
		@SuppressWarnings("synthetic-access")
		protected IStatus runProtected(IProgressMonitor monitor) {
			// The account is looked up anew on each run, so removing the account ends the retries.
			// An error from doLogin reschedules this same job after the interval. Any other
			// outcome, or a missing account, clears the pending ID. OK is always returned, so a
			// failed attempt is only retried and never reported to the Jobs framework.
			Assert.isNotNull(monitor);
			final CollaborationAccountInfo info = getAccountManager().getAccount(fAccountId);
			if (info != null) {
				final IStatus result = doLogin(info, monitor);
				// matches tests the severity bits, so only ERROR severity leads to a retry;
				// warnings and cancellation end the loop.
				if (result.matches(IStatus.ERROR) && fAttempts <= AUTO_LOGIN_ATTEMPTS) {
					fAttempts++;
					schedule(AUTO_LOGIN_INTERVAL);
				} else
					fPendingAutoLogins.remove(fAccountId);
			} else
				fPendingAutoLogins.remove(fAccountId);
			return Status.OK_STATUS;
		}
	};

	/**
	 * Default context used until setServiceContext replaces it; forceActive has no effect here.
	 */
	private static final class CollaborationServiceContext implements ICollaborationServiceContext {

		CollaborationServiceContext() {
			// Do nothing
		}

		public void forceActive() {
			// Do nothing
		}
	}

	/**
	 * Job queue which fulfills jobs in order.
	 */
	private static final class CollaborationServiceJobQueue {

		/**
		 * Once set, the worker loop in the service constructor stops at its next check, and a
		 * dequeue that was waiting returns null. Jobs still queued at that point are not run by
		 * the worker.
		 */
		private boolean fDisposed = false;

		private final LinkedList<CollaborationServiceJob> fQueue = new LinkedList<CollaborationServiceJob>();

		CollaborationServiceJobQueue() {
			// Do nothing
		}

		/**
		 * Blocks on this object's monitor until a job arrives; wait releases the lock so enqueue
		 * can proceed. The loop re-checks emptiness after every wake-up, because notifyAll may
		 * come from dispose or be spurious. Null is returned only when woken with an empty queue
		 * after dispose. An interrupt is rethrown, and the worker's SafeRunner logs it and loops
		 * again.
		 */
		public synchronized CollaborationServiceJob dequeue() throws InterruptedException {
			while (true) {
				if (!fQueue.isEmpty()) {
					return fQueue.removeFirst();
				} else {
					try {
						wait();
					} catch (final InterruptedException exception) {
						throw exception;
					}
					if (fDisposed) {
						return null;
					}
				}
			}
		}

		/**
		 * notifyAll wakes a blocked dequeue so it can see the flag and return null instead of
		 * waiting forever.
		 */
		public synchronized void dispose() {
			fDisposed = true;
			notifyAll();
		}

		/**
		 * Appends at the tail and wakes waiters, which gives first-in first-out order.
		 */
		public synchronized void enqueue(CollaborationServiceJob job) {
			Assert.isNotNull(job);
			fQueue.addLast(job);
			notifyAll();
		}

		public synchronized boolean isDisposed() {
			return fDisposed;
		}
	}

	/**
	 * Internal listener that the constructor registers on the session, presence and user lists and
	 * on the account manager. It keeps the user-result and presence caches in step with events and
	 * refreshes presence when a user changes.
	 */
	private final class CollaborationServiceListener implements ICollaborationSessionListener, ICollaborationPresenceListener, ICollaborationAccountListener,
			ICollaborationUserListener {

		CollaborationServiceListener() {
			// Do nothing
		}
		
		public void accountNotification(final CollaborationAccountEvent event) {
			// Event type 1 queues a logout of the event's account on the worker thread. Type 2 at
			// once clears the user-result cache, the pending presences and every presence cache.
			// Other types are ignored.
			Assert.isNotNull(event);
			switch (event.getType()) {
				case 1 :
					scheduleJob(new CollaborationServiceJob() {
						
						/* (non-Javadoc)
						 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#getName()
						 */
						public String getName() {
							return CollaborationMessages.DefaultCollaborationService_28;
						}
						
						/* (non-Javadoc)
						 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#isSystem()
						 */
						public boolean isSystem() {
							return false;
						}
						
						/* (non-Javadoc)
						 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#isUser()
						 */
						public boolean isUser() {
							return false;
						}
						
						/* (non-Javadoc)
						 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#run(org.eclipse.core.runtime.IProgressMonitor)
						 */
						@SuppressWarnings("synthetic-access")
						public IStatus run(IProgressMonitor monitor) {
							// The finally block clears the user-result cache even if logout
							// throws, so cached results cannot keep pointing at the logged-out
							// session.
							try {
								return logout(event.getAccount(), monitor);
							} finally {
								fUserResultCache.clear();
							}
						}
					});
					break;
				case 2 :
					fUserResultCache.clear();
					fPendingPresences.clear();
					fPresenceCaches.clear();
					break;
			}
		}

		@SuppressWarnings("synthetic-access")
		public void presenceNotification(CollaborationPresenceEvent event) {
			// Only sessions whose cache already holds an entry for the user get the new status;
			// other caches gain no entry. So this refreshes cached values and never fills the
			// cache. The lock on fPresenceCaches is needed because iterating a synchronizedMap's
			// entry set requires holding its monitor.
			Assert.isNotNull(event);
			final UUID uuid = event.getUser().getUUID();
			final CollaborationPresenceStatus successor = event.getPresence().getStatus();
			synchronized (fPresenceCaches) {
				for (final Entry<CollaborationSession, Map<UUID, CollaborationPresenceStatus>> entry : fPresenceCaches.entrySet()) {
					final Map<UUID, CollaborationPresenceStatus> cache = entry.getValue();
					if (cache != null) {
						final CollaborationPresenceStatus predecessor = cache.remove(uuid);
						if (predecessor != null)
							cache.put(uuid, successor);
					}
				}
			}
		}

		@SuppressWarnings("synthetic-access")
		public void sessionNotification(CollaborationSessionEvent event) {
			// Type 0 drops the presence cache of the event's session. Type 1 also clears the
			// user-result cache, because those results tie users to sessions.
			Assert.isNotNull(event);
			switch (event.getType()) {
				case 0 :
					fPresenceCaches.remove(event.getSession());
					break;
				case 1 :
					fUserResultCache.clear();
					fPresenceCaches.remove(event.getSession());
					break;
			}
		}

		@SuppressWarnings("synthetic-access")
		public void userNotification(CollaborationUserEvent event) {
			// Users of the service user type are reset first. If findCollaborationUser finds a
			// session, a presence refresh is queued. Null comes back only when no session is
			// registered and nothing is cached.
			Assert.isNotNull(event);
			final CollaborationUser user = event.getUser();
			if (user instanceof CollaborationServiceUser) {
				final CollaborationServiceUser extended = (CollaborationServiceUser) user;
				extended.reset();
			}
			final CollaborationUserResult result = findCollaborationUser(user);
			if (result != null)
				forcePresenceUpdate(result);
		}
	}

	/**
	 * Pairs a user with the session used to query its presence; cached in fUserResultCache under
	 * the user's UUID.
	 */
	private static final class CollaborationUserResult {

		private final CollaborationSession fSession;

		private final CollaborationUser fUser;

		CollaborationUserResult(CollaborationUser user, CollaborationSession session) {
			Assert.isNotNull(session);
			Assert.isNotNull(user);
			fSession = session;
			fUser = user;
		}

		CollaborationSession getSession() {
			return fSession;
		}

		CollaborationUser getUser() {
			return fUser;
		}
	}

	/**
	 * Stores all account infos as one XML string under a single plugin preference. The root
	 * element holds one account element per info, whose attributes are that info's attribute map.
	 * Loading needs at least providerId and userUri.
	 */
	private final class PreferenceAccountManager extends CollaborationAccountManager {

		private static final String ELEMENT_ACCOUNT = "account"; //$NON-NLS-1$

		private static final String ELEMENT_ACCOUNTS = "accounts"; //$NON-NLS-1$

		private static final String PREFERENCE_ACCOUNT_INFOS = "com.ibm.team.collaboration.accounts"; //$NON-NLS-1$

		PreferenceAccountManager() {
			// Do nothing
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.collaboration.internal.core.account.CollaborationAccountManager#loadAccountInfos(java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
		 */
		@SuppressWarnings("synthetic-access")
		protected boolean loadAccountInfos(Map<String, CollaborationAccountInfo> map, IProgressMonitor monitor) {
			// Returns false only when the stored preference is empty. Any other case returns true,
			// even when parsing failed and was only logged. An entry already in the map wins over
			// a parsed account with the same UUID.
			Assert.isNotNull(map);
			if (monitor == null)
				monitor = new NullProgressMonitor();
			try {
				monitor.beginTask(CollaborationMessages.DefaultCollaborationService_14, 100);
				final String input = CollaborationCorePlugin.getInstance().getPluginPreferences().getString(PREFERENCE_ACCOUNT_INFOS);
				if (!"".equals(input)) { //$NON-NLS-1$
					try {
						final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// Stored accounts never contain a document type; refuse external entities
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
						factory.setExpandEntityReferences(false);
						final Document document = factory.newDocumentBuilder()
								.parse(new ByteArrayInputStream(input.getBytes("utf-8"))); //$NON-NLS-1$
						final NodeList list = document.getElementsByTagName(ELEMENT_ACCOUNT);
						final IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100 * list.getLength());
						try {
							subMonitor.beginTask(CollaborationMessages.DefaultCollaborationService_14, 100);
							for (int index = 0; index < list.getLength(); index++) {
								final Node node = list.item(index);
								final NamedNodeMap nodes = node.getAttributes();
								final Map<String, String> attributes = new HashMap<String, String>(8);
								for (int offset = 0; offset < nodes.getLength(); offset++) {
									final Node attribute = nodes.item(offset);
									final String key = attribute.getNodeName();
									final String value = attribute.getNodeValue();
									attributes.put(key, value);
								}
								// Elements without providerId, with a provider that is not a
								// CollaborationProvider, or without userUri are skipped without a
								// log entry.
								final String id = attributes.get("providerId"); //$NON-NLS-1$
								if (id != null) {
									final ICollaborationProvider provider = getProvider(id);
									if (provider instanceof CollaborationProvider) {
										final CollaborationProvider extended = (CollaborationProvider) provider;
										final String uri = attributes.get("userUri"); //$NON-NLS-1$
										if (uri != null) {
											try {
												boolean created = false;
												// Eagerly return account info in case we are logged in to the owning repository
												final ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
												final IItemHandle result;
												if (uri.startsWith("repository://")) { //$NON-NLS-1$
													final String[] splits = uri.split("user://"); //$NON-NLS-1$
													final String repositoryId = splits[0].replace("repository://", ""); //$NON-NLS-1$ //$NON-NLS-2$
													final ITeamRepository repository = service.getTeamRepository(UUID.valueOf(repositoryId));
													result = IContributor.ITEM_TYPE.createItemHandle(repository, UUID.valueOf(splits[1]), null);
												} else {
													final Location location = Location.location(new URI(uri));
													result = location.getItemHandle();
													final ITeamRepository repository = service.getTeamRepository(location.getRepoUri(),
															4
													);
													// Setting the origin lets
													// getUser(IContributorHandle) see an ITeamRepository
													// and return the repository-scoped cached user
													// instead of a fresh unscoped one.
													if (result instanceof ItemHandle)
														((ItemHandle) result).setOrigin(repository);
												}
												// created turns true only when the provider builds a
												// non-null info; otherwise the fallback below still
												// runs.
												if (result instanceof IContributorHandle) {
													final IContributorHandle contributor = (IContributorHandle) result;
													final CollaborationAccountInfo info = extended.createAccountInfo(getUser(contributor), attributes);
													if (info != null) {
														final String uuid = info.getUUID();
														if (!map.containsKey(uuid))
															map.put(uuid, info);
														created = true;
													}
													subMonitor.worked(100);
												}
												// The fallback tries the logged-in contributor of
												// each known repository in turn and stops at the
												// first one for which the provider builds an info.
												if (!created) {
													// Eagerly return account info in case we are logged in to any other repository
													final ITeamRepository[] repositories = service.getTeamRepositories();
													for (final ITeamRepository repository : repositories) {
														final IContributor contributor = repository.loggedInContributor();
														if (contributor != null) {
															final CollaborationAccountInfo info = extended.createAccountInfo(getUser(contributor), attributes);
															if (info != null) {
																final String uuid = info.getUUID();
																if (!map.containsKey(uuid))
																	map.put(uuid, info);
																break;
															}
														}
													}
												}
											} catch (NotLoggedInException exception) {
												// Not logged in: skip this account
											} catch (TeamRepositoryException exception) {
												// Repository and URI failures are logged, and the
												// loop goes on with the next account element.
												CollaborationCorePlugin.getInstance().log(exception);
											} catch (URISyntaxException exception) {
												CollaborationCorePlugin.getInstance().log(exception);
											}
										}
									}
								}
							}
						} finally {
							subMonitor.done();
						}
					} catch (UnsupportedEncodingException exception) {
						// The Java platform always supports UTF-8, so this branch is treated as
						// unreachable and fails an assertion.
						Assert.isTrue(false);
					} catch (ParserConfigurationException exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					} catch (SAXException exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					} catch (IOException exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					}
				} else
					return false;
				return true;
			} finally {
				monitor.done();
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.collaboration.internal.core.account.CollaborationAccountManager#saveAccountInfos(java.util.Map)
		 */
		protected void saveAccountInfos(Map<String, CollaborationAccountInfo> map) {
			// The whole XML is rebuilt from the map values and overwrites the stored preference,
			// so accounts missing from the map are dropped from storage. Attribute keys must be
			// valid XML names, or DOM creation throws; that exception is not caught here.
			Assert.isNotNull(map);
			final CollaborationCorePlugin instance = CollaborationCorePlugin.getInstance();
			try {
				final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				final Element root = document.createElement(ELEMENT_ACCOUNTS);
				document.appendChild(root);
				final Collection<CollaborationAccountInfo> infos = map.values();
				for (final CollaborationAccountInfo info : infos) {
					final Map<String, String> attributes = info.getAttributes();
					final Element element = document.createElement(ELEMENT_ACCOUNT);
					for (final Entry<String, String> entry : attributes.entrySet()) {
						element.setAttributeNS(null, entry.getKey(), entry.getValue());
					}
					root.appendChild(element);
				}
				final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Indented UTF-8 XML is written from the root element into a byte buffer.
				final Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8"); //$NON-NLS-1$
				transformer.transform(new DOMSource(root), new StreamResult(stream));
				// The bytes were written as UTF-8, so they are decoded with the same encoding
				// before being stored as a string.
				instance.getPluginPreferences().setValue(PREFERENCE_ACCOUNT_INFOS, new String(stream.toString("utf-8"))); //$NON-NLS-1$
				instance.savePluginPreferences();
			} catch (TransformerConfigurationException exception) {
				instance.log(exception);
			} catch (TransformerFactoryConfigurationError exception) {
				instance.log(exception);
			} catch (TransformerException exception) {
				instance.log(exception);
			} catch (ParserConfigurationException exception) {
				instance.log(exception);
			} catch (UnsupportedEncodingException exception) {
				Assert.isLegal(false);
			} finally {
				// Runs on every path, including the failures logged above, so the preferences are
				// saved even when the value was left unchanged.
				CollaborationCorePlugin.getInstance().savePluginPreferences();
			}
		}
	}

	/**
	 * Returns the currently logged in contributors.
	 */
	static Collection<IContributorHandle> getCurrentContributors() {
		// One handle per repository that has a logged-in contributor; the result is empty when
		// none is logged in. setPresenceStatus publishes for exactly these.
		final Collection<IContributorHandle> result = new ArrayList<IContributorHandle>(4);
		final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (final ITeamRepository repository : repositories) {
			final IContributorHandle handle = repository.loggedInContributor();
			if (handle != null)
				result.add(handle);
		}
		return result;
	}

	/**
	 * Lazily created singleton. getInstance and stop both synchronize on the class, so they cannot
	 * overlap.
	 */
	private static DefaultCollaborationService fgInstance = null;

	/**
	 * Returns the unique instance of the collaboration service.
	 * 
	 * @return the service.
	 */
	public static synchronized DefaultCollaborationService getInstance() {
		// The first call runs the constructor, which starts the worker thread.
		if (fgInstance == null)
			fgInstance = new DefaultCollaborationService();
		return fgInstance;
	}

	/**
	 * Returns <code>true</code> if the given meeting fits to the given scope, otherwise <code>false</code>.
	 */
	private static boolean sameMeetingScope(CollaborationMeeting meeting, URIReference scope) {
		// A null scope matches only a meeting without a scope. Otherwise URIReference.equals
		// decides, so a scoped request never matches an unscoped meeting.
		Assert.isNotNull(meeting);
		if (scope == null) {
			if (meeting.getScope() == null)
				return true;
			else
				return false;
		} else
			return scope.equals(meeting.getScope());
	}

	/**
	 * Stops the collaboration service.
	 */
	public static synchronized void stop() {
		// Only the job queue is disposed, which ends the worker thread. fgInstance keeps its
		// value.
		if (fgInstance != null)
			fgInstance.fJobQueue.dispose();
	}

	/**
	 * Account store backed by plugin preferences; the constructor registers the internal listener
	 * on it.
	 */
	final CollaborationAccountManager fAccountManager = new PreferenceAccountManager();

	/**
	 * Tokens of contributors already handled by the repository login job; see
	 * CollaborationAccountToken.
	 */
	final Collection<CollaborationAccountToken> fAccountTokens = Collections.synchronizedCollection(new HashSet<CollaborationAccountToken>(
			CACHES_SIZE
	));

	/**
	 * Insertion order is kept, so getSessions returns sessions in registration order.
	 * findCollaborationUser falls back to the first of them, and sortSessions moves the default
	 * account's session to the front.
	 */
	private final Set<CollaborationSession> fCurrentSessions = Collections.synchronizedSet(new LinkedHashSet<CollaborationSession>(CACHES_SIZE));

	private final CollaborationEventForwarder fEventForwarder = new CollaborationEventForwarder();

	final CollaborationServiceJobQueue fJobQueue = new CollaborationServiceJobQueue();

	/**
	 * IDs of accounts with an auto-login job pending. scheduleAutoLogin locks the collection
	 * itself, the synchronized wrapper's own mutex, so its check and add happen as one step.
	 */
	final Collection<String> fPendingAutoLogins = Collections.synchronizedCollection(new HashSet<String>(4));

	/**
	 * Users with a presence refresh queued. forcePresenceUpdate adds them, and the finally block
	 * of getPresence removes them. While a user is in here, getPresenceStatus(user) returns
	 * STATUS_UNKNOWN without queuing another refresh.
	 */
	final Collection<CollaborationUser> fPendingPresences = Collections.synchronizedCollection(new HashSet<CollaborationUser>(50));

	/**
	 * Maps each session to its UUID-to-status cache. Inner caches are created in getPresence,
	 * dropped per session on session events, and cleared wholesale on account event type 2 or when
	 * the last session is unregistered.
	 */
	final Map<CollaborationSession, Map<UUID, CollaborationPresenceStatus>> fPresenceCaches = Collections
			.synchronizedMap(new LRUElementCache<CollaborationSession, Map<UUID, CollaborationPresenceStatus>>(
					CACHES_SIZE,
					CACHES_SIZE / 2
			));

	/**
	 * Identity lists ignore adding the same listener object twice; getListeners returns a snapshot
	 * array.
	 */
	final ListenerList fPresenceListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Read and replaced only through the synchronized getter and setter.
	 */
	private ICollaborationServiceContext fServiceContext = new CollaborationServiceContext();

	final ListenerList fServiceListeners = new ListenerList(ListenerList.IDENTITY);

	final ListenerList fSessionListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Maps each repository URI to a UUID-to-user cache, so repeated lookups for the same
	 * repository and UUID return the same user object while it stays cached.
	 */
	final Map<String, Map<UUID, CollaborationUser>> fUserCache = Collections.synchronizedMap(new LRUElementCache<String, Map<UUID, CollaborationUser>>(
			CACHES_SIZE,
			CACHES_SIZE / 2
	));

	final ListenerList fUserListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * User UUID to the user and session chosen by findCollaborationUser; cleared on logout, some
	 * account and session events, and when the last session goes away.
	 */
	final Map<UUID, CollaborationUserResult> fUserResultCache = Collections.synchronizedMap(new LRUElementCache<UUID, CollaborationUserResult>(
			CACHE_SIZE,
			50
	));

	private DefaultCollaborationService() {
		// The internal listener is registered before the worker starts, so caches follow events
		// from the first job on.
		final CollaborationServiceListener listener = new CollaborationServiceListener();
		fSessionListeners.add(listener);
		fPresenceListeners.add(listener);
		fUserListeners.add(listener);
		fAccountManager.addAccountListener(listener);
		// Start job execution thread
		new Thread(CollaborationMessages.DefaultCollaborationService_27) {

			@Override
			public void run() {
				// Each iteration takes one job and runs it as a FoundationJob with INTERACTIVE
				// priority and the job's user and system flags. join makes the worker wait for it,
				// so queued jobs run strictly one after another in enqueue order. SafeRunner logs
				// any exception, including an interrupt while waiting, and the loop goes on until
				// the queue is disposed.
				while (!fJobQueue.isDisposed()) {
					SafeRunner.run(new ISafeRunnable() {

						public void handleException(Throwable throwable) {
							CollaborationCorePlugin.getInstance().log(throwable);
						}

						public void run() throws Exception {
							// Null arrives only after disposal, and the loop then ends at its next
							// check.
							final CollaborationServiceJob first = fJobQueue.dequeue();
							if (first != null) {
								final Job job = new FoundationJob(first.getName()) {

									protected IStatus runProtected(IProgressMonitor monitor) {
										Assert.isNotNull(monitor);
										return first.run(monitor);
									}
								};
								job.setPriority(Job.INTERACTIVE);
								job.setUser(first.isUser());
								job.setSystem(first.isSystem());
								job.schedule();
								job.join();
							}
						}
					});
				}
			}
			
		}.start();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#addPresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener)
	 */
	public void addPresenceListener(ICollaborationPresenceListener listener) {
		// Listeners added here receive firePresenceChanged events and presence events relayed by
		// the forwarder; the same object is added only once.
		Assert.isNotNull(listener);
		fPresenceListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#addServiceListener(com.ibm.team.collaboration.core.service.ICollaborationServiceListener)
	 */
	public void addServiceListener(ICollaborationServiceListener listener) {
		Assert.isNotNull(listener);
		fServiceListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#addSessionListener(com.ibm.team.collaboration.core.session.ICollaborationSessionListener)
	 */
	public void addSessionListener(ICollaborationSessionListener listener) {
		Assert.isNotNull(listener);
		fSessionListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#addUserListener(com.ibm.team.collaboration.core.session.ICollaborationUserListener)
	 */
	public void addUserListener(ICollaborationUserListener listener) {
		Assert.isNotNull(listener);
		fUserListeners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#createMeeting(com.ibm.team.collaboration.core.meeting.MeetingCreationRequest,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public MeetingCreationResult createMeeting(MeetingCreationRequest request, IProgressMonitor monitor) {
		// Sessions are tried in sortSessions order, default account first. The first session whose
		// provider has every requested capability bit and which is logged in handles the request,
		// and its outcome is returned; later sessions are never tried, even if that one fails.
		// With no such session, an error with code 12 is returned.
		Assert.isNotNull(request);
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_17, 100);
			final List<CollaborationSession> sessions = getSessions();
			sortSessions(sessions);
			final IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
			try {
				subMonitor.beginTask(CollaborationMessages.DefaultCollaborationService_17, 300 * sessions.size());
				final Collection<IStatus> collection = new ArrayList<IStatus>(4);
				for (final CollaborationSession session : sessions) {
					// Check parameters of create meeting request
					final ICollaborationProvider provider = session.getProvider();
					final int capabilities = request.getCapabilities();
					final URIReference scope = request.getScope();
					final Collection<URIReference> topics = request.getTopics();
					// Bitmask containment: a provider with 0b0110 and a request for 0b0100 gives
					// 0b0100, which equals the request, so it qualifies. A request for 0b0101
					// gives 0b0100, which does not, so it is skipped. A request of 0 matches every
					// provider.
					if ((provider.getCapabilities() & capabilities) == capabilities && session.isLoggedIn()) {
						final Collection<CollaborationUser> invitees = new ArrayList<CollaborationUser>(request.getInvitees());
						final CollaborationUser current = session.getUser();
						// Removing the session's own user keeps the invitee comparison and the
						// size cases below about other participants only.
						invitees.remove(current);
						// First of all look for a meeting object of which the invited users equal exactly the specified ones
						CollaborationMeeting result = null;
						// A meeting is reused when its capabilities are exactly equal and its
						// invitee set is the same. Mutual containsAll ignores order and
						// duplicates. Its scope must match too.
						for (final CollaborationMeeting meeting : session.getMeetings()) {
							final Collection<CollaborationUser> mtgInvitees = meeting.getInvitees();
							final boolean capabilitiesMatch = meeting.getCapabilities() == capabilities;
							final boolean usersMatch = mtgInvitees.containsAll(invitees) && invitees.containsAll(mtgInvitees);
							final boolean scopesMatch = sameMeetingScope(meeting, scope);
							if (capabilitiesMatch && usersMatch && scopesMatch) {
								result = meeting;
								break;
							}
						}
						// Secondly look up meeting with the specified meeting ID
						String id = request.getMeetingId();
						// Lookup by the requested ID happens only for scoped requests or those
						// with at least two other invitees. Unscoped requests with zero or one
						// invitee go on to creation, where an ID can be derived from the
						// participants.
						if (result == null && id != null && !"".equals(id) && (scope != null || invitees.size() > 1)) //$NON-NLS-1$
							result = session.getMeeting(id);
						if (result == null) {
							// There is no suitable meeting object - create a new one
							if (id == null || "".equals(id)) { //$NON-NLS-1$
								final int size = invitees.size();
								if (size == 1) {
									// 1-to-1 chat require predictable IDs
									final Collection<CollaborationUser> users = new HashSet<CollaborationUser>(invitees);
									users.add(current);
									id = session.generateMeetingId(users, new SubProgressMonitor(subMonitor, 100,
											SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
								} else if (size == 0)
									id = session.generateMeetingId(Collections.singleton(current), new SubProgressMonitor(subMonitor, 100,
											SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
							}
							if (id == null || "".equals(id)) //$NON-NLS-1$
								id = UUID.generate().getUuidValue();
							// createMeeting may return null, which leads to the error status below
							// instead of a join.
							result = session.createMeeting(id, topics, scope, capabilities);
						}
						// Invite the specified users if any
						if (result != null) {
							// The meeting is joined first. Topics, invitations and topic changes
							// follow only when the join did not fail; otherwise 100 ticks are
							// marked worked so progress still advances.
							final IStatus status = result.join(new SubProgressMonitor(subMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
							collection.add(status);
							if (!status.matches(IStatus.ERROR)) {
								for (final URIReference topic : topics) {
									result.addTopic(topic);
								}
								// With no other invitees, the current user is invited to the
								// meeting.
								if (!invitees.isEmpty())
									collection.add(result.invite(new MeetingInvitationRequest(invitees, false), new SubProgressMonitor(subMonitor, 50,
											SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
								else
									collection.add(result.invite(new MeetingInvitationRequest(Collections.singleton(current), false), new SubProgressMonitor(
											subMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
								if (result.hasUnsentTopics()) {
									collection.add(result.changeTopics(new SubProgressMonitor(subMonitor, 50, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
								}
							} else
								subMonitor.worked(100);
						} else
							collection.add(new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.core", 1, //$NON-NLS-1$
									CollaborationMessages.DefaultCollaborationService_9, null));
						// The collected statuses are merged. A plain OK result is returned only if
						// every status was OK and a meeting exists; otherwise the merged status
						// goes back, possibly with a null meeting.
						final IStatus status = new MultiStatus("com.ibm.team.collaboration.rcp.core", 1, //$NON-NLS-1$
								collection.toArray(new IStatus[collection.size()]), CollaborationMessages.DefaultCollaborationService_2, null);
						if (status.isOK() && result != null)
							return new MeetingCreationResult(result, Status.OK_STATUS);
						else
							return new MeetingCreationResult(result, status);
					}
				}
			} finally {
				subMonitor.done();
			}
			return new MeetingCreationResult(null, new Status(
					IStatus.ERROR,
					"com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
					12,
					CollaborationMessages.DefaultCollaborationService_24,
					null
			));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Tries to login to the specified account using the monitor for reporting progress.
	 */
	IStatus doLogin(CollaborationAccountInfo info, IProgressMonitor monitor) {
		// An unknown provider ID returns OK without doing anything. A provider without a session
		// returns an error with code 17. A session that is already logged in returns OK without
		// registering again.
		Assert.isNotNull(info);
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_3, 100);
			final ICollaborationProvider provider = getProvider(info.getProviderId());
			if (provider != null) {
				final CollaborationSession session = provider.getSession(info.getUser(), info.getUUID());
				if (session == null)
					return new Status(
							IStatus.ERROR,
							"com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
							17,
							CollaborationMessages.DefaultCollaborationService_5,
							null
					);
				// Register new session into internal map and try to login
				if (!session.isLoggedIn()) {
					// The session is registered before login so its events are forwarded and it
					// appears in getSessions during login. A failed login unregisters it again,
					// which fires the deactivated event.
					registerSession(session);
					final IStatus result = session.login(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					if (result.matches(IStatus.ERROR)) {
						unregisterSession(session);
						return result;
					}
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Tries to find the collaboration user and session for the given collaboration user.
	 */
	CollaborationUserResult findCollaborationUser(CollaborationUser user) {
		// A cache hit by UUID returns at once. Otherwise the session of the first default account
		// is chosen, or else the first registered session. Null comes back only when no session
		// exists. The result wraps the caller's user object, so later calls with a different
		// object of the same UUID get this first one.
		Assert.isNotNull(user);
		final UUID uuid = user.getUUID();
		CollaborationUserResult result = fUserResultCache.get(uuid);
		if (result != null)
			return result;
		final Collection<CollaborationSession> sessions = getSessions();
		if (!sessions.isEmpty()) {
			final ICollaborationAccountManager manager = getAccountManager();
			// The lock on the cache's monitor makes the session search and the put one step for
			// others using the same lock; the first lookup above is outside it.
			synchronized (fUserResultCache) {
				CollaborationSession first = null;
				for (final CollaborationSession session : sessions) {
					if (first == null)
						first = session;
					final CollaborationAccountInfo info = manager.getAccount(session.getAccountId());
					if (info != null && info.isDefault()) {
						result = new CollaborationUserResult(user, session);
						fUserResultCache.put(uuid, result);
						return result;
					}
				}
				if (first != null) {
					result = new CollaborationUserResult(user, first);
					fUserResultCache.put(uuid, result);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the collaboration presence publishers for the given collaboration users using the monitor for reporting progress.
	 */
	Collection<ICollaborationPresencePublisher> findPresencePublishers(Collection<IContributorHandle> handles, IProgressMonitor monitor) {
		// The monitor must be non-null here. Handles whose presence or publisher is null
		// contribute nothing, so the result may be smaller than the input.
		Assert.isNotNull(handles);
		Assert.isNotNull(monitor);
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_0, 100 * handles.size());
			final Collection<ICollaborationPresencePublisher> result = new ArrayList<ICollaborationPresencePublisher>(2);
			for (final IContributorHandle handle : handles) {
				final CollaborationPresence presence = getPresence(handle, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				if (presence != null) {
					final ICollaborationPresencePublisher publisher = presence.getPublisher();
					if (publisher != null)
						result.add(publisher);
				}
			}
			return result;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Fires a collaboration presence has changed event.
	 */
	void firePresenceChanged(CollaborationPresence presence, boolean initial) {
		// Listeners run synchronously on the calling thread, usually the worker-run refresh job,
		// so a slow listener delays the next queued job.
		Assert.isNotNull(presence);
		final CollaborationPresenceEvent event = new CollaborationPresenceEvent(presence, initial);
		synchronized (fPresenceListeners) {
			for (final Object object : fPresenceListeners.getListeners()) {
				final ICollaborationPresenceListener listener = (ICollaborationPresenceListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.presenceNotification(event);
					}
				});
			}
		}
	}

	/**
	 * Fires a collaboration service session activated event.
	 */
	void fireSessionActivated(CollaborationSession session) {
		// Service listeners are notified synchronously, each inside SafeRunner; registerSession
		// calls this right after a new session is added.
		Assert.isNotNull(session);
		final CollaborationServiceEvent event = new CollaborationServiceEvent(session, 1);
		synchronized (fServiceListeners) {
			for (final Object object : fServiceListeners.getListeners()) {
				final ICollaborationServiceListener listener = (ICollaborationServiceListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.serviceNotification(event);
					}
				});
			}
		}
	}

	/**
	 * Fires a collaboration service session deactivated event.
	 */
	void fireSessionDeactivated(CollaborationSession session) {
		// Called from unregisterSession after the session has left the set, so a listener that
		// calls getSessions no longer sees it.
		Assert.isNotNull(session);
		final CollaborationServiceEvent event = new CollaborationServiceEvent(session, 2);
		synchronized (fServiceListeners) {
			for (final Object object : fServiceListeners.getListeners()) {
				final ICollaborationServiceListener listener = (ICollaborationServiceListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.serviceNotification(event);
					}
				});
			}
		}
	}

	/**
	 * Fires a collaboration user change event of the specified type.
	 */
	void fireUserChanged(CollaborationUser user, int type) {
		// The internal listener among these reacts by resetting the user and queuing a presence
		// refresh.
		Assert.isNotNull(user);
		final CollaborationUserEvent event = new CollaborationUserEvent(user, type);
		synchronized (fUserListeners) {
			for (final Object object : fUserListeners.getListeners()) {
				final ICollaborationUserListener listener = (ICollaborationUserListener) object;
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception) {
						CollaborationCorePlugin.getInstance().log(exception);
					}

					public void run() throws Exception {
						listener.userNotification(event);
					}
				});
			}
		}
	}

	/**
	 * Updates the presence status of the given collaboration user.
	 */
	void forcePresenceUpdate(final CollaborationUserResult result) {
		// The user is marked pending before the job is queued, so concurrent
		// getPresenceStatus(user) calls return unknown instead of queuing duplicates. The job
		// reads the cached status, fetches fresh presence through getPresence, which updates the
		// cache and clears the pending mark, and fires a presence event.
		Assert.isNotNull(result);
		fPendingPresences.add(result.getUser());
		scheduleJob(new CollaborationServiceJob() {

			/* (non-Javadoc)
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#getName()
			 */
			public String getName() {
				return CollaborationMessages.DefaultCollaborationService_25;
			}
			
			/* (non-Javadoc)
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#isSystem()
			 */
			public boolean isSystem() {
				return true;
			}
			
			/* (non-Javadoc)
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#isUser()
			 */
			public boolean isUser() {
				return false;
			}
			
			/* (non-Javadoc)
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			@SuppressWarnings("synthetic-access")
			public IStatus run(IProgressMonitor monitor) {
				// The previous status stays STATUS_UNKNOWN when the session has no cache or no
				// entry for this user; a cached value is taken in its standard form.
				CollaborationPresenceStatus predecessor = CollaborationPresenceStatus.STATUS_UNKNOWN;
				final Map<UUID, CollaborationPresenceStatus> cache = fPresenceCaches.get(result.getSession());
				if (cache != null) {
					final CollaborationPresenceStatus status = cache.get(result.getUser().getUUID());
					if (status != null)
						predecessor = status.getStandard();
				}
				final CollaborationPresence presence = getPresence(result.getSession(), result.getUser(), monitor);
				if (presence != null) {
					final CollaborationPresenceStatus successor = presence.getStatus();
					final boolean changed = !predecessor.equals(successor);
					final boolean offline = predecessor.isUnkown() && successor.isOffline();
					// The flag passed as initial is true unless both statuses are known and they
					// differ. A cached online status followed by a fresh away status gives false.
					// No cached entry gives true, and so does an unchanged status.
					firePresenceChanged(presence, predecessor.isUnkown() || successor.isUnkown() || offline || !changed);
				}
				return Status.OK_STATUS;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getAccountManager()
	 */
	public CollaborationAccountManager getAccountManager() {
		return fAccountManager;
	}

	/**
	 * Returns the collaboration presence of the specified user in the given session using the monitor for reporting progress.
	 */
	CollaborationPresence getPresence(CollaborationSession session, CollaborationUser user, IProgressMonitor monitor) {
		// Only logged-in sessions are queried; otherwise null. A found status is stored in that
		// session's cache, created on first use under the cache lock. The finally block removes
		// the pending mark on every path, including exceptions, so a failed refresh does not block
		// later ones.
		Assert.isNotNull(session);
		Assert.isNotNull(user);
		try {
			CollaborationPresence presence = null;
			if (session.isLoggedIn()) {
				presence = session.getPresence(user, monitor);
				if (presence != null) {
					synchronized (fPresenceCaches) {
						Map<UUID, CollaborationPresenceStatus> cache = fPresenceCaches.get(session);
						if (cache == null) {
							cache = new LRUElementCache<UUID, CollaborationPresenceStatus>(
									CACHE_SIZE,
									50
							);
							fPresenceCaches.put(session, cache);
						}
						cache.put(user.getUUID(), presence.getStatus());
					}
				}
			}
			return presence;
		} finally {
			fPendingPresences.remove(user);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getPresence(com.ibm.team.repository.common.IContributorHandle, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public CollaborationPresence getPresence(IContributorHandle handle, IProgressMonitor monitor) {
		// The handle becomes a user through getUser, then a session through findCollaborationUser;
		// null when no session is registered.
		Assert.isNotNull(handle);
		final CollaborationUserResult result = findCollaborationUser(getUser(handle));
		if (result != null)
			return getPresence(result.getSession(), result.getUser(), monitor);
		return null;
	}

	/**
	 * Returns the listener which forwards presence and session events to the registered listeners.
	 */
	public ICollaborationPresenceListener getPresenceListener() {
		return fEventForwarder;
	}

	/**
	 * Returns the presence status of the user of the given collaboration account using the monitor for reporting progress.
	 */
	public CollaborationPresenceStatus getPresenceStatus(CollaborationAccountInfo info, IProgressMonitor monitor) {
		// Queries the account's registered session directly and neither reads nor writes the
		// presence caches.
		Assert.isNotNull(info);
		final CollaborationSession session = getSession(info);
		if (session != null) {
			final CollaborationPresence presence = session.getPresence(info.getUser(), monitor);
			if (presence != null)
				return presence.getStatus();
		}
		return CollaborationPresenceStatus.STATUS_UNKNOWN;
	}

	/**
	 * Returns the cached presence status of the given collaboration user and schedules an update if none is cached.
	 */
	@SuppressWarnings("synthetic-access")
	public CollaborationPresenceStatus getPresenceStatus(CollaborationUser user) {
		// Never blocks. A cached status is returned at once. On a miss a refresh is queued and
		// STATUS_UNKNOWN returned; the real value arrives later through presence listeners. The
		// first call returns unknown and queues a job, a second call before that job runs returns
		// unknown via the pending check, and a call after it returns the cached status.
		Assert.isNotNull(user);
		if (fPendingPresences.contains(user))
			return CollaborationPresenceStatus.STATUS_UNKNOWN;
		final CollaborationUserResult result = findCollaborationUser(user);
		if (result != null) {
			final CollaborationSession session = result.getSession();
			synchronized (fPresenceCaches) {
				final Map<UUID, CollaborationPresenceStatus> cache = fPresenceCaches.get(session);
				if (cache != null) {
					final CollaborationPresenceStatus status = cache.get(result.getUser().getUUID());
					if (status != null)
						return status;
				}
			}
			forcePresenceUpdate(result);
		}
		return CollaborationPresenceStatus.STATUS_UNKNOWN;
	}

	/**
	 * Returns the presence status of the given collaboration user, querying the session if none is cached.
	 */
	public CollaborationPresenceStatus getPresenceStatus(CollaborationUser user, IProgressMonitor monitor) {
		// Blocking form: on a cache miss it queries the session on the caller's thread and caches
		// the result, but fires no presence event.
		Assert.isNotNull(user);
		final CollaborationUserResult result = findCollaborationUser(user);
		if (result != null) {
			final CollaborationSession session = result.getSession();
			synchronized (fPresenceCaches) {
				final Map<UUID, CollaborationPresenceStatus> cache = fPresenceCaches.get(session);
				if (cache != null) {
					final CollaborationPresenceStatus status = cache.get(result.getUser().getUUID());
					if (status != null)
						return status;
				}
			}
			final CollaborationPresence presence = getPresence(session, result.getUser(), monitor);
			if (presence != null)
				return presence.getStatus();
		}
		return CollaborationPresenceStatus.STATUS_UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getPresenceStatus(com.ibm.team.repository.common.IContributorHandle)
	 */
	public CollaborationPresenceStatus getPresenceStatus(IContributorHandle handle) {
		// Delegates through getUser, so repository-origin handles share cached users.
		Assert.isNotNull(handle);
		return getPresenceStatus(getUser(handle));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getPresenceStatus(com.ibm.team.repository.common.IContributorHandle, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public CollaborationPresenceStatus getPresenceStatus(IContributorHandle handle, IProgressMonitor monitor) {
		Assert.isNotNull(handle);
		return getPresenceStatus(getUser(handle), monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getProvider(java.lang.String)
	 */
	public ICollaborationProvider getProvider(String id) {
		// Returns the provider wrapped by the registry's proxy, or null when the ID is not
		// registered; an empty ID fails the assertion.
		Assert.isNotNull(id);
		Assert.isLegal(!"".equals(id), "Id must not be empty"); //$NON-NLS-1$ //$NON-NLS-2$
		final CollaborationProviderProxy result = CollaborationProviderRegistry.getInstance().getProvider(id);
		if (result != null)
			return result.getProvider();
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getProviders(int)
	 */
	public Collection<ICollaborationProvider> getProviders(int capabilities) {
		// The loop variable is typed as the interface, so the registry's proxies themselves are
		// returned, unlike getProvider, which unwraps them. A mask of 0 returns every provider,
		// since x & 0 is 0.
		Assert.isLegal(capabilities >= 0, "Capabilities must be non-negative"); //$NON-NLS-1$
		final Collection<CollaborationProviderProxy> providers = CollaborationProviderRegistry.getInstance().getProviders();
		final Collection<ICollaborationProvider> result = new ArrayList<ICollaborationProvider>(providers.size());
		for (final ICollaborationProvider provider : providers) {
			if ((provider.getCapabilities() & capabilities) == capabilities)
				result.add(provider);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getServiceContext()
	 */
	public synchronized ICollaborationServiceContext getServiceContext() {
		return fServiceContext;
	}

	/**
	 * Returns the collaboration session for the given collaboration account or <code>null</code> if such a session is not found.
	 */
	CollaborationSession getSession(CollaborationAccountInfo info) {
		// Matches the info's UUID against each session's account ID and returns the first match in
		// registration order.
		Assert.isNotNull(info);
		final String uuid = info.getUUID();
		final Collection<CollaborationSession> sessions = getSessions();
		for (final CollaborationSession session : sessions) {
			if (uuid.equals(session.getAccountId()))
				return session;
		}
		return null;
	}

	/**
	 * Returns the collaboration sessions that exist at this moment in a fixed order.
	 */
	List<CollaborationSession> getSessions() {
		// A fresh copy is taken under the set's lock, so callers can iterate or reorder it without
		// holding the lock or risking concurrent modification.
		List<CollaborationSession> sessions = Collections.<CollaborationSession> emptyList();
		// Synchronize on registered sessions only
		synchronized (fCurrentSessions) {
			sessions = new ArrayList<CollaborationSession>(fCurrentSessions);
		}
		return sessions;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#getUser(com.ibm.team.repository.common.IContributorHandle)
	 */
	public CollaborationUser getUser(IContributorHandle handle) {
		// Handles whose origin is a team repository go through the user cache; any other handle
		// gets a new user object on every call.
		Assert.isNotNull(handle);
		final Object origin = handle.getOrigin();
		if (origin instanceof ITeamRepository) {
			final ITeamRepository repository = (ITeamRepository) origin;
			return getUser(repository, handle.getItemId());
		}
		return new DefaultCollaborationUser(handle);
	}

	/**
	 * Returns the collaboration user for the given team repository and item identifier.
	 */
	@SuppressWarnings("synthetic-access")
	CollaborationUser getUser(ITeamRepository repository, UUID uuid) {
		// The whole lookup holds the outer cache lock, so two threads asking for the same
		// repository and UUID receive the same user object.
		Assert.isNotNull(repository);
		Assert.isNotNull(uuid);
		final String uri = repository.getRepositoryURI();
		synchronized (fUserCache) {
			Map<UUID, CollaborationUser> cache = fUserCache.get(uri);
			if (cache == null) {
				cache = new LRUElementCache<UUID, CollaborationUser>(
						CACHE_SIZE,
						50
				);
				fUserCache.put(uri, cache);
				final CollaborationUser user = new DefaultCollaborationUser(repository, uuid);
				cache.put(uuid, user);
				return user;
			} else {
				CollaborationUser user = cache.get(uuid);
				if (user == null) {
					user = new DefaultCollaborationUser(repository, uuid);
					cache.put(uuid, user);
				}
				return user;
			}
		}
	}

	/**
	 * Returns whether the given collaboration provider only supports singleton accounts.
	 */
	public boolean hasSingletonAccounts(ICollaborationProvider provider) {
		// Proxies answer directly; other providers are looked up in the registry by ID, and an
		// unregistered ID answers false.
		Assert.isNotNull(provider);
		if (provider instanceof CollaborationProviderProxy) {
			final CollaborationProviderProxy proxy = (CollaborationProviderProxy) provider;
			return proxy.hasSingletonAccounts();
		} else {
			final CollaborationProviderProxy proxy = CollaborationProviderRegistry.getInstance().getProvider(provider.getId());
			if (proxy != null)
				return proxy.hasSingletonAccounts();
		}
		return false;
	}

	/**
	 * Returns whether the given collaboration provider supports the auto creation of an account.
	 */
	boolean isAutoCreate(ICollaborationProvider provider) {
		// Same lookup as hasSingletonAccounts; login(ITeamRepository) uses this to decide whether
		// a default account may be created.
		Assert.isNotNull(provider);
		if (provider instanceof CollaborationProviderProxy) {
			final CollaborationProviderProxy proxy = (CollaborationProviderProxy) provider;
			return proxy.isAutoCreate();
		} else {
			final CollaborationProviderProxy proxy = CollaborationProviderRegistry.getInstance().getProvider(provider.getId());
			if (proxy != null)
				return proxy.isAutoCreate();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#isLoggedIn(com.ibm.team.collaboration.core.account.CollaborationAccountInfo)
	 */
	public boolean isLoggedIn(CollaborationAccountInfo info) {
		// Only the first session with a matching account ID is checked; an account without a
		// registered session counts as not logged in.
		Assert.isNotNull(info);
		final String uuid = info.getUUID();
		final Collection<CollaborationSession> sessions = getSessions();
		for (final CollaborationSession session : sessions) {
			if (uuid.equals(session.getAccountId()))
				return session.isLoggedIn();
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#isLoggedIn(int)
	 */
	public boolean isLoggedIn(int capabilities) {
		// True as soon as one session whose provider has all requested bits is logged in; with a
		// mask of 0 any logged-in session counts.
		Assert.isLegal(capabilities >= 0, "Capabilities must be non-negative"); //$NON-NLS-1$
		final Collection<CollaborationSession> sessions = getSessions();
		for (final CollaborationSession session : sessions) {
			if ((session.getProvider().getCapabilities() & capabilities) == capabilities) {
				if (session.isLoggedIn())
					return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#isLoggedOut(int)
	 */
	public boolean isLoggedOut(int capabilities) {
		// True if any known account is not covered by a logged-in session of a provider with the
		// requested bits. Accounts A and B with only A's matching session logged in leave B, so
		// the result is true. Accounts of non-matching providers also remain and count as logged
		// out. No accounts at all gives false.
		Assert.isLegal(capabilities >= 0, "Capabilities must be non-negative"); //$NON-NLS-1$
		final ICollaborationAccountManager manager = getAccountManager();
		final Collection<CollaborationAccountInfo> infos = new HashSet<CollaborationAccountInfo>(manager.getAccounts());
		final Collection<CollaborationSession> sessions = getSessions();
		for (final CollaborationSession session : sessions) {
			if ((session.getProvider().getCapabilities() & capabilities) == capabilities) {
				if (session.isLoggedIn()) {
					final CollaborationAccountInfo info = manager.getAccount(session.getAccountId());
					if (info != null)
						infos.remove(info);
				}
			}
		}
		return !infos.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#login(com.ibm.team.collaboration.core.account.CollaborationAccountInfo, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus login(CollaborationAccountInfo info, IProgressMonitor monitor) {
		// The pending auto-login mark is removed before logging in, so a later scheduleAutoLogin
		// for this account can queue a new job.
		Assert.isNotNull(info);
		fPendingAutoLogins.remove(info.getUUID());
		return doLogin(info, monitor);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#login(int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus login(int capabilities, IProgressMonitor monitor) {
		// Accounts are logged in one at a time; a cancel stops the loop after the current account.
		// Statuses are merged with code 3, and plain OK is returned only if all were OK.
		Assert.isLegal(capabilities >= 0, "Capabilities must be non-negative"); //$NON-NLS-1$
		final Collection<CollaborationAccountInfo> infos = getAccountManager().getAccounts();
		final List<IStatus> result = new ArrayList<IStatus>(infos.size());
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_3, 100 * infos.size());
			for (final CollaborationAccountInfo info : infos) {
				result.add(login(info, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
				if (monitor.isCanceled())
					break;
			}
		} finally {
			monitor.done();
		}
		final IStatus status = new MultiStatus(
				"com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
				3,
				result.toArray(new IStatus[result.size()]),
				CollaborationMessages.DefaultCollaborationService_4,
				null
		);
		if (status.isOK())
			return Status.OK_STATUS;
		else
			return status;
	}

	/**
	 * Executes an auto-login and auto-registration mechanism when logging in to the given team repository.
	 */
	@SuppressWarnings("synthetic-access")
	void login(final ITeamRepository repository) {
		// Queues a job that first loads stored accounts. For the logged-in contributor, each
		// provider's existing accounts are then logged in one by one. A provider with none may
		// instead get a default account, but only if it supports auto-creation, this contributor's
		// token is new and no accounts exist at all.
		Assert.isNotNull(repository);
		final String uri = repository.getRepositoryURI();
		scheduleJob(new CollaborationServiceJob() {

			/* (non-Javadoc)
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#getName()
			 */
			public String getName() {
				return CollaborationMessages.DefaultCollaborationService_10;
			}
			
			/*
			 * (non-Javadoc)
			 * 
			 * @see com.ibm.team.collaboration.core.service.CollaborationServiceJob#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			public IStatus run(final IProgressMonitor monitor) {
				Assert.isNotNull(monitor);
				try {
					// A mask of 0 selects every registered provider; progress gets 100 ticks per
					// provider plus 100 for loading.
					final Collection<ICollaborationProvider> providers = getProviders(0);
					monitor.beginTask(CollaborationMessages.DefaultCollaborationService_16, 100 * providers.size() + 100);
					// Load all accounts by preference storage
					fAccountManager.loadAccounts(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					final IContributor contributor = repository.loggedInContributor();
					if (contributor != null) {
						final CollaborationAccountToken token = new CollaborationAccountToken(uri, contributor.getItemId());
						try {
							// Try to login with existing account info of the given contributor
							for (final ICollaborationProvider provider : providers) {
								final Collection<CollaborationAccountInfo> infos = fAccountManager.getAccounts(provider, contributor);
								if (!infos.isEmpty()) {
									final IProgressMonitor subMonitor = new SubProgressMonitor(
											monitor,
											100,
											SubProgressMonitor.SUPPRESS_SUBTASK_LABEL
									);
									try {
										subMonitor.beginTask(CollaborationMessages.DefaultCollaborationService_16, 100 * infos.size());
										// Each login runs in its own SafeRunner, so a failure with
										// one account is logged and the remaining accounts are
										// still tried.
										for (final CollaborationAccountInfo info : infos) {
											final ISafeRunnable runnable = new ISafeRunnable() {
												
												public void handleException(Throwable exception) {
													CollaborationCorePlugin.getInstance().log(exception);
												}
												
												public void run() throws Exception {
													monitor.setTaskName(MessageFormat.format(CollaborationMessages.DefaultCollaborationService_12, provider
															.getDisplayName())
													);
													login(info, new SubProgressMonitor(subMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
												}
											};
											SafeRunner.run(runnable);
										}
									} finally {
										subMonitor.done();
									}
								} else if (isAutoCreate(provider) && !fAccountTokens.contains(token)) {
									if (fAccountManager.getAccounts().isEmpty()) {
										// Create a default account info and try to login if we do not have any other collaboration account
										monitor.setTaskName(MessageFormat.format(CollaborationMessages.DefaultCollaborationService_11, contributor.getName()));
										CollaborationProvider candidate = null;
										if (provider instanceof CollaborationProviderProxy) {
											final ICollaborationProvider result = ((CollaborationProviderProxy) provider).getProvider();
											if (result instanceof CollaborationProvider)
												candidate = (CollaborationProvider) result;
										} else if (provider instanceof CollaborationProvider)
											candidate = (CollaborationProvider) provider;
										if (candidate != null) {
											final CollaborationAccountInfo info = candidate.createDefaultAccountInfo(
													getUser(contributor),
													new SubProgressMonitor(monitor, 20, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)
											);
											// Login is attempted only when the provider produced
											// an info and the account manager accepted it.
											if (info != null && fAccountManager.addAccount(info)) {
												final ISafeRunnable runnable = new ISafeRunnable() {
													
													public void handleException(Throwable exception) {
														CollaborationCorePlugin.getInstance().log(exception);
													}
													
													public void run() throws Exception {
														monitor.setTaskName(MessageFormat.format(
																CollaborationMessages.DefaultCollaborationService_12,
																provider.getDisplayName()
														));
														final IStatus result = login(info, new SubProgressMonitor(monitor, 80, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
														// Any status that is not OK, warnings included,
														// removes the newly created account again so that no
														// unusable default account is kept.
														if (!result.isOK()) {
															fAccountManager.removeAccount(info);
														}
													}
												};
												SafeRunner.run(runnable);
											}
										}
									}
								}
							}
						} finally {
							// The token is recorded even if the block above throws, so the
							// auto-create branch is not retried for this contributor.
							fAccountTokens.add(token);
						}
					}
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#logout(com.ibm.team.collaboration.core.account.CollaborationAccountInfo, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus logout(CollaborationAccountInfo info, IProgressMonitor monitor) {
		// The session is found by account UUID alone. Only a logged-in session is logged out, and
		// it is unregistered unless logout reports an error. In every other case OK is returned.
		Assert.isNotNull(info);
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_6, 100);
			final ICollaborationProvider provider = getProvider(info.getProviderId());
			if (provider != null) {
				final CollaborationSession session = provider.getSession(info.getUUID());
				if (session != null && session.isLoggedIn()) {
					final IStatus result = session.logout(monitor);
					// Unregister session from internal map in case of success
					if (!result.matches(IStatus.ERROR))
						unregisterSession(session);
					return result;
				}
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#logout(int, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus logout(int capabilities, IProgressMonitor monitor) {
		// Mirrors login(int, IProgressMonitor): accounts are logged out in turn, a cancel stops
		// the loop, and statuses are merged with code 7.
		Assert.isLegal(capabilities >= 0, "Capabilities must be non-negative"); //$NON-NLS-1$
		final Collection<CollaborationAccountInfo> infos = getAccountManager().getAccounts();
		final List<IStatus> result = new ArrayList<IStatus>(infos.size());
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			monitor.beginTask(CollaborationMessages.DefaultCollaborationService_6, 100 * infos.size());
			for (final CollaborationAccountInfo info : infos) {
				result.add(logout(info, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
				if (monitor.isCanceled())
					break;
			}
		} finally {
			monitor.done();
		}
		final IStatus status = new MultiStatus(
				"com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
				7,
				result.toArray(new IStatus[result.size()]),
				CollaborationMessages.DefaultCollaborationService_7,
				null
		);
		if (status.isOK())
			return Status.OK_STATUS;
		else
			return status;
	}

	/**
	 * Registers the given session into the internal session list.
	 */
	boolean registerSession(CollaborationSession session) {
		// Set semantics make a second registration a no-op: add returns false, so no duplicate
		// forwarder or activation event occurs.
		Assert.isNotNull(session);
		final boolean result = fCurrentSessions.add(session);
		if (result) {
			session.addSessionListener(fEventForwarder);
			fireSessionActivated(session);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#removePresenceListener(com.ibm.team.collaboration.core.session.ICollaborationPresenceListener)
	 */
	public void removePresenceListener(ICollaborationPresenceListener listener) {
		// Removal is by identity, matching how the listener lists were created.
		Assert.isNotNull(listener);
		fPresenceListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#removeServiceListener(com.ibm.team.collaboration.core.service.ICollaborationServiceListener)
	 */
	public void removeServiceListener(ICollaborationServiceListener listener) {
		Assert.isNotNull(listener);
		fServiceListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#removeSessionListener(com.ibm.team.collaboration.core.session.ICollaborationSessionListener)
	 */
	public void removeSessionListener(ICollaborationSessionListener listener) {
		Assert.isNotNull(listener);
		fSessionListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#removeUserListener(com.ibm.team.collaboration.core.session.ICollaborationUserListener)
	 */
	public void removeUserListener(ICollaborationUserListener listener) {
		Assert.isNotNull(listener);
		fUserListeners.remove(listener);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#scheduleAutoLogin(java.lang.String)
	 */
	public void scheduleAutoLogin(String accountId) {
		// Holding the collection's own lock makes the check and add one step, so at most one
		// connection job is queued per account while it is pending; its first attempt runs after
		// the ten-second delay.
		Assert.isNotNull(accountId);
		synchronized (fPendingAutoLogins) {
			if (!fPendingAutoLogins.contains(accountId)) {
				fPendingAutoLogins.add(accountId);
				new CollaborationServiceConnectionJob(accountId).schedule(AUTO_LOGIN_INTERVAL);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#scheduleJob(com.ibm.team.collaboration.core.service.CollaborationServiceJob)
	 */
	public void scheduleJob(CollaborationServiceJob job) {
		// Only enqueues; the job runs later on the worker thread after every job queued before it.
		Assert.isNotNull(job);
		fJobQueue.enqueue(job);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#setPresenceStatus(com.ibm.team.collaboration.core.session.CollaborationPresenceStatus,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus setPresenceStatus(CollaborationPresenceStatus status, IProgressMonitor monitor) {
		// Publishes the status through the presence publishers of every currently logged-in
		// contributor. A publisher that cancels is recorded as CANCEL_STATUS and the others still
		// run. Statuses go into a HashSet, so equal status objects collapse to one. With no
		// publishers the merged status is empty, and OK_STATUS is returned.
		Assert.isNotNull(status);
		if (monitor == null)
			monitor = new NullProgressMonitor();
		try {
			final String message = MessageFormat.format(CollaborationMessages.DefaultCollaborationService_0, status.getText());
			monitor.beginTask(message, 200);
			final Collection<ICollaborationPresencePublisher> publishers = findPresencePublishers(
					getCurrentContributors(),
					new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)
			);
			final int size = publishers.size();
			final Collection<IStatus> list = new HashSet<IStatus>(size);
			final IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
			try {
				subMonitor.beginTask(message, 100 * size);
				for (final ICollaborationPresencePublisher publisher : publishers) {
					try {
						list.add(publisher.publishStatus(status, new SubProgressMonitor(subMonitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)));
					} catch (OperationCanceledException exception) {
						list.add(Status.CANCEL_STATUS);
					}
				}
			} finally {
				subMonitor.done();
			}
			final IStatus result = new MultiStatus(
					"com.ibm.team.collaboration.rcp.core", //$NON-NLS-1$
					2,
					list.toArray(new IStatus[list.size()]),
					CollaborationMessages.DefaultCollaborationService_1,
					null
			);
			if (!result.isOK())
				return result;
			else
				return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.collaboration.core.service.ICollaborationService#setServiceContext(com.ibm.team.collaboration.core.service.ICollaborationServiceContext)
	 */
	public synchronized ICollaborationServiceContext setServiceContext(ICollaborationServiceContext context) {
		// Returns the replaced context so the caller can restore it later.
		Assert.isNotNull(context);
		final ICollaborationServiceContext previous = fServiceContext;
		fServiceContext = context;
		return previous;
	}

	/**
	 * Sorts the specified list of collaboration sessions into the following order: <br>
	 * <br>
	 * 1. The collaboration session owning the default collaboration account <br>
	 * 2. The remaining collaboration sessions in arbitrary order
	 */
	void sortSessions(List<CollaborationSession> sessions) {
		// Mutates the list in place, so callers pass the copy from getSessions. Only the first
		// session with a default account moves, and the rest keep their order: [S1, S2, S3] with
		// S3 default becomes [S3, S1, S2].
		Assert.isNotNull(sessions);
		CollaborationSession result = null;
		final CollaborationAccountManager manager = getAccountManager();
		for (final CollaborationSession session : sessions) {
			final CollaborationAccountInfo info = manager.getAccount(session.getAccountId());
			if (info != null && info.isDefault()) {
				result = session;
				break;
			}
		}
		if (result != null) {
			sessions.remove(result);
			sessions.add(0, result);
		}
	}

	/**
	 * Unregisters the given session from the internal session list.
	 */
	boolean unregisterSession(CollaborationSession session) {
		// Removal and the size read happen under one lock, so size is the count right after this
		// removal. Events fire outside the lock. With two sessions, unregistering one leaves size
		// 1 and the caches stay; unregistering the last empties the user, user-result and presence
		// caches.
		Assert.isNotNull(session);
		final boolean result;
		final int size;
		// Synchronize on registered sessions only
		synchronized (fCurrentSessions) {
			result = fCurrentSessions.remove(session);
			size = fCurrentSessions.size();
		}
		if (result) {
			fireSessionDeactivated(session);
			session.removeSessionListener(fEventForwarder);
			// Empty all caches in case the last session was unregistered
			if (size == 0) {
				fUserCache.clear();
				fUserResultCache.clear();
				fPresenceCaches.clear();
			}
		}
		return result;
	}
}
