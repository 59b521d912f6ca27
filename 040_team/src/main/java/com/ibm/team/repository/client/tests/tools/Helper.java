package com.ibm.team.repository.client.tests.tools;

import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.tests.login.DebugModesTest;
import com.ibm.team.repository.client.tests.progress.ProgressTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.traceservice.ITraceService;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.InsecureProtocolException;
import com.ibm.team.repository.common.transport.LenientCertificateValidator;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ILogContributorHandle;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.ITeamHandle;
import com.ibm.team.repository.tests.common.service.IChangeEventTestService;
import com.ibm.team.repository.tests.common.service.ILogService;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;

import junit.framework.TestCase;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Helper extends TestCase {

    private static Log logger= LogFactory.getLog(Helper.class);

    /**
     * The address of the server under test
     */
    public static String SERVER_ADDRESS = System.getProperty("server.address","localhost");

    /**
     * The server port, as a string
     */
    public static String SERVER_PORT = System.getProperty("server.port", "9080");

    /**
     * The secure server port, as a String
     */
    public static String SERVER_PORT_SECURE = System.getProperty("server.port.secure", "9443");

    /**
     * URI of the server under test, using remote tcp access
     */
    public static String SERVER_URI_REMOTE = "http://" + SERVER_ADDRESS + ':' + SERVER_PORT + "/jazz/"; 

    /**
     * SSL variant of the above
     */
    public static String SERVER_URI_REMOTE_SECURE = "https://" + SERVER_ADDRESS + ':' + SERVER_PORT_SECURE + "/jazz/secure/"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Scheme used for in-VM access
     */
    public static final String LOCAL_SCHEME = "local:"; //$NON-NLS-1$

    /**
     * URI of the server under test using in-VM access.
     */
    public static final String SERVER_URI_LOCAL = LOCAL_SCHEME + "//com.ibm.team.repository.common/"; //$NON-NLS-1$

    /**
     * Maximum number of items to be returned in each query page
     */
    private static final int QUERY_PAGE_SIZE = 100;

    /**
     * The name of a valid user of the repository under test
     */
    private static final String SERVER_USER = System.getProperty("server.user", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The user's password in the repository under test
     */
    private static final String SERVER_PASSWORD = System.getProperty("server.password", "ADMIN"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The proxy host under which to run tests
     */
    private static final String PROXY_HOST = System.getProperty("proxy.host"); //$NON-NLS-1$

    /**
     * The proxy port under which to run tests
     */
    private static final Integer PROXY_PORT =  Integer.getInteger("proxy.port"); //$NON-NLS-1$

    /**
     * The proxy type under which to run tests
     */
    private static final String PROXY_TYPE = System.getProperty("proxy.type"); //$NON-NLS-1$

    /**
     * The proxy user under which to run tests
     */
    private static final String PROXY_USER = System.getProperty("proxy.user"); //$NON-NLS-1$
    /**
     * The proxy password under which to run tests
     */
    private static final String PROXY_PASSWORD = System.getProperty("proxy.password"); //$NON-NLS-1$

    /**
     * System property for creds file location
     */
    private static final String CREDS_FILE_PATH_PROP = System.getProperty("com.ibm.team.repository.client.credsFile.path"); //$NON-NLS-1$

    /**
     * System property containing password on creds file
     */
    private static final String CREDS_FILE_PATH_PASSWORD_PROP = System.getProperty("com.ibm.team.repository.client.credsFile.password"); //$NON-NLS-1$

    /**
     * Enable Kerberos login
     */
    public static final boolean KERBEROS_ENABLED = Boolean.getBoolean("com.ibm.team.repository.client.login.kerberos"); //$NON-NLS-1$

    /**
     * The name of the standard first team
     */
    public static final String STRING_TEAM_NAME_1 = "Team 1"; //$NON-NLS-1$
    /**
     * The name of the standard second team
     */
    public static final String STRING_TEAM_NAME_2 = "Team 2"; //$NON-NLS-1$
    /**
     * The display name of the standard first contributor
     */
    public static final String STRING_CONTRIBUTOR_NAME_1 = "Contributor 1"; //$NON-NLS-1$
    public static final String STRING_CONTRIBUTOR_NICKNAME_1 = "Nickname 1"; //$NON-NLS-1$
    
    /**
     * The sample Workspace
     */
    public static final String SAMPLE_WORKSPACE = "com.ibm.team.repository.client.tests.api.sampleWorkspace"; //$NON-NLS-1$

    private static IItemQuery createTeamByNameQuery() {
        BaseTeamQueryModel.TeamQueryModel teamQueryModel = BaseTeamQueryModel.TeamQueryModel.ROOT;
        IItemQuery teamByNameQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(teamQueryModel);
        teamByNameQuery.filter(teamQueryModel.name()._eq(teamByNameQuery.newStringArg()));
        return teamByNameQuery;
    }

    public static void delete(File file) {
        if(file.isDirectory()) {
            String[] children = file.list();
            if(children == null)
                throw new RuntimeException(new IOException(file.toString()));
            for(int i = 0; i < children.length; ++i)
                delete(new File(file, children[i]));
        }

        file.delete();
    }

    public static void delete(ITeamRepository repo, IContributorHandle c) {
        try {
            repo.contributorManager().deleteContributor(c, null);
        } catch (TeamRepositoryException ex) {
            logger.warn("Unable to delete contributor", ex);
        }
    }

    public static void delete(ITeamRepository repo, ILogContributorHandle c) {
        try {
            getLogService(repo).delete(c);
        } catch (TeamRepositoryException ex) {
            logger.warn("Unable to delete contributor", ex);
        }
    }

    public static void delete(IContributorHandle c) {
        if (c == null)
            return;

        if (!(c.getOrigin() instanceof ITeamRepository))
            throw new IllegalStateException("Unexpected origin value on specified contributor");
        delete((ITeamRepository) c.getOrigin(), c);
    }

    public static void delete(ILogContributorHandle c) {
        if (c == null)
            return;

        if (!(c.getOrigin() instanceof ITeamRepository))
            throw new IllegalStateException("Unexpected origin value on specified contributor");
        delete((ITeamRepository) c.getOrigin(), c);
    }

    public static void delete(ITeamRepository repo, IChangeEventHandle c) {
        try {
            IChangeEventTestService changeEventService = (IChangeEventTestService)((IClientLibraryContext)repo).getServiceInterface( IChangeEventTestService.class );
            changeEventService.delete(c);
        } catch (TeamRepositoryException ex) {
            logger.warn("Unable to delete changeEvent", ex);
        }
    }

    public static void delete(IChangeEventHandle c) {
        if (c == null)
            return;

        if (!(c.getOrigin() instanceof ITeamRepository))
            throw new IllegalStateException("Unexpected origin value on specified contributor");
        delete((ITeamRepository) c.getOrigin(), c);
    }

    public static void delete(ITeamRepository repo, ITeamHandle t) {
        try {
            getLogService(repo).delete(t);
        } catch (TeamRepositoryException ex) {
            logger.warn("Unable to delete team", ex);
        }
    }

    public static void delete(ITeamHandle t) {
        if (t == null)
            return;

        if (!(t.getOrigin() instanceof ITeamRepository))
            throw new IllegalStateException("Unexpected origin value on specified contributor");
        delete((ITeamRepository) t.getOrigin(), t);
    }

    public static ITeamRepository login(boolean secure) throws TeamRepositoryException {

        return login(secure, false);
    }

    public static ITeamRepository login(boolean secure, boolean shared) throws TeamRepositoryException {

        return login(secure, shared, getUserId(), getPassword() );
    }

    public static ITeamRepository login(boolean secure, String userId, String password) throws TeamRepositoryException {

        return login(secure, false, userId, password);
    }
    
    public static ITeamRepository login(boolean secure, boolean shared, final String userId, final String password) throws TeamRepositoryException {

        ITeamRepository repository = null;
        String uri = getServerUri(secure);
        if (shared) {
            repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
        } else {
            repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
        }
        assertTrue( !repository.loggedIn() );
        repository.registerLoginHandler(new ITeamRepository.ILoginHandler() {

            public ILoginInfo challenge(ITeamRepository repo) {

                return new ILoginInfo() {

                    public String getUserId() {
                        return userId;
                    }

                    public String getPassword() {
                        return password;
                    }
                };

            }
        });
        setProxy(repository);
        
        repository.login(null);
        assertTrue( repository.loggedIn() );
        return repository;
    }

    private static void setProxy(ITeamRepository repository) {
        if (PROXY_HOST != null) {
            if (PROXY_TYPE == null) {
                throw new IllegalArgumentException("proxy type not specified");
            }
            if (PROXY_PORT == null) {
                throw new IllegalArgumentException("proxy port not specified");
            }
            String userName = PROXY_USER;
            if (userName == null)
                userName = "";
            String proxyPassword = PROXY_PASSWORD;
            if (proxyPassword == null)
                proxyPassword = "";
            repository.setProxy(PROXY_HOST, PROXY_TYPE, PROXY_PORT, userName, proxyPassword);
        }
    }

    public static ITeamRepository login(boolean secure, boolean shared, final ILoginInfo2 loginInfo2) throws TeamRepositoryException {

        ITeamRepository repository = null;
        String uri = getServerUri(secure);
        if (shared) {
            repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
        } else {
            repository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(uri);
        }
        assertTrue( !repository.loggedIn() );
        repository.registerLoginHandler(new ILoginHandler2() {

            public ILoginInfo2 challenge(ITeamRepository repositoryParm) {
                return loginInfo2;
            }
        });
        setProxy(repository);
        repository.login(null);
        assertTrue( repository.loggedIn() );
        return repository;
    }

    public static ITeamRepository login() throws TeamRepositoryException {
        try {
            return login(false);
        } catch (InsecureProtocolException e) {
            // retry with a secure connection
            return login(true);
        }
    }

    public static String getServerUri() {
        return getServerUri(false);
    }

    public static String getServerUri(boolean secure) {
        // check for property
        String serverUri = System.getProperty("server.uri");
        // if it does not match requested security property, then disregard
        if (serverUri != null) {
            if (secure && !serverUri.startsWith("https")) {
                serverUri = null;
            }
        }
        // otherwise, guess based on property
        if (serverUri == null) {
            if(System.getProperty("com.ibm.team.core.tests.repo") != null) {
                serverUri = SERVER_URI_LOCAL;
                if (secure) {
                    serverUri += "/secure";
                }
            } else if(!secure) {
                serverUri = SERVER_URI_REMOTE;
            } else {
                serverUri = SERVER_URI_REMOTE_SECURE;
            }
        }
        ITeamServer teamServer= TeamServerFactory.INSTANCE.newTeamServerFromURL(serverUri, LenientCertificateValidator.INSTANCE);
        serverUri= teamServer.getRepositoryURL();
        
        return serverUri;
    }

    public static ITraceService getTraceService(){
        ITeamServer teamServer= TeamServerFactory.INSTANCE.newTeamServerFromURL(Helper.getServerUri(), LenientCertificateValidator.INSTANCE);
        ITeamService service = teamServer.getService(ITraceService.class);
        return service == null ? null : (ITraceService) service.getImplementation();
    }

    public static String getUserId() {
        return SERVER_USER;
    }

    public static String getPassword() {
        return SERVER_PASSWORD;
    }

    public static String getCredsFilePath() {
        return CREDS_FILE_PATH_PROP;
    }

    public static String getCredsFilePassword() {
        return CREDS_FILE_PATH_PASSWORD_PROP;
    }

    /**
     * Set up the login handler for the given repository
     *
     * @param repo The repository in question
     */
    public static void initLoginHandler(ITeamRepository repo) {
        initLoginHandler(repo, getUserId(), getPassword());
    }

    public static void initLoginHandler(ITeamRepository repo, String userId, String password) {
        final String userID = userId;
        final String pass = password;
        repo.registerLoginHandler(new ITeamRepository.ILoginHandler() {

            public ILoginInfo challenge(ITeamRepository repository) {
                return new ILoginInfo() {

                    public String getUserId() {
                        return userID;
                    }

                    public String getPassword() {
                        return pass;
                    }
                };

            }
        });
    }

    /**
     * 
     * @param repo active repository 
     * @param name
     *            name of team, or null to use a default name of "Team 1"
     * @return saved, immutable team
     * @throws TeamRepositoryException
     */

    public static ITeam createTeam(ITeamRepository repo, String name) throws TeamRepositoryException {
        if(name == null)
            name = STRING_TEAM_NAME_1;
        ITeam team = (ITeam) ITeam.ITEM_TYPE.createItem();
        team.setName(uniqueName(name));
        team.setContextId(IContext.PUBLIC);

        team = (ITeam) getLogService(repo).save(team);
        team.makeImmutable();

        return team;
    }
    
    /**
     * create a unique contributor with the supplied name
     *
     * @param name of contributor, or null to use a default of "Contributor 1"
     * @return the created Contributor
     */
    public static IContributor createContributor(ITeamRepository repository, String name) {

        // null to use a default
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        // create a contributor
        return createContributor(repository, name, name + "@domain.com"); //$NON-NLS-1$
    }

    /**
     * create a unique contributor with the supplied name, without an email
     * address
     *
     * @param name of contributor, or null to use a default of "Contributor 1"
     * @return the created Contributor
     */
    public static IContributor createContributorNoEmail(ITeamRepository repository, String name) {

        // null to use a default
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        // create a contributor
        return createContributor(repository, name, null);
    }
    
    public static IContributor createContributor(ITeamRepository repository, String name, String email) {

        // null to use a default
        IContributor contributor = null;
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        try {

            // create a contributor
            contributor = (IContributor)(IContributor.ITEM_TYPE.createItem());
            name = uniqueName(name);
            contributor.setName(name);

            contributor.setUserId(name);
            contributor.setEmailAddress(email);
            contributor.setContextId(IContext.PUBLIC);
            repository.contributorManager().saveContributor(contributor, null);
            
        } catch (TeamRepositoryException e) {
            assertTrue("failed to create contributor " + e, false); //$NON-NLS-1$
        }

        return contributor;
    }
    
    public static IChangeEvent createChangeEvents(ITeamRepository repo, int num, String category, IItemHandle item, Timestamp expirationDate)
            throws Exception {
        if (num < 1)
            throw new IllegalArgumentException("num must not be negative"); //$NON-NLS-1$
        //create specified number of change events
        IChangeEvent ce = null;
        IChangeEventTestService changeEventService = (IChangeEventTestService)((IClientLibraryContext)repo).getServiceInterface( IChangeEventTestService.class );

        for (int i=0; i < num; ++i) {
            ce = IChangeEvent.FACTORY.newInstance(null);
            if (category != null) {
                ce.setCategory(category);
            }
            if (item != null) {
                ce.setItem(item);
            }
            if (expirationDate != null) {
                ce.setExpiration(expirationDate);
            }
            ce = changeEventService.save(ce);
        }

        return ce;
    }
    
    /**
     * create a unique contributor with the supplied name
     * 
     * @param name of contributor, or null to use a default of "Contributor 1"
     * @param optionalTeamToJoin team to join, or null
     * @return saved, immutable Contributor
     */
    public static ILogContributor createLogContributor(ITeamRepository repository, String name, ITeamHandle optionalTeamToJoin) {
    	// null to use a default
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        // create a contributor
        return createLogContributor(repository, name, name + "@domain.com", optionalTeamToJoin); //$NON-NLS-1$
    }
    
    /**
     * create a unique contributor with the supplied name, without an email address
     * 
     * @param name of contributor, or null to use a default of "Contributor 1"
     * @param optionalTeamToJoin team to join, or null
     * @return saved, immutable Contributor
     */
    public static ILogContributor createLogContributorNoEmail(ITeamRepository repository, String name, ITeamHandle optionalTeamToJoin) {
    	// null to use a default
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        // create a contributor
        return createLogContributor(repository, name, null, optionalTeamToJoin);
    }
    
    public static ILogContributor createLogContributor(ITeamRepository repo, String name, String email,ITeamHandle optionalTeamToJoin) {

        // null to use a default
        ILogContributor contributor = null;
        if (name == null) {
            name = uniqueName(STRING_CONTRIBUTOR_NAME_1);
        }

        try {

            // create a contributor
            contributor = (ILogContributor) (ILogContributor.ITEM_TYPE.createItem());
            name= uniqueName(name);
            contributor.setName(name);
            contributor.setUserId(name);
            contributor.setEmailAddress(email);
            contributor.setContextId(IContext.PUBLIC);
            contributor = (ILogContributor) getLogService(repo).save(contributor);
            contributor.makeImmutable();

            if(optionalTeamToJoin != null)
            	addMember(repo, optionalTeamToJoin, contributor);

        } catch (TeamRepositoryException e) {
            assertTrue("failed to create contributor " + e, false); //$NON-NLS-1$
        }

        return contributor;
    }
    
    public static void addMember(ITeamRepository repository, ITeamHandle teamHandle, ILogContributorHandle contributorHandle) throws TeamRepositoryException{
    	ITeam team= (ITeam) repository.itemManager().fetchCompleteItem(teamHandle, 2, null);
    	team= (ITeam) team.getWorkingCopy();
    	team.addMember(contributorHandle);
    	getLogService(repository).save(team);
    }

    public static void verifyTeamNew(ITeam team, String name) {
        assertEquals( ((ItemType) team.getItemType()).getName(), "Team"); //$NON-NLS-1$
        assertEquals(((ItemType) team.getItemType()).getNamespaceURI() , "com.ibm.team.repository" ); //$NON-NLS-1$
        assertNotNull( team.getItemId() );
        assertNull( team.getStateId() );
        assertTrue( team.isWorkingCopy() );
        assertEquals( team.getName(), name );
        assertTrue( team.members().isEmpty() );
        assertNull( team.modified() );
        assertNull( team.getModifiedBy() );
        assertNull( team.getPredecessorState() );
        assertNull( team.getMergePredecessorState() );
    }

    public static void verifyTeamFirstSave(ITeam team, String name, UUID itemId) {
        assertEquals( team.getItemId(), itemId );
        assertEquals( ((ItemType) team.getItemType()).getName(), "Team" ); //$NON-NLS-1$
        assertEquals(((ItemType) team.getItemType()).getNamespaceURI(), "com.ibm.team.repository"); //$NON-NLS-1$
        assertEquals( team.getItemId(), itemId );
        assertNotNull( team.getStateId() );
        assertTrue( !team.isWorkingCopy() );
        assertEquals( team.getName(), name );
        assertTrue( team.members().isEmpty() );
        assertNull( team.modified() );
        assertNull( team.getModifiedBy() );
        assertNull( team.getPredecessorState() );
        assertNull( team.getMergePredecessorState() );
    }

    public static void verifyTeamSimilar(ITeam team1, ITeam team2) {
        assertTrue( team1.getName().equals( team2.getName() ) );
        verifyEObjectSimilar((EObject)team1, (EObject)team2, new EStructuralFeature[]{
                RepositoryPackage.eINSTANCE.getItem_Modified(),
                RepositoryPackage.eINSTANCE.getItem_ModifiedBy()
        });
    }

    public static void verifyEObjectSimilar(EObject actual, EObject expected, EStructuralFeature[]exclusions){
        EClass actualEClass= actual.eClass();
        assertEquals(actualEClass, expected.eClass());
        /*
         * compare the features one at a time
         */
        for (Iterator iFeatures = actualEClass.getEAllStructuralFeatures().iterator(); iFeatures.hasNext();) {
            EStructuralFeature feat = (EStructuralFeature) iFeatures.next();

            boolean omit = false;
            for (int i = 0; i < exclusions.length && ! omit; i++) {
                EStructuralFeature feature = exclusions[i];
                omit = (feat == feature);
                if (omit) {
                    break;
                }
            }

            if (! omit) {
                Object actualValue = actual.eGet(feat);
                if (actualValue == null) {
                    assertTrue(feat.getName(),expected.eGet(feat) == null);
                } else {
                    assertTrue(feat.getName(), actualValue.equals(expected.eGet(feat)));
                }
            }
        }
    }
    
    public static void verifyContributorFirstSave(IContributor contributor, String name, String nickname, UUID itemId) {
        assertEquals( contributor.getItemId(), itemId );
        assertEquals( ((ItemType)contributor.getItemType()).getName(), "Contributor" ); //$NON-NLS-1$
        assertEquals( ((ItemType)contributor.getItemType()).getNamespaceURI(), "com.ibm.team.repository" ); //$NON-NLS-1$
       
        assertNotNull( contributor.getStateId() );
        assertTrue( !contributor.isWorkingCopy() );
        assertEquals( contributor.getName(), name );
       
        assertNull( contributor.modified() );
        assertNull( contributor.getModifiedBy() );
        assertNull( contributor.getPredecessorState() );
        assertNull( contributor.getMergePredecessorState() );
    }

    public static void verifyContributorSimilar(IContributor contributor1, IContributor contributor2) {
        assertEquals( contributor1.getName(),contributor2.getName() );
        
        verifyEObjectSimilar((EObject)contributor1,(EObject)contributor2, new EStructuralFeature[]{
                RepositoryPackage.eINSTANCE.getItem_Modified(),
                RepositoryPackage.eINSTANCE.getItem_ModifiedBy()
        } );
    }

    public static ITeam findTeam(ITeamRepository repository, String exactName) throws TeamRepositoryException {
        if (exactName == null)
            throw new IllegalStateException();

        IItemQuery query = createTeamByNameQuery();
        IItemQueryPage page = getQueryService(repository).queryItems(query, new Object[] { exactName }, QUERY_PAGE_SIZE);
        if (page.getSize() == 0)
            throw new ItemNotFoundException();
        ITeam team = (ITeam) repository.itemManager().fetchCompleteItems(page.getItemHandles(),
            2, null).get(0);
        return team;
    }

    /**
     * Append a randomly-generated {@link UUID} to prefix
     *
     * @param prefix
     * @return the concatenated result to ensure a unique string
     */
    public static String uniqueName(String prefix) {
        prefix = (prefix == null) ? "" : prefix; //$NON-NLS-1$
        return prefix + UUID.generate().getUuidValue();
    }

    /**
     * Verifies that the specified runnable can be cancelled.
     *
     * @param repo the repository the runnable talks to
     * @param clientRunner the runnable to be tested
     * @throws InterruptedException
     */
    public static void validateCancellationOnServiceInterface(final ITeamRepository repo,
            DebugModesTest.IRunnableWithProgress clientRunner) throws InterruptedException {
        repo.setDebugMode(1);
        repo.setConnectionTimeout(2);
        //Initialize the statistics subsystem by getting a sample.
        repo.statistics().getStatisticValue(
                                          "com.ibm.team.repository.beingCalledContext",
                                          repo,
                                          "debugBeingCalledFlag");
        assertEquals("statistic gathering is enabled",true,repo.statistics().enabled());
        //This monitor will be cancelled when the test thread observes that the runnable has started making a service request.
        final ProgressTest.ProgressMonitor monitor = new ProgressTest.ProgressMonitor();
        Thread canceler = new Thread(new Runnable() {
            public void run() {
                //Wait until runnable has started the request before canceling it. We detect when this
                //happens by repeatedly looking for the debugBeingCalledFlag statistic.
                while(repo.statistics().getStatisticValue("com.ibm.team.repository.beingCalledContext",
                                                          repo,
                                                          "debugBeingCalledFlag") == 0) {
                    try {Thread.sleep(100);} catch (InterruptedException e1) {fail();}
                }
                monitor.setCanceled(true);
            }
        });
        canceler.start();
        //Call the clientRunnable, timing the service call. If the service call takes too much
        //time or the monitor fails to cancel, then the test fails.
        long startTime = System.currentTimeMillis();
        try {
            clientRunner.run(monitor);
        } catch (OperationCanceledException e){
            long elapsedTime = System.currentTimeMillis()-startTime;
            assertTrue(monitor.isCanceled());
            //the cancelation must be picked up within five seconds.
            assertTrue(elapsedTime < 5000);
            return;
        } catch (TeamRepositoryException e) {
            //continue on to call some fail method
        }
        fail();
        canceler.join();
    }

    public static ILogService getLogService(ITeamRepository repo) {
        return (ILogService)((IClientLibraryContext)repo).getServiceInterface( ILogService.class );
    }
    
    private static IQueryService getQueryService(ITeamRepository repo) {
        return (IQueryService)((IClientLibraryContext)repo).getServiceInterface( IQueryService.class );
    }
}
