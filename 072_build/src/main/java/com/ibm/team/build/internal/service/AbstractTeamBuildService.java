package com.ibm.team.build.internal.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildDuplicateItemException;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.TeamBuildValidationException;
import com.ibm.team.build.common.model.IBuildAverageData;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivity;
import com.ibm.team.build.common.model.IBuildEngineActivityHandle;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.common.model.IJUnitTestClass;
import com.ibm.team.build.common.model.IJUnitTestClassHandle;
import com.ibm.team.build.common.model.IJUnitTestSuiteContribution;
import com.ibm.team.build.common.model.IJUnitTestSuiteContributionHandle;
import com.ibm.team.build.internal.common.ITeamBuildBaseService;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.helper.PropertyHelper;
import com.ibm.team.build.internal.common.helper.TagsHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.BuildDefinition;
import com.ibm.team.build.internal.common.model.BuildEngine;
import com.ibm.team.build.internal.common.model.BuildRequest;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildSchedule;
import com.ibm.team.build.internal.common.model.BuildSecrets;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildActivitiesHandle;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.common.model.IBuildFolderEntryHandle;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.build.internal.common.model.IBuildSecrets;
import com.ibm.team.build.internal.common.model.dto.BuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.DtoFactory;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.impl.BuildPropertyImpl;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildEngineQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildFolderEntryQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.model.query.BaseBuildSecretsQueryModel;
import com.ibm.team.build.internal.common.process.ProcessConstants;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.IComponentElementDescriptor;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.ComponentConfigurationContext;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Provides base functionality for the build service implementations.
 * 
 */
public abstract class AbstractTeamBuildService extends AbstractService implements ITeamBuildBaseService {

    /**
     * The ID used in the license check to verify that the caller has a license granted.
     */
    public static final String READ_ACCESS_OPERATION_ID = "com.ibm.team.build.readaccess.general";

    /**
     * The number of maximum attempts for transaction retries defined using the system property "build.max.attempts".
     * Default value is 5;
     */
    public static final String PROPERTY_BUILD_MAX_RETRIES = "build.max.attempts";

    /**
     * Log the attempt information or not. Defined using the "build.log.attempts" system property.
     */
    private static final String PROPERTY_BUILD_LOG_RETRIES = "build.log.attempts";

    /**
     * The delay in milliseconds between retry attempts Defined using the "build.retry.delay" system property.
     */
    public static final String PROPERTY_BUILD_RETRY_DELAY = "build.retry.delay";

    /**
     * Build framework code should not normally use run without exception, because problems in calling under/over are
     * ignored. Because of this the default for this value is to log those exceptions. If your test or code depends on
     * the old (ugly) functionality then set to true.
     */
    private static final String PROPERTY_THROW_RUN_WITHOUT_EXCEPTION = "build.throw.run.without.exception";

    /**
     * Timeout in seconds for waiting to acquire an item lock.
     */
    public static final String PROPERTY_BUILD_ITEMLOCK_TIMEOUT = "build.itemlock.timeout";

    /**
     * The number of retry attempts. Based on the defined value for the {@link #PROPERTY_BUILD_MAX_RETRIES} system
     * property.
     */
    private static int fgNumberOfAttempts = 5;

    /**
     * Log the attempt information or not. Based on the value for the {@link #PROPERTY_BUILD_LOG_RETRIES} system
     * property.
     */
    private static boolean fgLogAttempts = false;

    /**
     * Unless we are testing, default to logging exceptions thrown from runWithoutException
     */
    private static boolean fgThrowRunWithoutException = false;

    /**
     * The delay in milliseconds between retry attempts. Based on the {@link #PROPERTY_BUILD_RETRY_DELAY} system
     * property.
     */
    private static int fgRetryDelay = 1000;

    /**
     * Timeout in seconds for waiting to acquire an item lock.
     */
    private static int fgItemLockTimeout = 300;
    /**
     * Initializes the retry attempt values from the system properties.
     */
    static {
        // Runs once, when the class loads. The assignments run in order, so a value that fails to
        // parse keeps the fields set before it and leaves the default in every field after it. For
        // example, build.max.attempts=abc throws at the first parse, and all five fields keep
        // their defaults.
        try {

            fgNumberOfAttempts = Integer.parseInt(System.getProperty(PROPERTY_BUILD_MAX_RETRIES, Integer.toString(fgNumberOfAttempts)));
            fgRetryDelay = Integer.parseInt(System.getProperty(PROPERTY_BUILD_RETRY_DELAY, Integer.toString(fgRetryDelay)));
            fgLogAttempts = Boolean.parseBoolean(System.getProperty(PROPERTY_BUILD_LOG_RETRIES, Boolean.toString(fgLogAttempts)));
            fgItemLockTimeout = Integer.parseInt(System.getProperty(PROPERTY_BUILD_ITEMLOCK_TIMEOUT, Integer.toString(fgItemLockTimeout)));
            // Clamps the values read above: fewer than 1 attempt becomes 1, a negative delay
            // becomes 0, and a lock timeout below 1 second becomes 1. For example,
            // build.max.attempts=0 gives a single attempt with no retry.
            fgNumberOfAttempts = (fgNumberOfAttempts < 1) ? 1 : fgNumberOfAttempts;
            fgRetryDelay = (fgRetryDelay < 0) ? 0 : fgRetryDelay;
            fgItemLockTimeout = (fgItemLockTimeout < 1) ? 1 : fgItemLockTimeout;
            // Read after the numeric parsing, so a bad number in any earlier property skips this
            // line and the flag stays false.
            fgThrowRunWithoutException = Boolean.parseBoolean(System.getProperty(PROPERTY_THROW_RUN_WITHOUT_EXCEPTION, Boolean.toString(fgThrowRunWithoutException)));

        } catch (Throwable e) {
            // Logging gets its own try because the logging setup may itself fail during class
            // loading. An exception escaping a static initializer would end in
            // ExceptionInInitializerError and make the class unusable.
            try {
                Log log = LogFactory.getLog(AbstractTeamBuildService.class.getName());
                log.error("Error during AbstractTeamBuildService class initialization", e); //$NON-NLS-1$
            } catch (Exception ex) {
                //do nothing as something is so broken we can't log this exception.  
                //just use the defaults constructed above
            }
        }
    }

    /**
     * Container for object locks.
     */
    private static final ReentrantLockTable<UUID> fgItemLocks = new ReentrantLockTable<UUID>();

    /**
     * The maximum number of "parents" a folder may have
     */
    protected static final int MAXIMUM_FOLDER_DEPTH = 2048;

    /**
     * Utility constants for comparing versions against the current client version
     */
    protected static final Version V_405 = Version.getVersion("4.0.5"); //$NON-NLS-1$
    /**
     * Both versions are passed to isClientVersionBefore by preservedEvolvedData.
     */
    protected static final Version V_502 = Version.getVersion("5.0.2"); //$NON-NLS-1$

    /**
     * Returns an instance of the helper class responsible for querying CCM.
     * 
     * @return An instance of {@link QueryHelper}.
     */
    protected QueryHelper queryHelper() {
        // A new helper on each call; it reads committed state, unlike uncommittedQueryHelper.
        return new QueryHelper((IServerQueryService) getService(IServerQueryService.class), (IRepositoryItemService) getService(IRepositoryItemService.class));
    }

    /**
     * Returns an instance of the helper class responsible for querying CCM on top of the uncommitted state of the
     * repository.
     * 
     * @return An instance of {@link QueryHelper}.
     */
    protected QueryHelper uncommittedQueryHelper() {
        // The true flag makes queries include the uncommitted changes of the current transaction.
        return new QueryHelper((IServerQueryService) getService(IServerQueryService.class), (IRepositoryItemService) getService(IRepositoryItemService.class), true);
    }

    /**
     * Retrieves the team build service.
     * 
     * @return The {@link ITeamBuildService} implementation.
     */
    protected ITeamBuildService getTeamBuildService() {
        return (ITeamBuildService) getService(ITeamBuildService.class);
    }

    /**
     * Retrieves the team build request service.
     * 
     * @return The {@link ITeamBuildRequestService} implementation.
     */
    protected ITeamBuildRequestService getTeamBuildRequestService() {
        return (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
    }

    /**
     * The runWithoutException function catches all calls and returns normally. These calls are logged.
     * 
     * @param <T>
     *            the return type of the passed {@link ITeamBuildRunnable}
     * @param exceptionMessage
     *            The message to form the base message in the exception log message.
     * @param runnable
     *            The runnable to process.
     * @throws IllegalArgumentException
     *             If {@code exceptionMessage == null or == ""} or {@code runnable == null}.
     */
    protected <T> void runWithoutException(String exceptionMessage, ITeamBuildRunnable<T> runnable)
            throws IllegalArgumentException {

        // The null check runs before the empty check, so a null message reports null rather than
        // empty.
        ValidationHelper.validateNotNull("exceptionMessage", exceptionMessage); //$NON-NLS-1$
        ValidationHelper.validateNotEmpty("exceptionMessage", exceptionMessage); //$NON-NLS-1$
        ValidationHelper.validateNotNull("runnable", runnable); //$NON-NLS-1$
        // Runs outside the try, so whatever checkValidTransaction throws reaches the caller and is
        // neither logged nor swallowed.
        checkValidTransaction(3);

        try {

            // The runnable's result is dropped; this method returns nothing for any T.
            runnable.run();

        } catch (Exception exception) {

            // Only Exception is caught; an Error passes through unlogged. The failure is logged
            // before any rethrow, so it is recorded in both modes.
            getLog().error(exceptionMessage, exception);

            // In case it matters at all, don't throw the exception unless
            // we have set it to true. 
            if (fgThrowRunWithoutException) {
                // Wrapped unchecked because the method declares no checked exception; callers
                // catching TeamRepositoryException will not see it.
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Wrapper function for processing statements as retryable. The default is to process up to the default limit of
     * retries and to retry if database conflicts occur but not if stale data occurs.
     * 
     * @param <T>
     *            the return type of the runnable. Used for arbitrary return circumstances where some type of value is
     *            required.
     * @param runnable
     *            The {@link ITeamBuildRunnable} to process.
     * 
     * @return The result of the runnable.
     * @throws TeamRepositoryException
     *             If an error occurs.
     * @throws IllegalArgumentException
     *             If {@code runnable == nul}.
     */
    public <T> T runAsRetryable(ITeamBuildRunnable<T> runnable) throws TeamRepositoryException, IllegalArgumentException {
        // Generate a random number here to use as transactionId for logging
        Random generator = new Random(System.currentTimeMillis());
        // The id only labels log lines and is not unique. Two calls in the same millisecond get
        // the same seed and therefore the same id.
        int transactionId = Math.abs(generator.nextInt());
        // Stale data is not retried on this path.
        return runAsRetryable(runnable, fgNumberOfAttempts, transactionId, false);
    }

    /**
     * Wrapper function for processing statements as retryable. The default is to process up to the default limit of
     * retries and to retry if database conflicts occur or if stale data occurs.
     * 
     * @param <T>
     *            the return type of the runnable. Used for arbitrary return circumstances where some type of value is
     *            required.
     * @param runnable
     *            The {@link ITeamBuildRunnable} to process.
     * @return The result of the runnable.
     * @throws TeamRepositoryException
     *             If an error occurs.
     * @throws IllegalArgumentException
     *             If {@code runnable == nul}.
     */
    protected <T> T runAsRetryableIncludingStaleData(ITeamBuildRunnable<T> runnable) throws TeamRepositoryException, IllegalArgumentException {
        // Uses the attempt count at call time; a later setMaxRetryAttempts does not change a call
        // already running.
        return runAsRetryableIncludingStaleData(runnable, fgNumberOfAttempts);
    }

    /**
     * Wrapper function for processing statements as retryable. The maximum number of retry attempts to process is
     * provided as a method argument. The method will retry if database conflicts occur or if stale data occurs.
     * 
     * @param <T>
     *            The return type of the runnable. Used for arbitrary return circumstances where some type of value is
     *            required.
     * @param runnable
     *            The {@link ITeamBuildRunnable} to process.
     * @param numRetries
     *            The number of retry attempts the runnable will try.
     * @return The result of the runnable.
     * @throws TeamRepositoryException
     *             If an error occurs.
     * @throws IllegalArgumentException
     *             If {@code runnable == nul}.
     */
    protected <T> T runAsRetryableIncludingStaleData(ITeamBuildRunnable<T> runnable, int numRetries) throws TeamRepositoryException, IllegalArgumentException {
        // Generate a random number here to use as transactionId for logging
        Random generator = new Random(System.currentTimeMillis());
        int transactionId = Math.abs(generator.nextInt());
        // Same as the default path, but stale data is also retried.
        return runAsRetryable(runnable, numRetries, transactionId, true);
    }

    /**
     * Wrapper function for processing statements as retryable. The maximum number of retry attempts to process is
     * provided as a method argument.
     * 
     * @param <T>
     *            The return type of the runnable. Used for arbitrary return circumstances where some type of value is
     *            required.
     * @param runnable
     *            The {@link ITeamBuildRunnable} to process.
     * @param maxRetries
     *            the maximum number of attempts to retry. Must be positive number of 1 or greater. 1 means try
     *            once--initial try. 2 means try twice--initial try plus one repeat.
     * @param transactionId
     *            transaction ID number, for logging retries.
     * @param retryIfStale
     *            If true, retry on a stale data exception, otherwise throw the exception.
     * @return The result of the runnable.
     * @throws TeamRepositoryException
     *             If an error occurs.
     * @throws IllegalArgumentException
     *             If {@code runnable == nul}.
     */
    protected <T> T runAsRetryable(ITeamBuildRunnable<T> runnable, int maxRetries, int transactionId, boolean retryIfStale)
            throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("runnable", runnable); //$NON-NLS-1$

        // a negative number of maxRetries would break downstream algorithm for retry;
        // but, we get a negative number we really want to force the 
        // number to be 1 because that's minimum needed for statement to run once.
        maxRetries = (maxRetries < 1) ? 1 : maxRetries;
        // The flag starts true so the loop body runs at least once. maxRetries counts all
        // attempts, not repeats: 3 means the first try plus two repeats.
        boolean transactionFailed = true;

        // Stays null only when the runnable itself returns null; a run of failed attempts ends in
        // an exception, never in a null result.
        T runnableResult = null;

        // Each pass runs the whole runnable again, so anything it does before the failure is
        // repeated on the next attempt. The loop stops on the first success, or after maxRetries
        // attempts. The last failing attempt is rethrown from handleRetryableException, so the
        // loop never ends with transactionFailed still true.
        for (int numAttempts = 1; (numAttempts <= maxRetries) && (transactionFailed); numAttempts++) {
            try {

                // Normal case: we run until we get a result. 
                // The result could be null but in any case, not an exception, 
                // so we're done, with no retry.
                runnableResult = runnable.run();
                transactionFailed = false;

            } catch (RetryableDatabaseException exception) {
                // Only RetryableDatabaseException and StaleDataException are caught. Any other
                // TeamRepositoryException or runtime exception ends the loop at once, with no
                // sleep and no log entry.
                handleRetryableException(maxRetries, transactionId, numAttempts, exception);
            }

            catch (StaleDataException exception) {
                // With retryIfStale false, stale data is rethrown on its first occurrence, with no
                // delay and no retry log.
                if (!retryIfStale) {
                    throw exception;
                } else {
                    handleRetryableException(maxRetries, transactionId, numAttempts, exception);
                }
            }
        }
        // Note that if runnable.run() returns null, that result is returned
        // just like any other result.
        return runnableResult;
    }

    /**
     * Acquire an item lock for an item and run the specified runnable while holding that lock. The purpose of this
     * method is to prevent the concurrent modifications of the given item and instead line those calls up so the given
     * runnable can detect/avoid any possible repository concurrency issues.
     * 
     * @param itemToLock
     *            The item to lock on.
     * @param runnable
     *            The runnable to run within the lock.
     * @return The result object of the given {@link ITeamBuildRunnable}.
     * @throws TeamRepositoryException
     *             If an error occurs.
     * @throws IllegalArgumentException
     *             If {@code itemToLock} or {@code runnable} are {@code null}.
     */
    protected <T> T runWithItemLock(IItemHandle itemToLock, ITeamBuildRunnable<T> runnable) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("itemToLock", itemToLock); //$NON-NLS-1$
        ValidationHelper.validateNotNull("runnable", runnable); //$NON-NLS-1$

        Log log = getLog();
        // Locks are keyed by the item id alone, so every handle or state of the same item shares
        // one lock. The lock table is static and shared by all instances of every subclass.
        UUID key = itemToLock.getItemId();

        // Before we run our contents, see if we can acquire an item lock.
        try {
            if (log.isDebugEnabled()) {
                log.debug(NLS.bind("Trying to acquire item lock for item: {0}", itemToLock));
            }

            // Try and acquire an item lock.
            boolean ok = fgItemLocks.tryLock(key, getItemLockTimeout(), TimeUnit.SECONDS);

            // The failure is thrown before the try/finally below, so unlock runs only for a lock
            // this thread actually holds.
            if (!ok) {
                // If we fail, let the caller know.
                if (log.isDebugEnabled()) {
                    log.debug(NLS.bind("Failed to acquire item lock for item: {0}", itemToLock));
                }
                throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.24"), itemToLock)); //$NON-NLS-1$
            }

        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as a TeamBuildException that carries the
            // cause. No lock is held at this point.
            throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.25"), itemToLock), e); //$NON-NLS-1$
        }

        // The finally block releases the lock on success and also when the runnable throws, so a
        // failing runnable never leaves its item locked.
        try {
            if (log.isDebugEnabled()) {
                log.debug(NLS.bind("Acquired item lock for item: {0}. Running runnable...", itemToLock));
            }

            // If we successfully acquired the item lock, then we can
            // proceed with the runnable.
            T result = runnable.run();
            return result;
        } finally {
            // Make sure we release the item lock.
            fgItemLocks.unlock(key);

            if (log.isDebugEnabled()) {
                log.debug(NLS.bind("Released item lock for item: {0}.", itemToLock));
            }
        }
    }

    /**
     * The sleep runs before the last-attempt check, so every failed attempt, the final one
     * included, waits fgRetryDelay before anything else happens. With the defaults (5 attempts,
     * 1000 ms), a runnable that always conflicts runs for about 5 seconds before the exception
     * reaches the caller.
     */
    private void handleRetryableException(int maxRetries, int transactionId, int numAttempts, TeamRepositoryException exception) throws TeamRepositoryException {
        try {
            // An interrupt only shortens the wait. When Thread.sleep throws InterruptedException
            // it clears the interrupt status, so later waits in this loop sleep normally.
            sleepBeforeRetrying();
        } catch (InterruptedException e) {
            // As the sleep is being skipped, immediately produces a new trial. 
        }
        // The final failure is always logged before it is rethrown, whatever shouldLogAttempts
        // says. Earlier failures are logged only when build.log.attempts is true.
        if (numAttempts == maxRetries) {
            logRetryError(numAttempts, maxRetries, transactionId, exception);
            throw exception;
        }

        if (shouldLogAttempts()) {
            logRetryError(numAttempts, maxRetries, transactionId, exception);
        }
    }

    /**
     * Protected, so a subclass can change or skip the wait between attempts.
     */
    protected void sleepBeforeRetrying() throws InterruptedException {
        Thread.sleep(fgRetryDelay);
    }

    protected boolean shouldLogAttempts() {
        return fgLogAttempts;
    }

    protected int getNumberOfRetries() {
        return fgNumberOfAttempts;
    }

    protected int getItemLockTimeout() {
        return fgItemLockTimeout;
    }

    /**
     * The message gets the transaction id, the current attempt and the tries left. For example,
     * attempt 2 of 5 reports 3 left, and the final attempt reports 0.
     */
    private void logRetryError(int currentTry, int maxTries, int transactionId, Exception exception) {
        // Throwable is caught so that a broken log setup cannot replace the exception that
        // handleRetryableException is about to rethrow.
        try {
            getLog().error(NLS.bind(Messages.getServerString("AbstractTeamBuildService.0"), Integer.toString(transactionId), new Object[] { //$NON-NLS-1$
                            Integer.toString(currentTry), Integer.toString(maxTries - currentTry) }), exception);
        } catch (Throwable t) {
            // ignore. As this is an intermediate log message, it is not fatal if a log entry
            // is not written. Also, if the config of the log is broken we don't want that to lead to an exception
            // coming out of this service.
        }
    }

    /**
     * For testing only. Allow the number of retries to be changed.
     * 
     * @param numMaxRetries
     * @return {@link java.lang.Integer} The current number of retries.
     */
    public int setMaxRetryAttempts(int numMaxRetries) {

        int currentRetryAttempts;

        synchronized (this) {

            currentRetryAttempts = fgNumberOfAttempts;
            // Values below 1 are ignored and the count stays as it was. The old value is returned
            // so a caller can restore it: set(3) returns 5, and set(5) later restores it.
            fgNumberOfAttempts = (numMaxRetries < 1) ? fgNumberOfAttempts : numMaxRetries;

        }

        return currentRetryAttempts;

    }

    /**
     * For testing only.
     * 
     * @param throwWithoutException
     * @return The current value of throwWithoutException.
     */
    protected boolean setThrowRunWithoutException(boolean throwWithoutException) {
        // Changes a static flag, so every instance sees the new value.
        boolean currentValue = fgThrowRunWithoutException;
        fgThrowRunWithoutException = throwWithoutException;
        return currentValue;

    }

    /**
     * Returns the process area for the given {@link IBuildRequestHandle}.
     * 
     * @param buildRequestHandle
     *            The handle to the build request.
     * @return The process area that the build request is within.
     * @throws IllegalArgumentException
     *             If {@code buildRequestHandle == null}.
     * @throws TeamRepositoryException
     *             When a problem occurs retrieving the Process Area.
     */
    protected IProcessArea getProcessArea(IBuildRequestHandle buildRequestHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildRequestHandle", buildRequestHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Only the build result reference is fetched; the chain goes request, result, definition,
        // process area.
        IBuildRequest buildRequest = (IBuildRequest) repoService.fetchItem(buildRequestHandle, new String[] { IBuildRequest.PROPERTY_BUILD_RESULT });
        // The handle cast picks the overload that fetches from the repository, not the one for a
        // full item.
        return getProcessArea((IBuildResultHandle) buildRequest.getBuildResult());
    }

    /**
     * Returns the process area for the given {@link IBuildDefinitionHandle}.
     * 
     * @param buildDefinitionHandle
     *            The handle to the build definition.
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IBuildDefinitionHandle buildDefinitionHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildDefinitionHandle", buildDefinitionHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildDefinition buildDefinition = (IBuildDefinition) repoService.fetchItem(buildDefinitionHandle, new String[] { IBuildDefinition.PROPERTY_PROCESS_AREA });
        return (IProcessArea) repoService.fetchItem(buildDefinition.getProcessArea(), IRepositoryItemService.COMPLETE);
    }

    /**
     * Returns the process area for the given {@link IBuildDefinition}.
     * 
     * @param buildDefinition
     *            The build definition to analyze.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IBuildDefinition buildDefinition) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildDefinition", buildDefinition); //$NON-NLS-1$

        // A new definition is not in the repository yet, so its process area is read from the item
        // itself. An existing one is looked up by handle, so the stored area is returned, not a
        // changed value on the passed copy.
        if (buildDefinition.isNewItem()) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            return (IProcessArea) repoService.fetchItem(buildDefinition.getProcessArea(), IRepositoryItemService.COMPLETE);
        } else {
            return getProcessArea((IBuildDefinitionHandle) buildDefinition);
        }
    }

    /**
     * Returns the process area for the given {@link IBuildResultHandle}.
     * 
     * @param buildResultHandle
     *            The handle to the build result.
     * @return The process area that the build result is within, given the build definition it is based on.
     * @throws IllegalArgumentException
     *             If {@code buildResultHandle == null}.
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IBuildResultHandle buildResultHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildResult buildResult = (IBuildResult) repoService.fetchItem(buildResultHandle, new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION });
        return getProcessArea((IBuildDefinitionHandle) buildResult.getBuildDefinition());
    }

    /**
     * Returns the process area for the given {@link IBuildResult}.
     * 
     * @param buildResult
     *            The build result to analyze.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IBuildResult buildResult) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildResult", buildResult); //$NON-NLS-1$

        // A new result resolves through its definition handle; an existing one through the stored
        // result, which refetches its definition reference.
        if (buildResult.isNewItem()) {
            return getProcessArea((IBuildDefinitionHandle) buildResult.getBuildDefinition());
        } else {
            return getProcessArea((IBuildResultHandle) buildResult);
        }
    }

    /**
     * Returns the process area for the given {@link IBuildEngineHandle}.
     * 
     * @param buildEngineHandle
     *            The handle of the build engine.
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IBuildEngineHandle buildEngineHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildEngine buildEngine = (IBuildEngine) repoService.fetchItem(buildEngineHandle, new String[] { IBuildEngine.PROPERTY_PROCESS_AREA });
        return (IProcessArea) repoService.fetchItem(buildEngine.getProcessArea(), IRepositoryItemService.COMPLETE);
    }

    /**
     * Returns the process area for the given {@link IBuildEngine}.
     * 
     * @param buildEngine
     *            The build engine to analyze.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IBuildEngine buildEngine) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildEngine", buildEngine); //$NON-NLS-1$
        IProcessArea processArea = null;

        // A new engine's own process area reference is used; an existing engine gets its stored
        // area.
        if (buildEngine.isNewItem()) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            processArea = (IProcessArea) repoService.fetchItem(buildEngine.getProcessArea(), IRepositoryItemService.COMPLETE);
        } else {
            processArea = getProcessArea((IBuildEngineHandle) buildEngine);
        }

        return processArea;
    }

    /**
     * Returns the process area for the given {@link ICompileContributionHandle}.
     * 
     * @param compileContributionHandle
     *            The handle of the compile contribution.
     * @return The process area that the compile contribution is within, given the build result it is based on.
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(ICompileContributionHandle compileContributionHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("compileContributionHandle", compileContributionHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        ICompileContribution compileContribution = (ICompileContribution) repoService.fetchItem(compileContributionHandle, new String[] { ICompileContribution.PROPERTY_BUILD_RESULT });
        return getProcessArea((IBuildResultHandle) compileContribution.getBuildResult());
    }

    /**
     * Returns the process area for the given {@link ICompileContribution}.
     * 
     * @param compileContribution
     *            The compile contribution to analyze.
     * @return The process area that the compile contribution is within, given the build result it is based on.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(ICompileContribution compileContribution) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("compileContribution", compileContribution); //$NON-NLS-1$
        IProcessArea processArea = null;

        // Contributions resolve through the owning build result, so their area is that of the
        // result's definition.
        if (compileContribution.isNewItem()) {
            processArea = getProcessArea((IBuildResultHandle) compileContribution.getBuildResult());
        } else {
            processArea = getProcessArea((ICompileContributionHandle) compileContribution);
        }

        return processArea;
    }

    /**
     * Returns the process area for the given {@link ICompilePackageHandle}.
     * 
     * @param compilePackageHandle
     *            The handle of the compile package.
     * @return The process area that the compile package is within, given the build result it is based on.
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(ICompilePackageHandle compilePackageHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("compilePackageHandle", compilePackageHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        ICompilePackage compilePackage = (ICompilePackage) repoService.fetchItem(compilePackageHandle, new String[] { ICompilePackage.PROPERTY_BUILD_RESULT });
        return getProcessArea((IBuildResultHandle) compilePackage.getBuildResult());
    }

    /**
     * Returns the process area for the given {@link ICompilePackage}.
     * 
     * @param compilePackage
     *            The compile package to analyze.
     * @return The process area that the compile package is within, given the build result it is based on.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(ICompilePackage compilePackage) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("compilePackage", compilePackage); //$NON-NLS-1$
        IProcessArea processArea = null;

        if (compilePackage.isNewItem()) {
            processArea = getProcessArea((IBuildResultHandle) compilePackage.getBuildResult());
        } else {
            processArea = getProcessArea((ICompilePackageHandle) compilePackage);
        }

        return processArea;
    }

    /**
     * Returns the process area for the given {@link IJUnitTestClassHandle}.
     * 
     * @param testClassHandle
     *            The handle of the unit test class.
     * @return The process area that the test class is within, given the build result it is based on.
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IJUnitTestClassHandle testClassHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("testClassHandle", testClassHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IJUnitTestClass testClass = (IJUnitTestClass) repoService.fetchItem(testClassHandle, new String[] { IJUnitTestClass.PROPERTY_BUILD_RESULT });
        return getProcessArea((IBuildResultHandle) testClass.getBuildResult());
    }

    /**
     * Returns the process area for the given {@link IJUnitTestClass}.
     * 
     * @param testClass
     *            The unit test class to analyze.
     * @return The process area that the test class is within, given the build result it is based on.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IJUnitTestClass testClass) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("testClass", testClass); //$NON-NLS-1$
        IProcessArea processArea = null;

        if (testClass.isNewItem()) {
            processArea = getProcessArea((IBuildResultHandle) testClass.getBuildResult());
        } else {
            processArea = getProcessArea((IJUnitTestClassHandle) testClass);
        }

        return processArea;
    }

    /**
     * Returns the process area for the given {@link IJUnitTestSuiteContributionHandle}.
     * 
     * @param testSuiteContributionHandle
     *            The handle of the test suite contribution.
     * @return The process area that the test suite contribution is within, given the build result it is based on.
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IJUnitTestSuiteContributionHandle testSuiteContributionHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("testSuiteContributionHandle", testSuiteContributionHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IJUnitTestSuiteContribution testClass = (IJUnitTestSuiteContribution) repoService.fetchItem(testSuiteContributionHandle, new String[] { IJUnitTestSuiteContribution.PROPERTY_BUILD_RESULT });
        return getProcessArea((IBuildResultHandle) testClass.getBuildResult());
    }

    /**
     * Returns the process area for the given {@link IJUnitTestSuiteContribution}.
     * 
     * @param testSuiteContribution
     *            The test suite contribution to analyze.
     * @return The process area that the test suite contribution is within, given the build result it is based on.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IJUnitTestSuiteContribution testSuiteContribution) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("testSuiteContribution", testSuiteContribution); //$NON-NLS-1$
        IProcessArea processArea = null;

        if (testSuiteContribution.isNewItem()) {
            processArea = getProcessArea((IBuildResultHandle) testSuiteContribution.getBuildResult());
        } else {
            processArea = getProcessArea((IJUnitTestSuiteContributionHandle) testSuiteContribution);
        }

        return processArea;
    }

    /**
     * Returns the process area for the given {@link IBuildFolder}.
     * 
     * @param buildFolder
     *            The build folder to analyze.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IBuildFolder buildFolder) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildFolder", buildFolder); //$NON-NLS-1$

        if (buildFolder.isNewItem()) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            return (IProcessArea) repoService.fetchItem(buildFolder.getProcessArea(), IRepositoryItemService.COMPLETE);
        } else {
            return getProcessArea((IBuildFolderHandle) buildFolder);
        }
    }

    /**
     * Returns the process area for the given {@link IBuildFolderHandle}.
     * 
     * @param buildFolderHandle
     *            The folder handle to analyze.
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IBuildFolderHandle buildFolderHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildFolderHandle", buildFolderHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The folder is fetched complete, unlike the partial fetches in the other lookups.
        IBuildFolder viewFolder = (IBuildFolder) repoService.fetchItem(buildFolderHandle, IRepositoryItemService.COMPLETE);
        return (IProcessArea) repoService.fetchItem(viewFolder.getProcessArea(), IRepositoryItemService.COMPLETE);
    }

    /**
     * Returns the process area for the given {@link IBuildFolderEntry}.
     * 
     * @param buildFolderEntry
     *            The build folder entry to analyze.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    protected IProcessArea getProcessArea(IBuildFolderEntry buildFolderEntry) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildFolderEntry", buildFolderEntry); //$NON-NLS-1$

        // A new entry resolves through its folder; an existing one refetches the stored entry
        // first.
        if (buildFolderEntry.isNewItem()) {
            return getProcessArea((IBuildFolderHandle) buildFolderEntry.getFolder());
        } else {
            return getProcessArea((IBuildFolderEntryHandle) buildFolderEntry);
        }
    }

    /**
     * Returns the process area for the given {@link IBuildFolderEntryHandle}.
     * 
     * @param buildFolderEntryHandle
     *            The folder handle to analyze.
     * @return
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    protected IProcessArea getProcessArea(IBuildFolderEntryHandle buildFolderEntryHandle) throws IllegalArgumentException, TeamRepositoryException {
        ValidationHelper.validateNotNull("buildFolderEntryHandle", buildFolderEntryHandle); //$NON-NLS-1$
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildFolderEntry viewFolder = (IBuildFolderEntry) repoService.fetchItem(buildFolderEntryHandle, IRepositoryItemService.COMPLETE);
        return getProcessArea((IBuildFolderHandle) viewFolder.getFolder());
    }

    /**
     * {@inheritDoc}
     */
    public void validate(IBuildItemHandle buildItemHandle) throws TeamRepositoryException, TeamBuildValidationException, IllegalArgumentException {
        // The item is fetched complete so every reference can be checked.
        ValidationHelper.validateNotNull("buildItemHandle", buildItemHandle); //$NON-NLS-1$

        // Get the full state of the item.
        IItem item = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem((IItemHandle) buildItemHandle, IRepositoryItemService.COMPLETE);

        // Types are compared by identity with the ITEM_TYPE constants. Contributions and other
        // types are fetched and then pass with no check.
        if (item.getItemType() == IBuildDefinition.ITEM_TYPE) {

            doValidate((IBuildDefinition) item);

        } else if (item.getItemType() == IBuildEngine.ITEM_TYPE) {

            doValidate((IBuildEngine) item);

        } else if (item.getItemType() == IBuildResult.ITEM_TYPE) {

            doValidate((IBuildResult) item);

        } else if (item.getItemType() == IBuildRequest.ITEM_TYPE) {

            doValidate((IBuildRequest) item);

        } else if (item.getItemType() == IBuildFolder.ITEM_TYPE) {

            doValidate((IBuildFolder) item);

        } else if (item.getItemType() == IBuildFolderEntry.ITEM_TYPE) {

            doValidate((IBuildFolderEntry) item);

        }
    }

    /**
     * Internal method for validating a build result and its graph.
     * 
     * @param buildResult
     *            The build result to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildResult buildResult) throws TeamBuildValidationException, TeamRepositoryException {

        // Check that we have a build definition and that the definition still
        // exists.
        validateRequiredExists(buildResult, buildResult.getBuildDefinition());

        // Check that any other references this build result includes also
        // exist.
        validateOptionalExists(buildResult, ((BuildResult) buildResult).getBuildResultContributions());

        // The contributions and activities references are read through the BuildResult class, not
        // through IBuildResult.
        validateOptionalExists(buildResult, ((BuildResult) buildResult).getBuildActivities());

        // Check that the back-references to the build requests we DO have
        // actually exist also.
        for (Iterator iter = buildResult.getBuildRequests().iterator(); iter.hasNext();) {
            IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) iter.next();
            validateRequiredExists(buildResult, buildRequestHandle);
        }

    }

    /**
     * Internal method for validating a build definition and its graph.
     * 
     * @param buildDefinition
     *            The build definition to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildDefinition buildDefinition) throws TeamBuildValidationException, TeamRepositoryException {

        // The only item we need to check that must exist is the process area.
        validateRequiredExists(buildDefinition, buildDefinition.getProcessArea());
        // The average data reference may be null.
        validateOptionalExists(buildDefinition, buildDefinition.getBuildAverageData());

    }

    /**
     * Internal method for validating a build engine and its graph.
     * 
     * @param buildEngine
     *            The build engine to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildEngine buildEngine) throws TeamBuildValidationException, TeamRepositoryException {

        // The only item we need to check that must exist is the process area.
        validateRequiredExists(buildEngine, buildEngine.getProcessArea());
        // The activity may be null, but every supported definition must exist.
        validateOptionalExists(buildEngine, buildEngine.getBuildEngineActivity());

        // Test that the build engine has valid references to supported
        // definitions.
        for (Iterator iter = buildEngine.getSupportedBuildDefinitions().iterator(); iter.hasNext();) {
            IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle) iter.next();
            validateRequiredExists(buildEngine, buildDefinitionHandle);
        }

    }

    /**
     * Internal method for validating a build request and its graph.
     * 
     * @param buildRequest
     *            The build request to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildRequest buildRequest) throws TeamBuildValidationException, TeamRepositoryException {

        validateRequiredExists(buildRequest, buildRequest.getInitiatingContributor());
        // The handling contributor may be null; the initiating one may not.
        validateOptionalExists(buildRequest, buildRequest.getHandlingContributor());

    }

    /**
     * Internal method for validating a build folder and its graph.
     * 
     * @param buildFolder
     *            The folder to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildFolder buildFolder) throws TeamBuildValidationException, TeamRepositoryException {
        validateRequiredExists(buildFolder, buildFolder.getProcessArea());
        // A null parent means a top-level folder.
        validateOptionalExists(buildFolder, buildFolder.getParent());
    }

    /**
     * Internal method for validating a build folder entry and its graph.
     * 
     * @param buildFolderEntry
     *            The folder entry to validate.
     * @throws TeamBuildValidationException
     * @throws TeamRepositoryException
     */
    private void doValidate(IBuildFolderEntry buildFolderEntry) throws TeamBuildValidationException, TeamRepositoryException {

        validateRequiredExists(buildFolderEntry, buildFolderEntry.getFolder());
        validateRequiredExists(buildFolderEntry, buildFolderEntry.getItem());

    }

    private void validateOptionalExists(IItem parentItem, IItemHandle referencedItemHandle) throws TeamRepositoryException, TeamBuildValidationException {

        // If the referenced item handle is null, there is nothing to validate.
        if (referencedItemHandle != null) {
            validateRequiredExists(parentItem, referencedItemHandle);
        }

    }

    /**
     * A missing reference fails with the type and UUID of both the parent and the referenced item.
     */
    private void validateRequiredExists(IItem parentItem, IItemHandle referencedItemHandle) throws TeamRepositoryException, TeamBuildValidationException {

        if (!((IRepositoryItemService) getService(IRepositoryItemService.class)).itemExists(referencedItemHandle)) {

            String message = NLS.bind(Messages.getClientString("AbstractTeamBuildService.1"), parentItem.getItemType().getName(), new Object[] { //$NON-NLS-1$
                            parentItem.getItemId().getUuidValue(), referencedItemHandle.getItemType().getName(), referencedItemHandle.getItemId().getUuidValue() });

            throw new TeamBuildValidationException(message);

        }

    }

    /**
     * {@inheritDoc}
     */
    public IItemsResponse save(IBuildItem buildItem) throws TeamRepositoryException, TeamBuildException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildItem", buildItem); //$NON-NLS-1$
        IItem item = (IItem) buildItem;
        // Replaced in every branch; an unsupported type throws instead of returning it empty.
        IItemsResponse response = ProcessCommon.createItemsResponse();

        if (item.getItemType() == IBuildDefinition.ITEM_TYPE) {

            response = doSave((IBuildDefinition) buildItem);

        } else if (item.getItemType() == IBuildEngine.ITEM_TYPE) {

            response = doSave((IBuildEngine) buildItem);

        } else if (item.getItemType() == IBuildResult.ITEM_TYPE) {

            response = doSave((IBuildResult) buildItem);

        } else if (item.getItemType() == ICompileContribution.ITEM_TYPE) {

            response = doSave((ICompileContribution) buildItem);

        } else if (item.getItemType() == ICompilePackage.ITEM_TYPE) {

            response = doSave((ICompilePackage) buildItem);

        } else if (item.getItemType() == IJUnitTestSuiteContribution.ITEM_TYPE) {

            response = doSave((IJUnitTestSuiteContribution) buildItem);

        } else if (item.getItemType() == IJUnitTestClass.ITEM_TYPE) {

            response = doSave((IJUnitTestClass) buildItem);

        } else if (item.getItemType() == IBuildFolder.ITEM_TYPE) {

            response = doSave((IBuildFolder) buildItem);

        } else {

            // Requests, folder entries and other types cannot be saved through this method.
            throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.2"), item.getItemType().getName())); //$NON-NLS-1$
        }

        return response;

    }

    /**
     * Stores the build result. If the result is not new and its build definition no longer exists, the result is saved
     * without going through the process.
     * 
     * @param buildResult
     *            The build result to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(IBuildResult buildResult) throws TeamRepositoryException {

        // Process advice is skipped only for an existing result whose definition is gone, because
        // the process area is reached through the definition and could not be resolved.
        if (buildResult.isNewItem() || buildDefinitionExists(buildResult)) {
            return doSave(getProcessArea(buildResult), buildResult);
        } else {
            // The build definition of this build result no longer exists so we don't validate the
            // operation.
            IItemsResponse response = ProcessCommon.createItemsResponse();
            // This branch saves directly, so it bypasses doSaveWithoutProcess: no tag
            // normalization, no change events and no retry.
            response.setClientItems(new IItem[] { getSaveService().saveItem(buildResult) });
            return response;
        }

    }

    /**
     * Checks to see if the backing build definition of the given build result still exists.
     * 
     * @param buildResult
     *            The build result to verify.
     * @return Whether the build definition exists or not.
     * @throws TeamRepositoryException
     */
    private boolean buildDefinitionExists(IBuildResult buildResult) throws TeamRepositoryException {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        // Fetches only when the reference is not loaded. This reassigns the local variable, so the
        // caller's item is not changed.
        if (!buildResult.isPropertySet(IBuildResult.PROPERTY_BUILD_DEFINITION)) {
            buildResult = (IBuildResult) repoService.fetchItem(buildResult, new String[] { IBuildResult.PROPERTY_BUILD_DEFINITION });
        }

        // A result without a definition counts the same as one whose definition was deleted.
        if (buildResult.getBuildDefinition() != null && repoService.itemExists(buildResult.getBuildDefinition())) {
            return true;
        }

        return false;

    }

    /**
     * Stores a JUnit test class.
     * 
     * @param junitTestClass
     *            The test class to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(IJUnitTestClass junitTestClass) throws TeamRepositoryException {

        return doSave(getProcessArea(junitTestClass), junitTestClass);

    }

    /**
     * Stores a JUnit test suite contribution.
     * 
     * @param junitTestSuiteContribution
     *            The test suite contribution to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(IJUnitTestSuiteContribution junitTestSuiteContribution) throws TeamRepositoryException {

        return doSave(getProcessArea(junitTestSuiteContribution), junitTestSuiteContribution);

    }

    /**
     * Stores a compile package.
     * 
     * @param compilePackage
     *            The compile package to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(ICompilePackage compilePackage) throws TeamRepositoryException {

        return doSave(getProcessArea(compilePackage), compilePackage);

    }

    /**
     * Stores a compile contribution.
     * 
     * @param compileContribution
     *            The compile contribution to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(ICompileContribution compileContribution) throws TeamRepositoryException {

        return doSave(getProcessArea(compileContribution), compileContribution);

    }

    /**
     * Invokes the process and stores the build contribution.
     * 
     * @param processArea
     *            The process area the build contribution is based on.
     * @param buildItem
     *            The build contribution to store.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(IProcessArea processArea, final IManagedItem buildItem) throws TeamRepositoryException {

        // Created outside the operation so the anonymous run can fill it in.
        final IItemsResponse response = ProcessCommon.createItemsResponse();
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        IServerProcess serverProcess = processService.getServerProcess(processArea);
        // Results and all their contribution types share this one operation id.
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                // Done inside run, so the context id is filled in only when the operation
                // executes.
                ensureContextId(buildItem);
                response.setClientItems(new IItem[] { saveWithoutProcess(buildItem) });
                return null;
            }

            public String[] getActions() {

                // The action depends on whether the item is new or existing.
                if (buildItem.isNewItem()) {
                    return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_CREATE_ACTION;
                } else {
                    return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
                }

            }

        });
        response.setOperationReport(report);
        return response;

    }

    /**
     * Stores a build engine.
     * 
     * @param buildEngine
     *            The build engine to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(final IBuildEngine buildEngine) throws TeamRepositoryException {
        final IItemsResponse response = ProcessCommon.createItemsResponse();
        // For an existing engine this is the stored area, which ensureProjectAreaNotChanging uses
        // as the old area.
        final IProcessArea processArea = getProcessArea(buildEngine);
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.saveBuildEngine", null, processArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

                BaseBuildEngineQueryModel.BuildEngineQueryModel queryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
                IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
                // The id must match, but the handle must differ, so re-saving an engine never
                // counts itself. For example, saving engine A with id "x" while engine B also has
                // "x" counts 1 and fails; re-saving A alone counts 0.
                IPredicate left = queryModel.id()._eq(dataQuery.newStringArg());
                IPredicate right = queryModel._eq(dataQuery.newItemHandleArg())._not();
                dataQuery.filter(left._and(right));

                if (queryHelper().queryCount(dataQuery, new Object[] { buildEngine.getId(), buildEngine }) > 0) {
                    throw new TeamBuildDuplicateItemException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.3"), Messages.getClientString("AbstractTeamBuildService.4"), buildEngine.getId())); //$NON-NLS-1$ //$NON-NLS-2$
                }

                // Checked after the duplicate test and before the context id is filled in, so a
                // rejected move changes nothing.
                ensureProjectAreaNotChanging(buildEngine, processArea);
                // A new engine without a context id takes the one of its process area here, before
                // saving.
                ensureContextId(buildEngine);
                response.setClientItems(new IItem[] { saveWithoutProcess(buildEngine) });
                return null;
            }

            public String[] getActions() {

                if (buildEngine.isNewItem()) {
                    return ProcessConstants.SAVE_BUILD_ENGINE_OPERATION_CREATE_ACTION;
                } else {
                    return ProcessConstants.SAVE_BUILD_ENGINE_OPERATION_MODIFY_ACTION;
                }

            }

        });
        response.setOperationReport(report);
        return response;

    }

    /**
     * Stores a build definition.
     * 
     * @param buildDefinition
     *            The build definition to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(final IBuildDefinition buildDefinition) throws TeamRepositoryException {

        final IItemsResponse response = ProcessCommon.createItemsResponse();
        final IProcessArea processArea = getProcessArea(buildDefinition);
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.saveBuildDefinition", null, processArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                ensureProjectAreaNotChanging(buildDefinition, processArea);
                ensureContextId(buildDefinition);
                // Licenses are checked before the save; the duplicate id test runs later, inside
                // doSaveWithoutProcess.
                ensureLicenseOnSave(buildDefinition);
                response.setClientItems(new IItem[] { saveWithoutProcess(buildDefinition) });
                return null;
            }

            public String[] getActions() {

                if (buildDefinition.isNewItem()) {
                    return ProcessConstants.SAVE_BUILD_DEFINITION_OPERATION_CREATE_ACTION;
                } else {
                    return ProcessConstants.SAVE_BUILD_DEFINITION_OPERATION_MODIFY_ACTION;
                }

            }

        });
        response.setOperationReport(report);
        return response;

    }

    /**
     * Stores a build folder.
     * 
     * @param buildFolder
     *            The build folder to save.
     * @return The {@link IItemsResponse} response object propagated back to the client.
     * @throws TeamRepositoryException
     */
    private IItemsResponse doSave(final IBuildFolder buildFolder) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Validity is checked against the fully fetched target process area before any permission
        // check.
        ensureBuildFolderIsValid(buildFolder, (IProcessArea) itemService.fetchItem(buildFolder.getProcessArea(), IRepositoryItemService.COMPLETE));

        final IItemsResponse response = ProcessCommon.createItemsResponse();
        // Records the process areas already checked, so each one is checked at most once per save.
        // For example, moving a subfolder between two parents in the same area checks that area
        // once.
        Set<UUID> checkedProcessAreas = new HashSet<UUID>();
        // check if a new folder is being created and user has create permissions
        if (buildFolder.isNewItem()) {
            // A new top-level folder gets no extra folder check here; only the advised operation
            // below applies, against the folder's own area.
            if (buildFolder.getParent() != null) {
                IProcessArea processArea = getProcessArea((IBuildFolderHandle) buildFolder.getParent());
                if (checkedProcessAreas.add(processArea.getItemId())) {
                    assertBuildFolderBuildDefinitionPermissions(processArea);
                }
            }
        } else {
            // check if changing parents and user doesn't have create permissions for any build folders
            IBuildFolder repoBuildFolder = (IBuildFolder) itemService.fetchItem(buildFolder, IRepositoryItemService.COMPLETE);
            // A move checks both the area of the old parent and the area of the new parent.
            if (!haveSameParents(repoBuildFolder, buildFolder)) {
                // A folder moved to the top level is checked against its stored process area.
                if (buildFolder.getParent() == null) {
                    // top level folder has been moved to top level of another process area
                    if (checkedProcessAreas.add(repoBuildFolder.getProcessArea().getItemId())) {
                        assertBuildFolderBuildDefinitionPermissions((IProcessAreaHandle) repoBuildFolder.getProcessArea());
                    }
                } else {
                    // check permissions for subfolders moved between parent directories
                    if (repoBuildFolder.getParent() != null) {
                        IProcessArea processArea = getProcessArea((IBuildFolderHandle) repoBuildFolder.getParent());
                        if (checkedProcessAreas.add(processArea.getItemId())) {
                            assertBuildFolderBuildDefinitionPermissions(processArea);
                        }
                    }
                    IProcessArea processArea = getProcessArea((IBuildFolderHandle) buildFolder.getParent());
                    if (checkedProcessAreas.add(processArea.getItemId())) {
                        assertBuildFolderBuildDefinitionPermissions(processArea);
                    }
                }
            }
            // If the folder's process area is changing, check permissions in both the old and the new one.
            if (!repoBuildFolder.getProcessArea().sameItemId(buildFolder.getProcessArea())) {
                if (checkedProcessAreas.add(repoBuildFolder.getProcessArea().getItemId())) {
                    assertBuildFolderBuildDefinitionPermissions((IProcessAreaHandle) repoBuildFolder.getProcessArea());
                }
                if (checkedProcessAreas.add(buildFolder.getProcessArea().getItemId())) {
                    assertBuildFolderBuildDefinitionPermissions((IProcessAreaHandle) buildFolder.getProcessArea());
                }
            }
        }
        // For an existing folder this is the stored area, so the operation is advised where the
        // folder lives now.
        final IProcessArea sourceProcessArea = getProcessArea(buildFolder);

        IProcessServerService processServer = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess serverProcess = processServer.getServerProcess(sourceProcessArea);
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.manageBuildFolders", null, sourceProcessArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                ensureProjectAreaNotChanging(buildFolder, sourceProcessArea);
                ensureContextId(buildFolder);
                response.setClientItems(new IItem[] { saveWithoutProcess(buildFolder) });
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.MANAGE_BUILD_DEFINITION_FOLDERS_ACTION;
            }
        });
        response.setOperationReport(report);
        return response;

    }

    /**
     * The run body does nothing; the adviseAndExecute call is made only for what its process
     * advisors do. The report is returned to the caller.
     */
    private IOperationReport checkProcessPermissions(IProcessArea processArea, String operationID, final String[] actions) throws TeamRepositoryException {
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation(operationID, null, processArea) {

            public String[] getActions() {
                return actions;
            }

            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                return null;
            }
        });
        return report;
    }

    /**
     * Checks that the caller may manage build folders in the given process area.
     * 
     * @param processAreaHandle
     * @throws TeamRepositoryException
     */
    protected void assertBuildFolderBuildDefinitionPermissions(IProcessAreaHandle processAreaHandle) throws TeamRepositoryException {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IProcessArea processArea = (IProcessArea) repoService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
        assertBuildFolderBuildDefinitionPermissions(processArea);
    }

    /**
     * Checks that the caller may manage build folders in the given process area.
     * 
     * @param processArea
     * @throws TeamRepositoryException
     */
    protected void assertBuildFolderBuildDefinitionPermissions(IProcessArea processArea) throws TeamRepositoryException {
        checkProcessPermissions(processArea, "com.ibm.team.build.server.manageBuildFolders", ProcessConstants.MANAGE_BUILD_DEFINITION_FOLDERS_ACTION); //$NON-NLS-1$
    }

    /**
     * Both parents null means both are top level and counts as the same. Exactly one null falls to
     * the reference test below and gives false.
     */
    private boolean haveSameParents(IBuildFolder folder1, IBuildFolder folder2) {
        IBuildFolderHandle parentFolder1 = folder1.getParent();
        IBuildFolderHandle parentFolder2 = folder2.getParent();
        if (parentFolder1 != null && parentFolder2 != null) {
            return parentFolder1.sameItemId(parentFolder2);
        } else if (parentFolder1 == parentFolder2) {
            return true;
        }
        return false;
    }

    private void ensureBuildFolderIsValid(IBuildFolder buildFolder, IProcessArea destinationProcessArea) throws TeamRepositoryException {
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        // Checked only when the parent property is loaded and not null; a top-level folder skips
        // every check here.
        if (buildFolder.isPropertySet(IBuildFolder.PROPERTY_PARENT) && buildFolder.getParent() != null) {
            // Catches a folder that names itself as parent before any fetch is done.
            if (buildFolder.getParent().sameItemId(buildFolder)) {
                throw new TeamRepositoryException(Messages.getClientString("AbstractTeamBuildService.17")); //$NON-NLS-1$
            }

            IBuildFolder parentFolder;
            try {
                // A missing parent is rethrown as an ItemNotFoundException about the folder being
                // saved, with a client message.
                parentFolder = (IBuildFolder) repoService.fetchItem(buildFolder.getParent(), new String[] { IBuildFolder.PROPERTY_PROCESS_AREA });
            } catch (ItemNotFoundException itemNotFoundException) {
                throw new ItemNotFoundException(Messages.getClientString("AbstractTeamBuildService.16"), buildFolder); //$NON-NLS-1$
            }

            assertValidAncestors(buildFolder);

            IProcessArea parentFolderProcessArea = (IProcessArea) repoService.fetchItem(parentFolder.getProcessArea(), IRepositoryItemService.COMPLETE);
            // Compares project areas, not process areas, so a folder may sit under a parent that
            // belongs to another team area of the same project area.
            if (!destinationProcessArea.getProjectArea().sameItemId(parentFolderProcessArea.getProjectArea())) {
                throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.14")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Ensures licenses are granted for the configuration elements that have a license id and that are new or whose
     * properties differ from the stored build definition.
     * 
     * @param buildDefinition
     *            The build definition to check.
     * @throws TeamRepositoryException
     */
    protected void ensureLicenseOnSave(IBuildDefinition buildDefinition) throws TeamRepositoryException {

        /* get a list of configuration elements of the build definition */
        List<IBuildConfigurationElement> elements = buildDefinition.getConfigurationElements();

        /* repository copy of build definition that is only populated as needed */
        IBuildDefinition originalDefinition = null;

        /* flag set to true if we find out the build definition doesn't exist yet */
        boolean isNewBuildDefinition = false;

        // The stored definition is fetched at most once, and only when some element carries a
        // license id.
        for (IBuildConfigurationElement element : elements) {

            /* check to see if configuration element has a a license id */
            if (element.getLicenseId() != null) {

                boolean checkLicense = false;

                /* If this is a new build definition perform license check on all elements that have license ids */
                if (isNewBuildDefinition) {

                    checkLicense = true;

                    /* if this is not a new build definition we need to check if any properties changed */
                } else {

                    /* get the repository copy of the build definition */
                    try {

                        // Loaded lazily so that a definition without licensed elements costs no
                        // extra fetch.
                        if (originalDefinition == null) {
                            originalDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildDefinition, IRepositoryItemService.COMPLETE);
                        }

                        /* if the build definition has the configuration element we may need to check the license */
                        if (originalDefinition.getConfigurationElement(element.getElementId()) != null) {

                            IBuildConfigurationElement originalElement = originalDefinition.getConfigurationElement(element.getElementId());

                            /*
                             * compare each new property with the stored one
                             */
                            List<IConfigurationProperty> newProperties = element.getConfigurationProperties();

                            // Only properties present on the incoming element are compared, so
                            // removing a property triggers no check. For example, with two
                            // licensed elements where one property value changed on one of them,
                            // only that element's license is asserted.
                            for (IConfigurationProperty newProperty : newProperties) {

                                IConfigurationProperty originalProperty = originalElement.getConfigurationProperty(newProperty.getName());

                                /*
                                 * if the new property's value differs from the existing property then license should be
                                 * checked so set the flag to true break out of the inner configuration property loop
                                 */
                                if ((originalProperty == null) || (!originalProperty.getValue().equals(newProperty.getValue()))) {
                                    checkLicense = true;
                                    break;
                                }
                            }

                            /*
                             * if the original build definition did not have the configuration element, then license
                             * should be checked
                             */
                        } else {
                            checkLicense = true;
                        }

                    } catch (ItemNotFoundException notFound) {

                        /*
                         * if the item is not found, then this build definition is not originally in the repository
                         * therefore it is validating a newly created build definition
                         */
                        checkLicense = true;
                        // The definition is not stored yet, so the flag makes every later licensed
                        // element be checked without fetching again.
                        isNewBuildDefinition = true;
                    }

                }

                // Asserted per element, so the first missing license stops the save.
                if (checkLicense) {
                    ((ILicenseService) getService(ILicenseService.class)).assertLicense(element.getLicenseId());
                }
            }
        }
    }

    /**
     * Checks whether the user has the licenses required by the configuration elements of a build definition.
     * 
     * @param buildDefinition 
     *          The build definition to check 
     * @throws TeamRepositoryException
     */
    protected void ensureLicense(IBuildDefinition buildDefinition) throws TeamRepositoryException {

        /* get a list of the configuration elements of the build definition */
        List<IBuildConfigurationElement> elements = buildDefinition.getConfigurationElements();

        /* check if the element has a license id */
        for (IBuildConfigurationElement element : elements) {

            // Every licensed element is checked whether it changed or not; used on delete, where
            // nothing is compared.
            if (element.getLicenseId() != null) {

                ((ILicenseService) getService(ILicenseService.class)).assertLicense(element.getLicenseId());
            }
        }

    }

    /**
     * Store the given item in the repository without going through the process.
     * 
     * @param buildItem
     *            The item to store.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             If {@code buildItem == null}.
     */
    @SuppressWarnings("unchecked")
    public <T extends IManagedItem> T saveWithoutProcess(final T buildItem) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildItem", buildItem); //$NON-NLS-1$

        T savedBuildItem = null;

        // These four types have their own save paths; every other managed item is saved directly
        // inside a retry.
        if (buildItem.getItemType() == IBuildDefinition.ITEM_TYPE) {

            return (T) doSaveWithoutProcess((IBuildDefinition) buildItem);

        } else if (buildItem.getItemType() == IBuildResult.ITEM_TYPE) {

            return (T) doSaveWithoutProcess((IBuildResult) buildItem);

        } else if (buildItem.getItemType() == IBuildEngine.ITEM_TYPE) {

            return (T) doSaveWithoutProcess((IBuildEngine) buildItem);
        } else if (buildItem.getItemType() == IBuildRequest.ITEM_TYPE) {

            return (T) doSaveWithoutProcess((IBuildRequest) buildItem);
        } else {

            savedBuildItem = (T) runAsRetryable(new ITeamBuildRunnable() {

                public Object run() throws TeamRepositoryException {

                    return getSaveService().saveItem(buildItem);

                }

            });

        }

        return savedBuildItem;

    }

    /**
     * Retrieves the service to use for saving operations. Subclasses may override this to intercept saving
     * operations.
     * 
     * @return An {@link IRepositoryItemService}.
     */
    protected IRepositoryItemService getSaveService() {

        // All saves and several fetches go through this method, so an override intercepts them
        // all.
        return (IRepositoryItemService) getService(IRepositoryItemService.class);

    }

    /**
     * Stores a build definition outside of the process context.
     * 
     * @param buildDefinition
     *            The build definition to save.
     * @return The build definition that was saved.
     * @throws TeamRepositoryException
     */
    private IBuildDefinition doSaveWithoutProcess(final IBuildDefinition buildDefinition) throws TeamRepositoryException {

        // The retry wraps the transaction, so every attempt opens a fresh transaction and repeats
        // the duplicate id test.
        return (IBuildDefinition) runAsRetryable(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                return runInTransaction(false, new ITransactionRunnable() {
                    public Object run() throws TeamRepositoryException {
                        BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel queryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
                        IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
                        IPredicate left = queryModel.id()._eq(dataQuery.newStringArg());
                        IPredicate right = queryModel._eq(dataQuery.newItemHandleArg())._not();
                        dataQuery.filter(left._and(right));
                        // Same id rule as for engines: a different definition with the same id
                        // fails the save.
                        if (queryHelper().queryCount(dataQuery, new Object[] { buildDefinition.getId(), buildDefinition }) > 0) {
                            throw new TeamBuildDuplicateItemException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.3"), //$NON-NLS-1$
                                            Messages.getClientString("AbstractTeamBuildService.5"), buildDefinition.getId())); //$NON-NLS-1$
                        }

                        IBuildDefinition result;

                        // On a save, if the build average data hasn't been added, create and add a new one.
                        if (buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_BUILD_AVERAGE_DATA) && buildDefinition.getBuildAverageData() == null) {
                            // Created only when the property is loaded and still null, and given
                            // the definition's context id.
                            IBuildAverageData averageData = BuildItemFactory.createBuildAverageData();
                            averageData.setContextId(buildDefinition.getContextId());

                            // Saved before the definition, so the definition refers to a stored
                            // item.
                            averageData = saveWithoutProcess(averageData);
                            buildDefinition.setBuildAverageData(averageData);
                        }

                        // Secrets are moved out before saving, so the stored definition carries
                        // only dummy values.
                        convertSecretProperties(buildDefinition);
                        // Must run before the save, because it patches the incoming schedule.
                        preservedEvolvedData(buildDefinition);
                        result = (IBuildDefinition) getSaveService().saveItem(buildDefinition);

                        return result;
                    }
                });
            }
        });
    }

    /**
     * Stores a build engine outside of the process context.
     * 
     * @param buildEngine
     *            The build engine to save.
     * @return The build engine that was saved.
     * @throws TeamRepositoryException
     */
    private IBuildEngine doSaveWithoutProcess(final IBuildEngine buildEngine) throws TeamRepositoryException {

        return runAsRetryable(new ITeamBuildRunnable<IBuildEngine>() {
            public IBuildEngine run() throws TeamRepositoryException {

                return (IBuildEngine) runInTransaction(false, new ITransactionRunnable<IBuildEngine>() {
                    public IBuildEngine run() throws TeamRepositoryException {

                        // On a save, if the build engine activity hasn't been added, create and add a new one.
                        if (buildEngine.isPropertySet(IBuildEngine.PROPERTY_BUILD_ENGINE_ACTIVITY) && buildEngine.getBuildEngineActivity() == null) {
                            // The new activity starts with a zero timestamp, older than any real
                            // contact time.
                            IBuildEngineActivity engineActivity = (IBuildEngineActivity) IBuildEngineActivity.ITEM_TYPE.createItem();
                            engineActivity.setContextId(buildEngine.getContextId());
                            engineActivity.setLastContact(new Timestamp(0));
                            saveWithoutProcess(engineActivity);
                            ((BuildEngine) buildEngine).setBuildEngineActivity(engineActivity);
                        }

                        // The merge runs only for an existing engine that carries its supported
                        // list; a new engine has no stored list to merge from.
                        if (!buildEngine.isNewItem() && buildEngine.isPropertySet(IBuildEngine.PROPERTY_SUPPORTED_BUILD_DEFINITIONS)) {
                            addBackHiddenSupportedDefinitions(buildEngine);
                        }

                        // Done last, after the activity and the supported list are settled.
                        convertSecretProperties(buildEngine);
                        return (IBuildEngine) getSaveService().saveItem(buildEngine);
                    }
                });
            }
        });
    }

    /**
     * Compare the set of currently supported definitions on the given build engine against a set of newly modified 
     * supported definitions.  If "hidden" definitions were previously in the set but are not present in the new set, 
     * then add them back.
     * 
     * @param buildEngine	The updated build engine object
     * @throws TeamRepositoryException
     */
    @SuppressWarnings("unchecked")
    private void addBackHiddenSupportedDefinitions(IBuildEngine buildEngine) throws TeamRepositoryException {
        // Only non-admin callers get the merge. Such a user may not see some of the stored
        // supported definitions, and those would otherwise be dropped from the list they send
        // back.
        try {
            /* create a list of definitions the user should be seeing */
            if (buildEngine.getSupportedBuildDefinitions() != null && !isAdmin()) {
                // Keyed by handle, so membership below is checked against the incoming list and
                // not against the stored one.
                ItemHandleAwareHashMap<IBuildDefinitionHandle, Boolean> newDefinitionHandles = new ItemHandleAwareHashMap<IBuildDefinitionHandle, Boolean>();
                for (Object o : buildEngine.getSupportedBuildDefinitions()) {
                    IBuildDefinitionHandle defHandle = (IBuildDefinitionHandle) o;
                    newDefinitionHandles.put(defHandle, Boolean.TRUE);
                }
                
                // Get the list of build definition handles currently on the build engine.
                // The definitions are fetched in batches so that permissions can be checked.
                IBuildEngine currentState = (IBuildEngine) getSaveService().fetchItem(buildEngine, IBuildEngine.PROPERTIES_COMPLETE);
                List currentSupportedDefs = currentState.getSupportedBuildDefinitions();
                // The stored handles are fetched in chunks of at most 500. For example, 1203
                // handles give chunks of 500, 500 and 203.
                for ( int i = 0; i < currentSupportedDefs.size(); i+=500 ) {
                	int numInChunk = Math.min(currentSupportedDefs.size() - i, 500);
                	IBuildDefinitionHandle[] toFetch = new IBuildDefinitionHandle[numInChunk];
                	for ( int j = 0; j < numInChunk; j++) {
                		toFetch[j] = (IBuildDefinitionHandle)currentSupportedDefs.get(i+j);
                	}
                	
                	// Definitions the caller may not read come back as permission-denied items
                	// instead of failing the whole fetch.
                	IFetchResult fetchResult = getSaveService().fetchItemsPermissionAware(toFetch, IBuildDefinition.PROPERTIES_REQUIRED);
                	for ( Object o : fetchResult.getPermissionDeniedItems() ) {
                		// These are definitions the user is not permitted to see.
                		IBuildDefinitionHandle defHandle = (IBuildDefinitionHandle) o;
	                    // If the handle exists in the current set of definitions, but not in the new set, 
	                	// then add it back since the user could not have removed it knowingly.
	                    if ( !newDefinitionHandles.containsKey(defHandle)) {
	                        // Changes the incoming engine's list in place, before it is saved.
	                        buildEngine.getSupportedBuildDefinitions().add(defHandle);
	                    }
                	}  				
                }
            }
        } catch (ItemNotFoundException notFound) {
        } catch (PermissionDeniedException e) {
        }
    }

    /*
     * Simplist way to check if the user is admin is to check if they have permission to elevate jazz admin role.
     */
    private boolean isAdmin() {
        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
        try {
            // Any PermissionDeniedException from the audit counts as not an admin; the audit only
            // needs to succeed.
            permissionService.auditPermission("JazzAdmins", this.getClass().getSimpleName(), "Check if user has JazzAdmin role");
        } catch (PermissionDeniedException e) {
            return false;
        }
        return true;
    }

    /**
     * Stores a build request outside of the process context.
     * 
     * @param buildRequest
     *            The build request to save.
     * @return The build request that was saved.
     * @throws TeamRepositoryException
     */
    private IBuildRequest doSaveWithoutProcess(final IBuildRequest buildRequest) throws TeamRepositoryException {
        return runAsRetryable(new ITeamBuildRunnable<IBuildRequest>() {
            public IBuildRequest run() throws TeamRepositoryException {
                return (IBuildRequest) runInTransaction(false, new ITransactionRunnable<IBuildRequest>() {
                    public IBuildRequest run() throws TeamRepositoryException {
                        convertSecretProperties(buildRequest);
                        return (IBuildRequest) getSaveService().saveItem(buildRequest);
                    }
                });
            }
        });
    }

    /**
     * Stores a build result outside of the process context.
     * 
     * @param buildResult
     *            The build result to save.
     * @return The build result that was saved.
     * @throws TeamRepositoryException
     */
    private IBuildResult doSaveWithoutProcess(final IBuildResult buildResult) throws TeamRepositoryException {

        // The old state is fetched before the save so the events can compare the two states.
        final ChangeEventHelper changeEventHelper = new ChangeEventHelper(this);
        final boolean createChangeEvents = changeEventHelper.canCreateEventsForItem(buildResult);
        IBuildResult oldState;

        // A new result has no stored state, so null is passed as the old state.
        if (!buildResult.isNewItem() && createChangeEvents) {
            IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            oldState = (IBuildResult) itemService.fetchItem(buildResult, changeEventHelper.getRequiredPropertiesToCreateEventForItem(buildResult));
        } else {
            oldState = null;
        }

        // Tags are normalized only when loaded; a partial save leaves the stored tags unchanged.
        if (buildResult.isPropertySet(IBuildResult.PROPERTY_TAGS)) {
            String normalizedTags = TagsHelper.normalizeTags(buildResult.getTags());
            buildResult.setTags(normalizedTags);
        }

        // The old state is read once, outside the retry; only the save itself is retried.
        IBuildResult savedBuildResult = (IBuildResult) runAsRetryable(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                return getSaveService().saveItem(buildResult);

            }
        });

        if (createChangeEvents) {

            try {
                // Runs after the save. Only ItemNotFoundException is logged here; any other
                // failure reaches the caller after the result is already saved.
                changeEventHelper.createChangeEvents(oldState, savedBuildResult);
            } catch (ItemNotFoundException exception) {
                // Log if we failed to fetch one or more of the properties; this is not a critical failure.
                getLog().error(Messages.getServerString("TeamBuildService.4"), exception); //$NON-NLS-1$
            }
        }

        return savedBuildResult;
    }

    /**
     * {@inheritDoc}
     */
    public IOperationReport delete(IBuildItemHandle buildItemHandle) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildItemHandle", buildItemHandle); //$NON-NLS-1$

        IItemHandle itemHandle = (IItemHandle) buildItemHandle;
        IOperationReport report = null;

        if (itemHandle.getItemType() == IBuildDefinition.ITEM_TYPE) {

            report = doDelete((IBuildDefinitionHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == IBuildEngine.ITEM_TYPE) {

            report = doDelete((IBuildEngineHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == IBuildResult.ITEM_TYPE) {

            report = doDelete((IBuildResultHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == ICompileContribution.ITEM_TYPE) {

            report = doDelete((ICompileContributionHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == ICompilePackage.ITEM_TYPE) {

            report = doDelete((ICompilePackageHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == IJUnitTestSuiteContribution.ITEM_TYPE) {

            report = doDelete((IJUnitTestSuiteContributionHandle) buildItemHandle);

        } else if (itemHandle.getItemType() == IJUnitTestClass.ITEM_TYPE) {

            report = doDelete((IJUnitTestClassHandle) buildItemHandle);

        } else {

            // Folders, folder entries, requests and other types cannot be deleted through this
            // method.
            throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.6"), itemHandle.getItemType().getName())); //$NON-NLS-1$
        }

        return report;

    }

    /**
     * Deletes a build engine from the repository.
     * 
     * @param buildEngineHandle
     *            The handle of the build engine to delete.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    private IOperationReport doDelete(final IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException, IllegalArgumentException {
        ValidationHelper.validateNotNull("buildEngineHandle", buildEngineHandle); //$NON-NLS-1$
        // The area is resolved before the operation, from the stored engine.
        final IProcessArea processArea = getProcessArea(buildEngineHandle);
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        IServerProcess serverProcess = processService.getServerProcess(processArea);
        IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.deleteBuildEngine", null, processArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                doDeleteWithoutProcess(buildEngineHandle);
                return null;
            }

            public String[] getActions() {
                return ProcessConstants.DELETE_BUILD_ENGINE_OPERATION_DELETE_ACTION;
            }
        });
        return report;

    }

    /**
     * Deletes a build engine outside of the build engine process context.
     * 
     * @param buildEngineHandle
     *            Handle to build engine item to delete.
     * @throws TeamRepositoryException
     */
    private void doDeleteWithoutProcess(final IBuildEngineHandle buildEngineHandle) throws TeamRepositoryException {

        runAsRetryable(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                return runInTransaction(false, new ITransactionRunnable() {

                    public Object run() throws TeamRepositoryException {

                        // Only the activity reference is fetched. The activity, the secrets and
                        // then the engine are deleted in one transaction, and the whole
                        // transaction is retried.
                        IBuildEngine buildEngine = (IBuildEngine) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildEngineHandle,
                                        new String[] { IBuildEngine.PROPERTY_BUILD_ENGINE_ACTIVITY });

                        if (buildEngine.getBuildEngineActivity() != null) {
                            ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildEngine.getBuildEngineActivity());
                        }

                        // Secrets are deleted before the engine, in the same transaction.
                        deleteSecrets(buildEngineHandle);
                        ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildEngineHandle);

                        return null;

                    }
                });
            }
        });
    }

    /**
     * Deletes a build folder entry from the repository.
     * 
     * @param buildFolderEntryHandle
     *            The handle of the build folder entry to delete.
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     */
    private void doDeleteWithoutProcess(final IBuildFolderEntryHandle buildFolderEntryHandle) throws TeamRepositoryException {
        runAsRetryable(new ITeamBuildRunnable() {
            public Object run() throws TeamRepositoryException {
                return runInTransaction(false, new ITransactionRunnable() {
                    public Object run() throws TeamRepositoryException {
                        ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildFolderEntryHandle);
                        return null;
                    }
                });
            }
        });

    }

    /**
     * Deletes a build result from the repository.
     * 
     * @param buildResultHandle
     *            The handle of the build result to delete.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     * @throws TeamBuildStateException
     */
    private IOperationReport doDelete(final IBuildResultHandle buildResultHandle) throws TeamRepositoryException, IllegalArgumentException, TeamBuildStateException {

        IOperationReport report = null;
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Fetched complete before deleting, because the delete events need the full state
        // afterwards.
        final IBuildResult deletedResult = (IBuildResult) itemService.fetchItem(buildResultHandle, IBuildResult.PROPERTIES_COMPLETE);

        // A result whose definition is gone is deleted with no process advice and no delete
        // events.
        if (deletedResult.getBuildDefinition() == null || !itemService.itemExists(deletedResult.getBuildDefinition())) {
            // If the build definition of the build result being deleted has been deleted then don't bother going through
            // the process, just go ahead and delete the build result.
            doDeleteWithoutProcess(deletedResult);
        } else {
            // Read before the operation, because getActions needs the flag and the result will be
            // deleted by then.
            final boolean personalBuild = isPersonalBuild(buildResultHandle);
            final IProcessArea processArea = getProcessArea(buildResultHandle);
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

            IServerProcess serverProcess = processService.getServerProcess(processArea);
            report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.deleteBuildResult", null, processArea) { //$NON-NLS-1$
                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                    doDeleteWithoutProcess(deletedResult);
                    return null;
                }

                public String[] getActions() {
                    if (personalBuild) {
                        return ProcessConstants.DELETE_BUILD_RESULT_OPERATION_DELETE_PERSONAL_BUILD_ACTION;
                    } else {
                        return ProcessConstants.DELETE_BUILD_RESULT_OPERATION_DELETE_ACTION;
                    }
                }
            });
            // Events are made after the operation, from the state fetched earlier; failures are
            // only logged.
            createDeleteEvents(deletedResult);
        }
        return report;
    }

    /**
     * Any failure while creating events is logged and not thrown, so a completed delete is never
     * reported as failed.
     */
    protected void createDeleteEvents(final IBuildResult deletedResult) {
        final ChangeEventHelper changeEventHelper = new ChangeEventHelper(this);
        boolean createChangeEvents = changeEventHelper.canCreateEventsForItem(deletedResult);
        // Failures while creating the events are only logged.
        if (createChangeEvents) {
            runWithoutException(Messages.getServerString("TeamBuildService.4"), new ITeamBuildRunnable() { //$NON-NLS-1$

                        public Object run() throws TeamRepositoryException {

                            // The deleted state is passed as the old state and null as the new
                            // one, the reverse of the create case in doSaveWithoutProcess.
                            return changeEventHelper.createChangeEvents(deletedResult, null);

                        }
                    });
        }
    }

    /**
     * Deletes a build result outside of the build result process context.
     * 
     * @param buildResult
     *            The build result to delete.
     * @throws TeamRepositoryException
     * @throws TeamBuildStateException
     */
    protected void doDeleteWithoutProcess(IBuildResult buildResult) throws TeamRepositoryException, TeamBuildStateException {

        final IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);

        IBuildResult propertiesCheckedBuildResult = buildResult;

        // Refetches when any of the three needed properties is missing, keeping every property
        // already loaded. For example, a result that carries only its label is refetched with
        // label, delete flag, activities and contributions.
        if (!buildResult.isPropertySet(IBuildResult.PROPERTY_DELETE_ALLOWED) || !buildResult.isPropertySet(IBuildResult.PROPERTY_BUILD_ACTIVITIES)
                        || !buildResult.isPropertySet(IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS)) {
            String[] setProperties = PropertyHelper.getSetProperties(buildResult);
            String[] propertiesToFetch = PropertyHelper.union(setProperties, new String[] { IBuildResult.PROPERTY_DELETE_ALLOWED, IBuildResult.PROPERTY_BUILD_ACTIVITIES,
                    IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS });
            propertiesCheckedBuildResult = (IBuildResult) service.fetchItem(buildResult, propertiesToFetch);
        }
        final IBuildResult buildResultToDelete = propertiesCheckedBuildResult;

        // A result that may not be deleted fails with its label and its definition id.
        if (buildResultToDelete.isDeleteAllowed()) {

            runAsRetryable(new ITeamBuildRunnable() {

                public Object run() throws TeamRepositoryException {

                    // Activities and contributions are not deleted but marked deleted and saved;
                    // only the result item itself is removed.
                    IBuildActivitiesHandle buildActivitiesHandle = ((BuildResult) buildResultToDelete).getBuildActivities();

                    // A dangling handle is skipped, so a missing child never blocks the delete.
                    if (buildActivitiesHandle != null && service.itemExists(buildActivitiesHandle)) {
                        // The fetched state is read only, so the flag is set on a working copy.
                        IBuildActivities buildActivities = (IBuildActivities) service.fetchItem(buildActivitiesHandle, new String[] { IBuildActivities.PROPERTY_DELETED })
                                        .getWorkingCopy();

                        buildActivities.setDeleted(true);
                        saveWithoutProcess(buildActivities);

                    }

                    IBuildResultContributionsHandle buildResultContributionsHandle = ((BuildResult) buildResultToDelete).getBuildResultContributions();

                    if (buildResultContributionsHandle != null && service.itemExists(buildResultContributionsHandle)) {
                        IBuildResultContributions buildResultContributions = (IBuildResultContributions) service.fetchItem(buildResultContributionsHandle,
                                        new String[] { IBuildResultContributions.PROPERTY_DELETED }).getWorkingCopy();
                        buildResultContributions.setDeleted(true);
                        saveWithoutProcess(buildResultContributions);

                    }

                    service.deleteItem(buildResultToDelete);

                    return null;

                }
            });

        } else {
            buildResult = (IBuildResult) service.fetchItem(buildResultToDelete, IBuildResult.PROPERTIES_COMPLETE);
            IBuildDefinition buildDefintion = (IBuildDefinition) service.fetchItem(buildResult.getBuildDefinition(), IBuildDefinition.PROPERTIES_COMPLETE);

            String message = NLS.bind(Messages.getClientString("AbstractTeamBuildService.7"), buildResult.getLabel(), buildDefintion.getId()); //$NON-NLS-1$
            throw new TeamBuildStateException(message);
        }

    }

    /**
     * Deletes a build definition from the repository.
     * 
     * @param buildDefinitionHandle
     *            The handle of the build definition to delete.
     * @return
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     * @throws TeamBuildStateException
     */
    private IOperationReport doDelete(final IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException, TeamBuildStateException, IllegalArgumentException {
        // There isn't a duplicate item exception for this, but thats ok - a TeamBuildStateException makes sense and is
        // fine
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildDefinition buildDefinition = (IBuildDefinition) repoService.fetchItem(buildDefinitionHandle, IRepositoryItemService.COMPLETE);

        // Ensure that the user has licenses to delete the build definition
        ensureLicense(buildDefinition);

        BaseBuildResultQueryModel.BuildResultQueryModel buildResultQueryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(buildResultQueryModel);
        query.filter(buildResultQueryModel.buildDefinition()._eq(query.newItemHandleArg()));

        // The query includes uncommitted changes, so results created earlier in this transaction
        // also block the delete. A single result referencing the definition is enough to refuse
        // it.
        if (uncommittedQueryHelper().queryCount(query, new Object[] { buildDefinitionHandle }) == 0) {
            final IProcessArea processArea = getProcessArea(buildDefinitionHandle);
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

            IServerProcess serverProcess = processService.getServerProcess(processArea);
            IOperationReport report = serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.deleteBuildDefinition", null, processArea) { //$NON-NLS-1$
                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                    doDeleteWithoutProcess(buildDefinitionHandle);
                    return null;
                }

                public String[] getActions() {
                    return ProcessConstants.DELETE_BUILD_DEFINITION_OPERATION_DELETE_ACTION;
                }
            });
            return report;

        } else {
            // Results must be deleted before their definition.
            throw new TeamBuildStateException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.8"), buildDefinition.getId())); //$NON-NLS-1$
        }

    }

    /**
     * Deletes a build definition outside of the build definition process context.
     * 
     * @param buildDefinitionHandle
     *            The handle of the build definition to delete.
     * @throws TeamRepositoryException
     */
    private void doDeleteWithoutProcess(final IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {

        runAsRetryable(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                runInTransaction(false, new ITransactionRunnable() {

                    public Object run() throws TeamRepositoryException {

                        IBuildDefinition buildDefinition = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildDefinitionHandle,
                                        IRepositoryItemService.COMPLETE);

                        // Scans every engine in every project area. getBuildEngines has its own
                        // retry, so with 5 attempts each, the engine query can run up to 25 times.
                        IBuildEngine[] buildEngines = getBuildEngines();

                        for (int i = 0; i < buildEngines.length; i++) {

                            List buildDefinitionHandles = buildEngines[i].getSupportedBuildDefinitions();

                            for (int j = 0; j < buildDefinitionHandles.size(); j++) {

                                IBuildDefinitionHandle handle = (IBuildDefinitionHandle) buildDefinitionHandles.get(j);

                                // Compares UUID string values, so handles of different states
                                // still match.
                                if (handle.getItemId().getUuidValue().equals(buildDefinitionHandle.getItemId().getUuidValue())) {

                                    // The first matching entry is removed from a working copy of
                                    // that engine, the engine is saved, and the scan moves on to
                                    // the next engine.
                                    IBuildEngine buildEngine = (IBuildEngine) buildEngines[i].getWorkingCopy();
                                    buildEngine.getSupportedBuildDefinitions().remove(j);

                                    saveWithoutProcess(buildEngine);

                                    break;
                                }
                            }
                        }

                        // The average data item goes first, then folder entries, then the
                        // definition itself.
                        if (buildDefinition.getBuildAverageData() != null) {
                            ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildDefinition.getBuildAverageData());
                        }

                        deleteBuildFolderEntry(buildDefinitionHandle);

                        ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildDefinitionHandle);

                        return null;

                    }
                });

                return null;

            };

        });

    }

    /**
     * Deletes every folder entry that refers to the item; each delete has its own retry and
     * transaction.
     */
    private void deleteBuildFolderEntry(IItemHandle itemHandle) throws TeamRepositoryException {
        BaseBuildFolderEntryQueryModel.BuildFolderEntryQueryModel queryModel = BaseBuildFolderEntryQueryModel.BuildFolderEntryQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        query.filter(queryModel.item()._eq(itemHandle));

        QueryHelper qh = new QueryHelper((IServerQueryService) getService(IServerQueryService.class), (IRepositoryItemService) getService(IRepositoryItemService.class));
        IItem[] results = qh.queryItems(query);

        for (IItem entry : results) {
            doDeleteWithoutProcess((IBuildFolderEntry) entry);
        }
    }

    /**
     * Deletes a JUnit test class from the repository.
     * 
     * @param junitTestClassHandle
     *            The handle of the test class to delete.
     * @return
     * @throws TeamRepositoryException
     */
    private IOperationReport doDelete(IJUnitTestClassHandle junitTestClassHandle) throws TeamRepositoryException {

        IJUnitTestClass junitTestClass = (IJUnitTestClass) getSaveService().fetchItem(junitTestClassHandle, new String[] { IJUnitTestClass.PROPERTY_BUILD_RESULT });
        // Deleting a contribution is advised as a modification of its build result.
        return doDelete(getProcessArea((IBuildResultHandle) junitTestClass.getBuildResult()), junitTestClassHandle);

    }

    /**
     * Deletes a JUnit test contribution from the repository.
     * 
     * @param junitTestSuiteContributionHandle
     *            The handle of the test contribution to delete.
     * @return
     * @throws TeamRepositoryException
     */
    private IOperationReport doDelete(IJUnitTestSuiteContributionHandle junitTestSuiteContributionHandle) throws TeamRepositoryException {

        IJUnitTestSuiteContribution junitTestSuiteContribution = (IJUnitTestSuiteContribution) getSaveService().fetchItem(junitTestSuiteContributionHandle,
                        new String[] { IJUnitTestSuiteContribution.PROPERTY_BUILD_RESULT });
        return doDelete(getProcessArea((IBuildResultHandle) junitTestSuiteContribution.getBuildResult()), junitTestSuiteContributionHandle);

    }

    /**
     * Deletes a compile package from the repository.
     * 
     * @param compilePackageHandle
     *            The handle of the compile package to delete.
     * @return
     * @throws TeamRepositoryException
     */
    private IOperationReport doDelete(ICompilePackageHandle compilePackageHandle) throws TeamRepositoryException {

        ICompilePackage compilePackage = (ICompilePackage) getSaveService().fetchItem(compilePackageHandle, new String[] { ICompilePackage.PROPERTY_BUILD_RESULT });
        return doDelete(getProcessArea((IBuildResultHandle) compilePackage.getBuildResult()), compilePackageHandle);

    }

    /**
     * Deletes a compile contribution from the repository.
     * 
     * @param compileContributionHandle
     *            The handle of the compile contribution that will be deleted.
     * @return
     * @throws TeamRepositoryException
     */
    private IOperationReport doDelete(ICompileContributionHandle compileContributionHandle) throws TeamRepositoryException {

        ICompileContribution compileContribution = (ICompileContribution) getSaveService().fetchItem(compileContributionHandle,
                        new String[] { ICompileContribution.PROPERTY_BUILD_RESULT });
        return doDelete(getProcessArea((IBuildResultHandle) compileContribution.getBuildResult()), compileContributionHandle);

    }

    /**
     * Invokes the save build result process and deletes the build contribution.
     * 
     * @param processArea
     *            The process area the build contribution is based on.
     * @param buildItemHandle
     *            The handle of the build contribution to delete.
     * @return
     * @throws TeamRepositoryException
     */
    private IOperationReport doDelete(final IProcessArea processArea, final IItemHandle buildItemHandle) throws TeamRepositoryException {

        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

        IServerProcess serverProcess = processService.getServerProcess(processArea);
        // Uses the save operation id with the modify action, the same as saving a contribution.
        return serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.team.build.server.saveBuildResult", null, processArea) { //$NON-NLS-1$
            public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {

                runAsRetryable(new ITeamBuildRunnable() {

                    public Object run() throws TeamRepositoryException {

                        ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(buildItemHandle);
                        return null;

                    }
                });

                return null;
            }

            public String[] getActions() {
                return ProcessConstants.SAVE_BUILD_RESULT_OPERATION_MODIFY_ACTION;
            }
        });

    }

    /**
     * Returns all the build engines that exist in all repository project areas.
     * 
     * @return A list of all current build engines in the repository, if any.
     * @throws TeamRepositoryException
     */
    protected IBuildEngine[] getBuildEngines() throws TeamRepositoryException {

        // Built once, so every retry reuses the same helper.
        final QueryHelper helper = queryHelper();

        return (IBuildEngine[]) runAsRetryable(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                BaseBuildEngineQueryModel.BuildEngineQueryModel buildEngineQueryModel = BaseBuildEngineQueryModel.BuildEngineQueryModel.ROOT;
                IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(buildEngineQueryModel);
                IItem[] items = helper.queryItems(query);
                IBuildEngine[] buildEngines = new IBuildEngine[items.length];
                // Copied into a new array whose runtime type is IBuildEngine[], so the cast on the
                // result succeeds.
                System.arraycopy(items, 0, buildEngines, 0, items.length);
                return buildEngines;
            }
        });
    }

    /**
     * Sets the last contact time of the {@link IBuildEngine} identified by the argument handle. This method does not
     * use the process to set the time.
     * 
     * @param buildEngineHandle
     *            The {@link IBuildEngine} to change.
     * @param lastContactTime
     *            The value to set.
     * @return The {@link IBuildEngine} that the last contact time was set on.
     * @throws TeamRepositoryException
     *             when a problem occurs either loading the state of the argument {@link IBuildEngine} or trying to
     *             save a the engine activity state.
     */
    protected IBuildEngine setLastContactTimeWithoutProcess(final IBuildEngineHandle buildEngineHandle, final Timestamp lastContactTime) throws TeamRepositoryException {

        // Stale data is retried here. Each attempt refetches the engine and its activity, so a
        // retry works on fresh state.
        return (IBuildEngine) runAsRetryableIncludingStaleData(new ITeamBuildRunnable() {

            public Object run() throws TeamRepositoryException {

                return runInTransaction(false, new ITransactionRunnable() {

                    public Object run() throws TeamRepositoryException {

                        IRepositoryItemService itemService = (IRepositoryItemService) AbstractTeamBuildService.this.getService(IRepositoryItemService.class);
                        IBuildEngine currentEngine = (IBuildEngine) itemService.fetchItem(buildEngineHandle, IBuildEngine.PROPERTIES_COMPLETE);
                        IBuildEngineActivity engineActivity = null;
                        IBuildEngineActivityHandle serviceActivityHandle = currentEngine.getBuildEngineActivity();

                        // A missing or dangling activity is replaced by a new one, which is
                        // attached to the engine before the contact time is set.
                        if (serviceActivityHandle == null || !itemService.itemExists(serviceActivityHandle)) {

                            engineActivity = (IBuildEngineActivity) IBuildEngineActivity.ITEM_TYPE.createItem();
                            engineActivity.setContextId(currentEngine.getContextId());
                            currentEngine = (IBuildEngine) currentEngine.getWorkingCopy();
                            ((BuildEngine) currentEngine).setBuildEngineActivity(engineActivity);
                            // Goes through doSaveWithoutProcess for engines, which also converts
                            // secrets and merges the supported definitions.
                            currentEngine = saveWithoutProcess(currentEngine);
                        } else {
                            engineActivity = (IBuildEngineActivity) itemService.fetchItem(serviceActivityHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
                        }

                        // Only the activity item changes on an ordinary contact, not the engine.
                        engineActivity.setLastContact(lastContactTime);
                        saveWithoutProcess(engineActivity);
                        // Returns the engine, not the activity; the engine is newly saved only
                        // when an activity was created.
                        return currentEngine;
                    }
                });
            }
        });
    }

    /**
     * Retrieves the personal build flag on the given build result handle.
     * 
     * @param buildResultHandle
     *            The build result handle to check.
     * @return Whether this is a personal build or not.
     * @throws TeamRepositoryException
     */
    protected boolean isPersonalBuild(IBuildResultHandle buildResultHandle) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildResult buildResult = (IBuildResult) itemService.fetchItem(buildResultHandle, new String[] { IBuildResult.PROPERTY_PERSONAL_BUILD, IBuildResult.PROPERTY_BUILD_REQUESTS });
        return buildResult.isPersonalBuild();
    }

    /**
     * Verifies the context id. All created items must have their context id set and once set it may not be changed.
     * 
     * @param item
     *            The item to check the context id on.
     * @throws TeamRepositoryException
     */
    protected void ensureContextId(IManagedItem item) throws TeamRepositoryException {
        // A new item keeps an explicit context id; only a missing one is filled in.
        if (item.isNewItem()) {
            if (item.getContextId() == null) {
                UUID defaultContextId = getDefaultContextId(item);
                item.setContextId(defaultContextId);
            }
        } else {
            // Fetch the contextId for the IManagedItem from the repository
            if (item.isPropertySet(IItem.CONTEXT_ID_PROPERTY)) {
                UUID oldContextId = getContextId(item);

                // The context id of an existing item can never change; trying throws
                // UnsupportedOperationException.
                if (!oldContextId.equals(item.getContextId())) {
                    throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.9")); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Fetches item's delegate and retrieves the default context id from it.  Some items do not have delegates, and in fact
     * are the source of context id's.  For those items the context id will be null.
     * @param item	The item whose context id we want
     * @return The context id for this item.
     * @throws TeamRepositoryException
     */
    protected UUID getDefaultContextId(IManagedItem item) throws TeamRepositoryException {
        // Definitions, engines and folders take the context of their process area. Results,
        // contributions and folder entries take it from the item they refer to. Any other type
        // gets null.
        IItemHandle delegateHandle = null;
        IItemType itemType = item.getItemType();
        // Check to see if this item is of a type that has no delegate
        if (itemType == IBuildDefinition.ITEM_TYPE) {

            return getProcessArea((IBuildDefinition) item).getContextId();

        } else if (itemType == IBuildEngine.ITEM_TYPE) {

            return getProcessArea((IBuildEngine) item).getContextId();

            // The rest of these items have a delegate, so get a handle to that 
        } else if (itemType == IBuildResult.ITEM_TYPE) {
            delegateHandle = ((IBuildResult) item).getBuildDefinition();
        } else if (itemType == ICompileContribution.ITEM_TYPE) {
            delegateHandle = ((ICompileContribution) item).getBuildResult();
        } else if (itemType == ICompilePackage.ITEM_TYPE) {
            delegateHandle = ((ICompilePackage) item).getBuildResult();
        } else if (itemType == IJUnitTestSuiteContribution.ITEM_TYPE) {
            delegateHandle = ((IJUnitTestSuiteContribution) item).getBuildResult();
        } else if (itemType == IJUnitTestClass.ITEM_TYPE) {
            delegateHandle = ((IJUnitTestClass) item).getBuildResult();
        } else if (itemType == IBuildFolderEntry.ITEM_TYPE) {
            delegateHandle = ((IBuildFolderEntry) item).getFolder();
        } else if (itemType == IBuildFolder.ITEM_TYPE) {
            return getProcessArea((IBuildFolder) item).getContextId();
        }

        // If we found a delegate handle it, use it to get the context id
        if (delegateHandle != null) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IItem delegate = repoService.fetchItem(delegateHandle, new String[] { IItem.CONTEXT_ID_PROPERTY });
            return delegate.getContextId();
        }
        return null;
    }

    /**
     * Ensure that the Project Area is not changing. If a build engine is being modified, the project area can only
     * change if the new project area context id is the same as the old context id.
     * 
     * @param buildEngine
     *            The build engine object to check.
     * @param processArea
     *            The existing project area of the argument build engine.
     * @throws TeamRepositoryException
     *             If the project area is changing but was not expected to.
     */
    protected void ensureProjectAreaNotChanging(IBuildEngine buildEngine, IProcessArea processArea) throws TeamRepositoryException {
        // If the build engine is new or the property is not set then the 
        // process area does not have to be checked.
        if (buildEngine.isNewItem() || !buildEngine.isPropertySet(IBuildEngine.PROPERTY_PROCESS_AREA)) {
            // New items and partial saves without the area have nothing to compare.
            return;
        }

        // If the build engine is modified then ensure the added project area context id is the same as the
        // original one.
        if (!processArea.sameItemId(buildEngine.getProcessArea())) {
            // A move is allowed only between areas with the same context id. For example, a stored
            // area with context C moving to another area with context C passes; one with context D
            // fails.
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IProcessArea newProcessArea = (IProcessArea) repoService.fetchItem(buildEngine.getProcessArea(), IRepositoryItemService.COMPLETE);
            if (!newProcessArea.getContextId().equals(processArea.getContextId())) {
                throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.11")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Ensure that the Project Area is not changing. If a build definition is being modified, the project area can only
     * change if the new project area context id is the same as the old context id.
     * 
     * @param buildDefinition
     *            The build definition object to check.
     * @param processArea
     *            The existing project area of the argument build definition.
     * @throws TeamRepositoryException
     *             If the project area is changing but was not expected to.
     */
    protected void ensureProjectAreaNotChanging(IBuildDefinition buildDefinition, IProcessArea processArea) throws TeamRepositoryException {
        // If the build definition is new or the property is not set then the 
        // process area does not have to be checked.
        if (buildDefinition.isNewItem() || !buildDefinition.isPropertySet(IBuildEngine.PROPERTY_PROCESS_AREA)) {
            return;
        }

        // If the build definition is modified then ensure the added project area context id is the same as the
        // original one.
        if (!processArea.sameItemId(buildDefinition.getProcessArea())) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IProcessArea newProcessArea = (IProcessArea) repoService.fetchItem(buildDefinition.getProcessArea(), IRepositoryItemService.COMPLETE);
            if (!newProcessArea.getContextId().equals(processArea.getContextId())) {
                throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.10")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Ensure that the Project Area is not changing. If a build folder is being modified, the project area can only
     * change if the new project area context id is the same as the old context id.
     * 
     * @param buildFolder
     *            The build folder object to check.
     * @param processArea
     *            The existing project area of the argument build folder.
     * @throws TeamRepositoryException
     *             If the project area is changing but was not expected to.
     */
    protected void ensureProjectAreaNotChanging(IBuildFolder buildFolder, IProcessArea processArea) throws TeamRepositoryException {
        // If the build folder is new or the property is not set then the 
        // process area does not have to be checked.
        if (buildFolder.isNewItem() || !buildFolder.isPropertySet(IBuildFolder.PROPERTY_PROCESS_AREA)) {
            return;
        }

        // If the build folder is modified then ensure the added project area context id is the same as the
        // original one.
        if (!processArea.sameItemId(buildFolder.getProcessArea())) {
            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
            IProcessArea newProcessArea = (IProcessArea) repoService.fetchItem(buildFolder.getProcessArea(), IRepositoryItemService.COMPLETE);
            if (!newProcessArea.getContextId().equals(processArea.getContextId())) {
                throw new UnsupportedOperationException(Messages.getClientString("AbstractTeamBuildService.14")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Get the contextId for an existing item by loading it from the database.
     * 
     * @param handle
     *            The item to check the context id on
     * @throws TeamRepositoryException
     */
    protected UUID getContextId(IItemHandle handle) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IItem item = itemService.fetchItem(handle, new String[] { IItem.CONTEXT_ID_PROPERTY });
        return item.getContextId();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.build.internal.common.ITeamBuildBaseService#assertReadAccess()
     */
    public void assertReadAccess() throws LicenseNotGrantedException {

        try {

            ((ILicenseService) getService(ILicenseService.class)).assertLicense(READ_ACCESS_OPERATION_ID);

        } catch (LicenseNotGrantedException licenseNotGrantedException) {

            // Rethrown with a client message that includes the cause's message, and the cause is
            // kept.
            throw new LicenseNotGrantedException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.12"), licenseNotGrantedException.getMessage()), //$NON-NLS-1$
                            licenseNotGrantedException);

        }

    }

    /**
     * Returns the current time in milliseconds as provided by the repository time service.
     * 
     * @return
     * @throws TeamRepositoryException
     */
    protected long getCurrentTimeMillis() throws TeamRepositoryException {
        ITimeService timeService = (ITimeService) getService(ITimeService.class);
        // Uses the repository time service, not the local JVM clock.
        return timeService.getCurrentTimeMillis();
    }

    /**
     * Gets an encrypted value for a key and item handle from the repository.
     * 
     * @param associatedItemHandle
     *            The handle of a team repository item, such as an {@link IBuildEngine}, to get a secret for
     * @param key
     *            The secret key to retrieve
     * @return The stored secret or null
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             If {@code associatedItemHandle == null} or {@code key == null}.
     */
    protected String getSecret(final IItemHandle associatedItemHandle, final String key) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("associatedItemHandle", associatedItemHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("key", key); //$NON-NLS-1$

        // Reading is retried on database conflicts but not on stale data.
        return runAsRetryable(new ITeamBuildRunnable<String>() {

            public String run() throws TeamRepositoryException {

                IBuildSecrets secretHolder = fetchSecretHolderFor(associatedItemHandle);

                if (secretHolder != null) {
                    String obfuscatedValue = secretHolder.getProperty(key);

                    if (obfuscatedValue != null) {
                        try {
                            String saltedValue = ObfuscationHelper.decryptString(obfuscatedValue);

                            // The prefix ties a stored value to its owner. For an item with UUID
                            // U, setting "abc" stores the encryption of "salty-U-abc". Decrypting
                            // gives "salty-U-abc", and stripping the prefix gives "abc" back.
                            String saltPrefix = getSaltPrefix(associatedItemHandle);

                            // A decrypted value without this item's prefix yields null rather than
                            // an error.
                            if (saltedValue.startsWith(saltPrefix)) {
                                return saltedValue.substring(saltPrefix.length());
                            } else {
                                // If our salt is not on the beginning of the decrypted value, we have pre-salted
                                // ir-reversible data.  We have to treat it as unrecoverable.
                                return null;
                            }
                        } catch (Exception exception) {
                            // Wraps any decryption failure, including a runtime exception, in a
                            // TeamRepositoryException. runAsRetryable does not retry it, so it
                            // reaches the caller at once.
                            throw new TeamRepositoryException(exception);
                        }
                    }
                }

                return null;
            }
        });
    }

    /**
     * Returns a salt prefix to add-on to the secure password.  The prefix needs to be content that the user will not see while obfuscated
     * for transmission to the client.
     * @param itemHandle
     * @return
     */
    private String getSaltPrefix(IItemHandle itemHandle) {
        // Built from the owner's UUID, so the same value stored for two different items encrypts
        // from two different plain texts.
        return new StringBuilder().append("salty-").append(itemHandle.getItemId().getUuidValue()).append("-").toString();
    }

    /**
     * Sets an encrypted value for a key and item handle in the repository.
     * 
     * @param associatedItemHandle
     *            The handle of a team repository item, such as an {@link IBuildEngine}, to set a secret for
     * @param key
     *            The secret key to set
     * @param value
     *            The secret value, or {@code null} to remove the key
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             If {@code associatedItemHandle == null} or {@code key == null}.
     */
    protected void setSecret(final IItemHandle associatedItemHandle, final String key, final String value) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("associatedItemHandle", associatedItemHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("key", key); //$NON-NLS-1$

        runAsRetryableIncludingStaleData(new ITeamBuildRunnable<Object>() {

            public Object run() throws TeamRepositoryException {

                // Every attempt refetches the holder, so a retry after stale data works on the
                // current stored state rather than on the copy that failed.
                IBuildSecrets secretHolder = fetchSecretHolderFor(associatedItemHandle);
                if (secretHolder == null) {
                    secretHolder = (IBuildSecrets) IBuildSecrets.ITEM_TYPE.createItem();
                    secretHolder.setOwner(associatedItemHandle);
                } else {
                    // Edits go to a working copy of the fetched holder.
                    secretHolder = (BuildSecrets) secretHolder.getWorkingCopy();
                }
                // Set on every save, so a new holder and an existing one both end up with the
                // application-managed context.
                secretHolder.setContextId(IContext.APPLICATION_MANAGED);

                if (value == null) {

                    // Removing a key that is not present saves nothing. Removing the last key
                    // still saves the holder, now without properties; it is not deleted.
                    boolean wasRemoved = secretHolder.removeProperty(key);
                    if (!wasRemoved) {
                        return null;
                    }
                } else {
                    // The per-item prefix is added before encrypting, and getSecret strips it
                    // again.
                    String saltedValue = getSaltPrefix(associatedItemHandle) + value;

                    try {
                        String obfuscatedValue = ObfuscationHelper.encryptString(saltedValue);
                        secretHolder.setProperty(key, obfuscatedValue);
                    } catch (Exception e) {
                        throw new TeamRepositoryException(e);
                    }
                }

                // Saved through saveWithoutProcess, which takes the direct retryable save path for
                // this item type.
                saveWithoutProcess((IManagedItem) secretHolder);

                return null;
            }
        });
    }

    /**
     * Deletes the secret holder item related to the given item handle.
     * 
     * @param associatedItemHandle
     *            The handle of the item to delete secrets for
     */
    protected void deleteSecrets(final IItemHandle associatedItemHandle) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("associatedItemHandle", associatedItemHandle); //$NON-NLS-1$

        runAsRetryableIncludingStaleData(new ITeamBuildRunnable<Object>() {

            public Object run() throws TeamRepositoryException {

                // Deletes the single holder found; an item without secrets is a no-op.
                IBuildSecrets secretHolder = fetchSecretHolderFor(associatedItemHandle);

                if (secretHolder != null) {
                    ((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(secretHolder);
                }

                return null;
            }
        });
    }

    private IBuildSecrets fetchSecretHolderFor(IItemHandle associatedItemHandle) throws TeamRepositoryException {
        BaseBuildSecretsQueryModel.BuildSecretsQueryModel queryModel = BaseBuildSecretsQueryModel.BuildSecretsQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        query.filter(queryModel.owner()._eq(query.newItemHandleArg()));

        QueryHelper qh = new QueryHelper((IServerQueryService) getService(IServerQueryService.class), (IRepositoryItemService) getService(IRepositoryItemService.class));
        // Limited to one result; if several holders share an owner, only the first one returned is
        // ever read or changed.
        IItem[] results = qh.queryItems(query, new Object[] { associatedItemHandle }, IRepositoryItemService.COMPLETE, 1);

        return (IBuildSecrets) ((results.length == 0) ? null : results[0]);
    }

    private void convertSecretProperties(IBuildEngine buildEngine) throws TeamRepositoryException {
        // Runs only when configuration elements are loaded on the engine. A partial save without
        // them leaves stored passwords untouched.
        if (((BuildEngine) buildEngine).isSetConfigurationElements()) {
            // Each call names a configuration element, its password property and the key
            // properties that must stay the same while the password is sent as the dummy value.
            convertSecretConfigProperty(buildEngine, "com.ibm.rational.brinonix.buildagent", "com.ibm.rational.brinonix.buildagent.password", //$NON-NLS-1$ //$NON-NLS-2$
                            "com.ibm.rational.brinonix.buildagent.hostname", "com.ibm.rational.brinonix.buildagent.port"); //$NON-NLS-1$ //$NON-NLS-2$

            convertSecretConfigProperty(buildEngine, "com.ibm.rational.connector.brinonix.engine", "com.ibm.rational.connector.brinonix.password", //$NON-NLS-1$ //$NON-NLS-2$
                            "com.ibm.rational.connector.brinonix.hostname", "com.ibm.rational.connector.brinonix.port"); //$NON-NLS-1$ //$NON-NLS-2$

            convertSecretConfigProperty(buildEngine, "com.ibm.rational.connector.hudson.engine", "com.ibm.rational.connector.hudson.password", //$NON-NLS-1$ //$NON-NLS-2$
                            "com.ibm.rational.connector.hudson.url"); //$NON-NLS-1$
        }
    }

    private void convertSecretProperties(IBuildRequest buildRequest) throws TeamRepositoryException {
        // Runs only when the definition instance is loaded on the request.
        if (((BuildRequest) buildRequest).isSetBuildDefinitionInstance()) {

            // This single property is handled first, with its own name as the secret key. Every
            // property is then checked again below for the hidden kind.
            IBuildProperty property = buildRequest.getBuildDefinitionInstance().getProperty("com.ibm.rational.brinonix.buildagent.password"); //$NON-NLS-1$

            if (property != null) {
                convertSecretBuildProperty(buildRequest, property.getName(), property);
            }

            for (Object o : buildRequest.getBuildDefinitionInstance().getProperties()) {
                IBuildProperty buildProperty = (IBuildProperty) o;
                convertBrinoNixHiddenProperty(buildRequest, buildProperty);
            }
        }
    }

    /**
     * The key property names are optional; without them a dummy password is accepted without
     * comparing anything.
     */
    private void convertSecretConfigProperty(IBuildEngine buildEngine, String configElementId, String propertyName, String... keyPropertyNames) throws TeamRepositoryException {
        IBuildConfigurationElement configElement = buildEngine.getConfigurationElement(configElementId);

        if (configElement != null) {

            IConfigurationProperty property = configElement.getConfigurationProperty(propertyName);

            if (property != null) {

                String value = property.getValue();

                // A null or empty value is left as it is and never becomes a secret.
                if (value != null && !value.isEmpty()) {
                    try {
                        // A value that fails to decrypt is taken to be plain text and is used
                        // unchanged.
                        value = ObfuscationHelper.decryptString(value);
                    } catch (Exception e) {
                        // the value sent was not obfuscated, do nothing
                    }

                    // The dummy value means the client did not send a new password. Changing the
                    // key properties is then rejected, so a stored password is not kept for
                    // changed key values.
                    if (PasswordHelper.isDummyPassword(value)) {

                        // password not present, so this may be an attempt to change the keys on the build engine
                        if (keyPropertyNames != null && keyPropertyNames.length > 0) {

                            IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);

                            // Compares against the stored engine, not against the incoming copy,
                            // to detect changed keys.
                            IBuildEngine savedEngine = (IBuildEngine) repoService.fetchItem(buildEngine, IBuildEngine.PROPERTIES_COMPLETE);

                            String savedValue = BuildEngineHelper.getCombinedKeyValues(savedEngine, configElementId, keyPropertyNames);
                            String newValue = BuildEngineHelper.getCombinedKeyValues(buildEngine, configElementId, keyPropertyNames);

                            // For example, changing only a port value while sending the dummy
                            // password gives different combined values, and the save fails with
                            // IllegalArgumentException.
                            if (!savedValue.equals(newValue)) {

                                getLog().warn(NLS.bind(Messages.getServerString("AbstractTeamBuildService.LOG_SAVE_ENGINE_DIFFERENT_URL"), savedEngine.getId(), newValue)); //$NON-NLS-1$

                                // the password must be supplied again when the keys have changed
                                throw new IllegalArgumentException(Messages.getClientString("AbstractTeamBuildService.SAVE_ENGINE_DIFFERENT_URL")); //$NON-NLS-1$
                            }

                        }

                    } else {
                        // The real value is moved into the secret holder under the property name,
                        // and only the dummy, encrypted again, stays on the engine item. The
                        // secret is stored through its own retryable save, before the property
                        // value is replaced.
                        setSecret(buildEngine, propertyName, value);

                        // The dummy is encrypted like a real value, so the client reads it back in
                        // the usual form.
                        value = PasswordHelper.getDummyPassword(value);

                        try {
                            value = ObfuscationHelper.encryptString(value);
                        } catch (Exception e) {
                            throw new TeamRepositoryException(e);
                        }

                        property.setValue(value);
                    }
                }

            }
        }
    }

    private void convertSecretBuildProperty(IItemHandle itemHandle, String secretKey, IBuildProperty property) throws TeamRepositoryException {
        String value = property.getValue();

        if (value != null && !value.isEmpty()) {
            try {
                value = ObfuscationHelper.decryptString(value);
            } catch (Exception e) {
                // the value sent was not obfuscated, do nothing
            }

            // Only values that are not the dummy are stored, so re-saving an item that still
            // carries the dummy leaves its stored secret alone.
            if (!PasswordHelper.isDummyPassword(value)) {
                setSecret(itemHandle, secretKey, value);

                value = PasswordHelper.getDummyPassword(value);

                try {
                    value = ObfuscationHelper.encryptString(value);
                } catch (Exception e) {
                    throw new TeamRepositoryException(e);

                }
                property.setValue(value);
            }
        }

    }

    /**
     * Runs only when the property list is loaded, so a partial save keeps the stored secrets.
     */
    private void convertSecretProperties(IBuildDefinition buildDefinition) throws TeamRepositoryException {
        // Only convert when the property list has been set on the build definition.
        if (((BuildDefinition) buildDefinition).isSetProperties()) {
            // Check the property list for build forge hidden/secret properties.
            for (Object o : buildDefinition.getProperties()) {
                IBuildProperty buildProperty = (IBuildProperty) o;
                convertBrinoNixHiddenProperty(buildDefinition, buildProperty);

            }

        }

    }

    /**
     * Remember sensitive property values entered on a Build Definition
     * @param buildProperty
     */
    private void convertBrinoNixHiddenProperty(IItemHandle itemHandle, IBuildProperty buildProperty) throws TeamRepositoryException {
        if (BuildEngineHelper.isBrinoNixHiddenProperty(buildProperty)) {
            String value = buildProperty.getValue();
            // Null and empty values leave both the property and any stored secret unchanged.
            if ((value != null) && (!("").equals(value))) { //$NON-NLS-1$
                // The secret key is derived from the property name, so renaming a property changes
                // which stored secret it maps to.
                String secretKey = BuildEngineHelper.getSecretKey(buildProperty.getName());
                // This literal clears the stored secret for the key. Every other non-empty value
                // goes through convertSecretBuildProperty, which stores it and masks it.
                if (("*****").equals(value)) { //$NON-NLS-1$
                    // We are being called with the dummy password, so remove the secrets.
                    setSecret(itemHandle, secretKey, null);
                } else {
                    convertSecretBuildProperty(itemHandle, secretKey, buildProperty);
                }
            }
        }
    }

    /*
     * Depending on what evolved data we find missing (not supplied by clients on an in-place update), preserve the
     * existing data. Older clients cannot do a complete replace of this data on save, so the stored schedule data is
     * copied over to avoid losing it.
     */
    @SuppressWarnings("unchecked")
    private void preservedEvolvedData(IBuildDefinition buildDefinition) throws TeamRepositoryException {
        // Only existing build definitions with a schedule need their data preserved
        if (buildDefinition.isNewItem() || buildDefinition.getBuildSchedule() == null) {
            return;
        }

        // A client before 4.0.5 is also before 5.0.2, so it gets both copies. For example, a 4.0.0
        // client gets properties and time zones, while a 5.0.0 client gets only time zones.
        boolean before405 = isClientVersionBefore(V_405);
        boolean before502 = isClientVersionBefore(V_502);
        // Same-version and newer clients send complete schedules and skip this step.
        if (before405 || before502) {
            // Fetch the predecessor state of the working copy to patch from the last schedule
            UUID predecessorStateId = ((Auditable) buildDefinition).getWorkingCopyPredecessor();
            // The handle combines the item id with that state id, so fetchState loads exactly that
            // historical state.
            IBuildDefinitionHandle oldStateHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinition.getItemId(), predecessorStateId);
            IBuildDefinition oldState = (IBuildDefinition) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchState(oldStateHandle,
                            IBuildDefinition.PROPERTIES_COMPLETE);

            // Check if anything to copy from the last state saved
            BuildSchedule oldSchedule = (BuildSchedule) oldState.getBuildSchedule();
            // Without an old schedule there is nothing to preserve, and the incoming schedule is
            // saved as sent.
            if (oldSchedule != null) {

                BuildSchedule newSchedule = (BuildSchedule) buildDefinition.getBuildSchedule();

                if (before405) {
                    // Attempts to find a matching set of properties to copy over from
                    if (!copyScheduleProperties(oldSchedule, newSchedule)) {
                        // A schedule whose old properties cannot be matched fails the save instead
                        // of losing them.
                        throw new TeamBuildException(Messages.getClientString("AbstractTeamBuildService.13")); //$NON-NLS-1$
                    }
                }
                if (before502) {
                    // Attempts to find a matching set of timezones to copy from
                    if (!copyTimeZones(oldSchedule, newSchedule)) {
                        throw new TeamBuildException(Messages.getClientString("AbstractTeamBuildService.26")); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Only build definitions can be placed in folders as entries.
     */
    protected boolean isFolderEntrySupported(IItemHandle itemHandle) {
        if (itemHandle instanceof IBuildDefinitionHandle) {
            return true;
        }
        return false;
    }

    protected boolean isFolder(IItemHandle itemHandle) {
        if (itemHandle instanceof IBuildFolderHandle) {
            return true;
        }
        return false;
    }

    protected String getName(IItemHandle itemHandle) throws TeamRepositoryException {
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        if (itemHandle instanceof IBuildDefinitionHandle) {
            // The in-memory value is used when the full state carries it; otherwise only the id
            // property is fetched.
            if (itemHandle.hasFullState() && ((IBuildDefinition) itemHandle).isPropertySet(IBuildDefinition.PROPERTY_ID)) {
                return ((IBuildDefinition) itemHandle).getId();
            } else {
                IBuildDefinition buildDefinition = (IBuildDefinition) itemService.fetchItem(itemHandle, new String[] { IBuildDefinition.PROPERTY_ID });
                return buildDefinition.getId();
            }
        } else if (isFolder(itemHandle)) {
            // The same rule as for definitions, applied to the folder name.
            if (itemHandle.hasFullState() && ((IBuildFolder) itemHandle).isPropertySet(IBuildFolder.PROPERTY_NAME)) {
                return ((IBuildFolder) itemHandle).getName();
            } else {
                IBuildFolder folder = (IBuildFolder) itemService.fetchItem(itemHandle, new String[] { IBuildFolder.PROPERTY_NAME });
                return folder.getName();
            }
        } else {
            // Only definitions and folders have names here.
            throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.20"), itemHandle.getItemType().getName())); //$NON-NLS-1$
        }
    }

    protected boolean isInProcessArea(IItemHandle itemHandle, IProcessAreaHandle processAreaHandle) throws TeamRepositoryException {
        if (itemHandle instanceof IBuildDefinitionHandle) {
            // Uses the loaded process area when present; otherwise the stored area is fetched by
            // handle.
            if (itemHandle.hasFullState() && ((IBuildDefinition) itemHandle).isPropertySet(IBuildDefinition.PROPERTY_PROCESS_AREA)) {
                return ((IBuildDefinition) itemHandle).getProcessArea().sameItemId(processAreaHandle);
            } else {
                return getProcessArea((IBuildDefinitionHandle) itemHandle).sameItemId(processAreaHandle);
            }
        } else {
            // Only definitions are supported.
            throw new TeamBuildException(NLS.bind(Messages.getClientString("AbstractTeamBuildService.21"), itemHandle.getItemType().getName())); //$NON-NLS-1$
        }
    }

    private void assertValidAncestors(IBuildFolder folder) throws TeamRepositoryException {
        IBuildFolder fetchedFolder;
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IBuildFolderHandle parentFolder = folder.getParent();

        // Walks up the parents one level per pass, fetching only the parent property each time. A
        // folder may have at most 2048 ancestors, and the 2049th level fails.
        for (int x = 1; parentFolder != null; parentFolder = fetchedFolder.getParent(), x++) {
            if (x > MAXIMUM_FOLDER_DEPTH) {
                throw new TeamRepositoryException(Messages.getClientString("AbstractTeamBuildService.22")); //$NON-NLS-1$
            }
            //folder has self as ancestor creating infinite recursive path
            if (folder.sameItemId(parentFolder)) {
                throw new TeamRepositoryException(Messages.getClientString("AbstractTeamBuildService.15")); //$NON-NLS-1$
            }
            // A cycle above the folder that does not contain the folder itself is stopped only by
            // the depth limit.
            fetchedFolder = (IBuildFolder) repoService.fetchItem(parentFolder, new String[] { IBuildFolder.PROPERTY_PARENT });
        }
    }

    /**
     * Copy the schedule properties of the old schedule entries to the matching new schedule entries. This is for
     * legacy clients that do not send the schedule properties.
     * 
     * @param oldSchedule
     *            Schedule from the old schedule.
     * @param newSchedule
     *            Schedule coming in.
     * @return Whether it is OK to continue--false indicates an impossible set of copy operations.
     */
    private boolean copyScheduleProperties(BuildSchedule oldSchedule, BuildSchedule newSchedule) {
        List oldEntries = oldSchedule.getBuildScheduleEntries();
        List newEntries = newSchedule.getBuildScheduleEntries();
        boolean changed = false;

        // Entries are paired by index. For example, an old list of 3 and a new list of 2 pair
        // indexes 0 and 1, and old index 2 is examined below.
        for (int i = 0; i < newEntries.size(); i++) {
            IBuildScheduleEntry newEntry = (IBuildScheduleEntry) newEntries.get(i);
            // New entries past the end of the old list keep what the client sent; they are not
            // cleared.
            if (i >= oldEntries.size()) {
                // More properties on new schedule entries is OK
                break;
            }
            // The received properties of a paired entry are always discarded, even when the old
            // entry has none to copy.
            IBuildScheduleEntry oldEntry = (IBuildScheduleEntry) oldEntries.get(i);
            // Discard whatever properties were received on the save
            newEntry.getBuildScheduleProperties().clear();
            // Copy properties only if exist
            if (oldEntry.getBuildScheduleProperties().size() > 0) {
                // There has to be matching entry times at this point 
                if (!entryTimesMatch(oldEntry, newEntry)) {
                    return false;
                }
                for (Object p : oldEntry.getBuildScheduleProperties()) {
                    BuildPropertyImpl property = (BuildPropertyImpl) p;
                    // EcoreUtil.copy is needed because adding a contained EMF object to another
                    // list would remove it from the old schedule's containment.
                    newEntry.getBuildScheduleProperties().add(EcoreUtil.copy(property));
                }
            }
            // Potential set change
            changed = true;
        }
        // Examine balance of old entries
        for (int i = newEntries.size(); i < oldEntries.size(); i++) {
            // An old entry with properties and no new partner means those properties would be
            // lost, so the copy is refused.
            IBuildScheduleEntry oldEntry = (IBuildScheduleEntry) oldEntries.get(i);
            // If more old entries because client is dropping schedules, this is unrecoverable
            if (oldEntry.getBuildScheduleProperties().size() > 0) {
                // Info lost
                return false;
            }
        }

        // Do a save if really a change
        if (changed) {
            // Setting the list again marks the schedule as changed.
            newSchedule.setBuildScheduleEntries(newEntries);
        }

        return true;
    }

    /**
     * Copy the timezones of the old schedule entries to the matching new schedule entries. This is for legacy clients
     * that do not send the timezones.
     * 
     * @param oldSchedule
     *            Schedule from the old schedule.
     * @param newSchedule
     *            Schedule coming in.
     * @return Whether it is OK to continue--false indicates an impossible set of copy operations.
     */
    private boolean copyTimeZones(BuildSchedule oldSchedule, BuildSchedule newSchedule) {
        List oldEntries = oldSchedule.getBuildScheduleEntries();
        List newEntries = newSchedule.getBuildScheduleEntries();
        boolean changed = false;

        for (int i = 0; i < newEntries.size(); i++) {
            IBuildScheduleEntry newEntry = (IBuildScheduleEntry) newEntries.get(i);
            if (i >= oldEntries.size()) {
                // More timezones on new schedule entries is OK
                break;
            }
            IBuildScheduleEntry oldEntry = (IBuildScheduleEntry) oldEntries.get(i);
            // Check times only if a timezone exists
            if (oldEntry.getTimeZoneID() != null && oldEntry.getTimeZoneID().length() > 0) {
                // There has to be matching entry times at this point
                if (!entryTimesMatch(oldEntry, newEntry)) {
                    return false;
                }
            }
            // Copied even when the old time zone is null or empty, so a paired new entry always
            // takes the old value.
            newEntry.setTimeZoneID(oldEntry.getTimeZoneID());
            changed = true;
        }

        // Examine balance of old entries
        for (int i = newEntries.size(); i < oldEntries.size(); i++) {
            // An old entry with a time zone and no new partner cannot be preserved, so the copy is
            // refused.
            IBuildScheduleEntry oldEntry = (IBuildScheduleEntry) oldEntries.get(i);
            // If more old entries because client is dropping schedules, this is unrecoverable
            if (oldEntry.getTimeZoneID() != null && oldEntry.getTimeZoneID().length() > 0) {
                // Info lost
                return false;
            }
        }

        // Do a save if really a change
        if (changed) {
            newSchedule.setBuildScheduleEntries(newEntries);
        }

        return true;
    }

    private boolean entryTimesMatch(IBuildScheduleEntry oldEntry, IBuildScheduleEntry newEntry) {

        // An interval of 1 or more marks an interval schedule, and only the interval is compared.
        // Otherwise hour and minute are compared. For example, two entries with interval 30 match
        // whatever their hours are.
        if (oldEntry.getBuildInterval() >= 1) {
            if (oldEntry.getBuildInterval() != newEntry.getBuildInterval()) {
                return false;
            }
        } else if (oldEntry.getBuildHour() != newEntry.getBuildHour() || oldEntry.getBuildMinute() != newEntry.getBuildMinute()) {
            return false;
        }
        // All seven day flags must agree.
        if ((oldEntry.isBuildOnMonday() != newEntry.isBuildOnMonday()) || (oldEntry.isBuildOnTuesday() != newEntry.isBuildOnTuesday())
                        || (oldEntry.isBuildOnWednesday() != newEntry.isBuildOnWednesday()) || (oldEntry.isBuildOnThursday() != newEntry.isBuildOnThursday())
                        || (oldEntry.isBuildOnFriday() != newEntry.isBuildOnFriday()) || (oldEntry.isBuildOnSaturday() != newEntry.isBuildOnSaturday())
                        || (oldEntry.isBuildOnSunday() != newEntry.isBuildOnSunday())) {
            return false;
        }
        // Null-safe comparison: a null time zone matches only another null.
        if (oldEntry.getTimeZoneID() == null ? newEntry.getTimeZoneID() != null : !oldEntry.getTimeZoneID().equals(newEntry.getTimeZoneID())) {
            return false;
        }
        return true;
    }

    /**
     * Create an IBuildItemNamePair the information regarding the itemHandle and name.
     * 
     * @param itemHandle
     * @param name
     * @return A default implementation of IBuildItemNamePair that returns the item handle type and id as well as the
     *         name.
     */
    protected IBuildItemNamePair createBuildItemNamePair(IItemHandle itemHandle, String name) {
        // Wraps the given handle and name unchanged.
        BuildItemNamePair namePair = DtoFactory.eINSTANCE.createBuildItemNamePair();
        namePair.setName(name);
        namePair.setItem(itemHandle);
        return namePair;
    }

    /**
     * Returns true if the current client request is older than a specified version. Only valid for server components
     * 
     * @param version
     * @return true if the client is older than the specified version, otherwise false
     */
    protected boolean isClientVersionBefore(Version version) {
        // False when the build component is not registered, so non-component callers are treated
        // as current.
        IComponentElementDescriptor componentDesc = getComponentDescriptor("com.ibm.team.build"); //$NON-NLS-1$
        if (componentDesc == null) {
            return false;
        }
        String clientVersion = getClientVersionForComponentIfDifferent(componentDesc);
        if (clientVersion == null) {
            return false;
        }
        // Strictly older only. For example, a client at 4.0.4 is before V_405, and a client at
        // 4.0.5 is not.
        return version.isGreaterThan(new Version(clientVersion));
    }

    private static IComponentElementDescriptor getComponentDescriptor(String nsURI) {
        // Only valid for Components
        if (ComponentRegistry.INSTANCE.isValidComponent(nsURI)) {
            return ComponentRegistry.INSTANCE.getComponentDescriptorForModelUri(nsURI);
        } else {
            return null;
        }
    }

    private static String getClientVersionForComponentIfDifferent(IComponentElementDescriptor desc) {
        // No requesting configuration means no client version to compare, and the caller treats
        // the client as current.
        Map<String, String> clientConfig = ComponentConfigurationContext.requestingConfiguration();
        if (clientConfig == null) {
            return null;
        }
        if (desc == null) {
            return null;
        }
        String componentId = desc.getComponentConfigurationAttribute();
        if (componentId == null) {
            return null;
        }
        String serverVersion = (String) ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap().get(componentId);
        String clientVersion = clientConfig.get(componentId);
        // A component missing on either side gives null, so the check answers false.
        if (serverVersion == null || clientVersion == null) {
            return null;
        }
        // A client on the same version as the server is reported as null, not as a version.
        if (clientVersion.equals(serverVersion)) {
            return null;
        }
        return clientVersion;
    }

}
