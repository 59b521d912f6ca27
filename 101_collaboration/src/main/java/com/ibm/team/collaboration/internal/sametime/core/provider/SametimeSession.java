/*
 * Runs a collaboration session over a Sametime connection. doLogin opens a SametimeConnection for
 * the account's connection id on the provider's port and polls until it connects, starting the
 * Sametime client first if the account asks for it. It then requests all groups, and the
 * connection listener turns each reply into contact requests and then status requests. Presence
 * updates are routed to SametimePresence objects in the session's presence map. Jobs passed to
 * scheduleJob are run one at a time by a worker thread, only while logged in. When the connection
 * drops, cleanup runs on the collaboration service and auto-login is requested unless doLogout
 * caused the disconnect.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.service.CollaborationServiceEvent;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.service.ICollaborationServiceListener;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.sametime.core.SametimeCorePlugin;
import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.collaboration.sametime.connection.ISametimeConnectionListener;
import com.ibm.team.collaboration.sametime.connection.SametimeConnection;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
final class SametimeSession extends CollaborationSession {

	/**
	 * FIFO job queue guarded by its own monitor, shared by scheduleJob (producer) and the single
	 * worker thread started in startJobQueue (consumer).
	 */
	private final static class CollaborationServiceJobQueue {
		private boolean fDisabled;
		private final LinkedList<CollaborationServiceJob> fQueue;

		CollaborationServiceJobQueue() {
			fDisabled = false;
			fQueue = new LinkedList<CollaborationServiceJob>();
		}

		/**
		 * Returns the head job whenever the queue is non-empty, even if disabled. The disabled
		 * flag is only checked after a wait, so a woken caller gets null once disable has been
		 * called. A caller arriving on an empty queue blocks until the next enqueue or disable.
		 */
		public synchronized CollaborationServiceJob dequeue()
				throws InterruptedException {
			for (;;) {
				if (!fQueue.isEmpty()) {
					return fQueue.removeFirst();
				}
				try {
					wait();
				} catch (InterruptedException exception) {
					throw exception;
	            }
				if (fDisabled) {
					return null;
				}
			}
		}

		public synchronized void disable() {
			fDisabled = true;
			// Wakes a worker blocked in dequeue so it can return null and let the worker loop see
			// the disabled flag and end.
			notifyAll();
		}

		public synchronized void enable() {
			// Jobs left over from an earlier run are discarded before re-enabling, so a newly
			// started worker never runs them.
			fQueue.clear();
			fDisabled = false;
		}

		public synchronized void enqueue(final CollaborationServiceJob job) {
			Assert.isNotNull(job);
			fQueue.addLast(job);
			// Wakes any thread waiting in dequeue.
			notifyAll();
		}

		public synchronized boolean isDisabled() {
			return fDisabled;
		}
	}
	
	/**
	 * Stops this session's job queue when the collaboration service reports an event of type 2 for
	 * this session. Clearing fServiceListener lets a later startJobQueue register a new listener
	 * and start a new worker.
	 */
	private final class CollaborationServiceListener implements
			ICollaborationServiceListener {
		CollaborationServiceListener() {
		}

		public void serviceNotification(final CollaborationServiceEvent event) {
			Assert.isNotNull(event);
			if (2 == event.getType()) {
				final CollaborationSession session = event.getSession();
				if (session == SametimeSession.this) {
					// Locks the session because startJobQueue, which is synchronized on it, reads
					// and sets fServiceListener.
					synchronized (SametimeSession.this) {
						fJobQueue.disable();
						final ICollaborationService core = CollaborationCore.getCollaborationService();
						core.removeServiceListener(this);
						fServiceListener = null;
					}
				}
			}
		}
	}
	

	/**
	 * Receives callbacks from the Sametime connection. It carries on the chain that doLogin
	 * starts: groupsRetrieved, then contactsRetrieved, then presenceUpdate.
	 */
	private final class SametimeConnectionListener implements
			ISametimeConnectionListener {

		public void connected() {
		}

		/**
		 * Asks for the status of every contact in the group; the answers come back through
		 * presenceUpdate.
		 */
		public void contactsRetrieved(final String groupName,
				final String[] contacts) {
			Assert.isNotNull(contacts);
			final SametimeConnection connection = getConnection();
			if (connection != null && connection.isConnected()) {
				connection.retrieveStatus(contacts);
			}
		}

		public void disconnected() {
			// The connection is cleared and the listener detached under the session lock, so
			// getConnection and isLoggedIn return null or false from here on.
			synchronized (SametimeSession.this) {
				if (fConnection != null) {
					fConnection.removeConnectionListener(fConnectionListener);
				}
				fConnection = null;
			}
			final ICollaborationService service = CollaborationCore
					.getCollaborationService();
			// Cleanup runs as a job on the collaboration service: it destroys all meetings, marks
			// known presences unknown and fires the logged-out event.
			service.scheduleJob(new CollaborationServiceJob() {
				public IStatus run(final IProgressMonitor monitor) {
					Assert.isNotNull(monitor);
					final Collection<IStatus> failures = new ArrayList<IStatus>(
							4);
					try {
						monitor.beginTask(
								SametimeMessages.SametimeSession_11, -1);

						for (final CollaborationMeeting meeting : getMeetings()) {
							destroyMeeting(meeting);
						}

						// The values are copied while holding the map's lock, so the loop below
						// cannot race with getPresence adding entries.
						Collection<CollaborationPresence> presence = Collections
								.emptySet();
						final Map<String, CollaborationPresence> presences = getPresences();
						synchronized (presences) {
							presence = new ArrayList<CollaborationPresence>(
									presences.values());
						}

						for (final CollaborationPresence presenc : presence) {
							// Only Sametime presences that are not already unknown are changed.
							// Each is set to STATUS_UNKNOWN and a change is fired with false.
							if (!presenc.isUnkown()
									&& presenc instanceof SametimePresence) {
								((SametimePresence) presenc)
										.setStatus(CollaborationPresenceStatus.STATUS_UNKNOWN);
								((SametimePresence) presenc)
										.firePresenceChanged(false);
							}
						}

						fireLoggedOut();  

						// A MultiStatus with no child statuses is OK, and then the shared
						// OK_STATUS is returned instead.
						final IStatus status = new MultiStatus(
                            "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
								7, failures
										.toArray(new IStatus[failures.size()]),
								SametimeMessages.SametimeSession_12, null);
						if (status.isOK()) {
							return Status.OK_STATUS;
						}
						return status;
					} finally {
						monitor.done();
					}
				}
			});
			// fLoggingOut is true only while doLogout calls disconnect. So auto-login is requested
			// after an unexpected drop, but not when this callback runs inside a user logout.
			if (!fLoggingOut) {
				service.scheduleAutoLogin(getAccountId());
			}
		}

		/**
		 * Requests the contacts of each group. isConnected is checked again on every pass, so the
		 * loop stops making requests once the connection drops.
		 */
		public void groupsRetrieved(final String groupType,
				final String[] groups) {
			Assert.isNotNull(groups);
			final SametimeConnection connection = getConnection();
			if (connection == null || !connection.isConnected()) {
				return;
			}

			for (final String group : groups) {
				if (connection.isConnected()) {
					connection.retrieveContacts(group);
				}
			}

		}

		public void hyperlinkOpened(final String connectionId,
				final int status, final String text, final String uri) {
			// ignore
		}

		/**
		 * Runs the open in an interactive FoundationJob so the callback thread is not blocked. The
		 * session's openHyperlink sends the result back to the requesting connection.
		 */
		public void openHyperlink(final String connectionId, final String uri) {
			Assert.isNotNull(connectionId);
			Assert.isNotNull(uri);

			final Job job = new FoundationJob(
					SametimeMessages.SametimeSession_19) {
				protected IStatus runProtected(final IProgressMonitor monitor) {
					Assert.isNotNull(monitor);
					openHyperlink(connectionId, uri, monitor);
					return Status.OK_STATUS;
				}
			};
			job.setPriority(Job.INTERACTIVE);
			job.schedule();
		}

		public void pingAnswered(final String connectionId, final String id) {
		}

		/**
		 * Answers only "jazz" pings, and only those from a connection id other than this
		 * connection's own, so a connection never answers its own ping.
		 */
		public void pingReceived(final String connectionId, final String id) {
			Assert.isNotNull(connectionId);
			Assert.isNotNull(id);

			if (SametimeSession.PING_JAZZ.equals(id)) {
				final SametimeConnection connection = getConnection();
				if (connection != null
						&& connection.isConnected()
						&& !connectionId
								.equals(connection.getConnectionId())) {
					connection.returnPing(id);
				}
			}
		}

		/**
		 * Looks up the presence by userId first, then by each alias in order, and uses the first
		 * match. An update that matches nothing is dropped, as is a match that is not a
		 * SametimePresence.
		 */
		@SuppressWarnings("boxing")
		public void presenceUpdate(final String userId, final String[] aliases,
				final int status, String statusText) {

			Assert.isNotNull(userId);

			if (TRACE_LISTENER) {
				System.out
						.println("PresenceUpdate:Received userid:" + userId); //$NON-NLS-1$
			}

			final Map<String, CollaborationPresence> presences = getPresences();
			CollaborationPresence presence = presences.get(userId);

			if (presence == null) {
				boolean found = false;
				if (TRACE_LISTENER) {
					System.out
							.println("Updating Presence: Presence not found for userid, searching for aliases"); //$NON-NLS-1$
				}
				if (aliases != null) {
					for (final String alias : aliases) {
						presence = presences.get(alias);
						if (TRACE_LISTENER) {
							System.out
									.println("Updating Presence: Searching for ... " + alias); //$NON-NLS-1$
						}
						if (presence != null) {
							if (TRACE_LISTENER) {
								System.out
										.println("Updating Presence: AliasId found in presences " + alias); //$NON-NLS-1$
							}
							found = true;
							break;
						}
					}
				}
				if (!found) {
					return;
				}
			}
			if (presence instanceof SametimePresence) {
				final SametimePresence sametimePresence = (SametimePresence) presence;
				if (SametimeSession.TRACE_LISTENER) {
					System.out
							.println("Notifying SametimePresence change for Sametime User: " + sametimePresence.getUser() + " code:" + status); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Blank status text is made empty; for example "  \t" becomes "".
				if (statusText == null || SametimeSession.isWhitespaceOnly(statusText)) {
					statusText = ""; //$NON-NLS-1$
				}
				sametimePresence.handlePresenceChanged(status, statusText);
			}
		}
	}

	/**
	 * Returns true for an empty string, because the loop never runs. For example, " \t" gives true
	 * and " a" gives false.
	 */
	static boolean isWhitespaceOnly(final String text){
		Assert.isNotNull(text);		
		
		for (final char character : text.toCharArray()) {
			if(!Character.isWhitespace(character)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Upper bound of connection polls in doLogin; at 200 ms apart this is about two seconds.
	 */
	private static final int CONNECTION_ATTEMPTS = 10;
	private static final String GROUP_TYPE_ALL = "all"; //$NON-NLS-1$
	private static final String PING_JAZZ = "jazz"; //$NON-NLS-1$

	/**
	 * Set from the debug option; true only when its value equals "true", ignoring case.
	 */
	static final boolean TRACE_LISTENER;
	static {

		final String tmp = Platform
				.getDebugOption("com.ibm.team.collaboration.sametime.rcp.broker/traceSametimeListener");//$NON-NLS-1$
		TRACE_LISTENER = (tmp != null && tmp.equalsIgnoreCase("true"));//$NON-NLS-1$
	}

	/**
	 * Volatile because isLoggedIn reads it without the session lock, while doLogin, doLogout and
	 * disconnected write it.
	 */
	volatile SametimeConnection fConnection = null;
	private final SametimeConnectionListener fConnectionListener = new SametimeConnectionListener();
	final CollaborationServiceJobQueue fJobQueue = new CollaborationServiceJobQueue();
	/**
	 * Set only for the length of the disconnect call in doLogout; read by disconnected to skip
	 * auto-login.
	 */
	boolean fLoggingOut = false;
	/**
	 * Non-null while a listener is registered and a worker thread has been started for the queue.
	 */
	CollaborationServiceListener fServiceListener = null;

	SametimeSession(final SametimeProvider provider,
			final CollaborationUser local, final String accountId) {
		super(provider, local, accountId);
		// The queue starts at construction, so jobs can be queued before login. A job dequeued
		// while not logged in is dropped without running.
		startJobQueue();
	}

	/**
	 * Maps the capability code to a meeting class: 1 peer chat, 2 peer voice, 513 n-way chat, 514
	 * n-way voice. Any other value returns null.
	 */
	@Override
	protected CollaborationMeeting doCreateMeeting(final String topic,
			final Collection<URIReference> invitees,
			final URIReference resourceToShare,
			final int capabilities) {
		Assert.isNotNull(topic);
		Assert.isNotNull(invitees);
		final CollaborationMeeting meeting;
		switch (capabilities) {
		case 1:
			meeting = new SametimePeerChatMeeting(this, topic, resourceToShare,
					invitees);
			break;
		case 2:
			meeting = new SametimePeerVoiceMeeting(this, topic,
					resourceToShare, invitees);
			break;
		case 513:
			meeting = new SametimeNwayChatMeeting(this, topic, resourceToShare,
					invitees);
			break;
		case 514:
			meeting = new SametimeNwayVoiceMeeting(this, topic,
					resourceToShare, invitees);
			break;
		default:
			meeting = null;
			break;
		}

		return meeting;
	}

	@SuppressWarnings("boxing")
	@Override
	protected synchronized IStatus doLogin(final IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.beginTask(SametimeMessages.SametimeSession_6, -1);
		}

		try {
			final CollaborationAccountInfo accountInfo = CollaborationCore
					.getCollaborationService().getAccountManager()
					.getAccount(getAccountId());

			// Accounts that are not Sametime accounts fail with error code 3 before any connection
			// is made.
			if (!(accountInfo instanceof SametimeAccountInfo)) {
				return new Status(IStatus.ERROR,
						"com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						3,
						SametimeMessages.SametimeSession_0,
						null);
			}
			final SametimeAccountInfo sametimeAccount = (SametimeAccountInfo) accountInfo;

			// Registers the local user in the users map under the account's Sametime user id.
			getUsers().put(sametimeAccount.getUserId(), getUser());
			if (TRACE_LISTENER) {
				System.out.println("In SametimeSession doLogin"); //$NON-NLS-1$
				System.out.println("Retrieved collaboration info for " //$NON-NLS-1$
						+ getAccountId());
				System.out.println(sametimeAccount.getUserId());
				System.out.println(sametimeAccount.getUUID());
				System.out.println(sametimeAccount.getUser());
				System.out.println(sametimeAccount);
			}
			fConnection = new SametimeConnection(sametimeAccount
					.getSametimeConnectionId(), getProvider().getPort());
			fConnection.addConnectionListener(fConnectionListener);
			// On an error status, the new connection is discarded and its listener removed, so the
			// next login starts from a clean state.
			final IStatus status = fConnection.connect();
			if (status.matches(IStatus.ERROR)) {
				fConnection.removeConnectionListener(fConnectionListener);
				fConnection = null;
				return status;
			}

			//connected:
			int i = 0;
			// Checks isLoggedIn up to ten times, sleeping 200 ms between checks. For example, if
			// the connection is up on the third check, the loop ends after two sleeps. Cancelling
			// the monitor returns CANCEL_STATUS, and interrupts are ignored.
			while (i < CONNECTION_ATTEMPTS) {
				i++;
				if (isLoggedIn()) {
					break;
				}
				if (monitor != null && monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				try {
					Thread.sleep(200);
				} catch (final InterruptedException exception) {
					// ignore
				}
			}

			// Only when still not connected and the account has autostart on, the client at
			// executablePath is started and this thread waits for the job. A null or empty path
			// skips this step, and an interrupted wait gives an error.
			if (!isLoggedIn() && sametimeAccount.isAutoStart()) {
				final String executablePath = sametimeAccount.getExecutablePath();
				if (executablePath != null && !"".equals(executablePath)) { //$NON-NLS-1$
					final SametimeAutostartJob job = new SametimeAutostartJob(this, executablePath);
					job.schedule();
					try {
						job.join();
					} catch (final InterruptedException exception) {
						return new Status(IStatus.ERROR,
								"com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
								3,
								SametimeMessages.SametimeSession_7,
								exception);
					}
				}
			}

			if (!isLoggedIn()) {
				return new Status(IStatus.ERROR,
                        "com.ibm.team.collaboration.sametime.rcp.core", //$NON-NLS-1$
						3,
						SametimeMessages.SametimeSession_8,
						null);
			}
			// Does nothing if the listener is still registered. Otherwise it restarts the worker
			// that a type 2 event stopped.
			startJobQueue();
			// Requesting all groups in a background system job starts the groupsRetrieved,
			// contactsRetrieved and presenceUpdate chain in the listener.
			final Job job = new FoundationJob(
					SametimeMessages.SametimeSession_1) {
				protected IStatus runProtected(final IProgressMonitor monitor) {
					Assert.isNotNull(monitor);
					final SametimeConnection connection = getConnection();
					if (connection != null && connection.isConnected()) {
						connection.retrieveGroups(GROUP_TYPE_ALL);
					}
					return Status.OK_STATUS;
				}
			};
			job.setPriority(Job.INTERACTIVE);
			job.setSystem(true);
			job.schedule();

			return Status.OK_STATUS;
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Disconnects only a connected connection, with fLoggingOut set for the call, and always
	 * clears fConnection. It returns OK when there is no connection.
	 */
	@Override
	protected synchronized IStatus doLogout(final IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.beginTask(SametimeMessages.SametimeSession_9, -1);
		}
		try {
			IStatus status = Status.OK_STATUS;
			if (fConnection != null) {
				if (fConnection.isConnected()) {
					try {
						fLoggingOut = true;
						status = fConnection.disconnect();
					} finally {
						fLoggingOut = false;
					}
				}
				fConnection = null;
			}
			return status;
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * Finds the contributor whose email matches userId, ignoring case, and returns the user for
	 * the first handle. It returns null when nothing matches, when the query fails (logged) or
	 * when there is no query service (logged). A repository that is not an IClientLibraryContext
	 * fails Assert.isLegal.
	 */
	CollaborationUser findCollaborationUser(final ITeamRepository repository,
			final String userId) {
		Assert.isNotNull(repository);
		Assert.isNotNull(userId);

		if (repository instanceof IClientLibraryContext) {
			final IClientLibraryContext context = (IClientLibraryContext) repository;

			final IQueryService queryService = (IQueryService) context
					.getServiceInterface(IQueryService.class);

			if (queryService != null) {
				final IItemQuery query = (IItemQuery) IItemQuery.FACTORY
						.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
				final IPredicate predicate = BaseContributorQueryModel.ContributorQueryModel.ROOT
						.emailAddress()._lower()._eq(query.newStringArg());
				IItemQuery queryContributors = (IItemQuery) query.filter(predicate);

				try {
					final IItemQueryPage result = queryService.queryItems(
							queryContributors, new Object[] { userId
									.toLowerCase() }, 1);
					final List<?> handles = result.getItemHandles();
					if (handles.isEmpty()) {
						return null;
					}
					final IContributorHandle handle = (IContributorHandle) handles.get(0);
					return CollaborationCore.getCollaborationService().getUser(
							handle);
				} catch (final TeamRepositoryException exception) {
					SametimeCorePlugin.getInstance().log(exception);
					return null;
				}
			} else {
				SametimeCorePlugin.getInstance().log(
						SametimeMessages.SametimeSession_4);
			}
		} else {
			Assert.isLegal(false, SametimeMessages.SametimeSession_5);
		}

		return null;
	}

	/**
	 * Tries findContributor first. Next it searches the repository that holds the local user's
	 * contributor, if logged in. Then it searches every logged-in repository, and returns the
	 * first user found or null.
	 */
	@Override
	protected CollaborationUser findCollaborationUser(final String address,
			final IProgressMonitor monitor) {
		Assert.isNotNull(address);

		IContributorHandle handle = findContributor(address, monitor);
		if (handle != null) {
			return CollaborationCore.getCollaborationService().getUser(handle);
		}

		handle = getUser().getContributor();
		if (handle != null) {
			final Object origin = handle.getOrigin();
			if (origin instanceof ITeamRepository) {
				final ITeamRepository repository = (ITeamRepository) origin;
				if (repository.loggedIn()) {
					final CollaborationUser user = findCollaborationUser(
							repository, address);
					if (user != null) {
						return user;
					}
				}
			}
		}

		for (final ITeamRepository repository : TeamPlatform
				.getTeamRepositoryService().getTeamRepositories()) {
			if (repository.loggedIn()) {
				final CollaborationUser user = findCollaborationUser(
						repository, address);
				if (user != null) {
					return user;
				}
			}
		}

		return null;

	}

	synchronized SametimeConnection getConnection() {
		return fConnection;
	}

	/**
	 * Resolves the user id through the provider and returns the existing presence. Otherwise it
	 * creates and stores a SametimePresence, but only while logged in; when logged out it returns
	 * null.
	 */
	public CollaborationPresence getPresence(final CollaborationUser user,
			IProgressMonitor monitor) {
		Assert.isNotNull(user);

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask(SametimeMessages.SametimeSession_17, 100);
			CollaborationPresence presence;
			final Map<String, CollaborationPresence> presences = getPresences();
			final String userId = getProvider().getUserId(user,
					new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
			// Lock-free fast path. The lookup is repeated under the map's lock so that two callers
			// cannot both create a presence for the same user id.
			presence = presences.get(userId);
			if (presence != null) {
				return presence;
			}

			//double check:
			synchronized (presences) {
				presence = presences.get(userId);
				if (presence == null && isLoggedIn()) {
					presence = new SametimePresence(this, user);
					presences.put(userId, presence);
				}
				return presence;
			}
		} finally {
			monitor.done();
		}

	}

	@Override
	public SametimeProvider getProvider() {
		return (SametimeProvider) super.getProvider();
	}

	public String getUserAddress(final CollaborationUser user,
			final IProgressMonitor monitor) {
		Assert.isNotNull(user);
		return getProvider().getUserId(user, monitor);
	}

	public boolean isLoggedIn() {
		// The volatile field is read once, so the null check and isConnected use the same
		// connection object.
		final SametimeConnection connection = fConnection;
		if (connection != null && connection.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Opens the URI through the provider and reports its severity and message back to the
	 * requesting connection id, if still connected. A null status sends no reply.
	 */
	void openHyperlink(final String connectionId, final String uri,
			final IProgressMonitor monitor) {
		Assert.isNotNull(connectionId);
		Assert.isNotNull(uri);
		Assert.isNotNull(monitor);

		final IStatus status = getProvider().openURI(uri, monitor);
		if (status != null) {
			final SametimeConnection connection = getConnection();
			if (connection != null && connection.isConnected()) {
				connection.returnOpenHyperlink(connectionId,
						status.getSeverity(), status.getMessage(), uri);
			}
		}
	}

	/**
	 * The job runs later on the worker thread, and only if the session is logged in when it is
	 * dequeued.
	 */
	public void scheduleJob(final CollaborationServiceJob job) {
		Assert.isNotNull(job);
		fJobQueue.enqueue(job);
	}

	/**
	 * Runs only while fServiceListener is null. It then registers the listener, clears and enables
	 * the queue, and starts one worker thread.
	 */
	synchronized void startJobQueue() {
		if (fServiceListener == null) {
			fServiceListener = new CollaborationServiceListener();
			final ICollaborationService core = CollaborationCore
					.getCollaborationService();
			core.addServiceListener(fServiceListener);
			fJobQueue.enable();
			new Thread(SametimeMessages.SametimeSession_10) {
				@Override
				public void run() {
					// SafeRunner logs any exception from a job without ending the thread. The loop
					// ends once the queue is disabled and the flag is seen between jobs.
					while (!fJobQueue.isDisabled()) {
						SafeRunner.run(new ISafeRunnable() {
							public void handleException(
									final Throwable exception) {
								SametimeCorePlugin.getInstance().log(exception);
							}

							public void run() throws Exception {
								final CollaborationServiceJob job = fJobQueue
										.dequeue();
								// A null job (after disable) or a logged-out session means nothing
								// runs. A job result that is not OK is logged.
								if (job != null && isLoggedIn()) {
									final IStatus status = job.run(new NullProgressMonitor());
									if (!status.isOK()) {
										SametimeCorePlugin.getInstance().log(
												status);
									}
								}
							}
						});
					}
				}
			}.start();
		}
	}

}
