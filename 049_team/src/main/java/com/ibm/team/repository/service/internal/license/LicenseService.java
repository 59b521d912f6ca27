/*
 * Loads license policy jars from the bundle data area into a LicenseState, answers whether a
 * contributor may run an operation, and records in the repository which contributors hold which
 * contributor licenses. activate must run first: it builds licenseState through updatePolicy and
 * then starts an optional background thread that pulls floating licenses from a remote license
 * server. licenseState and floatingLicenseClient are replaced only under the write side of
 * policyLock, and readers take the read side. Adding or removing license files writes or deletes
 * jars on disk and then calls updatePolicy to rebuild the whole state. Per-contributor sets of
 * assigned license ids are cached and patched in place by assign and unassign.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.IServerLicenseType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.FloatingSetupStatusDTO;
import com.ibm.team.repository.common.model.ILicensesInfo;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicenseAssignment;
import com.ibm.team.repository.common.model.LicenseAssignmentHandle;
import com.ibm.team.repository.common.model.LicenseLeaseDTO;
import com.ibm.team.repository.common.model.LicenseOperationCheckDTO;
import com.ibm.team.repository.common.model.LicensePurchase;
import com.ibm.team.repository.common.model.LicenseType;
import com.ibm.team.repository.common.model.LicenseTypeHandle;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.LicensesInfoDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.model.query.BaseLicenseAssignmentQueryModel;
import com.ibm.team.repository.common.model.query.BaseLicenseTypeQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves both the license check interface and the two admin interfaces from one shared state, so
 * admin changes take effect for later checks without any other refresh.
 */
public class LicenseService extends AbstractService implements ILicenseService, ILicenseAdminService, ILicenseAdminService2 {

	/**
	 * Static logger used by the static loading and key-processing paths, which have no service
	 * instance and so cannot call getLog.
	 */
	static private final Log LOG = LogFactory.getLog(LicenseService.class);

	/**
	 * Message template bound with the path of a policy file that could not be read, for both the
	 * server policy and contributor policy files.
	 */
	private static final String FAILED_TO_PROCESS_LICENSE = Messages.getServerString("LicenseService.FailedToProcessLicense"); //$NON-NLS-1$

	/**
	 * Only files ending with this suffix in the two contributor policy directories are read as
	 * policies.
	 */
	private static final String JAR_SUFFIX = ".jar"; //$NON-NLS-1$

	/**
	 * Property that tells the local server how often it is to update floating licenses from the remote floating license server.
	 */
	static final String PROPERTY_FLOATING_LICENSE_REFRESH_RATE = "licenseService.floatingLicenseRefreshRate"; //$NON-NLS-1$
	
	/**
	 * Property that tells the local server what the URI of the floating license server is.
	 * If this property has a non-blank value, then it is used as the remote floating license URI.
	 */
	static final String PROPERTY_FLOATING_LICENSE_SERVER_URI = "licenseService.floatingLicenseServerURI"; //$NON-NLS-1$	 

	/**
	 * This is the license identifier used for automatically creating a license when
	 * no licenses have been installed. This should only be the case when executing
	 * as a developer.
	 */
	public static final String DEVELOPMENT_TIME_LICENSE_ID = "com.ibm.team.repository.test.DevelopmentLicense"; //$NON-NLS-1$

	/**
	 * Operation ids revoked at runtime, guarded by synchronizing on the set itself. They are
	 * checked before any policy lookup, cleared on activate and deactivate, and never written to
	 * disk.
	 */
	private final Set<String> revokedOperations = new HashSet<String>();

	/**
	 * Guards licenseState, floatingLicenseClient and additionalDisabledReasons. Code that replaces
	 * the state or changes its floating licenses takes the write lock, and license checks and
	 * queries take the read lock.
	 */
	private final ReadWriteLock policyLock = new ReentrantReadWriteLock();

	/**
	 * Null before activate has run updatePolicy and again after deactivate; configurationChanged
	 * uses the null to tell that activation has not finished.
	 */
	private LicenseState licenseState;

	/**
	 * Maps a contributor policy id to the message shown when more contributors are assigned to it
	 * than its total allows. updateTooManyAssignmentSet rebuilds it, and it is passed into every
	 * license check.
	 */
	private Map<String, String> additionalDisabledReasons = new HashMap<String, String>();
	/**
	 * Map from contributor UUID to assigned licenses.
	 */
	private Map<UUID,Set<String>> contributorToAssignedLicenses = new WeakHashMap<UUID, Set<String>>();
	/**
	 * Identity of the current floating license updater thread. The thread loops only while it
	 * equals this field, so clearing or replacing the field makes an old thread stop after its
	 * current fetch and sleep.
	 */
	private Thread remoteLicenseThread;
	/**
	 * Null when no floating license server URI is configured; the floating checkout, lease and
	 * status methods read it under policyLock.
	 */
	private FloatingLicenseClient floatingLicenseClient;

	/**
	 * Built in activate over the repository item and content services and handed to every
	 * LicenseState that updatePolicy loads.
	 */
	private TrialLicenseManager licenseManager;

	/**
	 * Monitor for lastLeaseTemination, so that concurrent terminateLease calls see and set the
	 * rate-limit timestamp one at a time.
	 */
	private Object lastTerminationLock = new Object();

	/**
	 * Time of the last accepted lease termination. terminateLease allows at most one termination
	 * per hour unless the server runs the test license.
	 */
	private Date lastLeaseTemination;

	/**
	 * Steps run in a fixed order: clear the in-memory caches, create the trial license manager,
	 * load policies under the admin identity, then start the floating updater. The updater reads
	 * licenseState, so it must follow updatePolicy.
	 */
	protected void activate() {
		super.activate();
		synchronized (revokedOperations) {
			revokedOperations.clear();
		}
		synchronized (contributorToAssignedLicenses) {
			contributorToAssignedLicenses.clear();
		}
		
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		IContentService contentService = getService(IContentService.class);
		this.licenseManager = new PersistedTrialLicenseManager(repoItemService, contentService);
		
		// Policy loading also recomputes disabled reasons from repository queries, so it runs as
		// the admin contributor. The caller's user id and UUID are restored in the finally block
		// even when loading fails.
		TeamServiceContext context = TeamServiceContext.getCurrent();
		String oldUser = context.getUserid();
		UUID oldUUID = context.getContributorUUID();
		context.setContributorUUID(Contributor.ADMIN_UUID);
		context.setUserid("ADMIN");
		try {
			updatePolicy();
		} catch (TeamRepositoryException exp) {
			// A load that cannot complete fails activation as a whole instead of leaving the
			// service running without a license state.
			throw new RuntimeException(Messages.getServerString("LicenseService.LicensesCouldNotBeInitalized"), exp);
		} finally {
			context.setUserid(oldUser);
			context.setContributorUUID(oldUUID);
		}
		
		restartFloatingLicenseUpdater();
	}

	/**
	 * A configuration change can change the floating server URI or refresh rate, so the updater is
	 * rebuilt. It is skipped before activation because the rebuild reads licenseState.
	 */
	protected void configurationChanged() {
		if(licenseState == null) {
			//the policies have not been set up yet.
			return;
		}
		restartFloatingLicenseUpdater();
		super.configurationChanged();
	}

	/**
	 * Stops the old thread, builds a client for the configured URI, swaps it in under the write
	 * lock while dropping the previously fetched remote licenses, and starts a new thread only if
	 * the local license allows floating licenses.
	 */
	private void restartFloatingLicenseUpdater() {
		//stop any old thread that is there
		stopRemoteLicenseThread();
		
		//create the new client
		FloatingLicenseClient newClient = null;
		String licenseServerURI = getStringConfigProperty(PROPERTY_FLOATING_LICENSE_SERVER_URI);
		// A missing or whitespace-only URI leaves newClient null, which means no remote server is
		// used.
		if(licenseServerURI != null && licenseServerURI.trim().length() != 0) {
			//use a remote license server
			newClient = new FloatingLicenseClient(licenseServerURI);
		}

		// The swap happens under the write lock so that no license check can see remote licenses
		// from the old server paired with the new client.
		Lock writeLock = policyLock.writeLock();
		writeLock.lock();
		boolean floatingLicensesEnabled;
		try {
			//forget about all of the old, probably expired floating licenses.
			licenseState.removeRemoteFloatingLicenses();
			this.floatingLicenseClient = newClient;
			if(this.floatingLicenseClient == null) {
				//don't need a thread.
				return;
			}
			// The client stays installed even when this support operation is not allowed; in that
			// case no thread fetches remote licenses and only a warning is logged.
			floatingLicensesEnabled = licenseState.isOperationAllowed("com.ibm.team.repository.support.floatingLicenses"); //$NON-NLS-1$
		} finally {
			writeLock.unlock();
		}
		if(floatingLicensesEnabled) {
			// The configured refresh rate becomes the sleep time in milliseconds between two
			// fetches from the remote server.
			Long rate = getLongConfigProperty(PROPERTY_FLOATING_LICENSE_REFRESH_RATE);
			//we allow floating licenses; now we can start a thread
			startRemoteLicenseThread(newClient, rate);
		} else {
			//we have decided not to get a thread for the client
			String message = NLS.bind(Messages.getServerString("LicenseService.FloatingLicenseConfigurationPropertyIgnored"), new Object[]{PROPERTY_FLOATING_LICENSE_SERVER_URI});
			getLog().warn(message);
		}
	}

	/**
	 * Expects remoteLicenseThread to be null, which restartFloatingLicenseUpdater guarantees by
	 * calling stopRemoteLicenseThread first; a second start throws IllegalStateException.
	 */
	private void startRemoteLicenseThread(final FloatingLicenseClient client, final long waitTime) {
		if(remoteLicenseThread != null) {
			throw new IllegalStateException("The remote license fetching thread has already been started"); //$NON-NLS-1$
		}
		Thread newThread = new Thread(new Runnable() {
			public void run() {
				// Each pass checks that this thread is still the current updater, so replacing or
				// clearing remoteLicenseThread ends the loop without interrupting the thread.
				while(Thread.currentThread().equals(remoteLicenseThread)) {
					// Passing false makes loadRemoteFloatingLicenses throw away the fetched
					// policies if this thread stopped being current while the network call ran.
					loadRemoteFloatingLicenses(client, false);
					try {
						// An interrupt only cuts the wait short, so the loop goes straight back to
						// its check and next fetch.
						Thread.sleep(waitTime);
					} catch (InterruptedException exp) {
						//ignore, and try to obtain the licenses sooner
					}
				}
			}
		}, "Remote license updater"); //$NON-NLS-1$
		this.remoteLicenseThread = newThread;
		newThread.start();
	}

	/**
	 * Only clears the field; the running thread notices at its next loop check and no interrupt is
	 * sent.
	 */
	private void stopRemoteLicenseThread() {
		if(remoteLicenseThread == null) {
			return;
		}
		remoteLicenseThread = null;
	}

	/**
	 * Static and synchronized so that two loads never process the same contributed keys at once or
	 * write the seen-key file at the same time. The registry is started only for the duration of
	 * the scan.
	 */
	private static synchronized void processLicenseKeyExtensions() {
		LicenseKeyExtensionRegistry licenseKeyRegistry = new LicenseKeyExtensionRegistry();
		licenseKeyRegistry.start();
		try {
			processLicenseKeyExtensions(licenseKeyRegistry);
		} finally {
			licenseKeyRegistry.stop();
		}
	}

	/**
	 * Remembers each contributed key file by the hex SHA1 digest of its contents in
	 * previous-extension-keys.properties, so a key is installed only the first time it is seen. A
	 * missing digest algorithm or an unreadable seen-key file skips all contributed keys for this
	 * load.
	 */
	private static void processLicenseKeyExtensions(LicenseKeyExtensionRegistry licenseKeyRegistry) {
		MessageDigest digest;
		try {
			digest = createDigest();
		} catch (InternalRepositoryException e1) {
			LOG.warn(Messages.getServerString("LicenseService.MissingDigestAlorithmForExtensionKeys"), e1); //$NON-NLS-1$
			return;
		}
		Properties props = new Properties();
		File seenKeyFile = RepoServiceBundleActivator.getBundleContext().getDataFile("previous-extension-keys.properties"); //$NON-NLS-1$
		if(seenKeyFile.exists()) {
			try {
				FileInputStream input = new FileInputStream(seenKeyFile);
				try {
					props.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				LOG.warn(Messages.getServerString("LicenseService.FailedToReadPreviouslySeenKeyFile"), e); //$NON-NLS-1$
				return;
			}
		}
		
		List<LicenseKeyElementDescriptor> descriptors = licenseKeyRegistry.getDescriptors();
		// Each descriptor is handled on its own; any Throwable from one is logged with its URL and
		// the loop goes on to the next.
		for (LicenseKeyElementDescriptor descriptor : descriptors) {
			try {
				processLicenseKeyDescriptor(digest, props, descriptor);
			} catch (Throwable t) {
				//don't let bad extension points stop processing !
				LOG.warn(NLS.bind(Messages.getServerString("LicenseService.ContributedLicenseKeyFailedToBeProcessed"), new Object[]{descriptor.getKeyURL()}), t); //$NON-NLS-1$
			}
		}

		// The properties are written back whole, keeping the entries loaded at the start plus
		// those added in this scan; a failed write is only logged, so keys may be installed again
		// on the next load.
		try {
			FileOutputStream output = new FileOutputStream(seenKeyFile);
			try {
				props.store(output, null);
			} finally {
				output.close();
			}
		} catch (IOException e) {
			LOG.warn(Messages.getServerString("LicenseService.FailedToSavePreviouslySeenKeyFile"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Opens the key URL twice, once to hash it and once to read its bytes. A key is marked true
	 * only after addLicense returns, so a key that fails to install is tried again on the next
	 * load.
	 */
	private static void processLicenseKeyDescriptor(MessageDigest digest, Properties props, LicenseKeyElementDescriptor descriptor) throws IOException, TeamRepositoryException {
		URL keyURL = descriptor.getKeyURL();
		String hexDigest;
		{
			InputStream input = keyURL.openStream();
			byte[] newDigest;
			try {
				newDigest = getDigest(digest, input);
				hexDigest = new String(Hex.encodeHex(newDigest));
			} finally {
				input.close();
			}
		}
		//check if we have already processed this key file
		String seenProp = props.getProperty(hexDigest, Boolean.FALSE.toString());
		if(!Boolean.parseBoolean(seenProp)) {
			//new license key; process it
			byte[] bytes;
			{
				InputStream keyInput = keyURL.openStream();
				try {
					bytes = getLicenseBytes(keyInput);
				} finally {
					keyInput.close();
				}
			}
			// This only writes the key to the server policy file or a contributor policy
			// directory; loadLicenseState reads those files right after this scan, so the new key
			// takes effect in the same load.
			addLicense(bytes, LOG);
			//mark it as processed.
			props.put(hexDigest, Boolean.TRUE.toString());
		}
	}

	private static TrialLicenseManager createDefaultLicenseManager() {
		return new TrialLicenseManager();
	}

	/**
	 * Only one server policy jar exists; saving a new server license overwrites it.
	 */
	private static File getServerPolicyFile() {
		return RepoServiceBundleActivator.getBundleContext().getDataFile("serverPolicy.jar"); //$NON-NLS-1$
	}

	/**
	 * true selects the floating policy directory and false the regular contributor directory. A
	 * missing directory is created, and a failed creation throws a RuntimeException.
	 */
	static File getCALPolicyDir(boolean floatingDir) {
		final String dirName;
		if(floatingDir) {
			dirName = "floatingPolicies"; //$NON-NLS-1$
		} else {
			dirName = "contributorPolicies"; //$NON-NLS-1$
		}
		File contributorPolicyDir = RepoServiceBundleActivator.getBundleContext().getDataFile(dirName);
		if(!contributorPolicyDir.exists()) {
			if(!contributorPolicyDir.mkdir()) {
				throw new RuntimeException(NLS.bind(Messages.getServerString("LicenseService.ContributorLicenseDirectoryCreationFailed"), new Object[]{contributorPolicyDir.getAbsolutePath()})); //$NON-NLS-1$
			}
		}
		return contributorPolicyDir;
	}
	
	/**
	 * Loads the license state using the default trial license manager
	 * and no database provider.
	 * @param log 
	 * @return
	 */
	public static LicenseState loadLicenseState(Log log) {
		// Entry point for callers outside the service, using a plain trial license manager and no
		// database provider.
		return loadLicenseState(createDefaultLicenseManager(), null, log);
	}

	/**
	 * Builds a fresh state in this order: install new contributed keys, read the server policy or
	 * build the development-time license, then read every contributor policy jar. Any Throwable is
	 * logged with the server policy path and the state built so far is returned.
	 */
	private static LicenseState loadLicenseState(TrialLicenseManager licenseManager, IDbProvider provider, Log log) {
		processLicenseKeyExtensions();
		LicenseState newLicenseState = new LicenseState(licenseManager, provider);
		File serverPolicyFile = getServerPolicyFile();
		try {
			if(serverPolicyFile.exists()) {
				PolicyJarReader jarReader = new PolicyJarReader();
				FileInputStream input = new FileInputStream(serverPolicyFile);
				try {
					ServerLicensePolicy newServerLicensePolicy = jarReader.readServerPolicy(input);
					newLicenseState.addLicense(newServerLicensePolicy);
				} finally {
					input.close();
				}
			} else {
				//Set up "Development time license"
				Calendar calendar = Calendar.getInstance();
				calendar.set(2009, 2, 1);
				Date endDate = calendar.getTime();
				String warningText = Messages.getServerString("LicenseService.DevelopmentTimeLicenseWarning");
				ServerLicensePolicy newServerLicensePolicy = new ServerLicensePolicy(LicenseService.DEVELOPMENT_TIME_LICENSE_ID);
				newServerLicensePolicy.setProductName("Jazz Development");
				newServerLicensePolicy.setDescription(warningText);
				newServerLicensePolicy.setMaxUsers("unlimited");
				//Give it every possible support
				IOperationRule rule = new OperationPatternRule("com.ibm.team.repository.support.*", true); //$NON-NLS-1$
				newServerLicensePolicy.addOperationRule(rule);
				newLicenseState.addLicense(newServerLicensePolicy);
				//Give it an end date so that it expires
				newLicenseState.setExpirationDate(endDate);
				
				//Contributor policy that can be used with the development license
				ContributorLicensePolicy defaultCAL = new ContributorLicensePolicy(LicenseService.class.getName()+".defaultCAL", "Default");
				defaultCAL.setDefault(true);
				defaultCAL.setCountedInServerLimit(false);
				defaultCAL.addCompatibleServer(newServerLicensePolicy.getId());
				defaultCAL.setFreeUsers("unlimited");
				defaultCAL.setMaxEvaluationUsers("unlimited");
				defaultCAL.setMaxUsers("unlimited");
				defaultCAL.addOperationRule(new OperationPatternRule("*", true)); //$NON-NLS-1$
				
				newLicenseState.addLicense(defaultCAL);
				log.warn(warningText);
			}
			// Contributor policies are read in both branches, after the server policy, so they are
			// added to a state that already holds the server license.
			readContributorPolicies(newLicenseState, log);
		} catch (Throwable t) {
			log.warn(NLS.bind(FAILED_TO_PROCESS_LICENSE, new Object[]{serverPolicyFile}), t);
		}
		return newLicenseState;
	}

	/**
	 * Loads the new state without any lock, since that reads files and may write contributed keys,
	 * then swaps it in under the write lock. The disabled reasons are recomputed under that same
	 * lock.
	 */
	private void updatePolicy() throws TeamRepositoryException {
		IConnectionPoolService poolService = getService(IConnectionPoolService.class);
		IDbProvider dbProvider = poolService.getProvider();
		LicenseState newLicenseState = loadLicenseState(this.licenseManager, dbProvider, getLog());
		Lock writeLock = policyLock.writeLock();
		writeLock.lock();
		try {
			Date newExpirationDate = newLicenseState.getExpirationDate();
			if(newExpirationDate != null) {
				Date oldExpirationDate = licenseState == null ? null : licenseState.getExpirationDate();
				// The expiration is logged on the first load, when the old date is null, and
				// whenever it changes; repeated reloads with the same date log nothing.
				if(oldExpirationDate == null || ! oldExpirationDate.equals(newExpirationDate)) {
					//either after startup, or a date change.
					DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
					String formattedDate = format.format(newExpirationDate);
					// A date already in the past logs the expired warning, and a future date logs
					// the date at which licenses will expire.
					if(newExpirationDate.before(new Date())) {
						getLog().warn(NLS.bind(Messages.getServerString("LicenseService.ServerLicensesExpired"), new Object[]{formattedDate}));
					} else {
						getLog().warn(NLS.bind(Messages.getServerString("LicenseService.InfoLicenseExpirationDate"), new Object[]{formattedDate}));
					}
				}
			}
			licenseState = newLicenseState;
			// Must follow the assignment to licenseState, because updateTooManyAssignmentSet reads
			// this.licenseState.
			updateTooManyAssignmentSet();
		} finally {
			writeLock.unlock();
		}
	}

	/**
	 * The network fetch happens before the write lock is taken. Under the lock, all remote
	 * floating licenses are replaced by the fetched set, but only if alwaysUpdate is true or the
	 * caller is still the current updater thread. A failed fetch is logged and the previous set is
	 * kept.
	 */
	private void loadRemoteFloatingLicenses(FloatingLicenseClient client, boolean alwaysUpdate) {
		try {
			Iterable<ContributorLicensePolicy> floatingPolicies = client.getFloatingPolicies();
			Lock writeLock = policyLock.writeLock();
			writeLock.lock();
			try {
				if(alwaysUpdate || Thread.currentThread().equals(remoteLicenseThread)) {
					//it is still the current remote license thread
					licenseState.removeRemoteFloatingLicenses();
					for (ContributorLicensePolicy policy : floatingPolicies) {
						//we get all the newly updated policies,
						//some of which were probably in the last update
						//and some of which were not.
						licenseState.addLicense(policy);
					}
				}
			} finally {
				writeLock.unlock();
			}
		} catch (TeamRepositoryException e) {
			getLog().warn(Messages.getServerString("LicenseService.FloatingLicesesFetchFailed"), e);
		}
		
	}

	/**
	 * Clears and refills additionalDisabledReasons from the repository counts of the current
	 * state. Callers hold the write lock, since license checks read the map under the read lock.
	 */
	private void updateTooManyAssignmentSet() throws TeamRepositoryException {
		additionalDisabledReasons.clear();
		foreachAssignmentUsedCount(this.licenseState, new AssignmentUsedCountHandler() {
			public void handleAssignmentUsedCount(ContributorLicensePolicy policy, int used, int total, LicenseType licenseType) {
				if(areTooManyUsed(policy, licenseType, licenseState)) {
					additionalDisabledReasons.put(policy.getId(), getTooManyAssignmentsReason(policy));
				}
			}
		});
	}

	/**
	 * Local floating policies are keyed by their purchase id, so the files they are saved to and
	 * the count items created for them use that id and not the id read from the jar.
	 */
	private static ContributorLicensePolicy readContributorPolicy(PolicyJarReader reader, InputStream input, boolean isLocal) throws TeamRepositoryException {
		ContributorLicensePolicy policy = reader.readContributorPolicy(input);
		if(isLocal && policy.isFloating()) {
			//local floating policies are identified by their purchase id
			policy.setId(policy.getPurchaseId());
		}
		return policy;
	}

	/**
	 * Each jar is read and added on its own; a jar that fails is logged with its path and the rest
	 * are still loaded.
	 */
	private static void readContributorPolicies(LicenseState licenseState, Log log) {
		PolicyJarReader jarReader = new PolicyJarReader();
		for (File policyFile : listContributorPolicyFiles()) {
			try {
				FileInputStream input = new FileInputStream(policyFile);
				try {
					ContributorLicensePolicy policy = readContributorPolicy(jarReader, input, true);
					licenseState.addLicense(policy);
				} finally {
					input.close();
				}
			} catch (Throwable t) {
				log.warn(NLS.bind(FAILED_TO_PROCESS_LICENSE, new Object[]{policyFile.getAbsolutePath()}), t);
			}
		}
	}

	/**
	 * Returns the floating policy jars first and then the regular contributor jars, so callers see
	 * both directories as one list.
	 */
	private static File[] listContributorPolicyFiles() {
		FilenameFilter filenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(JAR_SUFFIX);
			}
		};
		File[] policyFiles = getCALPolicyDir(true).listFiles(filenameFilter);

		File[] floatingFiles = getCALPolicyDir(false).listFiles(filenameFilter);

		//join
		File[] allPolicies = new File[policyFiles.length + floatingFiles.length];
		System.arraycopy(policyFiles, 0, allPolicies, 0, policyFiles.length);
		System.arraycopy(floatingFiles, 0, allPolicies, policyFiles.length, floatingFiles.length);

		return allPolicies;
	}

	/**
	 * Stops the updater thread, clears the caches, then drops the state and stops floating
	 * renewals under the write lock. After this, licenseState is null until activate runs again.
	 */
	protected void deactivate() {
		stopRemoteLicenseThread();
		synchronized (revokedOperations) {
			revokedOperations.clear();
		}
		synchronized (contributorToAssignedLicenses) {
			contributorToAssignedLicenses.clear();
		}
		Lock writeLock = policyLock.writeLock();
		writeLock.lock();
		try {
			this.licenseState = null;
			if(this.floatingLicenseClient != null) {
				this.floatingLicenseClient.stopRenewals();
			}
		} finally {
			writeLock.unlock();
		}
		super.deactivate();
	}

	/**
	 * Creates a repository count item for each non-default contributor policy that lacks one. It
	 * runs inside a transaction under the read lock so the set of policies cannot change while
	 * items are created.
	 */
	private void ensureLicenseCounts() throws TeamRepositoryException {
		ITransactionService service = getTransactionService();
		service.runInTransaction(false, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				Lock readLock = policyLock.readLock();
				readLock.lock();
				try {
					Map<String, ContributorLicensePolicy> contributorPolicies = licenseState.getContributorPolicies();
					for (ContributorLicensePolicy contribPolicy : contributorPolicies.values()) {
						if(!contribPolicy.isDefault()) {
							ensureLicenseCountInitialized(contribPolicy);
						}
					}
				} finally {
					readLock.unlock();
				}
				return null;
			}
		});
	}

	/**
	 * Looks up the count item whose id equals the license id and returns null when none exists; at
	 * most one result is fetched.
	 */
	private LicenseTypeHandle getLicenseTypeHandle(String id) throws TeamRepositoryException {
		IQueryService queryService = getQueryService();
		BaseLicenseTypeQueryModel.LicenseTypeQueryModel root = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		IStringInputArg arg = query.newStringArg();
		query.filter(root.id()._eq(arg));
		query.setResultLimit(1);
		IItemQueryPage results = queryService.queryItems(query, new Object[]{id}, 1);
		if(results.getResultSize() > 0) {
			return (LicenseTypeHandle) results.getItemHandles().get(0);
		}
		return null;
	}

	/**
	 * Existing count items are left unchanged. A missing one is created with zero used, and
	 * purchases are added later by setLicensePurchaseCount.
	 */
	private void ensureLicenseCountInitialized(ContributorLicensePolicy contribPolicy) throws TeamRepositoryException {
		String licenseId = contribPolicy.getId();
		licenseId = checkLicenseId(licenseId);
		LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(licenseId);
		if(licenseTypeHandle == null) {
			//create new license from scratch
			LicenseType item = (LicenseType) LicenseType.ITEM_TYPE.createItem();
			item.setId(licenseId);
			item.setUsed(0);
			IRepositoryItemService repoItemService = getRepositoryItemService();
			repoItemService.saveItem(item);
		}
	}

	/**
	 * Checks that the new total fits under the policy maximum before the admin permission check,
	 * then rejects a total below the count already in use, and finally updates or adds the
	 * purchase entry keyed by the policy purchase id.
	 */
	public void setLicensePurchaseCount(String licenseId, Integer newPurchased) throws TeamRepositoryException {
		licenseId = checkLicenseId(licenseId);
		Lock readLock = policyLock.readLock();
		readLock.lock();
		ContributorLicensePolicy contributorPolicy;
		int max;
		try {
			contributorPolicy = getContributorPolicy(licenseId, true);
			max = licenseState.getMaxLicenseCount(contributorPolicy);
		} finally {
			readLock.unlock();
		}
		if(contributorPolicy == null) {
			throw new IllegalArgumentException(NLS.bind("The license id ''{0}'' does not match any known contributor license type", new Object[]{licenseId})); //$NON-NLS-1$
		}		
		// Total is the purchased count plus the free users as counted by getCALCount. For example,
		// if that yields 5 free users with a maximum of 20, buying 10 gives 15 and is accepted,
		// while buying 18 gives 23 and is rejected.
		int newTotal = newPurchased + LicenseState.getCALCount(contributorPolicy.getFreeUsers(), max);
		// A maximum of -1 skips this bound entirely.
		if((max != -1) && (newTotal > max)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.MaximumLicensesNotInRage"), new Object[]{max, newTotal}));    //$NON-NLS-1$
		}
		
		//Only administrators may change the purchase count
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
		//make sure all the licenses are initialized.
		ensureLicenseCounts();
		
		LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(licenseId);
		if(licenseTypeHandle == null) {
			throw new IllegalArgumentException(NLS.bind("The licenseId ''{0}'' is not known", new Object[]{licenseId})); //$NON-NLS-1$
		}
		IRepositoryItemService repoItemService = getRepositoryItemService();
		LicenseType item = (LicenseType) repoItemService.fetchItem(licenseTypeHandle, IRepositoryItemService.COMPLETE);
		int usedCount = item.getUsed();
		// A total of -1 skips this check. Otherwise, with 7 contributors assigned, lowering the
		// total to 6 is refused.
		if(usedCount > newTotal && newTotal != -1) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.CannotLowerTotalLicensesWhenSomeAreUsed"), new Object[]{newTotal, usedCount}));    //$NON-NLS-1$
		}
		// The fetched item is not changed directly; a working copy is edited and then saved.
		item = (LicenseType) item.getWorkingCopy();
		List<LicensePurchase> purchases = item.getPurchases();
		
		//Check if the purchase exists for the policyId.
		
		LicensePurchase purchase = findPurchases(contributorPolicy, item);
		
		if (purchase != null) {
			purchase.setPurchased(newPurchased);
		} else {
			LicensePurchase newPurchase = RepositoryFactory.eINSTANCE.createLicensePurchase();
			newPurchase.setId(contributorPolicy.getPurchaseId());
			newPurchase.setPurchased(newPurchased);
			purchases.add(newPurchase);
		}
		repoItemService.saveItem(item);
	}

	private IRepositoryItemService getRepositoryItemService() {
		IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
		return repoItemService;
	}

	private ITransactionService getTransactionService() {
		ITransactionService service = getService(ITransactionService.class);
		return service;
	}	

	/**
	 * Returns an array parallel to the input, with null where the current user is granted the
	 * operation and the refusal message where not. A null array or a null element throws
	 * IllegalArgumentException.
	 */
	public String[] checkLicenses(String[] operationIds) {
		if(operationIds == null) {
			throw new IllegalArgumentException("The operationIds array must not be null"); //$NON-NLS-1$
		}
		String[] results = new String[operationIds.length];
		for (int i = 0; i < operationIds.length; i++) {
			String operationId = operationIds[i];
			if(operationId == null) {
				throw new IllegalArgumentException(NLS.bind("Each operationId must be non-null, but element {0} was null", new Object[]{i})); //$NON-NLS-1$
			}
			try {
				assertLicense(operationId);
				results[i] = null;
			} catch (LicenseNotGrantedException exp) {
				results[i] = exp.getMessage();
			}
		}
		return results;
     }

	/**
	 * The revoked check runs first, against the trimmed id. The assigned licenses are then read
	 * before the read lock is taken, since that step may query the repository or call
	 * getLicenseTypes, which takes policyLock on its own.
	 */
	public void assertLicenseForContributor(String operationId, IContributorHandle contributor) throws LicenseNotGrantedException {
		checkContributorHandle(contributor);
		operationId = checkOperationId(operationId);
		
		synchronized (revokedOperations) {
			if (revokedOperations.contains(operationId)) {
				String message = NLS.bind(Messages.getClientString("LicenseService.OperationRevoked"), new Object[] { operationId }); //$NON-NLS-1$
				throw new LicenseNotGrantedException(message);
			}
		}
		
		Set<String> grantedLicenses;
		try {
			grantedLicenses = getAssignedLicensesSet(contributor);
		} catch (TeamRepositoryException e) {
			throw new LicenseNotGrantedException(Messages.getClientString("LicenseService.LicensesNotRetrieved"), e); //$NON-NLS-1$
		}
		
		//read lock so that we do not contend with policy updates.
		Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			
			internalAssertLicense(operationId, contributor, grantedLicenses);
			
      	} finally {
         	readLock.unlock();
      	}
	}

	/**
	 * LicenseState.assertLicense names the license that grants the operation. If it is floating
	 * and checkout fails, that license is removed from the granted set and the check is repeated,
	 * so another held license can still grant the operation. If no other license does, the first
	 * refusal is the one thrown.
	 */
	private void internalAssertLicense(String operationId, IContributorHandle contributor, Set<String> grantedLicenses)
			throws LicenseNotGrantedException {
		String requiredLicense = licenseState.assertLicense(operationId, grantedLicenses, additionalDisabledReasons);
		ContributorLicensePolicy policy = licenseState.getContributorPolicy(requiredLicense);
		if(policy != null && policy.isFloating()) {
			try {
				tryToAcquireFloating(operationId, contributor, policy);
			} catch (LicenseNotGrantedException original) {
				grantedLicenses.remove(requiredLicense);
				try {
					internalAssertLicense(operationId, contributor, grantedLicenses);
				} catch (LicenseNotGrantedException e) {
					//throw the original exception as being more likely to be
					//useful to the customer.
					throw original;
				}
			}
		}
	}

	/**
	 * Fetches the repository root and full contributor needed for checkout. A new checkout of a
	 * policy counted in the server limit is then checked against the server-wide maximum, which
	 * already includes active floating users; for example, with a maximum of 10 and 11 used after
	 * checkout, the license is returned and refused.
	 */
	private void tryToAcquireFloating(String operationId, IContributorHandle contributor, ContributorLicensePolicy policy) throws LicenseNotGrantedException {
		final IRepositoryRoot repositoryRoot;
		final IContributor fullContrib;
		try {
			IRepositoryItemService repoService = getRepositoryItemService();
			repositoryRoot = repoService.getRepositoryRoot();
			fullContrib = (IContributor) repoService.fetchItem(contributor, IRepositoryItemService.COMPLETE);
		} catch(TeamRepositoryException e) {
			throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("LicenseService.ContributorNotFoundInRepository"), new Object[]{policy.getName()}), e);  //$NON-NLS-1$
		}
		boolean newCheckout = floatingLicenseClient.checkoutLicense(fullContrib, policy, operationId, repositoryRoot);
		if(newCheckout && policy.isCountedInServerLimit()) {
			final IServerLicenseType serverLicenseType;
			try {
				serverLicenseType = getServerLicenseType();
			} catch (TeamRepositoryException e) {
				throw new LicenseNotGrantedException(Messages.getClientString("LicenseService.FloatingLicenseUserLimitLookupFailure"), e); //$NON-NLS-1$
			}
			if(serverLicenseType.getUsedContributors() > serverLicenseType.getMaxContributors()) {
				//we have blown the limit
				//Return the license
				try {
					// A failed return is only logged at info level, and the refusal below is still
					// thrown.
					floatingLicenseClient.returnLicense(contributor, policy);
				} catch (TeamRepositoryException e) {
					//There is not much that can be done about this.
					getLog().info(Messages.getServerString("LicenseService.FloatingLicenseFailedToBeReturned"), e);
				}
				//the floating license cannot be granted within the server limit
				throw new LicenseNotGrantedException(Messages.getClientString("LicenseService.FloatingLicenseExceedsServerLimit")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * While impersonating, licenses are checked for the original contributor and not for the
	 * contributor being impersonated.
	 */
	public void assertLicense(String operationId) throws LicenseNotGrantedException {
		final IContributorHandle currentContributor;
		TeamServiceContext context = TeamServiceContext.getCurrent();
		if(context.isImpersonatingUser()) {
			currentContributor = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(context.getOriginalContributorUUID(), null);
		} else {
			currentContributor = getAuthenticatedContributor();
		}

		assertLicenseForContributor(operationId, currentContributor);
	}

	/**
	 * Returns the trimmed value, so " op " and "op" name the same operation in revokedOperations
	 * and the same license id in lookups.
	 */
	private String checkNotNullOrBlank(String value, String valueName) {
		if(value == null) {
			throw new IllegalArgumentException(NLS.bind("The {0} must not be null", new Object[]{valueName})); //$NON-NLS-1$
		}
		value = value.trim();
		if(value.length() == 0) {
			throw new IllegalArgumentException(NLS.bind("The {0} must not be blank", new Object[]{valueName})); //$NON-NLS-1$
		}
		return value;
	}

	private String checkOperationId(String operationId) {
		return checkNotNullOrBlank(operationId, "operationId"); //$NON-NLS-1$
	}

	/**
	 * Only removes an in-memory revocation; an operation that the policies themselves do not allow
	 * is not granted by this.
	 */
	public void restoreLicense(String operationId) {
		operationId = checkOperationId(operationId);
		synchronized (revokedOperations) {
			revokedOperations.remove(operationId);
		}
	}

	/**
	 * The revocation is held in memory only and is lost on deactivate or restart.
	 */
	public void revokeLicense(String operationId) {
		operationId = checkOperationId(operationId);
		synchronized (revokedOperations) {
			revokedOperations.add(operationId);
		}
	}
	
	private IPermissionService getPermissionService() {
		return getService(IPermissionService.class);
	}

	/**
	 * Finds the count item by policy id and delegates to the two-argument form; returns null when
	 * no count item exists.
	 */
	private LicensePurchase findPurchases(ContributorLicensePolicy policy) throws TeamRepositoryException {
		BaseLicenseTypeQueryModel.LicenseTypeQueryModel r = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(r);
		query.filter(r.id()._eq(query.newStringArg()));
		IQueryService queryService = getQueryService();
		IItemQueryPage queryItems = queryService.queryItems(query, new Object[]{policy.getId()}, 1);
		if(queryItems.getResultSize() == 0) {
			return null;
		}
		LicenseType type = (LicenseType) getRepositoryItemService().fetchItem((IItemHandle) queryItems.getItemHandles().get(0), IRepositoryItemService.COMPLETE);
		return findPurchases(policy, type);
	}

	/**
	 * Returns the first purchase whose id equals the policy purchase id, or null if the count item
	 * has no such purchase.
	 */
	private LicensePurchase findPurchases(ContributorLicensePolicy policy, LicenseType type) {
		String purchaseId = policy.getPurchaseId();
		List<LicensePurchase> purcheses = type.getPurchases();
		for (LicensePurchase purchase : purcheses) {
			if (purchase.getId().equals(purchaseId)) {
				return purchase;
			}
		}
		return null;
	}

	/**
	 * Reads the client under the read lock and refreshes remote licenses after releasing it,
	 * because loadRemoteFloatingLicenses takes the write lock and a ReentrantReadWriteLock does
	 * not let a read holder acquire the write lock. The types are then built under a new read
	 * lock.
	 */
	public IContributorLicenseType[] getLicenseTypes() throws TeamRepositoryException {
		Lock readLock = policyLock.readLock();
		readLock.lock();
		final FloatingLicenseClient client;
		try {
			client = this.floatingLicenseClient;
		} finally {
			readLock.unlock();
		}
		if(client!=null) {
			loadRemoteFloatingLicenses(client, true);
		}
		
		readLock = policyLock.readLock();
		readLock.lock();
		try {
			return getLicenseTypes(licenseState, false);
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Pages through all count items 100 at a time. For each whose id maps to a contributor policy
	 * in the given state, it passes the used count and a total to the handler; ids with no policy
	 * are logged at info level.
	 */
	private void foreachAssignmentUsedCount(LicenseState licenseState, AssignmentUsedCountHandler handler) throws TeamRepositoryException {
		IQueryService queryService = getQueryService();
	    BaseLicenseTypeQueryModel.LicenseTypeQueryModel root = BaseLicenseTypeQueryModel.LicenseTypeQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		IItemQueryPage results = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 100);
		while(results != null) {
			List<IItemHandle> handles = results.getItemHandles();
			IItemHandle[] handleArray = handles.toArray(new IItemHandle[handles.size()]);
			IItem[] items = getRepositoryItemService().fetchItems(handleArray, IRepositoryItemService.COMPLETE);
			for (int i = 0; i < items.length; i++) {
				LicenseType type = (LicenseType) items[i];
				String typeId = type.getId();
				
				ContributorLicensePolicy policy = licenseState.getContributorPolicy(typeId);
				if(policy != null) {
					int purchased = 0;
					LicensePurchase purchase = findPurchases(policy, type);
					if(purchase != null) {
						purchased = purchase.getPurchased();
					}
					int includedCALs = licenseState.getIncludedCALCount(policy);
					int newTotal;
					// An unlimited included count makes the total -1. Otherwise, for example, 3
					// purchased and 2 included give 5.
					if(includedCALs == -1) {
						newTotal = -1;
					} else {
						newTotal = purchased + includedCALs;
					}
					handler.handleAssignmentUsedCount(policy, type.getUsed(), newTotal, type);
				} else {
					getLog().info(NLS.bind(Messages.getServerString("LicenseService.UnknownLicenseIdInRepository"), new Object[]{typeId}));  //$NON-NLS-1$
				}
			}
			if(results.hasNext()) {
				results = (IItemQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 100);
			} else {
				results = null;
			}
		}
	}
	
	/**
	 * Adds the purchased count to the free users as counted by getCALCount. The purchase lookup
	 * queries the repository while the read lock is still held.
	 */
	public int getTotalUserCount(String licenseId) throws TeamRepositoryException {
		final ContributorLicensePolicy policy;
		final Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			policy = getContributorPolicy(licenseId, true);
			int total = licenseState.getCALCount(policy.getFreeUsers());
			LicensePurchase findPurchases = findPurchases(policy);
			if(findPurchases != null) {
				total+=findPurchases.getPurchased();
			}
			return total;
		} finally {
			readLock.unlock();
		}
	}

	/**
	 * Starts from the DTOs for either floating or non-floating policies in the given state, then
	 * fills used and total from the repository counts. An over-used policy gets the
	 * too-many-assignments reason unless the policy already set one, and remote floating licenses
	 * are marked as not counted in the server limit.
	 */
	private IContributorLicenseType[] getLicenseTypes(final LicenseState licenseState, boolean floating) throws TeamRepositoryException {
		final Map<String, ContributorLicenseTypeDTO> idToType = licenseState.getContributorTypeDTOs(floating);
		foreachAssignmentUsedCount(licenseState, new AssignmentUsedCountHandler() {
			public void handleAssignmentUsedCount(ContributorLicensePolicy policy, int used, int total, LicenseType licenseType) {
				ContributorLicenseTypeDTO typeDTO = idToType.get(policy.getId());
				// Count items for policies of the other kind, floating or not, have no DTO in this
				// map and are passed over.
				if(typeDTO == null) {
					//we probably fetched info from the license server
					return;
				}
				typeDTO.setUsed(used);
				typeDTO.setTotal(total);
				if(areTooManyUsed(policy, licenseType, licenseState)) {
					//the policy has too many users, so it is disabled.
					if(typeDTO.getDisabledReason() == null) {
						//a disabled reason has not been set in the policy.
						typeDTO.setDisabledReason(getTooManyAssignmentsReason(policy));
					}
				}
				if(!policy.isLocal() && policy.isFloating()) {
					//remote floating CALs are not counted in the server limit.
					typeDTO.setCountedInServerLimit(false);
				}
			}
		});
		Collection<ContributorLicenseTypeDTO> values = idToType.values();
		return values.toArray(new IContributorLicenseType[values.size()]);
	}

	private IQueryService getQueryService() {
		IQueryService queryService = getService(IQueryService.class);
		return queryService;
	}

	private String checkLicenseId(String licenseId) {
		return checkNotNullOrBlank(licenseId, "licenseId"); //$NON-NLS-1$
	}

	private void checkContributorHandle(IContributorHandle contrib) {
		if(contrib == null) {
			throw new IllegalArgumentException("The contributor handle cannot be null"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the handle of the assignment linking this contributor to this license type, or null
	 * if none exists; only one result is fetched.
	 */
	private IItemHandle findAssignment(IContributorHandle contributor, LicenseTypeHandle licenseTypeHandle) throws TeamRepositoryException {
		BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		IItemHandleInputArg contribArg = query.newItemHandleArg();
		IItemHandleInputArg licenseArg = query.newItemHandleArg();
		query.filter(root.contributor()._eq(contribArg)._and(root.license()._eq(licenseArg)));
		IItemQueryPage results = getQueryService().queryItems(query, new Object[]{contributor, licenseTypeHandle}, 1);
		if(results.getSize() > 0) {
			IItemHandle itemHandle = (IItemHandle) results.getItemHandles().get(0);
			return itemHandle;
		}
		return null;
	}

	/**
	 * Treats a state with an expiration date as an evaluation and takes the maximum license count
	 * from that state.
	 */
	private boolean areTooManyUsed(ContributorLicensePolicy contributorPolicy, LicenseType licenseType, LicenseState state) {
		boolean isEval = state.getExpirationDate() != null;
		int maxCALs = state.getMaxLicenseCount(contributorPolicy);
		return areTooManyUsed(contributorPolicy, licenseType, maxCALs, isEval);
	}

	/**
	 * In an evaluation, the total is the policy maximum. Otherwise it is free users plus
	 * purchases, capped at the maximum. For example, 2 free, 5 purchased and a maximum of 6 give
	 * 7, capped to 6, so 7 used is too many. When the maximum is -1, any larger total is lowered
	 * to -1, which means no limit.
	 */
	private boolean areTooManyUsed(ContributorLicensePolicy contributorPolicy, LicenseType licenseType, int maxCALs, boolean isEval) {
		int total;
		if(isEval) {
			total = maxCALs;
		} else {
			total = LicenseState.getCALCount(contributorPolicy.getFreeUsers(), maxCALs);
			// A negative free count stands for unlimited, so purchases are not added to it.
			if(total >= 0) {
				LicensePurchase purchase = findPurchases(contributorPolicy, licenseType);
				if(purchase != null) {
					total += purchase.getPurchased();
				}
			} 
			if(total > maxCALs) {
				//leave at limit
				total = maxCALs;
			}
		}
		if(total != -1 && licenseType.getUsed() > total)  {
			return true;
		}
		return false;
	}

	/**
	 * With includeLocalFloating false, a local floating policy is treated as unknown. This method
	 * never returns null and throws IllegalArgumentException for an unknown id.
	 */
	private ContributorLicensePolicy getContributorPolicy(String licenseId, boolean includeLocalFloating) {
		ContributorLicensePolicy policy = licenseState.getContributorPolicy(licenseId);
		
		if(policy != null && !includeLocalFloating) {
			if (policy.isFloating() && policy.isLocal()) {
				policy = null;
			}
		}
		
		if(policy == null) {
			throw new IllegalArgumentException(NLS.bind("The licenseId ''{0}'' does not correspond to a known license type", new Object[]{licenseId})); //$NON-NLS-1$
		}
		return policy;
	}

	/**
	 * Local floating policies cannot be assigned, because they are excluded here. The policy
	 * limits are copied under the read lock, and the repository work runs in a transaction without
	 * that lock. Assigning a license the contributor already holds does nothing.
	 */
	public void assignLicense(final IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
		licenseId = checkLicenseId(licenseId);
		checkContributorHandle(contributor);
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
		ensureLicenseCounts();
		
		Lock readLock = policyLock.readLock();
		readLock.lock();
		final ContributorLicensePolicy contributorPolicy;
		final int maxCALs;
		final boolean isEval;
		final String[] countedCALs;
		try {
			contributorPolicy = getContributorPolicy(licenseId, false);
			maxCALs = licenseState.getMaxLicenseCount(contributorPolicy);
			isEval = licenseState.getExpirationDate() != null;
			countedCALs = getCALsCountedInServerLimit(this.licenseState);
			if(contributorPolicy == null) {
				throw new IllegalArgumentException(NLS.bind("There is no contributor policy that has the ''{0}'' id", new Object[]{licenseId})); //$NON-NLS-1$
			}
		} finally {
			readLock.unlock();
		}
		
		final LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(licenseId);
		if(licenseTypeHandle == null) {
			throw new IllegalArgumentException(NLS.bind("The licenseId ''{0}'' is not known", new Object[]{licenseId})); //$NON-NLS-1$
		}
		getTransactionService().runInTransaction(false, new ITransactionRunnable<Object>() {
			
			public Object run() throws TeamRepositoryException {
				IItemHandle assignment = findAssignment(contributor, licenseTypeHandle);
				if(assignment == null) {
					IRepositoryItemService repoItemService = getRepositoryItemService();
					LicenseType licenseType = (LicenseType) repoItemService.fetchItem(licenseTypeHandle, IRepositoryItemService.COMPLETE);
					licenseType = (LicenseType) licenseType.getWorkingCopy();
					// The used count is raised on the working copy before the limit check, so the
					// check sees the count as it would be after this assignment. For example, 4
					// used becomes 5, which passes with a total of 5 but fails with a total of 4.
					licenseType.setUsed(licenseType.getUsed() + 1);
					if(areTooManyUsed(contributorPolicy, licenseType, maxCALs, isEval)) {
						throw new TeamRepositoryException(Messages.getClientString("_NoId.LicenseService.NoMoreLicensesAvailable")); //$NON-NLS-1$
					}
					repoItemService.saveItem(licenseType);
					LicenseAssignment newAssignment = (LicenseAssignment) LicenseAssignment.ITEM_TYPE.createItem();
					newAssignment.setContributor(contributor);
					newAssignment.setLicense(licenseType);
					repoItemService.saveItem(newAssignment);
					// The distinct-contributor count is taken after both saves, so it includes the
					// new assignment when compared with the server maximum.
					int usedContributors = getUsedContributors(countedCALs);
					int maxContributors = getMaxServerContributors();
					if(usedContributors > maxContributors) {
						throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.AssignmentExceedsMaximum"), new Object[]{maxContributors})); //$NON-NLS-1$
					}
					//update the cache
					synchronized (contributorToAssignedLicenses) {
						//only update if it has already been cached.
						Set<String> grantedLicenses = contributorToAssignedLicenses.get(contributor.getItemId());
						if(grantedLicenses != null) {
							grantedLicenses.add(licenseType.getId());
						}						
					}
				}
				return null;
			}
		});
	}
	
	/**
	 * A floating license is first returned to the license server under the read lock. The
	 * assignment is then deleted in a transaction under the write lock, because
	 * updateTooManyAssignmentSet rebuilds additionalDisabledReasons, which license checks read.
	 */
	public void unassignLicense(IContributorHandle contributor, String licenseId) throws TeamRepositoryException {
		final String checkedLicenseId = checkLicenseId(licenseId);
		checkContributorHandle(contributor);
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
		ensureLicenseCounts();
		final LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(checkedLicenseId);
		if(licenseTypeHandle == null) {
			throw new IllegalArgumentException(NLS.bind("The licenseId ''{0}'' is not known", new Object[]{checkedLicenseId})); //$NON-NLS-1$
		}
		{
			Lock readLock = policyLock.readLock();
			readLock.lock();
			try {
				ContributorLicensePolicy policy = licenseState.getContributorPolicy(licenseId);
				if (policy != null && policy.isFloating()) {
					this.floatingLicenseClient.returnLicense(contributor, policy);
				}
			} finally {
				readLock.unlock();
			}
		}
		{
			Lock writeLock = policyLock.writeLock();
			writeLock.lock();
			try {
				getTransactionService().runInTransaction(false, new ITransactionRunnable<Object>() {
					
					public Object run() throws TeamRepositoryException {
						LicenseAssignmentHandle assignment = (LicenseAssignmentHandle) findAssignment(contributor, licenseTypeHandle);
						if(assignment != null) {
							deleteAssignment(assignment);
							//update the cache
							synchronized (contributorToAssignedLicenses) {
								//only update if it has already been cached.
								Set<String> grantedLicenses = contributorToAssignedLicenses.get(contributor.getItemId());
								if(grantedLicenses != null) {
									grantedLicenses.remove(checkedLicenseId);
								}						
							}
						}
						// Runs even when no assignment existed, so the disabled reasons always
						// reflect the current counts after this call.
						updateTooManyAssignmentSet();
						return null;
					}
				});
			} finally {
				writeLock.unlock();
			}
		}
	}

	
	/**
	 * Deletes every assignment of the contributor, 100 at a time, each one lowering its license
	 * type's used count through deleteAssignment. It then empties the cached set instead of
	 * removing it, so later checks see no licenses without querying again.
	 */
	public void unassignAllLicenses(final IContributorHandle contributor) throws TeamRepositoryException {
		checkContributorHandle(contributor);
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
		getTransactionService().runInTransaction(false, new ITransactionRunnable<Object>() {
			public Object run() throws TeamRepositoryException {
				IQueryService queryService = getQueryService();
			    BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
				IItemQuery query = IItemQuery.FACTORY.newInstance(root);
				IItemHandleInputArg contribArg = query.newItemHandleArg();
				query.filter(root.contributor()._eq(contribArg));
				IItemQueryPage results = queryService.queryItems(query, new Object[]{contributor}, 100);
				while(results != null) {
					List<IItemHandle> itemHandles = results.getItemHandles();
					for (IItemHandle itemHandle : itemHandles) {
						deleteAssignment((LicenseAssignmentHandle) itemHandle);
					}
					if(results.hasNext()) {
						results = (IItemQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 100);
					} else {
						results = null;
					}
				}
				//update the cache
				synchronized (contributorToAssignedLicenses) {
					Set<String> grantedLicenses = contributorToAssignedLicenses.get(contributor.getItemId());
					if(grantedLicenses != null) {
						grantedLicenses.clear();
					}
				}
				return null;
			}
		});
	}

	/**
	 * The assignment is fetched in full before it is deleted so its license reference can still be
	 * used to lower that license type's used count by one.
	 */
	private void deleteAssignment(LicenseAssignmentHandle assignmentHandle) throws TeamRepositoryException {
		IRepositoryItemService repoItemService = getRepositoryItemService();
		LicenseAssignment assignment = (LicenseAssignment) repoItemService.fetchItem(assignmentHandle, IRepositoryItemService.COMPLETE);
		repoItemService.deleteItem(assignment);
		LicenseType licenseType = (LicenseType) repoItemService.fetchItem(assignment.getLicense(), IRepositoryItemService.COMPLETE);
		licenseType = (LicenseType) licenseType.getWorkingCopy();
		int used = licenseType.getUsed();
		licenseType.setUsed(used - 1);
		repoItemService.saveItem(licenseType);
	}

	public String[] getAssignedLicenses(final IContributorHandle contributor) throws TeamRepositoryException {
		Set<String> assignments = getAssignedLicensesSet(contributor);
		return assignments.toArray(new String[assignments.size()]);
	}

	/**
	 * The admin contributor on a call with no HTTP request, such as server-internal work, is
	 * granted every non-floating license type. For everyone else, a cache hit returns a copy of
	 * the cached set; a miss queries the assigned license ids page by page and caches them.
	 */
	private Set<String> getAssignedLicensesSet(final IContributorHandle contributor) throws TeamRepositoryException {
		checkContributorHandle(contributor);
		
		if(Contributor.ADMIN_UUID.equals(contributor.getItemId())) {
			TeamServiceContext serviceContext = TeamServiceContext.getCurrent();
			if(serviceContext.getHttpServletRequest() == null) {
				//no HTTP request; grant every license type
				IContributorLicenseType[] licenseTypes = getLicenseTypes();
				Set<String> grantedLicenses = new HashSet<String>(licenseTypes.length*2);
				for (IContributorLicenseType licenseType : licenseTypes) {
					grantedLicenses.add(licenseType.getId());
				}
				return grantedLicenses;
			}
		}
		UUID contributorUUID = (UUID) contributor.getItemId();
		synchronized (contributorToAssignedLicenses) {
			Set<String> grantedLicenses = contributorToAssignedLicenses.get(contributorUUID);
			if(grantedLicenses != null) {
				return new HashSet<String>(grantedLicenses);
			}
		}
		IQueryService queryService = getQueryService();
	    BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(root);
		IItemHandleInputArg contribArg = query.newItemHandleArg();
		query.filter(root.contributor()._eq(contribArg));
		query.select(root.license().id());
		IDataQueryPage results = queryService.queryData(query, new Object[]{contributor}, 100);
		Set<String> assignments = new HashSet<String>(results.getResultSize() * 2);
		while(results != null) {
			for (int i = 0; i < results.getSize(); i++) {
				IDataRow row = results.getRow(i);
				String id = row.getString(0);
				assignments.add(id);
			}
			if(results.hasNext()) {
				results = (IDataQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 100);
			} else {
				results = null;
			}
		}
		// Another thread may have cached a set while this query ran; its set is kept and returned,
		// and the one just built is dropped.
		synchronized (contributorToAssignedLicenses) {
			Set<String> grantedLicenses = contributorToAssignedLicenses.get(contributorUUID);
			if(grantedLicenses  == null) {
				contributorToAssignedLicenses.put(contributorUUID, assignments);
				return assignments;
			} else {
				return grantedLicenses;
			}
		}
	}

	/**
	 * Runs addLicenses2 with no operation checks and copies its server license and non-floating
	 * types into the older result type.
	 */
	public ILicensesInfo addLicenses(String[] localFileNames, boolean submit) throws TeamRepositoryException {
		ILicensesInfo2 licenseInfo2= addLicenses2(localFileNames, submit, null);
		LicensesInfoDTO licenseInfo = RepositoryFactory.eINSTANCE.createLicensesInfoDTO();
		licenseInfo.setServerLicense(licenseInfo2.getServerLicense());
		for (IContributorLicenseType calType : licenseInfo2.getTypes()) {
			licenseInfo.getTypes().add(calType);
		}
		return licenseInfo;
	}

	
	private byte[] getLicenseBytes(String localFileName) throws IOException {
		InputStream licenseStream = new FileInputStream(localFileName);
		try {
			return getLicenseBytes(licenseStream);
		} finally {
			licenseStream.close();
		}
	}

	/**
	 * Reads the whole stream into memory in 500-byte chunks; the caller opens and closes the
	 * stream.
	 */
	private static byte[] getLicenseBytes(InputStream licenseStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] bytes = new byte[500];
		int count;
		while( (count = licenseStream.read(bytes)) != -1 ) {
			output.write(bytes, 0, count);
		}
		byte[] licenseBytes = output.toByteArray();
		return licenseBytes;
	}

	/**
	 * With submit false, this is a preview: policies are added only to a copy of the current state
	 * and nothing is written to disk. With submit true, each file is saved to disk and
	 * updatePolicy then reloads the state. A file that cannot be read or parsed stops the loop; in
	 * submit mode, earlier files stay saved.
	 */
	public ILicensesInfo2 addLicenses2(String[] localFileNames, boolean submit, String[] operationIdsToCheck) throws TeamRepositoryException {
		final LicenseState stateToReturn;
		final NewPolicyHandler policyHandler;
		if(!submit) {
			Lock readLock = policyLock.readLock();
			readLock.lock();
			final LicenseState newState;
			try {
				newState = licenseState.createCopy();
			} catch (IOException exp) {
				throw new TeamRepositoryException(Messages.getClientString("LicenseService.LicenseStateCopyFailed"), exp); //$NON-NLS-1$
			} finally {
				readLock.unlock();
			}
			policyHandler = new NewPolicyHandler() {
				public void handleNewServerPolicy(ServerLicensePolicy serverPolicy, byte[] licenseBytes) throws TeamRepositoryException {
					try {
						newState.addLicense(serverPolicy);
					} catch (IOException exp) {
						throw createLicenseKeySaveFailedException(exp); 
					}
				}
				
				public void handleNewContributorPolicy(ContributorLicensePolicy contribPolicy, byte[] licenseBytes) throws TeamRepositoryException {
					newState.addLicense(contribPolicy);
				}
			};
			stateToReturn = newState;
		} else {
			policyHandler = getAddPolicyHandler();
			stateToReturn = null;
		}
		
		for (String localFileName : localFileNames) {
			final byte[] licenseBytes;
			try {
				licenseBytes = getLicenseBytes(localFileName);
			}catch (IOException e) {
				throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.FileFailedToBeRead"), new Object[]{localFileName}), e); //$NON-NLS-1$
			}
			addLicense(licenseBytes, policyHandler, null);
		}
		final IServerLicenseType serverLicenseType;
		final IContributorLicenseType[] licenseTypes;
		final IContributorLicenseType[] floatingLicenseTypes;
		
		LicensesInfo2DTO newInfo = RepositoryFactory.eINSTANCE.createLicensesInfo2DTO();
		if(!submit) {
			// The preview's used count comes from repository assignments on the contributor
			// licenses that the preview state counts in the server limit.
			ServerLicenseTypeDTO  serverLicenseTypeDTO = stateToReturn.getServerLicenseDTO();
			String[] countedCALs = getCALsCountedInServerLimit(stateToReturn);
			serverLicenseTypeDTO.setUsedContributors(getUsedContributors(countedCALs));
			serverLicenseType = serverLicenseTypeDTO;
			licenseTypes = getLicenseTypes(stateToReturn, false);
			floatingLicenseTypes = getLicenseTypes(stateToReturn, true);
		} else {
			updatePolicy();
			serverLicenseType = getServerLicenseType();
			licenseTypes = getLicenseTypes();
			floatingLicenseTypes = getFloatingLicenseTypes();
		}
		if(operationIdsToCheck!=null) {
			final ReadWriteLock lock;
			if(submit) {
				lock = policyLock;
			} else {
				// The preview state is a private copy, so its reads are guarded by a fresh lock
				// instead of policyLock.
				lock = new ReentrantReadWriteLock();
			}
			Lock readLock = lock.readLock();
			readLock.lock();
			try {
				final LicenseState state;
				if(submit) {
					state = licenseState;
				} else {
					state = stateToReturn;
				}
				
				for (String operationId : operationIdsToCheck) {
					LicenseOperationCheckDTO operationCheckDTO = RepositoryFactory.eINSTANCE.createLicenseOperationCheckDTO();
					operationCheckDTO.setOperationId(operationId);
					operationCheckDTO.setAllowed(state.isOperationAllowed(operationId));
					newInfo.getOperationCheckResults().add(operationCheckDTO);
				}
			} finally {
				readLock.unlock();
			}
		}
		
		newInfo.setServerLicense(serverLicenseType);
		for (int i = 0; i < licenseTypes.length; i++) {
			newInfo.getTypes().add(licenseTypes[i]);
		}
		for (IContributorLicenseType floatingType : floatingLicenseTypes) {
			newInfo.getFloatingLicenseTypes().add(floatingType);
		}
		
		return newInfo;
	}

	/**
	 * Saves the license to disk only; the loaded state is not changed until something calls
	 * updatePolicy.
	 */
	private static void addLicense(byte[] licenseFileContents, Log log) throws TeamRepositoryException {
		NewPolicyHandler policyHandler = getAddPolicyHandler();
		addLicense(licenseFileContents, policyHandler, log);
	}

	/**
	 * Saves the license file and then reloads the whole state so the new license takes effect.
	 */
	public void addLicense(byte[] licenseFileContents) throws TeamRepositoryException {
		addLicense(licenseFileContents, getLog());
		updatePolicy();
	}

	/**
	 * A server license overwrites the single server policy jar. A contributor license is written
	 * as contribPolicy-<id>.jar in the floating or regular directory, depending on whether it is
	 * floating.
	 */
	private static NewPolicyHandler getAddPolicyHandler() {
		NewPolicyHandler policyHandler = new NewPolicyHandler() {
			public void handleNewContributorPolicy(ContributorLicensePolicy contribPolicy, byte[] licenseBytes) throws TeamRepositoryException {
				addToContribPolicyDir(contribPolicy.getId(), licenseBytes, contribPolicy.isFloating());
			}
			
			public void handleNewServerPolicy(ServerLicensePolicy serverPolicy, byte[] licenseBytes) throws TeamRepositoryException {
				saveServerPolicy(licenseBytes);
			}
		};
		return policyHandler;
	}

	/**
	 * Parses the bytes as a server policy first and, only if that fails, as a contributor policy,
	 * each from a fresh stream. The first failure is logged at debug level when a log is given;
	 * failure of both throws the invalid license file error.
	 */
	private static void addLicense(byte[] licenseBytes, NewPolicyHandler newPolicyHandler, Log log) throws TeamRepositoryException {
		PolicyJarReader jarReader = new PolicyJarReader();
		
		//Check if it is a server license
		boolean isServerPolicy = false;
		ServerLicensePolicy serverPolicy = null;
		{						
			InputStream input = new ByteArrayInputStream(licenseBytes);
			try {
				serverPolicy = jarReader.readServerPolicy(input);
				isServerPolicy = serverPolicy != null;
			} catch (TeamRepositoryException exp){
				//Assume it is contributor policy file
				if(log != null) {
					log.debug(Messages.getServerString("LicenseService.NotAServerLicense"), exp);
				}
				
			}
		}
		
		if(isServerPolicy) {
			//Write it to the server policy dir.
			newPolicyHandler.handleNewServerPolicy(serverPolicy, licenseBytes);
		} else {
			boolean isContribPolicy = false;
			ContributorLicensePolicy contribPolicy = null;
			{						
				InputStream input = new ByteArrayInputStream(licenseBytes);
				try {
					contribPolicy = readContributorPolicy(jarReader, input, true);
					isContribPolicy = contribPolicy != null;
				} catch (TeamRepositoryException exp) {
					//Handle contributor policy exception.
					if(log != null) {
						log.debug(Messages.getServerString("LicenseService.NotAContributorLicense"), exp);
					}
					
					throw new TeamRepositoryException(Messages.getClientString("LicenseService.NotValidLicenseFile"));
				}
			}
			// If the reader returns null without throwing, the bytes are neither saved nor
			// reported.
			if(isContribPolicy) {
				newPolicyHandler.handleNewContributorPolicy(contribPolicy, licenseBytes);
			}
		}
	}

	/**
	 * Opens without append, so an existing file is replaced by the new contents.
	 */
	private static void writeToFile(File file, byte[] contents) throws IOException {
		FileOutputStream output = new FileOutputStream(file, false);
		try {
			output.write(contents);
		} finally {
			output.close();
		}
	}

	private static void saveServerPolicy(byte[] contents) throws TeamRepositoryException {
		File serverPolicyFile;
		try {
			serverPolicyFile = getServerPolicyFile();
			writeToFile(serverPolicyFile, contents);
		} catch (IOException e) {
			throw createLicenseKeySaveFailedException(e);
		}
	}

	private static void addToContribPolicyDir(String policyId, byte[] contents, boolean isFloating) throws TeamRepositoryException {
		File newContribFile = new File(getCALPolicyDir(isFloating), getCALFilename(policyId));
		try {
			writeToFile(newContribFile, contents);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.ContributorPolicySaveFailed"), new Object[]{ newContribFile.getAbsolutePath()}), e); //$NON-NLS-1$
		}
	}

	/**
	 * For example, policy id abc gives contribPolicy-abc.jar; the same name is used when writing,
	 * so adding the same policy again overwrites its earlier file.
	 */
	static String getCALFilename(String policyId) {
		return NLS.bind("contribPolicy-{0}.jar", new Object[]{policyId});
	}

	/**
	 * Resets the digest first so one instance can be reused across many files, as removeLicense
	 * and the key scan do.
	 */
	private static byte[] getDigest(MessageDigest digest, InputStream input) throws IOException {
		digest.reset();
		int count = 0;
		final byte[] buffer = new byte[500];
		while((count = input.read(buffer, 0, buffer.length)) !=  -1) {
			digest.update(buffer, 0, count);
		}
		return digest.digest();
	}

	private byte[] getDigest(MessageDigest digest, File file) throws IOException {
		FileInputStream input = new FileInputStream(file);
		try {
			return getDigest(digest, input);
		} finally {
			input.close();
		}
	}


	/**
	 * Hashes the given bytes and deletes every server or contributor policy file whose contents
	 * hash the same, so only exact byte copies are removed. Any failure is wrapped in one
	 * exception. Removing the server policy file makes the next load fall back to the
	 * development-time license.
	 */
	public void removeLicense(byte[] licenseFileContents) throws TeamRepositoryException {
		try {
			MessageDigest digest = createDigest();
			final byte[] removeDigest = digest.digest(licenseFileContents);
			File serverPolicyFile = getServerPolicyFile();
			if(serverPolicyFile.exists()) {
				deletePolicyIfMatch(digest, removeDigest, serverPolicyFile);
			}
			for (File policyFile : listContributorPolicyFiles()) {
				deletePolicyIfMatch(digest, removeDigest, policyFile);
			}
		} catch(Throwable exp) {
			throw new TeamRepositoryException(Messages.getClientString("LicenseService.RemoveLicenseFailed"), exp); //$NON-NLS-1$
		}
		//refresh after change
		updatePolicy();
	}

	/**
	 * A new SHA1 instance is created per call, so callers never share one MessageDigest between
	 * threads.
	 */
	private static MessageDigest createDigest() throws InternalRepositoryException {
		final String digestAlgorithm = "SHA1"; //$NON-NLS-1$
		final MessageDigest digest;
		try {
			digest = MessageDigest.getInstance(digestAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new InternalRepositoryException(NLS.bind(Messages.getServerString("LicenseService.MissingDigestAlgorithm"), new Object[]{digestAlgorithm}), e); //$NON-NLS-1$
		}
		return digest;
	}

	/**
	 * MessageDigest.isEqual compares the two digests byte by byte. A match that cannot be deleted
	 * throws and stops the whole removal.
	 */
	private void deletePolicyIfMatch(MessageDigest digest, final byte[] removeDigest, File policyFile) throws IOException, TeamRepositoryException {
		final byte[] policyDigest = getDigest(digest, policyFile);
		if(MessageDigest.isEqual(removeDigest, policyDigest)) {
			if(!policyFile.delete()) {
				throw new InternalRepositoryException(NLS.bind(Messages.getServerString("LicenseService.FailedToDeleteLicense"), new Object[]{policyFile.getAbsolutePath()})); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Collects the counted license ids under the read lock and runs the repository count after
	 * releasing it.
	 */
	private int getUsedLicenseAssignments() throws TeamRepositoryException {
		Lock readLock = policyLock.readLock();
		readLock.lock();
		final String[] countedCALs;
		try {
			countedCALs = getCALsCountedInServerLimit(this.licenseState);
		} finally {
			readLock.unlock();
		}
		
		return getUsedContributors(countedCALs);
	}

	/**
	 * The used figure adds distinct contributors assigned a counted license to the contributors
	 * currently holding floating licenses from the client. The DTO is then returned with that
	 * figure set.
	 */
	public IServerLicenseType getServerLicenseType() throws TeamRepositoryException {
	    int usedFloatingLicenses = 0;
	    final ServerLicenseTypeDTO serverLicenseDTO;
		Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			serverLicenseDTO = licenseState.getServerLicenseDTO();
			
			if (floatingLicenseClient != null) {
				usedFloatingLicenses = floatingLicenseClient.getActiveContributorCount();
			}
		} finally {
			readLock.unlock();
		}
        int usedContributors = getUsedLicenseAssignments();
        serverLicenseDTO.setUsedContributors(usedContributors + usedFloatingLicenses);
        
        return serverLicenseDTO;
	}
	
    private int getMaxServerContributors() {
		Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			return licenseState.getMaxServerContributors();
		} finally {
			readLock.unlock();
		}
    }
    
    /**
     * Keeps only non-floating policies counted in the server limit, because floating use is
     * counted from the client's active contributors instead of from assignments.
     */
    private String[] getCALsCountedInServerLimit(LicenseState state) {
		List<String> countedCALs = new ArrayList<String>();
		Map<String, ContributorLicensePolicy> CALs = state.getContributorPolicies();
		for (ContributorLicensePolicy CAL : CALs.values()) {
			if (!CAL.isCountedInServerLimit() || CAL.isFloating()) {
				// floating licenses are counted separately from the assignments
				continue;
			}
			
			countedCALs.add(CAL.getId());
		}
		return countedCALs.toArray(new String[countedCALs.size()]);
	}

	/**
	 * Counts distinct contributors holding at least one of the given licenses, so one person with
	 * two counted licenses counts once. For example, A holding X and Y and B holding X give 2. An
	 * empty list returns 0 without running a query.
	 */
	private int getUsedContributors(String[] licenseIds) throws TeamRepositoryException {
	    BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel queryRoot = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(queryRoot);
		if (licenseIds.length == 0) {
			return 0;
		}
		IString[] inParams = new IString[licenseIds.length];
		for (int i = 0; i < inParams.length; i++) {
			inParams[i] = query.newStringArg();
		}
		query.filter(queryRoot.license().id()._in(inParams));
		// count of distinct items
		query.select(query.countDistinct(queryRoot.contributor().itemId()));
		IDataQueryPage queryResults = getQueryService().queryData(query, licenseIds, 1);
		int usedContributors = queryResults.getRow(0).getInt(0);
		return usedContributors;	
	}

	/**
	 * An unknown license id gives an empty array. Otherwise the array is sized from the total
	 * result count and filled page by page, with contributors sorted by name using the locale.
	 */
	public IContributorHandle[] getLicensedContributors(String licenseId) throws TeamRepositoryException {
		LicenseTypeHandle licenseTypeHandle = getLicenseTypeHandle(licenseId);
		if(licenseTypeHandle == null) {
			return new IContributorHandle[0];
		}
	    BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel root = BaseLicenseAssignmentQueryModel.LicenseAssignmentQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root.contributor());
		IItemHandleInputArg licenseArg = query.newItemHandleArg();
		query.filter(root.license()._eq(licenseArg));
		query.orderByAscUsingLocale(root.contributor().name());
		IQueryService queryService = getService(IQueryService.class);
		IItemQueryPage results = queryService.queryItems(query, new Object[]{licenseTypeHandle}, 100);
		int pos = 0;
		IContributorHandle[] returnValue = new IContributorHandle[results.getResultSize()];
		while(results != null) {
			IItemHandle[] handlesAsArray = results.handlesAsArray();
			System.arraycopy(handlesAsArray, 0, returnValue, pos, handlesAsArray.length);
			pos += handlesAsArray.length;
			if(results.hasNext()) {
				results = (IItemQueryPage) queryService.fetchPage(results.getToken(), results.getNextStartPosition(), 100);
			} else {
				results = null;
			}
		}
		return returnValue;
	}

	/**
	 * Unlike getLicenseTypes, this does not refresh remote floating licenses first; it reports
	 * whatever the updater thread last fetched.
	 */
	public IContributorLicenseType[] getFloatingLicenseTypes() throws TeamRepositoryException {
        Lock readLock = policyLock.readLock();
        readLock.lock();
        try {
        	return getLicenseTypes(licenseState,true);
        } finally {
        	readLock.unlock();
        }
	}

	/**
	 * The total adds contributors assigned a counted license to the leases marked as counted. For
	 * example, 4 assigned and 3 leases of which 2 are counted give a total of 6, with 2 counted
	 * leases.
	 */
	public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
		final List<LicenseLeaseDTO> leases;
		UsedLicenseInfoDTO info = RepositoryFactory.eINSTANCE.createUsedLicenseInfoDTO();
		Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			if(this.floatingLicenseClient != null) {
				leases = this.floatingLicenseClient.getActiveLeases();
			} else {
				leases = new ArrayList<LicenseLeaseDTO>();
			}
		} finally {
			readLock.unlock();
		}
		int countedLeases = 0;
		for (LicenseLeaseDTO lease : leases) {
			if(lease.isCounted()) {
				countedLeases++;
			}
		}
		int assignedCount = getUsedLicenseAssignments();
		info.setTotalUsedCount(assignedCount + countedLeases);
		info.getActiveLeases().addAll(leases);
		info.setCountedActiveLeases(countedLeases);
		return info;
	}

	/**
	 * Requires admin permission. Unless the server license id starts with the test prefix, at most
	 * one termination is allowed per hour. A timestamp older than an hour is cleared; otherwise
	 * the call is refused with the next allowed time. For example, after a termination at 10:00, a
	 * try at 10:30 is refused and names 11:00.
	 */
	public void terminateLease(String leaseId) throws TeamRepositoryException {
		getPermissionService().assertPermission("JazzAdmins"); //$NON-NLS-1$
        String serverLicenseId =  getServerLicenseType().getId();
        boolean usingDevelopmentLicense = serverLicenseId.startsWith("com.ibm.team.repository.test"); //$NON-NLS-1$
        if(!usingDevelopmentLicense) {
			//check if we can terminate
			//check if someone has pushed the termination rate
			synchronized (lastTerminationLock) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.HOUR, -1); //subtract one hour
				Date oneHourAgo = cal.getTime();
				if(lastLeaseTemination != null && lastLeaseTemination.before(oneHourAgo)) {
					lastLeaseTemination = null;
				}
				if(lastLeaseTemination != null) {
					cal = Calendar.getInstance();
					cal.setTime(lastLeaseTemination);
					cal.add(Calendar.HOUR, 1); //one hour after the last termination
					Date nextTermination = cal.getTime();
					// The time in the refusal is formatted with the first locale reported by
					// ClientMessages.
					Locale clientLocale = (Locale) ClientMessages.getLocales().nextElement();
					DateFormat format = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, clientLocale);
					throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseService.NoMoreTerminationsAllowed"), new Object[]{format.format(nextTermination)}));
				}
				lastLeaseTemination = new Date();
			}
        }
        Lock readLock = policyLock.readLock();
        readLock.lock();
        try {
			if(this.floatingLicenseClient == null){
			    //We don't seem to be a floating licence client at the moment.
				throw new IllegalStateException("Terminating leases only makes sense when leases can be acquired from a license server but this server is not configured to point at a floating license server."); //$NON-NLS-1$
			}
			this.floatingLicenseClient.terminateLease(leaseId);
        } finally {
        	readLock.unlock();
        }

	}

	/**
	 * Reports whether this server holds local floating licenses and whether it is a client of a
	 * remote license server; for a client, it also reports the server URL and the message of the
	 * last connection error, or null.
	 */
	public FloatingSetupStatusDTO getFloatingSetupStatus() throws TeamRepositoryException {
		FloatingSetupStatusDTO status = RepositoryFactory.eINSTANCE.createFloatingSetupStatusDTO();
		Lock readLock = policyLock.readLock();
		readLock.lock();
		try {
			status.setServer(this.licenseState.hasLocalFloatingLicenses());
			status.setClient(this.floatingLicenseClient!=null);
			if(status.isClient()) {
				status.setServerURL(this.floatingLicenseClient.getServerURL());
				Exception e = this.floatingLicenseClient.getLastException();
				if(e!=null) {
					status.setConnectionError(e.getMessage());
				} else {
					status.setConnectionError(null);
				}
			}
		} finally {
			readLock.unlock();
		}
		return status;		
	}

    private String getTooManyAssignmentsReason(ContributorLicensePolicy policy) {
		return NLS.bind(Messages.getClientString("LicenseService.TooManyAssignmentsForCAL"), new Object[]{policy.getName()});
	}

	/**
	 * Callback for foreachAssignmentUsedCount, which passes the policy, its used count, and a
	 * total of -1 when unlimited.
	 */
	interface AssignmentUsedCountHandler {
    	void handleAssignmentUsedCount(ContributorLicensePolicy policy, int used, int total, LicenseType licenseType);
    }
    
    /**
     * Lets addLicense parse a license once and either save it to disk, as getAddPolicyHandler
     * does, or add it to a copied state for a preview, as addLicenses2 does.
     */
    interface NewPolicyHandler {    	
    	/**
    	 * Examines the server policy and creates a new
    	 * state with the new policy.
    	 * If the write fails, then this method throws an exception.
    	 */
    	void handleNewServerPolicy(ServerLicensePolicy serverPolicy, byte[] licenseBytes) throws TeamRepositoryException;
    	
    	/**
    	 * Examines the contributor policy and adds it to the
		 * specified state.
		 * If the write fails, then this method throws an exception. 
    	 */
    	void handleNewContributorPolicy(ContributorLicensePolicy contribPolicy, byte[] licenseBytes) throws TeamRepositoryException;
	}

	/**
	 * Used both when the server policy file cannot be written and when a preview state cannot take
	 * a new server policy.
	 */
	private static TeamRepositoryException createLicenseKeySaveFailedException(IOException exp) {
		return new TeamRepositoryException(Messages.getClientString("LicenseService.ServerPolicySaveFailed"), exp);
	}
}
