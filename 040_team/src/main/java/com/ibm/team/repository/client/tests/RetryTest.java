/*
 * Tests how a client repository applies its pluggable retry policy against a live server. Each
 * test installs an anonymous IRetryPolicy on the shared repo field and drives a call that is bound
 * to fail: saving a contributor under a freshly generated id, storing content against an unknown
 * predecessor, fetching unknown content, or a REST get of a missing item. The policy records each
 * callback in one-element arrays, and the test then asserts the counts, the exception type or the
 * login state. Helpers build a repository that is not logged in with good or bad credentials, a
 * fresh contributor, a monitor that reports cancellation, and a cancelable-call wrapper. tearDown
 * logs out whatever repository the test left in repo.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IRetryPolicy;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler;
import com.ibm.team.repository.client.ITeamRepository.ILoginHandler.ILoginInfo;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.impl.ContributorImpl;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Every test method must assign repo before anything can fail, because tearDown calls logout on it
 * unconditionally.
 */
public class RetryTest extends AbstractClientTest {

    /**
     * Holds the repository of the current test, either from login() or from getUnloggedInRepo.
     * callCancelableService also reads it and casts it to IClientLibraryContext.
     */
    protected ITeamRepository repo;

    public RetryTest(String name) {
        super(name);
    }

    /**
     * Starts the platform only when it is not already running, so setUp can run before every test
     * without starting it twice.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }
    }

    /**
     * Logs out after the superclass teardown and asserts that the logout took effect. Clearing
     * repo keeps the next test from seeing this test's repository.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        repo.logout();
        assertFalse(repo.loggedIn());
        repo = null;
    }

    /**
     * The policy reports up to 4 retries for saveContributor, but isRetryable always answers
     * false. The library must therefore give up after the first failure and never pause; a pause
     * or a second query for the same failure throws IllegalStateException instead of the expected
     * ItemNotFoundException.
     */
    public void testNoRetry() throws Exception {
        repo = login();
        // A one-element array lets the anonymous policy change a value that it captures as a final
        // local.
        final boolean[] retryableQueried = new boolean[1];
        // Method.equals matches the declaring class, the name and the parameter types, so this
        // reflective lookup identifies saveContributor(IContributor) in the callbacks below.
        final Method methodToRetry = IContributorService.class.getMethod("saveContributor", new Class[]{IContributor.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                // Any attempt to pause means a retry was planned, and this exception then surfaces
                // in place of ItemNotFoundException, which fails the test.
                throw new IllegalStateException("Asking to pause before a retry not allowed"); //$NON-NLS-1$
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                // Services are identified by the fully qualified name of their interface. Only an
                // ItemNotFoundException from saveContributor is counted here.
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry) && e instanceof ItemNotFoundException) {
                    // A second query for this failure would mean the call had been tried again.
                    if(retryableQueried[0])
                        throw new IllegalStateException("Asking to retry too many times"); //$NON-NLS-1$
                    retryableQueried[0] = true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry))
                    return 4;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        // The typed service proxy is obtained through the repository's IClientLibraryContext view.
        IContributorService contributorService = (IContributorService) ((IClientLibraryContext)repo).getServiceInterface(IContributorService.class);
        // The logged-in contributor's working copy gets a freshly generated item id, so the server
        // has no such item and the save fails with ItemNotFoundException.
        IContributor contributorWorkingCopy = (IContributor) repo.loggedInContributor().getWorkingCopy();
        ((ContributorImpl)contributorWorkingCopy).setItemId(UUID.generate());
        try {
            contributorService.saveContributor(contributorWorkingCopy);
            fail("Contributor should not exist"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // this is expected ItemNotFound is not retryable for Contributor Service
        }
    }
    
    /**
     * Two phases run on one repository that is not logged in. With autoReLogin false, the call
     * fails with NotLoggedInException and the policy is asked exactly once. With autoReLogin true,
     * the library logs in through the handler that carries the good password, the save reaches the
     * server and fails with ItemNotFoundException, and the repository ends up logged in.
     */
    public void testAutoLogin() throws Exception {
        final int[] autoReLoginQueried = new int[1];

        // Test auto-login is queried for a non-logged in repository
        repo = getUnloggedInRepo(false);
        // This first policy allows neither retries nor auto-login, so the only callback that
        // should matter is autoReLogin.
        assertFalse(repo.loggedIn());
        
        // set a retry policy that doesn't allow for auto-login and allows no retries
        // We should query the retry policy once for whether or not auto login is allowed
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                // The count lets the test require exactly one query in this phase.
                autoReLoginQueried[0]++;
                return false;
            }
        });
        // These are final because the anonymous runnables capture them.
        final IContributorService contributorService = (IContributorService) ((IClientLibraryContext) repo).getServiceInterface(IContributorService.class);
        // The contributor is built by the helper rather than taken from the logged-in contributor,
        // because this repository has not logged in yet.
        final IContributor contributorWorkingCopy = getContributorWorkingCopy();
        try {
            // The call goes through the cancelable wrapper with a null monitor; the runnable
            // ignores the monitor it is given.
            callCancelableService(null, new IServiceRunnable() {
                @Override
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return contributorService.saveContributor(contributorWorkingCopy);
                }
            });
            fail("Contributor should not exist");
        } catch (NotLoggedInException e) {
            // this is expected
        }
        assertEquals(1, autoReLoginQueried[0]);
        
        // Test auto-login is attempted    
        autoReLoginQueried[0] = 0;
        // This second policy replaces the first; the counter was reset just before.
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                autoReLoginQueried[0]++;
                // Returning true lets the library log in with the handler that
                // getUnloggedInRepo(false) registered, which supplies the correct password.
                return true;
            }
        });
        try {
            callCancelableService(null, new IServiceRunnable() {
                @Override
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return contributorService.saveContributor(contributorWorkingCopy);
                }
            });
            fail("Contributor should not exist");
        } catch (ItemNotFoundException e) {
            // this is expected as auto-login succeeds with valid credentials
        }
        // The retry policy will be queried at least once for this case
        assertNotSame(0, autoReLoginQueried[0]);
        // We should now be logged in
        assertTrue(repo.loggedIn());
    }
    
    /**
     * The repository's only handler supplies a bad password. An allowed auto-login attempt then
     * fails, the call ends in NotLoggedInException, and the error state moves from 0 to 2.
     * Afterwards, even a correct handler does not lead to a login while that error state remains.
     */
    public void testAutoLoginWithAuthenticationFailure() throws Exception {
        final boolean[] autoReLoginQueried = new boolean[1];

        // Test auto-login is queried for a non-logged in repository
        boolean badPassword = true;
        // Get a repository that is not logged in and whose login handler supplies a bad password
        repo = getUnloggedInRepo(badPassword);
        // Register the repository URI without its /secure segment as an alias
        String uri = repo.getRepositoryURI();
        // For a URI of the form X/secure/rest, the alias becomes X, because everything from
        // "/secure" onward is dropped. posn > 0 rules out the not-found value -1 and a URI that
        // starts with the segment.
        int posn = uri.indexOf("/secure");
        if (posn > 0) {
            uri = uri.substring(0, posn);
            repo.addAliasRepositoryURI(uri);
        }
        assertFalse(repo.loggedIn());
        // Before any failed login, the error state is 0.
        assertEquals(0, repo.getErrorState());
        
        // set a retry policy that allows auto-login but no retries
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                // Only records that the policy was consulted; returning true makes the library
                // attempt the login.
                autoReLoginQueried[0] = true;
                return true;
            }
        });
        final IContributorService contributorService = (IContributorService) ((IClientLibraryContext) repo).getServiceInterface(IContributorService.class);
        final IContributor contributorWorkingCopy = getContributorWorkingCopy();
        try {
            callCancelableService(null, new IServiceRunnable() {
                @Override
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return contributorService.saveContributor(contributorWorkingCopy);
                }
            });
            fail("Contributor should not exist");
        } catch (NotLoggedInException e) {
            // this is expected
        }
        // Auto-login was consulted and failed on the bad password, so the exception is
        // NotLoggedInException and not ItemNotFoundException.
        assertTrue(autoReLoginQueried[0]);
        // Cleared before the second phase.
        autoReLoginQueried[0] = false;
        assertFalse(repo.loggedIn());
        // After the failed authentication the error state is 2, and the rest of the test expects
        // it to persist.
        assertEquals(2, repo.getErrorState());
        
        // register a valid login handler; the error state still prevents logging in
        repo.registerLoginHandler(getLoginHandler(false));
        // Check a cancelable service call
        try {
            // Now the registered handler supplies the correct password, yet the call is still
            // expected to fail with NotLoggedInException. This shows that the recorded error
            // state, and not the credentials, blocks the login.
            callCancelableService(null, new IServiceRunnable() {
                @Override
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return contributorService.saveContributor(contributorWorkingCopy);
                }
            });
            fail("Contributor should not exist");
        } catch (NotLoggedInException e) {
            // this is expected
        }
        assertNotSame(0, autoReLoginQueried[0]);
        assertFalse(repo.loggedIn());
        // The error state is unchanged by the second attempt.
        assertEquals(2, repo.getErrorState());
    }

    /**
     * Returns an unmanaged repository that has not logged in, with a login handler already
     * registered. The login happens only if a retry policy's autoReLogin lets the library trigger
     * it.
     */
    private ITeamRepository getUnloggedInRepo(boolean badPassword) {
        String uri = Helper.getServerUri(true);
        ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
        assertTrue(!repository.loggedIn());
        repository.registerLoginHandler(getLoginHandler(badPassword));
        return repository;
    }
    
    /**
     * Builds a handler that answers every challenge with the user id from Helper and either the
     * configured password or that password with a suffix appended, so that it cannot match.
     */
    private ILoginHandler getLoginHandler(boolean badPassword) {
        final String userId = Helper.getUserId();
        // The password is assigned once in exactly one branch, which keeps it final for capture by
        // the anonymous handler.
        final String password;
        if (badPassword) {
            // Use a bad password
            password = Helper.getPassword() + "_BadPassword";
        } else {
            // Use a good password
            password = Helper.getPassword();
        }
        // Each challenge returns a new ILoginInfo holding the same two values; the repository
        // argument is ignored.
        ILoginHandler handler = new ILoginHandler() {
            @Override
            public ILoginInfo challenge(ITeamRepository repo) {
                return new ILoginInfo() {
                    @Override
                    public String getUserId() {
                        return userId;
                    }

                    @Override
                    public String getPassword() {
                        return password;
                    }
                };
            }
        };
        return handler;
    }

    /**
     * Creates a contributor item from scratch with fixed name, user id and email. Its item id and
     * working-copy predecessor are freshly generated, so no item on the server matches it.
     */
    private IContributor getContributorWorkingCopy() {
        // createItem is cast to ContributorImpl so that the id and predecessor setters can be
        // reached.
        ContributorImpl contributor = (ContributorImpl) IContributor.ITEM_TYPE.createItem();
        contributor.setName("RetryTest");
        contributor.setItemId(UUID.generate());
        contributor.setUserId("RetryTestUserId");
        contributor.setEmailAddress("retry@test.example");
        contributor.setWorkingCopyPredecessor(UUID.generate());
        return contributor;
    }
    
    /**
     * Allows exactly one retry, with a pause that sleeps for up to a minute. Once the pause has
     * counted itself, the monitor reports cancellation. The test expects the library to interrupt
     * the sleeping pause and end the call with OperationCanceledException, after exactly one
     * pause.
     */
    public void testPauseCancelable() throws Exception {
        repo = login();
        final int[] paused = new int[1];
        final Method methodToRetry = IContributorService.class.getMethod("saveContributor", new Class[]{IContributor.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            private boolean retried = false;
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry)) {
                    // Retry attempts are numbered from 1, so only the first retry is accepted.
                    if (retryAttempt != 1) //We only allow one retry
                        throw new IllegalStateException("Retrying too many times " + retryAttempt); //$NON-NLS-1$
                    // Incrementing before the sleep matters: the monitor reports cancellation only
                    // while paused[0] is 1. Counting after the sleep would leave it reporting not
                    // canceled for the whole minute.
                    paused[0]++;
                    try {
                        // If the sleep runs to its end without an interrupt, this throws, so the
                        // test passes only when cancellation cuts the pause short.
                        Thread.sleep(60000); //Sleep for a minute so we're prompted for cancellation
                        throw new IllegalStateException("pause was not interrurpted");
                    } catch (InterruptedException e) {
                        // This is expected
                    }
                }
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                // Unlike testNoRetry, an ItemNotFoundException from saveContributor is retryable
                // here.
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry) && e instanceof ItemNotFoundException) {
                    if(retried)
                        throw new IllegalStateException("Asking to retry too many times"); //$NON-NLS-1$
                    return true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry))
                    return 4;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        IContributorService contributorService = (IContributorService) ((IClientLibraryContext)repo).getServiceInterface(IContributorService.class);
        final IContributor contributorWorkingCopy = (IContributor) repo.loggedInContributor().getWorkingCopy();
        ((ContributorImpl)contributorWorkingCopy).setItemId(UUID.generate());
        // The monitor shares the paused array with the policy; that array is how it learns when to
        // report cancellation.
        IProgressMonitor cancelationMonitor = getProgressMonitor(paused);
        try {
            // Cancellation during the pause is expected to surface as OperationCanceledException,
            // not as the underlying ItemNotFoundException.
            callCancelableService(cancelationMonitor, new IServiceRunnable() {
                @Override
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return contributorService.saveContributor(contributorWorkingCopy);
            }});
            fail("Contributor should not exist"); //$NON-NLS-1$
        } catch (OperationCanceledException e) {
            //This is expected to be cancellable
        }
        // A count of 1 confirms the call stopped after its first pause.
        assertEquals(1, paused[0]);
    }
    
    /**
     * Every method is a no-op except isCanceled, which returns true exactly when paused[0] equals
     * 1. It reports not canceled before the first pause, and also again if the count ever passed
     * 1.
     */
    private IProgressMonitor getProgressMonitor(final int[] paused) {
        IProgressMonitor cancelationMonitor = new IProgressMonitor() {
            @Override
            public void beginTask(String name, int totalWork) {}
            @Override
            public boolean isCanceled() {
                if(paused[0] == 1)
                    return true;
                return false;
            }
            @Override
            public void done() {}
            @Override
            public void internalWorked(double work) {}
            @Override
            public void setCanceled(boolean canceled) {}
            @Override
            public void setTaskName(String name) {}
            @Override
            public void subTask(String name) {}
            @Override
            public void worked(int work) {}
        };
        return cancelationMonitor;
    }

    /**
     * The library method takes the runnable first and the monitor second. The auto-login tests
     * pass a null monitor here.
     */
    private Object callCancelableService(IProgressMonitor progressMonitor, final IServiceRunnable serviceRunnable) throws TeamRepositoryException {
    return  ((IClientLibraryContext) repo).callCancelableService(serviceRunnable, progressMonitor);
    }
    
    /**
     * Every save fails with ItemNotFoundException, and the policy allows 4 retries. The expected
     * trace: attempt 1 fails, query 1, pause 1; this repeats up to pause 4; attempt 5 fails, query
     * 5, and with the limit reached the exception propagates. That gives 4 pauses and 5 queries.
     */
    public void testRetry() throws Exception {
        repo = login();
        final int[] retried = new int[1];
        final int[] paused = new int[1];
        final Method methodToRetry = IContributorService.class.getMethod("saveContributor", new Class[]{IContributor.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry)) {
                    // No pause may go past the 4 retries the policy allows.
                    if (retryAttempt > getMaxRetries(service, methodToRetry))
                        throw new IllegalStateException("Retrying too many times " + retryAttempt); //$NON-NLS-1$
                    // Pauses must come in order from 1: pause n arrives when n - 1 pauses have
                    // already been counted, so a skipped or repeated attempt number fails.
                    if (retryAttempt != paused[0]+1)
                        throw new IllegalStateException("Attempting retry " + retryAttempt + " but paused already " + paused[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    paused[0]++;
                }
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry) && e instanceof ItemNotFoundException) {
                    retried[0]++;
                    return true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry))
                    return 4;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        IContributorService contributorService = (IContributorService) ((IClientLibraryContext)repo).getServiceInterface(IContributorService.class);
        IContributor contributorWorkingCopy = (IContributor) repo.loggedInContributor().getWorkingCopy();
        ((ContributorImpl)contributorWorkingCopy).setItemId(UUID.generate());
        try {
            contributorService.saveContributor(contributorWorkingCopy);
            fail("Contributor should not exist"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // this is expected once the retries are exhausted
        }
        assertEquals(4, paused[0]);
        assertEquals(5, retried[0]); // isRetryable is queried once more than the number of pauses
    }
    
    /**
     * The policy calls every failure retryable with 4 retries, but a pause throws. A REST get of a
     * missing contributor must raise ItemNotFoundException with no pause at all.
     */
    public void testNoRetryOnRestService() throws Exception {
        repo = login();
        final int[] retried = new int[1];
        final int[] paused = new int[1];
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                paused[0]++;
                // A pause would abort the call with this IllegalStateException, which the catch
                // below does not handle, so the test would fail.
                throw new IllegalStateException("Attempting pause before retry " + retryAttempt + " " + service + "." + method.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                retried[0]++;
                return true;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                return 4;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        // The item REST service proxy is cast to ITeamRestServiceClient to reach its raw
        // connections.
        ITeamRestServiceClient itemRestService = (ITeamRestServiceClient) ((IClientLibraryContext)repo).getServiceInterface(IItemRestService.class);
        // Asking for a contributor that does not exist
        IContributorHandle contributorHandle = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null);
        // The location points at a contributor handle with a freshly generated id on this
        // repository, so no item exists there.
        Location location = Location.itemLocation(contributorHandle, repo.getRepositoryURI());
        IRestClientConnection connection = itemRestService.getConnection(location);
        try {
            // The missing item may be reported by doGet or by unmarshall; both are inside the try.
            Response response = connection.doGet();
            connection.unmarshall(response.getResponseStream());
            fail("Contributor should not exist"); //$NON-NLS-1$
        } catch (ItemNotFoundException e) {
            // this is expected, REST service calls are not retried
        }
        // Zero pauses confirms the REST path was not retried.
        assertEquals(0, paused[0]);
    }
    
    /**
     * Checks the policy a repository has before any is set, without calling the server. The
     * default policy refuses auto-login, allows zero retries, and does not treat even a
     * RetryableDatabaseException as retryable. The bad-password repository is never logged in;
     * tearDown still calls logout on it.
     */
    public void testDefaultRetryPolicy() throws Exception {
        repo = getUnloggedInRepo(true);
        Method method = IContributorService.class.getMethod("saveContributor", new Class[]{IContributor.class}); //$NON-NLS-1$
        IRetryPolicy retryPolicy = repo.getRetryPolicy();
        assertEquals(IRetryPolicy.DEFAULT, retryPolicy);
        assertFalse(retryPolicy.autoReLogin());
        assertEquals(0, retryPolicy.getMaxRetries(IContributorService.class.getName(), method));
        assertFalse(retryPolicy.isRetryable(IContributorService.class.getName(), method, new RetryableDatabaseException()));
    }

    /**
     * Storing content against a freshly generated UUID that the server cannot know makes each put
     * fail with a TeamServiceException. With 4 retries allowed, the expected counts are 4 pauses
     * and 5 queries, as in testRetry.
     */
    public void testContentManagerPut() throws Exception {
        repo = login();
        final int[] retried = new int[1];
        final int[] paused = new int[1];
        // The content manager's store is counted through the direct-writing content service's
        // put(TeamContent).
        final Method methodToRetry = IDirectWritingContentService.class.getMethod("put", new Class[]{TeamContent.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry)) {
                    if (retryAttempt > getMaxRetries(service, methodToRetry))
                        throw new IllegalStateException("Retrying too many times " + retryAttempt); //$NON-NLS-1$
                    if (retryAttempt != paused[0]+1)
                        throw new IllegalStateException("Attempting retry " + retryAttempt + " but paused already " + paused[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    paused[0]++;
                }
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                // The instanceof check here also accepts subclasses of TeamServiceException.
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry) && e instanceof TeamServiceException) {
                    retried[0]++;
                    return true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry))
                    return 4;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        IContentManager contentManager = repo.contentManager();
        // The bytes only need to exist for the store to be attempted; their text is irrelevant.
        byte[] data = ("Some data for testing purposes").getBytes("UTF-8");
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            // Any TeamRepositoryException is accepted below, because the retry counts are what the
            // test checks.
            contentManager.storeContent("application/unknown", null, LineDelimiter.LINE_DELIMITER_NONE, in, UUID.generate(), null);
            fail("Should not be allowed because predecessor does not exist");
        } catch (TeamRepositoryException e) {
            // expected
        }
        assertEquals(4, paused[0]);
        assertEquals(5, retried[0]); // isRetryable is queried once more than the number of pauses
    }

    /**
     * Fetches content whose id is freshly generated, so each get fails with a
     * TeamServiceException. The checksum, length, type and encoding are only filler for the
     * Content object. The counts are 4 pauses and 5 queries, as in the put test; the exception is
     * printed, not asserted.
     */
    public void testContentManagerGet() throws Exception {
        repo = login();
        final int[] retried = new int[1];
        final int[] paused = new int[1];
        // The anonymous policy can capture this without final because it is never reassigned.
        Method methodToRetry = IDirectWritingContentService.class.getMethod("get", new Class[]{String.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry)) {
                    if (retryAttempt > getMaxRetries(service, methodToRetry))
                        throw new IllegalStateException("Retrying too many times " + retryAttempt); //$NON-NLS-1$
                    if (retryAttempt != paused[0]+1)
                        throw new IllegalStateException("Attempting retry " + retryAttempt + " but paused already " + paused[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    paused[0]++;
                }
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry) && e instanceof TeamServiceException) {
                    retried[0]++;
                    return true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IDirectWritingContentService.class.getName()) && method.equals(methodToRetry))
                    return 4;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        IContentManager contentManager = repo.contentManager();
        // The Content is built locally and never fetched from the server.
        Content content = RepositoryFactory.eINSTANCE.createContent();
        content.setContentId(UUID.generate());
        content.setChecksum(100);
        content.setContentLength(256);
        content.setContentType("application/unknown");
        content.setCharacterEncoding("UTF-8");
        try {
            OutputStream outStream = new ByteArrayOutputStream();
            contentManager.retrieveContent(content, outStream, null);
            fail("Should not be allowed because it doesn't exist.");
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
        assertEquals(4, paused[0]);
        assertEquals(5, retried[0]); // isRetryable is queried once more than the number of pauses
    }
    
    /**
     * Allows one retry whose pause sleeps for up to three minutes, and saves through the
     * contributor manager with a monitor. The monitor reports cancellation only when it is polled
     * from a thread whose stack has a class named like MonitorJob while the pause is running. The
     * test expects the pause to be interrupted and the save to end in OperationCanceledException.
     */
    public void testPauseCancellation() throws Exception {
        repo = login();
        final boolean[] paused = new boolean[1];
        final boolean[] interrupted = new boolean[1];
        final Method methodToRetry = IContributorService.class.getMethod("saveContributor", new Class[]{IContributor.class}); //$NON-NLS-1$
        repo.setRetryPolicy(new IRetryPolicy() {
            @Override
            public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry)) {
                    if (retryAttempt > getMaxRetries(service, methodToRetry))
                        throw new IllegalStateException("Retrying too many times " + retryAttempt); //$NON-NLS-1$
                    try {
                        // The flag is set before sleeping so that a monitor polled during the
                        // sleep can see that a pause is in progress.
                        paused[0] = true;
                        Thread.sleep(3*60*1000);//Sleep for three minutes
                    } catch (InterruptedException e) {
                        // This is what the test finally asserts: the sleep was cut short rather
                        // than running its full three minutes.
                        interrupted[0] = true;
                    }
                    // Cleared after the sleep, whether or not it was interrupted.
                    paused[0]=false;
                }
            }

            @Override
            public boolean isRetryable(String service, Method method, Throwable e) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry) && e instanceof ItemNotFoundException) {
                    return true;
                }
                return false;
            }

            @Override
            public int getMaxRetries(String service, Method method) {
                if (service.equals(IContributorService.class.getName()) && method.equals(methodToRetry))
                    return 1;
                // else no retries for other services;
                return 0;
            }

            @Override
            public boolean autoReLogin() {
                return false;
            }
        });
        final IContributor contributorWorkingCopy = (IContributor) repo.loggedInContributor().getWorkingCopy();
        ((ContributorImpl)contributorWorkingCopy).setItemId(UUID.generate());
        IProgressMonitor progress = new IProgressMonitor() {

            // Once set, this flag is never cleared, so isCanceled keeps returning true after the
            // pause flag goes back to false.
            private boolean isCancelled = false;

            @Override
            public void done() {
            }
            @Override
            public void beginTask(String name, int totalWork) {
            }
            @Override
            public void setTaskName(String name) {
            }
            @Override
            public void subTask(String name) {
            }
            @Override
            public void worked(int work) {
            }
            @Override
            public boolean isCanceled() {
                // A new Exception captures the calling thread's stack, which lets the monitor tell
                // which thread is polling it.
                Exception e = new Exception();
                e.fillInStackTrace();
                // Both the frame match and the pause flag are required; a match outside a pause
                // leaves the monitor not canceled.
                for(StackTraceElement element : e.getStackTrace())
                    if(element.getClassName().contains("MonitorJob") && paused[0]) { //$NON-NLS-1$
                        isCancelled = true;
                        break;
                    }
                return isCancelled;
            }
            @Override
            public void setCanceled(boolean value) {
            }
            @Override
            public void internalWorked(double work) {
            }
        };
        try {
            repo.contributorManager().saveContributor(contributorWorkingCopy, progress);
            fail("Contributor should not exist"); //$NON-NLS-1$
        } catch (OperationCanceledException e) {
            // this is expected
        }
        // A true value proves the cancellation interrupted the sleeping pause.
        assertTrue(interrupted[0]);
    }
}
