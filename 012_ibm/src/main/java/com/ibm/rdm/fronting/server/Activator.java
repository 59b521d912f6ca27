/*
 * OSGi bundle activator for the fronting server. On start it stores itself in a static field and
 * keeps the bundle context. In a dev setup it points the team server configuration property at a
 * writable working copy of the configuration file. It then hands control to the parent activator
 * and starts the task manager. registerServices builds the server's services and registers each
 * one under an interface or class name, using registerIServices for the storage, query, folder,
 * artifact and lock services. registerEvents registers change-event listeners, and
 * registerServiceInfo publishes one descriptor per service constant.
 */
package com.ibm.rdm.fronting.server;

import com.google.common.base.Throwables;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.ibm.rdm.fronting.server.cache.ICacheEntry;
import com.ibm.rdm.fronting.server.cache.aggregate.AggregateCacheService;
import com.ibm.rdm.fronting.server.cache.aggregate.IAggregateCacheService;
import com.ibm.rdm.fronting.server.cache.member.projecttemplates.IProjectTemplateUserService;
import com.ibm.rdm.fronting.server.cache.member.projecttemplates.ProjectTemplateUserService;
import com.ibm.rdm.fronting.server.cache.multifetch.IMultiFetchCacheService;
import com.ibm.rdm.fronting.server.cache.multifetch.MultiFetchCacheService;
import com.ibm.rdm.fronting.server.cache.recentfeeds.IRecentFeedsCacheService;
import com.ibm.rdm.fronting.server.cache.recentfeeds.RecentFeedsCacheService;
import com.ibm.rdm.fronting.server.cache.simple.SimpleCacheService;
import com.ibm.rdm.fronting.server.cache.simple.SimpleDistributedCacheService;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.artifacts.internal.ArtifactService;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventDispatcher;
import com.ibm.rdm.fronting.server.core.changeevents.RRSEventListener;
import com.ibm.rdm.fronting.server.core.changeevents.handlers.ArtifactTypeEventHandler;
import com.ibm.rdm.fronting.server.core.changeevents.handlers.RecentCommentsEventHandler;
import com.ibm.rdm.fronting.server.core.changeevents.handlers.RecentPublishingItemsEventHandler;
import com.ibm.rdm.fronting.server.core.changeevents.handlers.RecentRequirementsEventHandler;
import com.ibm.rdm.fronting.server.core.changeevents.handlers.TrackedResourceSetEventHandler;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.indexing.IndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.CALMHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.HttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IAuthenticationService;
import com.ibm.rdm.fronting.server.core.internal.ICALMHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.IPreAuthorizedAuthenticationService;
import com.ibm.rdm.fronting.server.core.internal.IPreAuthorizedHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.PreAuthorizedHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.RRSActivator;
import com.ibm.rdm.fronting.server.core.jpi.internal.JTSQueryService;
import com.ibm.rdm.fronting.server.core.jpi.internal.JTSStorageService;
import com.ibm.rdm.fronting.server.core.jpi.internal.RMLinkService;
import com.ibm.rdm.fronting.server.core.linkPreferences.ILinkPreferencesService;
import com.ibm.rdm.fronting.server.core.linkPreferences.internal.RMLinkPreferencesService;
import com.ibm.rdm.fronting.server.core.links.ILinkService;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.nav.IContainedResourcesService;
import com.ibm.rdm.fronting.server.core.nav.folder.IFolderService;
import com.ibm.rdm.fronting.server.core.nav.internal.BookmarkService;
import com.ibm.rdm.fronting.server.core.nav.internal.ContainedResourcesService;
import com.ibm.rdm.fronting.server.core.nav.internal.FolderHelper;
import com.ibm.rdm.fronting.server.core.nav.internal.RMFolderService;
import com.ibm.rdm.fronting.server.core.oauth.internal.CALMOauthAuthenticationService;
import com.ibm.rdm.fronting.server.core.oauth.internal.OauthAuthenticationService;
import com.ibm.rdm.fronting.server.core.oauth.internal.PreAuthorizedOauthAuthenticationService;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.repository.IRepositoryAccessManager;
import com.ibm.rdm.fronting.server.core.repository.RepositoryAccessManager;
import com.ibm.rdm.fronting.server.core.request.async.internal.AsyncTaskStatusJfsStorageService;
import com.ibm.rdm.fronting.server.core.request.async.internal.IASyncTaskStatusStorageService;
import com.ibm.rdm.fronting.server.core.request.async.internal.ITrackingCommandService;
import com.ibm.rdm.fronting.server.core.request.async.internal.TrackingCommandService;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.tasks.TaskManager;
import com.ibm.rdm.fronting.server.counter.internal.jvm.CPUMonitor;
import com.ibm.rdm.fronting.server.counter.internal.jvm.MemoryMonitor;
import com.ibm.rdm.fronting.server.license.ILicenseCheckService;
import com.ibm.rdm.fronting.server.license.LicenseCheckService;
import com.ibm.rdm.fronting.server.redirect.IRedirectHandlerService;
import com.ibm.rdm.fronting.server.redirect.WebUiRedirectHandlerService;
import com.ibm.rdm.fronting.server.rrs.content.internal.ValidationServiceInternal;
import com.ibm.rdm.fronting.server.rrs.operations.internal.OperationsProvider;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.comments.CommentsFeedHelper;
import com.ibm.rdm.fronting.server.services.comments.CommentsHelper;
import com.ibm.rdm.fronting.server.services.comments.ICommentsFeedHelper;
import com.ibm.rdm.fronting.server.services.comments.ICommentsHelper;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.history.ChangeLogFeedHandler;
import com.ibm.rdm.fronting.server.services.history.feed.HistoryFeedServices;
import com.ibm.rdm.fronting.server.services.history.feed.IHistoryFeedServices;
import com.ibm.rdm.fronting.server.services.locks.ILockService;
import com.ibm.rdm.fronting.server.services.locks.internal.LockService;
import com.ibm.rdm.fronting.server.services.mail.ISendMailService;
import com.ibm.rdm.fronting.server.services.mail.SendMailService;
import com.ibm.rdm.fronting.server.services.process.ContributorService;
import com.ibm.rdm.fronting.server.services.process.IContributorService;
import com.ibm.rdm.fronting.server.services.process.IOperationsProvider;
import com.ibm.rdm.fronting.server.services.process.internal.IMemberService;
import com.ibm.rdm.fronting.server.services.process.internal.MemberService;
import com.ibm.rdm.fronting.server.services.requirements.AttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.requirements.GlossaryWriteExternalTermsHelper;
import com.ibm.rdm.fronting.server.services.requirements.IArtifactContentSummarizer;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.requirements.IGlossaryWriteExternalTermsHelper;
import com.ibm.rdm.fronting.server.services.requirements.internal.ArtifactContentSummarizer;
import com.ibm.rdm.fronting.server.services.resources.IResourcesHelper;
import com.ibm.rdm.fronting.server.services.resources.ResourcesHelper;
import com.ibm.rdm.fronting.server.services.tags.ITagHelper;
import com.ibm.rdm.fronting.server.services.tags.TagHelper;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetChangeLogService;
import com.ibm.rdm.fronting.server.services.trs.internal.TrackedResourceSetBaseService;
import com.ibm.rdm.fronting.server.services.trs.internal.TrackedResourceSetChangeLogService;
import com.ibm.rdm.fronting.server.services.types.IMatchingPropertyAppenderHelper;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.MatchingPropertyAppenderHelper;
import com.ibm.rdm.fronting.server.services.types.internal.BaselineTypeSystemVersionCache;
import com.ibm.rdm.fronting.server.services.types.internal.IBaselineTypeSystemVersionCache;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.AlternateIDService;
import com.ibm.rdm.fronting.server.services.uid.IAlternateIDService;
import com.ibm.rdm.fronting.server.services.uid.IReserveURIService;
import com.ibm.rdm.fronting.server.services.uid.IUIDService;
import com.ibm.rdm.fronting.server.services.uid.ReserveURIService;
import com.ibm.rdm.fronting.server.services.uid.UIDService;
import com.ibm.rdm.fronting.server.services.url.bulk.IBulkUrlAllocator;
import com.ibm.rdm.fronting.server.services.url.bulk.internal.BulkUrlAllocator;
import com.ibm.rdm.fronting.server.services.userPreferences.IUserPreferencesService;
import com.ibm.rdm.fronting.server.services.userPreferences.internal.UserPreferencesService;
import com.ibm.rdm.fronting.server.services.users.IJazzUsers;
import com.ibm.rdm.fronting.server.services.users.JazzUsers;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.rdm.fronting.server.util.ProjectAreaService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends RRSActivator {

    // The shared instance
    private static Activator instance;

    private ServiceTracker debugTracker;

    private boolean debugmode;

    /**
     * Runs the startup steps in a fixed order. It sets the static instance and the context field,
     * rewrites the dev configuration property, calls the bootstrap hook, then the parent start,
     * and last the task manager. An exception from the dev setup or from super.start stops the
     * sequence before the task manager is started.
     */
    public void start(BundleContext context) throws Exception {
    	instance = this;
        // The context must be stored before registerServices runs, because the event dispatcher
        // built there takes this field and not a parameter.
        this.context = context;
        // Runs before super.start, so any code reached from the parent start that reads
        // com.ibm.team.server.configURL already sees the working-copy URL.
        setupDevTeamServerProperties();

        loadBootstrapProperties(context);

        super.start(context);
        // Reached only after super.start returns normally. The shared manager is fetched through
        // the static accessor and is not the instance created in registerServices.
        TaskManager.getTaskManager().start();

    }

    /**
     * For re-using an external Jazz server running in dev mode, this method
     * will ensure that a single dev property file is used (a working copy of
     * the original (in the external Jazz server).
     */
    private void setupDevTeamServerProperties() {
        // Both system properties must be set (see isDevEnvironment). Otherwise nothing is copied
        // and com.ibm.team.server.configURL keeps its value.
        if (isDevEnvironment()) {
            File originalTSP = getFile(System.getProperty("com.ibm.team.server.configURL"));
            OutputStream os = null;
            InputStream is = null;
            try {
                File workingTSP = getWorkingTeamServerProperties();
                // The copy is made only when the working file does not exist yet. An existing
                // working copy is kept as it is, so edits made to it survive restarts. The
                // original file is only ever opened for reading.
                if (!workingTSP.exists()) {
                    is = new FileInputStream(originalTSP);
                    os = new FileOutputStream(workingTSP);
                    // ByteStreams.copy transfers every byte but leaves both streams open. Closing
                    // them is left to the finally block.
                    ByteStreams.copy(is, os);
                }
                // The property is repointed at the working copy's file URL whether or not a copy
                // was just made. From here on, every reader of the property in this JVM gets the
                // working copy.
                System.setProperty("com.ibm.team.server.configURL", workingTSP.toURI().toURL().toString());
            } catch (Exception e) {
                // Throwables.propagate rethrows unchecked exceptions unchanged and wraps checked
                // ones, such as a FileNotFoundException, in a RuntimeException. A failed copy
                // therefore aborts start instead of being logged and ignored.
                Throwables.propagate(e);
            } finally {
                // closeQuietly accepts null and swallows IOException on close. When the copy
                // branch was skipped, both streams are still null and these calls do nothing.
                Closeables.closeQuietly(is);
                Closeables.closeQuietly(os);
            }
        }
    }

    /**
     * Only checks that both properties are present. Their values are not validated here, so an
     * empty or malformed value still counts as a dev environment.
     */
    private boolean isDevEnvironment() {
        if (System.getProperty("com.ibm.team.server.configURL.workingCopy") != null) {
            if (System.getProperty("com.ibm.team.server.configURL") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the working-copy property is unset. It also returns null when the value
     * has no "://", because getFile builds Files only from URL-form strings, so callers must
     * handle both null cases.
     */
    public static File getWorkingTeamServerProperties() {
        String value = System.getProperty("com.ibm.team.server.configURL.workingCopy");
        if (value == null) {
            return null;
        }

        return getFile(value);
    }

    /**
     * Turns a URL-form string into a File and returns null for anything else. Any exception while
     * parsing or converting is rethrown rather than turned into null.
     */
    private static File getFile(String path) {
        path = path.replace('\\', '/');
        // if we don't create a URI first, the "%20" will be replaced with a
        // space when a file is constructed with a String path
        if (path.indexOf("://") != -1) {
            try {
                return new File(URI.create(path));
            } catch (Exception e) {
                Throwables.propagate(e);
            }
        }
        // Strings without "://", such as "C:/jazz/x" or "/srv/x", fall through to here. No File is
        // ever built from a plain path.
        return null;
    }

    private void loadBootstrapProperties(BundleContext context) {
    }

    /**
     * Reads the stream at the URL into the given Properties object, adding to or replacing its
     * existing keys. The caller keeps ownership of the Properties instance.
     */
    private void loadProperties(Properties properties, URL url) {
        InputStream stream = null;
        try {
            stream = url.openStream();
            properties.load(stream);
        } catch (Exception e1) {
            // Any failure to open or parse is only printed. Entries read before the failure stay
            // in the Properties object, so it can be left partly filled without the caller
            // knowing.
            e1.printStackTrace();
        } finally {
            if (stream != null) {
                // The stream is closed only if it was opened, and a failure while closing is
                // ignored.
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Creates each service and registers it under a name, most under the interface name and some
     * under their own class name. Services given this as an argument receive the activator itself.
     * A lookup must use exactly the name chosen here.
     */
    public void registerServices() {  
        try {
            // Ensure the event bundle is started and so the event service is available
            Bundle b = Platform.getBundle("org.eclipse.equinox.event");
            // START_TRANSIENT starts the bundle without changing its persistent autostart setting.
            // If the bundle is not installed, getBundle yields null; the resulting exception is
            // caught and printed, and registration carries on.
            b.start(Bundle.START_TRANSIENT);
        } catch(Exception e) {
            e.printStackTrace();
        }
    	
    	TaskManager taskManager = new TaskManager();
    	// This new TaskManager is registered under its class name, separately from the shared
    	// manager that start obtains through getTaskManager.
    	registerService(TaskManager.class.getName(), taskManager);
    	
        
        // Memory monitoring.
        MemoryMonitor.register();
        // The memory and CPU monitors register themselves through static calls. Nothing is kept in
        // this activator for them.
        CPUMonitor.register();
    	
    	OauthAuthenticationService oauthAuthenticationService = new OauthAuthenticationService();
        registerService(IAuthenticationService.class.getName(), oauthAuthenticationService);

        PreAuthorizedOauthAuthenticationService preAuthorizedOauthAuthenticationService = 
        	new PreAuthorizedOauthAuthenticationService();
        registerService(IPreAuthorizedAuthenticationService.class.getName(), 
        		preAuthorizedOauthAuthenticationService);
        
        CALMOauthAuthenticationService calmOauthAuthenticationService = new CALMOauthAuthenticationService();
        // Unlike the other two authentication services, this one is registered under its concrete
        // class name. Lookups must use CALMOauthAuthenticationService's name, not an interface.
        registerService(CALMOauthAuthenticationService.class.getName(), calmOauthAuthenticationService);

        // Each of the three HTTP client wrappers is given the activator. They are registered under
        // three distinct interfaces, so each kind of client is looked up separately.
        HttpClientWrapperService httpClientWrapperService = new HttpClientWrapperService(this);
        registerService(IHttpClientWrapperService.class.getName(), httpClientWrapperService);
        
        PreAuthorizedHttpClientWrapperService preAuthorizedHttpClientWrapperService = new PreAuthorizedHttpClientWrapperService(this);
        registerService(IPreAuthorizedHttpClientWrapperService.class.getName(), preAuthorizedHttpClientWrapperService);

        CALMHttpClientWrapperService calmHttpClientWrapperService = new CALMHttpClientWrapperService(this);
        registerService(ICALMHttpClientWrapperService.class.getName(), calmHttpClientWrapperService);

        AggregateCacheService aggregateCacheService = new AggregateCacheService(this);
        registerService(IAggregateCacheService.class.getName(), aggregateCacheService);

        RecentFeedsCacheService recentFeedsCacheService = new RecentFeedsCacheService(this);
        registerService(IRecentFeedsCacheService.class.getName(), recentFeedsCacheService);
        
        SimpleCacheService simpleCacheService = new SimpleCacheService(this);
        // SimpleCacheService and the distributed variant are registered under their concrete class
        // names. The distributed one is typed to hold ICacheEntry values.
        registerService(SimpleCacheService.class.getName(), simpleCacheService);
        
        SimpleDistributedCacheService<ICacheEntry> simpleDistributedCacheService = new SimpleDistributedCacheService<ICacheEntry>(this);
        registerService(SimpleDistributedCacheService.class.getName(), simpleDistributedCacheService);

        MultiFetchCacheService multiFetchCacheService = new MultiFetchCacheService(this);
        registerService(IMultiFetchCacheService.class.getName(), multiFetchCacheService);

        // The storage, query, folder, artifact and lock services are registered at this point.
        // That is after all cache services and before the operations provider and the remaining
        // services.
        registerIServices();
        
    	OperationsProvider operationsProvider = new OperationsProvider(this);
    	registerService(IOperationsProvider.class.getName(), operationsProvider);

    	UIDService uidService = new UIDService(this);
    	registerService(IUIDService.class.getName(), uidService);
    	
    	AlternateIDService alternateIDService = new AlternateIDService(this); 
        registerService(IAlternateIDService.class.getName(), alternateIDService);
        
		ReserveURIService reserveURIService = new ReserveURIService(this); 
		registerService(IReserveURIService.class.getName(), reserveURIService);
        
        // Both tracked-resource-set services are built without the activator, unlike most services
        // in this method.
        ITrackedResourceSetBaseService trsService = new TrackedResourceSetBaseService();
        registerService(ITrackedResourceSetBaseService.class.getName(), trsService);
        
        ITrackedResourceSetChangeLogService trsChangeLogService = new TrackedResourceSetChangeLogService();
        registerService(ITrackedResourceSetChangeLogService.class.getName(), trsChangeLogService);
     
        ISendMailService sendMailService = new SendMailService();
        registerService(ISendMailService.class.getName(), sendMailService);
        
        WebUiRedirectHandlerService webUiRedirectHandlerService = new WebUiRedirectHandlerService(this); 
        registerService(IRedirectHandlerService.class.getName(), webUiRedirectHandlerService);

        ILicenseCheckService licenseCheckService = new LicenseCheckService(this);
        registerService(ILicenseCheckService.class.getName(), licenseCheckService);

        ProjectTemplateUserService projectTemplateUserService = new ProjectTemplateUserService(this);
        registerService(IProjectTemplateUserService.class.getName(), projectTemplateUserService);
        
        AsyncTaskStatusJfsStorageService asyncTaskStatusJfsStorageService = new AsyncTaskStatusJfsStorageService(this);
        registerService(IASyncTaskStatusStorageService.class.getName(), asyncTaskStatusJfsStorageService);

        TrackingCommandService trackingCommandService = new TrackingCommandService(this);
        registerService(ITrackingCommandService.class.getName(), trackingCommandService);
        
        RMLinkService rmLinkService = new RMLinkService(this);
        registerService(ILinkService.class.getName(), rmLinkService);
        
        ProjectTypeSystemProvider projectTypeSystemProvider = new ProjectTypeSystemProvider(this);
        registerService(IProjectTypeSystemProvider.class.getName(), projectTypeSystemProvider);
        
        MemberService memberService = new MemberService();
        registerService(IMemberService.class.getName(), memberService);
        
        ProjectAreaService projectAreaService = new ProjectAreaService();
        registerService(IProjectAreaService.class.getName(), projectAreaService);

        ContainedResourcesService containedResourcesService = new ContainedResourcesService(this);
        registerService(IContainedResourcesService.class.getName(), containedResourcesService);

        IFolderHelper iFolderHelper = new FolderHelper();
        registerService(IFolderHelper.class.getName(), iFolderHelper);

        ServerHelper iServerHelper = new ServerHelper();
        registerService(IServerHelper.class.getName(), iServerHelper);
        registerService(IResourcesHelper.class.getName(), new ResourcesHelper());

        registerService(ICommentsHelper.class.getName(), new CommentsHelper());
        registerService(ICommentsFeedHelper.class.getName(), new CommentsFeedHelper());

        registerService(ITagHelper.class.getName(), new TagHelper());

        registerService(IInternalExecutionService.class.getName(), new IInternalExecutionService());
    
        ContributorService contributorService = new ContributorService();
        registerService(IContributorService.class.getName(), contributorService);

        // Create a JazzUsers instance.
        JazzUsers jazzUsers = new JazzUsers();
        registerService(IJazzUsers.class.getName(), jazzUsers);

        ValidationServiceInternal validationServiceInternal = new ValidationServiceInternal();
        // This service is also registered under its own class name rather than an interface.
        registerService(ValidationServiceInternal.class.getName(), validationServiceInternal);
        
        RepositoryAccessManager repositoryStateManager = new RepositoryAccessManager();
        registerService(IRepositoryAccessManager.class.getName(), repositoryStateManager);
        
        registerService(IHistoryFeedServices.class.getName(), new HistoryFeedServices());
        
        IndexingHelper indexingHelper = new IndexingHelper();
        registerService(IIndexingHelper.class.getName(), indexingHelper);
        
        AttributeDenormalizerHelper attributeDenormalizerHelper = new AttributeDenormalizerHelper();
        registerService(IAttributeDenormalizerHelper.class.getName(), attributeDenormalizerHelper);
        
        MatchingPropertyAppenderHelper matchingPropertyAppenderHelper = 
        	new MatchingPropertyAppenderHelper();
        registerService(IMatchingPropertyAppenderHelper.class.getName(), 
        		matchingPropertyAppenderHelper);
        
        GlossaryWriteExternalTermsHelper glossaryWriteExternalTermsHelper = new GlossaryWriteExternalTermsHelper();
        registerService(IGlossaryWriteExternalTermsHelper.class.getName(), glossaryWriteExternalTermsHelper);

        // The registered object comes from the static getInstance call instead of being
        // constructed here. It is the object that method returns, not a fresh one.
        IBaselineTypeSystemVersionCache typeSystemVersionCache = BaselineTypeSystemVersionCache.getInstance();
        registerService(IBaselineTypeSystemVersionCache.class.getName(), typeSystemVersionCache);

        ArtifactContentSummarizer artifactContentSummarizer = new ArtifactContentSummarizer();
        registerService(IArtifactContentSummarizer.class.getName(), artifactContentSummarizer);
        
        BookmarkService bookmarkService = new BookmarkService(this);
        registerService(IBookmarkService.class.getName(), bookmarkService);
        
        ArtifactTagger artifactTagger = new ArtifactTagger(this);
        // The tagger is registered under its concrete class name.
        registerService(ArtifactTagger.class.getName(), artifactTagger);
        
        UserPreferencesService userPreferencesService = new UserPreferencesService(this);
        registerService(IUserPreferencesService.class.getName(), userPreferencesService);
        
        BulkUrlAllocator bulkUrlAllocator = new BulkUrlAllocator(this);
        registerService(IBulkUrlAllocator.class.getName(), bulkUrlAllocator);
        
        RMLinkPreferencesService rmLinkPreferencesService = new RMLinkPreferencesService(this);
        registerService(ILinkPreferencesService.class.getName(),rmLinkPreferencesService);
        
        // register events service
        RRSEventDispatcher rrsEventDispatcher = new RRSEventDispatcher(context);
        // The dispatcher takes the context field assigned in start. This method must therefore run
        // after start has stored the context, or the dispatcher gets whatever the field held
        // before.
        registerService(RRSEventDispatcher.class.getName(), rrsEventDispatcher);
        
        // register changelog feed handler
        ChangeLogFeedHandler changeLogFeedHandler = new ChangeLogFeedHandler();
        // The changelog feed handler is registered under its concrete class name.
        registerService(ChangeLogFeedHandler.class.getName(), changeLogFeedHandler);
    }
    
	/**
	 * Registers five separate listener objects, all under the same RRSEventListener name. A lookup
	 * by that name can therefore match more than one registration.
	 */
	protected void registerEvents() {
		// Register events handlers
        registerService(RRSEventListener.class.getName(), new ArtifactTypeEventHandler());
        registerService(RRSEventListener.class.getName(), new RecentCommentsEventHandler());
        registerService(RRSEventListener.class.getName(), new RecentPublishingItemsEventHandler());
        registerService(RRSEventListener.class.getName(), new RecentRequirementsEventHandler());
        registerService(RRSEventListener.class.getName(), new TrackedResourceSetEventHandler());
	}

    /**
     * Registers the storage, query, folder, artifact and lock services. Each one is given the
     * activator and registered under its interface name.
     */
    private void registerIServices() {
        JTSStorageService jtsStorageService = new JTSStorageService(this);
        registerService(IStorageService.class.getName(), jtsStorageService);

        JTSQueryService jtsQueryService = new JTSQueryService(this);
        registerService(IQueryService.class.getName(), jtsQueryService);

        RMFolderService folderService = new RMFolderService(this);
        registerService(IFolderService.class.getName(), folderService);
        
        ArtifactService artifactService = new ArtifactService(this);
        registerService(IArtifactService.class.getName(), artifactService);
        
        LockService lockService = new LockService(this);
        registerService(ILockService.class.getName(), lockService);
    }
    
    public void registerServiceInfo(IServiceInfoRegistry serviceInfoRegistry) {
    	
    	// Creates one descriptor per enum constant except Views. An enum with N constants produces
    	// N minus 1 createServiceInfo calls, because Views is one of them.
    	for (RRCConstants.Service service : RRCConstants.Service.values()) {
    		// Reference comparison is enough here because enum constants are singletons. Views
    		// gets no service info entry.
    		if (RRCConstants.Service.Views != service) {
    			serviceInfoRegistry.createServiceInfo(
    					service.toString(), // key
    					service.getName(),  // name
    					service.getNamespace(), // uri
    					service.getDisplayName(), // description
    					"",
    					service.getIndexRule(), // indexed
    					service.getHistoryMode()); // history tracing
    		}
    	}
    }


    /**
     * Returns null until start has run. stop does not clear the field, so after stop this still
     * returns the stopped activator.
     */
    public static Activator getInstance() {
    	return instance;
    }
        
	/**
	 * Goes through the static instance rather than this. It relies on start having set the
	 * instance and on registerServices having registered the type system provider; otherwise the
	 * lookup chain fails with a NullPointerException.
	 */
	public IProjectTypeSystem getProjectTypeSystem(String projectUrl) {
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		// The provider's result is returned unchanged, including null if the provider has no type
		// system for the given project URL.
		IProjectTypeSystem retval = typeSystemProvider.getProjectTypesystem(projectUrl);
		return retval;
	}

    /**
     * Only delegates to the parent. The static instance, the task manager started in start and the
     * system property rewritten for dev mode are all left as they are.
     */
    public void stop(BundleContext context) throws Exception {
    	super.stop(context);
    }
}
