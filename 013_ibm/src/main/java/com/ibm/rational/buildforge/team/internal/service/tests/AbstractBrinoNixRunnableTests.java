package com.ibm.rational.buildforge.team.internal.service.tests;

import com.ibm.rational.buildforge.team.internal.service.BrinoNixBuildLoopRunnable;
import com.ibm.rational.buildforge.team.internal.service.BrinoNixEventPollerRunnable;
import com.ibm.rational.buildforge.team.internal.service.IBrinoNixConnection;
import com.ibm.rational.buildforge.team.internal.service.IBrinoNixConnectionFactory;
import com.ibm.rational.buildforge.team.internal.service.RTC;
import com.ibm.rational.buildforge.team.internal.service.tests.helper.MockBuildHelper;
import com.ibm.rational.buildforge.team.internal.service.tests.helper.MockBuildHolder;
import com.ibm.rational.connector.brinonix.common.builddefinition.BrinoNixEngineConfigurationData;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.builddefinition.BuildConfigurationRegistry;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineActivity;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildScmService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildDefinitionTemplateExtensionManager;
import com.ibm.team.build.internal.common.model.BuildDefinition;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.build.internal.common.model.IBuildResultContributions;
import com.ibm.team.build.internal.service.IInternalTeamBuildRequestService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IAsynchronousTaskSchedulerService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.tests.setup.SCMHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for BrinoNix build engine tests
 *
 */
public class AbstractBrinoNixRunnableTests extends AbstractBuildRemoteServiceTestCase {

    protected static final String BRINONIX_COMPONENT_ID = "com.ibm.rational.buildforge.connector"; //$NON-NLS-1$

    protected static final String BF_BUILD_ENGINE_TEMPLATE = "com.ibm.rational.connector.brinonix.engine.template"; //$NON-NLS-1$

    protected static final String MOCK_BUILD_TAG = "MOCK_BUILD_TAG"; //$NON-NLS-1$

    /**
     * 20 minutes in ms (1000 * 60 * 20 = 1,200,000). The mock event poller uses it when no timeout
     * is given.
     */
    private static final long DEFAULT_TIMEOUT = 1000*60*20; // 20 min

    protected RTC fRTC;

    protected ServicesLayerConfigReader.ServicesLayerConfig fConfig;

    protected ITeamBuildService fBuildService;

    protected IInternalTeamBuildService fInternalBuildService;

    protected IInternalTeamBuildRequestService fRequestService;

    protected IScmService fScmService;

    protected MockBuildHolder fBFBuild;

    /**
     * <p>
     * Engine password for which the mock event poller hands out a connection.
     */
    public static final String FETCHED_PASSWORD = "FETCHED_CLEARTEXT_PASSWORD"; //$NON-NLS-1$

    protected IComponent fComponent;

    protected IWorkspace fStream;

    protected IWorkspace fWorkspace;


    /**
     * @param name the test name
     */
    public AbstractBrinoNixRunnableTests(String name) {
        super(name);
    }

    /**
     * Looks up the services, creates the RTC helper container, unschedules the
     * BrinoNix tasks, reads the test configuration and cleans up the repository
     * before setting up the process area.
     */
    @Override
    protected void setUp() throws Exception {

        super.setUp();

        // The services are kept in fields so the helpers and the mock runnables share the same
        // instances.
        fBuildService = (ITeamBuildService) getService(ITeamBuildService.class);
        fInternalBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
        fRequestService = (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class);

        fScmService = (IScmService) getService(IScmService.class);

        // Get the container for the BrinoNix builder.
        // This container contains all the RTC helpers needed for the builder
        fRTC = new RTC(
                getRepositoryItemService(),
                fBuildService,
                fInternalBuildService,
                (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class),
                (IServerQueryService) getService(IServerQueryService.class),
                (IContentService) getService(IContentService.class),
                (ITeamBuildScmService) getService(ITeamBuildScmService.class)
                );

        // Unschedule these tasks
        IAsynchronousTaskSchedulerService schedulerService = (IAsynchronousTaskSchedulerService) getService(IAsynchronousTaskSchedulerService.class);
        // The scheduled build loop and event poller are removed so that only the runnables the
        // tests create act on the test items. The second id equals the event poller task's
        // TASK_ID.
        schedulerService.unschedule(BRINONIX_COMPONENT_ID, "BrinoNixBuildLoopTask"); //$NON-NLS-1$
        schedulerService.unschedule(BRINONIX_COMPONENT_ID, "BrinoNixEventPollerTask"); //$NON-NLS-1$

        // Get the configuration information.
        fConfig = new ServicesLayerConfigReader().read(getFileContents("configs/test_services_layer.xml")); //$NON-NLS-1$

        // Cleanup
        eliminateAllRelevantItemsFromRepository();
        // The repository is emptied of build items before the process area is set up, so leftovers
        // from earlier runs cannot affect a test.
        setupProcessArea();
    }

    @Override
    protected void tearDown() throws Exception {
        fConfig = null;

        // Cleanup
        eliminateAllRelevantItemsFromRepository();
        // The workspace, which may be a child of the stream, is deleted before the stream. Each
        // field is cleared so a later tearDown does not delete the same item twice.
        if (fWorkspace != null) {
            SCMHelper.deleteWorkspace(fScmService, fWorkspace);
            fWorkspace = null;
        }
        if (fStream != null) {
            SCMHelper.deleteWorkspace(fScmService, fStream);
            fStream = null;
        }
        // The component is only dropped from the field and is not deleted here.
        if (fComponent != null) {
            fComponent = null;
        }

        super.tearDown();
    }

    /**
     * Answer the plugin name where this class is defined.
     *
     * @return the plugin where this class can be found
     */
    protected String getPluginName() {
        return "com.ibm.rational.connector.brinonix.service.tests"; //$NON-NLS-1$
    }

    /**
     * Answer the ITeamBuildRequestService for the receiver
     *
     * <p>Developers are encouraged to add local method as necessary to support test development
     *
     * @return the ITeamBuildRequestService for the receiver
     */
    protected ITeamBuildRequestService getTeamBuildRequestService() {
        return (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
    }

    /**
     * Answer the ITeamBuildService for the receiver
     *
     * <p>Developers are encouraged to add local method as necessary to support test development
     *
     * @return the ITeamBuildService for the receiver
     */
    protected ITeamBuildService getTeamBuildService() {
        return (ITeamBuildService) getService(ITeamBuildService.class);
    }

    /**
     * Answer the IInternalTeamBuildService for the receiver
     *
     * <p>Developers are encouraged to add local method as necessary to support test development
     *
     * @return the IInternalTeamBuildService for the receiver
     */
    protected IInternalTeamBuildService getInternalTeamBuildService() {
        return (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);
    }

    /**
     * Answer the IContentService for the receiver
     *
     * <p>Developers are encouraged to add local method as necessary to support test development
     *
     * @return the IContentService for the receiver
     */
    protected IContentService getContentService() {
        return (IContentService) getService(IContentService.class);
    }

    /**
     * @return the RTC helper container
     */
    public RTC getRTC() {
        return fRTC;
    }



    /**
     * This removes every item of these types in the repository, not only those a test created. It
     * is called both before and after each test.
     */
    protected void eliminateAllRelevantItemsFromRepository() throws TeamRepositoryException {
      deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
      deleteAllItemsOfType(IBuildResult.ITEM_TYPE);
      deleteAllItemsOfType(IBuildRequest.ITEM_TYPE);
      deleteAllItemsOfType(IBuildEngine.ITEM_TYPE);
      deleteAllItemsOfType(IBuildEngineActivity.ITEM_TYPE);   //do these still exist?
      deleteAllItemsOfType(IBuildActivities.ITEM_TYPE);
      deleteAllItemsOfType(IBuildResultContributions.ITEM_TYPE);
    }

    /**
     * Create a BrinoNix build definition.
     *
     * @param id the build definition id
     * @return the saved build definition
     * @throws Exception
     */
    protected IBuildDefinition createBFDefinition(String id) throws Exception {
        final String templateId =
            "com.ibm.rational.connector.brinonix.ui.buildDefinitionTemplate"; //$NON-NLS-1$
        IBuildDefinition buildDefinition = createBuildDefinition(id, getProcessArea());

        // The definition is initialised from this template. The assertion fails the test if the
        // template extension is not registered.
        BuildDefinitionTemplateExtension template = BuildDefinitionTemplateExtensionManager.getInstance().getBuildDefinitionTemplate(templateId);
        assertNotNull(template);
        ((BuildDefinition)buildDefinition).initializeConfiguration(template);

        // The project UUID comes from the test configuration, while the project name is a fixed
        // placeholder.
        buildDefinition.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.project.uuid", //$NON-NLS-1$
                fConfig.getProjectUUID());
        buildDefinition.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.project", //$NON-NLS-1$
                "MOCK BRINONIX PROJECT"); //$NON-NLS-1$

        // save returns the stored copy, and callers must use that copy from here on.
        buildDefinition = (IBuildDefinition) save(buildDefinition);

        return buildDefinition;
    }

    /**
     * Create a new BrinoNix build definition with the SCM properties configured
     *
     * @return A new IBuildDefinition
     * @throws Exception
     */
    protected IBuildDefinition createBFDefinitionWithSCM(String id, boolean createWorkspace, boolean createStream) throws Exception {
        IBuildDefinition definition = createBFDefinition(id);

        // The saved definition is edited through a working copy before the SCM configuration is
        // added.
        definition = (IBuildDefinition)definition.getWorkingCopy();

        // TODO - revisit how to make sure this is the configuration we want...
        // maybe not here!
        IBuildConfigurationElement scmConfig = BuildConfigurationRegistry.getInstance().getBuildConfigurationElement("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
        assertNotNull(scmConfig);
        definition.initializeConfiguration(scmConfig);

        IComponent component = null;

        // A component is made only if a workspace or a stream is wanted, and it is remembered for
        // tearDown.
        if (createWorkspace || createStream) {
            component = SCMHelper.createComponent(fScmService,getProcessArea(),createTestArtifactId("component")); //$NON-NLS-1$
            fComponent = component;
        }

        // A stream is only created inside this branch. So createStream without createWorkspace
        // yields a component but no stream and no workspace UUID property.
        if (createWorkspace) {
            IWorkspace workspace;
            IContributorHandle owner = getContributor("ADMIN"); //$NON-NLS-1$
            if (createStream) {
                IWorkspace stream = SCMHelper.createStream(fScmService,getProcessArea(),createTestArtifactId("stream")); //$NON-NLS-1$
                SCMHelper.addComponent(fScmService, stream, component);
                fStream = stream;
                // With a stream, the build workspace is its child. Otherwise an empty workspace is
                // made and the component is added to it directly.
                workspace = (IWorkspace) SCMHelper.createChildWorkspace(fScmService, owner, stream);
            } else {
                workspace = SCMHelper.createEmptyWorkspace(fScmService,owner,createTestArtifactId("workspace")); //$NON-NLS-1$
                SCMHelper.addComponent(fScmService, workspace, component);
            }

            fWorkspace = workspace;

            // The definition refers to the build workspace by its UUID string.
            definition.setProperty("team.scm.workspaceUUID", workspace.getItemId().getUuidValue()); //$NON-NLS-1$
        }

        definition = (IBuildDefinition) save(definition);

        return definition;
    }

    /**
     * @param id the build engine id
     * @param buildDefinitions the build definitions the engine supports
     * @return the saved build engine
     * @throws TeamRepositoryException
     */
    protected IBuildEngine createBFEngine(String id, List<IBuildDefinition> buildDefinitions) throws TeamRepositoryException {
        IBuildEngine buildEngine =
                createBuildEngine(buildDefinitions,
                        id,
                        BF_BUILD_ENGINE_TEMPLATE,
                        true /* enabled */,
                        true /* Start processing? */);

        // The created engine is edited through a working copy. The connection settings all come
        // from the test configuration and are stored as strings, including the port and the secure
        // flag.
        buildEngine = (IBuildEngine) buildEngine.getWorkingCopy();
        buildEngine.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.hostname", //$NON-NLS-1$
                fConfig.getHostName());
        buildEngine.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.port", //$NON-NLS-1$
                String.valueOf(fConfig.getHostPort()));
        buildEngine.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.userid", //$NON-NLS-1$
                fConfig.getUsername());
        buildEngine.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.password", //$NON-NLS-1$
                fConfig.getPassword());
        buildEngine.setConfigurationProperty(
                "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                "com.ibm.rational.connector.brinonix.secure", //$NON-NLS-1$
                String.valueOf(fConfig.getSecure()));

        // Saving again returns the stored engine carrying these properties.
        buildEngine = (IBuildEngine) save(buildEngine);
        return buildEngine;
    }

    /**
     * @param id the build engine id
     * @param buildDefinition the build definition the engine supports
     * @return the saved build engine
     * @throws TeamRepositoryException
     */
    protected IBuildEngine createBFEngine(String id, IBuildDefinition buildDefinition) throws TeamRepositoryException {
        // This overload covers an engine that supports a single definition.
        ArrayList<IBuildDefinition> buildDefs = new ArrayList<IBuildDefinition>();
        buildDefs.add(buildDefinition);
        return createBFEngine(id, buildDefs);
    }

    /**
     * <p>
     * Mockup of the BrinoNixBuildLoopRunnable that uses a mock connection
     * factory holding a generated BrinoNix build.
     *
     */
    class MockBrinoNixBuildLoopRunnable extends BrinoNixBuildLoopRunnable {

        public MockBrinoNixBuildLoopRunnable(IBuildEngine buildEngine, String tag) throws TeamBuildException {
            // Java allows no statement before super, so the generated build is stored in fBFBuild
            // inside the argument itself. Each new runnable replaces the previous build in that
            // field.
            super(new MockBrinoNixConnectionFactory(new BrinoNixEngineConfigurationData(buildEngine),
                            fBFBuild = MockBuildHelper.generateBuild(true, fConfig.getProjectUUID(), tag, 1, 1, 0, false)),
                    getRTC());
        }

        public MockBrinoNixBuildLoopRunnable(IBuildEngine buildEngine) throws TeamBuildException {
            this(buildEngine, MOCK_BUILD_TAG);
        }

        @Override
        public synchronized void run() throws Exception {
            // Wall-clock time of one build loop pass, written to the trace.
            long t = System.currentTimeMillis();
            super.run();
            t = System.currentTimeMillis() - t;
            trace("time to run build loop: " + t); //$NON-NLS-1$
        }
    }

    /**
     * <p>
     * Mockup of the BrinoNixEventPollerRunnable
     *
     */
    class MockBrinoNixEventPollerRunnable extends BrinoNixEventPollerRunnable {

        /**
         * @param brinoNixConnectionFactory
         * @param timeout
         */
        public MockBrinoNixEventPollerRunnable(
                IBrinoNixConnectionFactory brinoNixConnectionFactory,
                long timeout) {
            // Each mock poller gets its own MockRTC built from the test's services rather than the
            // shared fRTC.
            super(brinoNixConnectionFactory,
                    new MockRTC(
                    getRepositoryItemService(),
                    fBuildService,
                    fInternalBuildService,
                    (IInternalTeamBuildRequestService) getService(IInternalTeamBuildRequestService.class),
                    (IServerQueryService) getService(IServerQueryService.class),
                    (IContentService) getService(IContentService.class),
                    (ITeamBuildScmService) getService(ITeamBuildScmService.class)), timeout);
        }

        /**
         * @param brinoNixConnectionFactory
         */
        public MockBrinoNixEventPollerRunnable(
                IBrinoNixConnectionFactory brinoNixConnectionFactory) {
            // Without a timeout the poller uses DEFAULT_TIMEOUT, which is 20 minutes.
            this(brinoNixConnectionFactory, DEFAULT_TIMEOUT);
        }

        /**
         * Force the runnable to process even old events
         */
        protected boolean shouldProcessOldEvents() {
            return true;
        }

        /**
         * Allow this property to be exposed for testing of reaping the cache
         * @param resultHandle
         * @param time
         * @throws TeamRepositoryException
         */
        public void setBuildLastContactTime(IBuildResultHandle resultHandle, long time) throws TeamRepositoryException {
            // This writes straight into the shared data maps, so a test can set a build's last
            // event time to whatever value it needs before reaping.
            getDataMaps().setLastEventTime(resultHandle, time);
        }

        @Override
        protected IBrinoNixConnection getConnection(IBuildEngine engine) {
            // A missing password reads as UNKNOWN, which never matches FETCHED_PASSWORD.
            String password = engine.getConfigurationPropertyValue(
                    "com.ibm.rational.connector.brinonix.engine", //$NON-NLS-1$
                    "com.ibm.rational.connector.brinonix.password", //$NON-NLS-1$
                    "UNKNOWN"); //$NON-NLS-1$
            // Only engines whose password equals FETCHED_PASSWORD get a real connection from the
            // base class. Every other engine gets null, so a test selects which engines the poller
            // reaches through the password it sets.
            if (password.equals(FETCHED_PASSWORD)) {
                IBrinoNixConnection conn = super.getConnection(engine);
                return conn;
            } else {
                return null;
            }
        }

    }
}
