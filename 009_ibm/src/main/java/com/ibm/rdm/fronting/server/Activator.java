/*
 * Bundle activator that, when started, first points the team server configuration at a private
 * working copy in development setups, then hands over to RRSActivator and starts the task manager.
 * registerServices builds the server's service objects and registers each under a name string,
 * mostly an interface name, so other code can look them up through the activator; it calls
 * registerIServices midway for the storage, query, folder, artifact and lock services.
 * registerEvents registers five change-event handlers under the single RRSEventListener name, and
 * registerServiceInfo creates a service-info entry for each RRCConstants.Service except Views. A
 * static instance set in start gives the rest of the server access through getInstance.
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
import com.ibm.rdm.fronting.server.services.types.internal.AllProjectTypeUrlsCache;
import com.ibm.rdm.fronting.server.services.types.internal.BaselineTypeSystemVersionCache;
import com.ibm.rdm.fronting.server.services.types.internal.IBaselineTypeSystemVersionCache;
import com.ibm.rdm.fronting.server.services.types.internal.IProjectTypeUrlsCache;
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

public class Activator extends RRSActivator {

	/**
	 * Assigned in start and read by getInstance and getProjectTypeSystem; it stays null until
	 * start runs, and stop does not clear it, so getInstance keeps returning this object after the
	 * bundle stops.
	 */
	private static Activator instance;
	private ServiceTracker debugTracker;
	private boolean debugmode;
	
	/**
	 * The order matters: instance and context are set before anything else, so code reached from
	 * super.start can use getInstance, and registerServices can pass context to
	 * RRSEventDispatcher. The configuration system property is rewritten before super.start, so
	 * anything that reads it during startup sees the working copy. The task manager is started
	 * only after super.start returns.
	 */
	public void start(BundleContext context) throws Exception {
		instance = this;
		this.context = context;
		// In a development setup this repoints com.ibm.team.server.configURL; otherwise it changes
		// nothing.
		setupDevTeamServerProperties();
		loadBootstrapProperties(context);
		super.start(context);
		// Starts the TaskManager reached through the static getTaskManager accessor;
		// registerServices separately registers a TaskManager it constructs itself.
		TaskManager.getTaskManager().start();
	}

	/**
	 * Runs only when both the configuration property and its workingCopy property are set. The
	 * first run copies the original properties file to the working-copy location. Later runs find
	 * the file already there and do not overwrite it, so edits to the working copy survive
	 * restarts. In both cases the configURL property is then set to the working copy's file URL.
	 */
	private void setupDevTeamServerProperties(){
		// copy teamserver.properties to a working copy and set path to that working copy
		if (isDevEnvironment()) {
			// getFile accepts only URL-style paths containing "://" and returns null for anything
			// else, so both properties are expected in file-URL form.
			File originalTSP = getFile(System.getProperty("com.ibm.team.server.configURL"));
			OutputStream os=null;
			InputStream is=null;
			try {
				File workingTSP = getWorkingTeamServerProperties();
				// The copy happens only if the working copy is missing; the streams are opened
				// only inside this branch, so otherwise they stay null.
				if(!workingTSP.exists()){
					is = new FileInputStream(originalTSP);
					os = new FileOutputStream(workingTSP);
					ByteStreams.copy(is, os);
				}
				// toURI().toURL() produces a file URL for the working copy, and that replaces the
				// original path for every later reader of the property.
				System.setProperty("com.ibm.team.server.configURL", workingTSP.toURI().toURL()
						.toString());
			} catch (Exception e) {
				// Throwables.propagate rethrows unchecked exceptions unchanged and wraps checked
				// ones, such as an IOException from the copy, in a RuntimeException, so any
				// failure here aborts start.
				Throwables.propagate(e);
			}finally{
				// closeQuietly accepts the null streams left when no copy was needed, and swallows
				// close errors so they cannot replace an exception already in flight.
				Closeables.closeQuietly(is);
				Closeables.closeQuietly(os);
			}
		
		}
	}
	
	
	/**
	 * Both properties must be non-null; having only one of them is treated as a normal,
	 * non-development start.
	 */
	private boolean isDevEnvironment(){
		return System.getProperty("com.ibm.team.server.configURL.workingCopy")!=null&&System.getProperty("com.ibm.team.server.configURL")!=null;
	}
	
	/**
	 * Public so other code can find the working copy. Returns null when the workingCopy property
	 * is unset, or when its value lacks "://" and getFile rejects it.
	 */
	public static File getWorkingTeamServerProperties(){
		String path = System.getProperty("com.ibm.team.server.configURL.workingCopy");
		if(path==null){
			return null;
		}
		return getFile(path);
	}	
	
	private static File getFile(String path){
		path = path.replace('\\', '/');
		// Only strings containing a scheme separator are converted. A plain path such as
		// "C:/srv/teamserver.properties" skips this block and yields null.
		if (path.indexOf("://")!=-1){
			try {
				// new File(URI) requires an absolute, hierarchical file: URI; any other scheme, or
				// a malformed string, throws an IllegalArgumentException, which is rethrown below.
				return new File(URI.create(path));
			} catch (Exception e) {
				// propagate always throws, so the null return below is reached only for strings
				// without "://".
				Throwables.propagate(e);
			}
		}
		return null;
	}
		
	private void loadBootstrapProperties(BundleContext context) {
	}
	
	/**
	 * Loads key/value pairs from the URL into the caller's Properties. An open or parse failure is
	 * printed and swallowed, so the caller gets back whatever was loaded before the error, which
	 * may be nothing.
	 */
	private void loadProperties(Properties properties, URL url) {
		InputStream stream = null;
		try {
			stream = url.openStream();
			properties.load(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is null if openStream itself failed. An error while closing is ignored,
			// because the properties have already been read by then.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
	}
	
	/**
	 * Each object is registered under a name string, usually its interface name, and consumers
	 * look it up by that key, as getProjectTypeSystem does with IProjectTypeSystemProvider.
	 * Several objects use their concrete class name as the key instead:
	 * CALMOauthAuthenticationService, SimpleCacheService, SimpleDistributedCacheService,
	 * IInternalExecutionService, ValidationServiceInternal, ArtifactTagger, RRSEventDispatcher and
	 * ChangeLogFeedHandler. Lookups for these must use that exact class.
	 */
	public void registerServices() {
		try {
			// START_TRANSIENT starts the Equinox event bundle for this run only, without changing
			// its persistent autostart setting. A failure, including a NullPointerException when
			// the bundle is not installed, is printed and registration continues.
			Platform.getBundle("org.eclipse.equinox.event").start(Bundle.START_TRANSIENT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TaskManager taskManager;
		taskManager = new TaskManager();
		// This TaskManager is constructed here and registered as a service; start() separately
		// calls start on the one returned by TaskManager.getTaskManager().
		registerService(TaskManager.class.getName(), taskManager);
		
		//start monitoring memory and cpu
		MemoryMonitor.register();
		CPUMonitor.register();
		
		//authentication services
		OauthAuthenticationService oauthAuthenticationService = new OauthAuthenticationService();
		// Three authentication variants are registered, plain, pre-authorized and CALM, and each
		// HTTP client wrapper variant below is registered in the same three flavours.
		registerService(IAuthenticationService.class.getName(), oauthAuthenticationService);
		PreAuthorizedOauthAuthenticationService preAuthorizedOauthAuthenticationService = new PreAuthorizedOauthAuthenticationService();
		registerService(IPreAuthorizedAuthenticationService.class.getName(), preAuthorizedOauthAuthenticationService);
		CALMOauthAuthenticationService calmOauthAuthenticationService = new CALMOauthAuthenticationService();
		// Registered under its concrete class name, not under an interface, so callers must look
		// it up by CALMOauthAuthenticationService.
		registerService(CALMOauthAuthenticationService.class.getName(), calmOauthAuthenticationService);

		// The wrappers receive the activator, which gives them a route to the other registered
		// services.
		HttpClientWrapperService httpClientWrapperService = new HttpClientWrapperService(this);
		registerService(IHttpClientWrapperService.class.getName(), httpClientWrapperService);
		PreAuthorizedHttpClientWrapperService preAuthorizedHttpClientWrapperService = new PreAuthorizedHttpClientWrapperService(this);
		registerService(IPreAuthorizedHttpClientWrapperService.class.getName(), preAuthorizedHttpClientWrapperService);
		CALMHttpClientWrapperService calmHttpClientWrapperService = new CALMHttpClientWrapperService(this);
		registerService(ICALMHttpClientWrapperService.class.getName(), calmHttpClientWrapperService);
		
		// The cache services are all registered before registerIServices and the domain services
		// that follow.
		AggregateCacheService aggregateCacheService = new AggregateCacheService(this);
		registerService(IAggregateCacheService.class.getName(), aggregateCacheService);

		RecentFeedsCacheService recentFeedsCacheService = new RecentFeedsCacheService(this);
		registerService(IRecentFeedsCacheService.class.getName(), recentFeedsCacheService);
		
		SimpleCacheService simpleCacheService = new SimpleCacheService(this);
		registerService(SimpleCacheService.class.getName(), simpleCacheService);
		
		// Typed with ICacheEntry and registered under the raw class name, so the key carries no
		// type argument.
		SimpleDistributedCacheService<ICacheEntry> simpleDistributedCacheService = new SimpleDistributedCacheService<ICacheEntry>(this);
		registerService(SimpleDistributedCacheService.class.getName(), simpleDistributedCacheService);
		
		MultiFetchCacheService multiFetchCacheService = new MultiFetchCacheService(this);
		registerService(IMultiFetchCacheService.class.getName(), multiFetchCacheService);

		// Registers storage, query, folder, artifact and lock services at this point, after the
		// caches and before OperationsProvider.
		registerIServices();
		
		OperationsProvider operationsProvider = new OperationsProvider(this);
		registerService(IOperationsProvider.class.getName(), operationsProvider);
		
		UIDService uidService = new UIDService(this);
		registerService(IUIDService.class.getName(), uidService);
		
		AlternateIDService alternateIDService = new AlternateIDService(this);
		registerService(IAlternateIDService.class.getName(), alternateIDService);
		
		ReserveURIService reserveURIService = new ReserveURIService(this);
		registerService(IReserveURIService.class.getName(), reserveURIService);

		TrackedResourceSetBaseService trackedResourceSetBaseService = new TrackedResourceSetBaseService();
		registerService(ITrackedResourceSetBaseService.class.getName(), trackedResourceSetBaseService);
		
		TrackedResourceSetChangeLogService trackedResourceSetChangeLogService = new TrackedResourceSetChangeLogService();
		registerService(ITrackedResourceSetChangeLogService.class.getName(), trackedResourceSetChangeLogService);

		SendMailService sendMailService = new SendMailService();
		registerService(ISendMailService.class.getName(), sendMailService);
		
		WebUiRedirectHandlerService webUiRedirectHandlerService = new WebUiRedirectHandlerService(this);
		registerService(IRedirectHandlerService.class.getName(), webUiRedirectHandlerService);
		
		LicenseCheckService licenseCheckService = new LicenseCheckService(this);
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
		
		FolderHelper folderHelper = new FolderHelper();
		registerService(IFolderHelper.class.getName(), folderHelper);
		
		ServerHelper serverHelper = new ServerHelper();
		registerService(IServerHelper.class.getName(), serverHelper);
		
		ResourcesHelper resourcesHelper = new ResourcesHelper();
		registerService(IResourcesHelper.class.getName(), resourcesHelper);
		
		CommentsHelper commentsHelper = new CommentsHelper();
		registerService(ICommentsHelper.class.getName(), commentsHelper);
		
		CommentsFeedHelper commentsFeedHelper = new CommentsFeedHelper();
		registerService(ICommentsFeedHelper.class.getName(), commentsFeedHelper);
		
		TagHelper tagHelper = new TagHelper();
		registerService(ITagHelper.class.getName(), tagHelper);
		
		IInternalExecutionService internalExecutionService = new IInternalExecutionService();
		registerService(IInternalExecutionService.class.getName(), internalExecutionService);
		
		ContributorService contributorService = new ContributorService();
		registerService(IContributorService.class.getName(), contributorService);
		
		JazzUsers jazzUsers = new JazzUsers();
		registerService(IJazzUsers.class.getName(), jazzUsers);
		
		ValidationServiceInternal validationServiceInternal = new ValidationServiceInternal();
		registerService(ValidationServiceInternal.class.getName(), validationServiceInternal);
		
		// The local name differs from the type, but the registration key is
		// IRepositoryAccessManager.
		RepositoryAccessManager repositoryStateManager = new RepositoryAccessManager();
		registerService(IRepositoryAccessManager.class.getName(), repositoryStateManager);

		HistoryFeedServices historyFeedServices = new HistoryFeedServices();
		registerService(IHistoryFeedServices.class.getName(), historyFeedServices);
		
		IndexingHelper indexingHelper = new IndexingHelper();
		registerService(IIndexingHelper.class.getName(), indexingHelper);
		
		AttributeDenormalizerHelper attributeDenormalizerHelper = new AttributeDenormalizerHelper();
		registerService(IAttributeDenormalizerHelper.class.getName(), attributeDenormalizerHelper);
		
		MatchingPropertyAppenderHelper matchingPropertyAppenderHelper = new MatchingPropertyAppenderHelper();
		registerService(IMatchingPropertyAppenderHelper.class.getName(), matchingPropertyAppenderHelper);
		
		GlossaryWriteExternalTermsHelper glossaryWriteExternalTermsHelper = new GlossaryWriteExternalTermsHelper();
		registerService(IGlossaryWriteExternalTermsHelper.class.getName(), glossaryWriteExternalTermsHelper);

		// This cache and the one below are obtained through getInstance rather than constructed
		// here, and the object returned is what gets registered.
		IBaselineTypeSystemVersionCache  baselineTypeSystemVersionCache = BaselineTypeSystemVersionCache.getInstance();
		registerService(IBaselineTypeSystemVersionCache.class.getName(), baselineTypeSystemVersionCache);

		IProjectTypeUrlsCache  typesCache = AllProjectTypeUrlsCache.getInstance();
		registerService(IProjectTypeUrlsCache.class.getName(), typesCache);
		
		ArtifactContentSummarizer summarizer = new ArtifactContentSummarizer();
		registerService(IArtifactContentSummarizer.class.getName(), summarizer);
		
		BookmarkService bookmarkService = new BookmarkService(this);
		registerService(IBookmarkService.class.getName(), bookmarkService);	
		
		ArtifactTagger tagger = new ArtifactTagger(this);
		// Registered under the concrete ArtifactTagger name; no interface key is used.
		registerService(ArtifactTagger.class.getName(), tagger);			
		
		UserPreferencesService userPreferencesService = new UserPreferencesService(this);
		registerService(IUserPreferencesService.class.getName(), userPreferencesService);
		
		BulkUrlAllocator allocator = new BulkUrlAllocator(this);
		registerService(IBulkUrlAllocator.class.getName(), allocator);				
		
		RMLinkPreferencesService rmLinkPreferencesService = new RMLinkPreferencesService(this);
		registerService(ILinkPreferencesService.class.getName(), rmLinkPreferencesService);				
		
		// Uses the BundleContext assigned at the top of start, so registerServices must run after
		// start has set context.
		RRSEventDispatcher dispatcher = new RRSEventDispatcher(context);
		registerService(RRSEventDispatcher.class.getName(), dispatcher);
		
		ChangeLogFeedHandler changeLogFeedHandler = new ChangeLogFeedHandler();
		// ChangeLogFeedHandler is the last registration and is keyed by its own class name.
		registerService(ChangeLogFeedHandler.class.getName(), changeLogFeedHandler);
	}
	
	/**
	 * All five handlers share the RRSEventListener name, so anything that collects services under
	 * that key sees all five. Adding a handler means adding one more registration here under the
	 * same name.
	 */
	protected void registerEvents(){
		 registerService(RRSEventListener.class.getName(), new ArtifactTypeEventHandler());
		 registerService(RRSEventListener.class.getName(), new RecentCommentsEventHandler());
		 registerService(RRSEventListener.class.getName(), new RecentPublishingItemsEventHandler());
		 registerService(RRSEventListener.class.getName(), new RecentRequirementsEventHandler());
		 registerService(RRSEventListener.class.getName(), new TrackedResourceSetEventHandler());		 
	}
	
	private void registerIServices() {
		// Each of the five services receives the activator and is keyed by its interface name.
		JTSStorageService storageService = new JTSStorageService(this);
		registerService(IStorageService.class.getName(), storageService);

		JTSQueryService queryService = new JTSQueryService(this);
		registerService(IQueryService.class.getName(), queryService);

		RMFolderService folderService = new RMFolderService(this);
		registerService(IFolderService.class.getName(), folderService);

		ArtifactService artifactService = new ArtifactService(this);
		registerService(IArtifactService.class.getName(), artifactService);

		LockService lockService = new LockService(this);
		// Lock service is the last of this group; OperationsProvider is registered right after
		// this method returns.
		registerService(ILockService.class.getName(), lockService);
	}

	/**
	 * Makes one createServiceInfo call per Service enum constant, in declaration order, taking
	 * every argument from the constant except the fifth, which is always the empty string. Views
	 * is the only constant skipped, so it never gets an entry.
	 */
	public void registerServiceInfo(IServiceInfoRegistry serviceInfoRegistry) {
		RRCConstants.Service[] services = RRCConstants.Service.values();
		for (RRCConstants.Service service : services){
			// Enum constants are singletons, so the != comparison reliably matches Views.
			if(RRCConstants.Service.Views != service){
				serviceInfoRegistry.createServiceInfo(service.toString(), service.getName(), service.getNamespace(), service.getDisplayName(), "", service.getIndexRule(), service.getHistoryMode());
			}
		}

	}

	/**
	 * Returns null until start has run.
	 */
	public static Activator getInstance() {
		return instance;
	}

	/**
	 * Returns the project type system of the given project by looking up the types service
	 * @param projectUrl
	 * @return IProjectTypeSystem given project type system
	 */
	public IProjectTypeSystem getProjectTypeSystem(String projectUrl) {
		// Goes through the static instance rather than this, so it depends on start having
		// assigned it. The provider is looked up by the IProjectTypeSystemProvider key set in
		// registerServices.
		IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider) getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem projectTypeSystem = typeSystemProvider.getProjectTypesystem(projectUrl);
		return projectTypeSystem;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception{
		// Only delegates to the superclass; instance keeps its value after the bundle stops.
		super.stop(context);
	}
	
}
