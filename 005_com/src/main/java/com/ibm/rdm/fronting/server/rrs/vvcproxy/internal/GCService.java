/*
 * Answers global-configuration questions for the fronting server. It hands most work to the GC SDK
 * service, which it fetches from Activator on each call, and it resolves the implicit default URI
 * locally. Read paths first probe the GC application and return Optional.absent() when it is
 * unreachable rather than failing. Local configuration lists come from one of two places: the
 * default configuration of each project area for the implicit URI, or the GC contribution tree for
 * any other URI. That tree is filtered so each component keeps its first cached stream or
 * baseline, plus every cached change set. Change-set removal runs asynchronously on the task
 * manager's default executor.
 */
package com.ibm.rdm.fronting.server.rrs.vvcproxy.internal;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.spi.AbstractOrdinaryService;
import com.ibm.rdm.fronting.server.core.tasks.TaskManager;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.vvc.GlobalConfigurationParams;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IGlobalConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.vvcclasses.GlobalConfiguration;
import com.ibm.rdm.fronting.server.services.vvc.vvcclasses.RdfSerializer;
import com.ibm.team.gc.sdk.service.exception.GcSdkGcRequestNoResultsException;
import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.globalconfiguration.model.IContributionUriPair;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of configuration level interactions with GC
 */
public class GCService
    extends AbstractOrdinaryService<GlobalConfigurationParams>
    implements IGlobalConfigurationService {

    /**
     * Profiling logger shared by all instances; retrieveGlobalConfiguration times its
     * fetch-and-parse through it.
     */
    private static final PerfLog.ProfilingLogger vvcprofiling = PerfLog.getPerfLogger("com.ibm.rdm.vvcprofiling");
    private static final Log logger = LogFactory.getLog(GCService.class);

    @Override
    protected String getServiceName()
    {
        // Uses the runtime class name, so a subclass reports its own name.
        return getClass().getName();
    }

    @Override
    public Optional<GlobalConfiguration> retrieveGlobalConfiguration(GlobalConfigurationParams gcp) {
        Preconditions.checkNotNull(gcp, "gcp must not be null");

        PerfLog perf = PerfLog.getInstanceWithProfiling(vvcprofiling, "retrieveGlobalConfiguration");

        // The availability check comes before any request is built, so an unreachable GC
        // application yields absent instead of an HTTP failure.
        if (!isGcApplicationAvailable()) {
            return Optional.absent();
        }

        // The RestParams returned by gcp.init is used, and then the target URI and the RDF/XML
        // Accept header are set on it.
        RestParams vvcParams = gcp.init(new RestParams());
        vvcParams.setURI(gcp.getGlobalConfigurationUri())
                 .setAccept(HttpContentTypes.RdfXml.getMimeType());
        IServiceResponse retrieveResponse = IRestClient.GET.create(vvcParams).execute();

        GlobalConfiguration gcr = new GlobalConfiguration();
        // The response body is parsed as RDF into the new GlobalConfiguration, and the response
        // ETag is stored on it as well.
        RdfSerializer.load(gcr, (InputStream) retrieveResponse.getAdapter(InputStream.class));
        gcr.setETag(retrieveResponse.getEtag());

        perf.endTiming();

        return Optional.of(gcr);
    }

    @Override
    public Optional<List<String>> getLocalConfigURIsForGC(GlobalConfigurationParams gcp) {
        Preconditions.checkNotNull(gcp, "gcp must not be null");
        String gcUri = gcp.getGlobalConfigurationUri();
        Optional<List<String>> localConfigUrisOpt = Optional.absent();

        // An implicit URI is resolved locally without contacting GC; any other URI goes through
        // the GC contribution tree.
        if (isImplicitGlobalConfigurationUri(gcUri)) {
            List<String> localConfigUris = Lists.newArrayList();

            // Local configs are computed only when applyImplicitGc is set or no real project
            // context exists (null, empty or "globalProjectContext"). Otherwise the result is
            // present but empty; e.g. implicit URI, project context set and applyImplicitGc false
            // gives Optional.of([]).
            if (gcp.isApplyImplicitGc() || !isProjectContextDefined(gcp)) {
                localConfigUris = computeLocalConfigsForImplicitGlobalConfig(gcp);
            }//if implicit gc should be applied, the local configs should be determined
             //by querying each project area for the non contributions
            localConfigUrisOpt = Optional.of(localConfigUris);

        } else {// not an implicit global config uri
            // Absent here means the GC application was unreachable.
            localConfigUrisOpt = getLocalConfigsFromGcApp(gcp);
        }
        return localConfigUrisOpt;
    }

    @Override
    public Optional<String> getConfigurationForComponent(String globalConfigurationUri, String componentUri) {
        // The params carry only the GC URI; no other request settings reach the SDK call.
        GlobalConfigurationParams gcp = new GlobalConfigurationParams();
        gcp.setGlobalConfigurationUri(globalConfigurationUri);
        String configUri = null;
        List<IContributionUriPair> filteredContributions = computeEffectiveContributions(gcp);
        // The loop does not stop at the first hit, so when several effective contributions share
        // the component (a stream plus cached change sets, say) the last one in list order wins.
        for (IContributionUriPair contribution : filteredContributions) {
            if (componentUri.equals(contribution.getComponentURI())) {
                configUri = contribution.getConfigurationURI();
            }
        }

        // No match is raised through Throwables.propagate with a 404 no-results exception; this
        // method has no path that returns absent.
        if (configUri == null) {
            Throwables.propagate(new GcSdkGcRequestNoResultsException(404));
        }
        return Optional.of(configUri);
    }

    @Override
    public String addChangeSet(String globalConfigurationUri, String changeSetUri)
            throws TeamRepositoryException, IOException {
        // Unlike the read methods, no availability probe is made; the SDK's result and exceptions
        // pass through unchanged.
        return gcSdk().addChangeSet(globalConfigurationUri, changeSetUri);
    }

    @Override
    public void removeChangeSet(String changeSetUri) {
        // The local class captures the URI so removal can run later on an executor thread;
        // removeChangeSet returns as soon as the task is submitted.
        class RemoveChangeSetRunnable implements Runnable {
            private final String changeSetUri;

            public RemoveChangeSetRunnable(String changeSetUri) {
                this.changeSetUri = changeSetUri;
            }

            @Override
            public void run() {
            try {
                // Availability is checked when the task runs, not when it is submitted; an
                // unreachable GC makes the task a no-op.
                if (isGcApplicationAvailable()) {
                    gcSdk().removeDeletedOrDeliveredChangeSet(changeSetUri);
                }
            } catch (Exception e) {
                // Failures are rethrown unchecked on the executor thread; the Future from submit
                // is discarded, so the caller of removeChangeSet never sees them.
                Throwables.propagate(e);
            }
            }
        }

        TaskManager.getTaskManager().getDefaultExecutor().submit(new RemoveChangeSetRunnable(changeSetUri));
    }

    @Override
    public Optional<Boolean> configurationExistsInGC(GlobalConfigurationParams params, String configurationUri)
    {
        Boolean matches = false;
        // Absent passes through when the GC app is unreachable; otherwise the answer is an exact
        // string match against the list. For example, an implicit-GC call with a project context
        // and no apply flag gets an empty list and so false.
        Optional<List<String>> configurations = getLocalConfigURIsForGC(params);
        if (!configurations.isPresent()) {
            return Optional.absent();
        }

        for (String config : configurations.get()) {
            if (configurationUri.equals(config)) {
                matches = true;
            }
        }

        return Optional.of(matches);
    }

    @Override
    public Optional<Boolean> isGlobalConfigationUri(String uri) {

        if (uri == null){
            return Optional.of(false);
        }
        // The implicit URI counts as global without contacting GC.
        if (isImplicitGlobalConfigurationUri(uri)) {
            return Optional.of(true);
        }
        try {
            String serviceUri = gcSdk().getApplicationUri();
        // Any other URI is global when it starts with the GC application URI, so every path under
        // that root matches.
        return  Optional.of(uri.startsWith(serviceUri));
        } catch (HttpServiceUnavailableException e) {
            //if the service is unavailable, we cannot match
            return Optional.absent();
        }
    }

    /*
     * Global context is defined, but gc service may not be avail
     */
    public boolean isGcApplicationAvailable(){
        // Probes by asking the SDK for its application URI; the value is discarded and only the
        // exception matters. Nothing is cached, so each call probes again.
        boolean isAvailable = true;
        try {
            gcSdk().getApplicationUri();
        } catch (HttpServiceUnavailableException e) {
            //if the service is unavailable, all calls need to fail
            isAvailable = false;
        }
        return isAvailable;
    }

    public boolean isImplicitGlobalConfigurationUri(String uri) {
        // Exact, case-sensitive comparison with the fixed implicit default-GC URI; null gives
        // false.
        return "http://DEFAULT.GC".equals(uri);
    }

    private static boolean isResolvableChangeset(String uri) {
        IConfigurationCacheService localVersionCache = Activator.getInstance().getService(IConfigurationCacheService.class);
                // Both conditions are required; the substring test runs first, so non-change-set
                // URIs skip the cache lookup.
                if (uri.contains("changeset/") && localVersionCache.exists(uri)) {
                    return true;
                }
        return false;
    }

    private static boolean isStreamOrBaseline(String uri) {
        IConfigurationCacheService localVersionCache = Activator.getInstance().getService(IConfigurationCacheService.class);
        // Same shape as the change-set test: the URI must contain "stream/" or "baseline/" and
        // also exist in the local configuration cache.
        if ((uri.contains("stream/") || uri.contains("baseline/")) && localVersionCache.exists(uri)) {
            return true;
        }
        return false;
    }

    private static List<String> computeLocalConfigsForImplicitGlobalConfig(CoreParams params) {
        IProjectAreaService projectAreaService = Activator.getInstance().getService(IProjectAreaService.class);
        IDefaultConfigurationService defaultConfigService = Activator.getInstance().getService(IDefaultConfigurationService.class);
        List<String> defaultConfigUris = Lists.newArrayList();
        List<String> allProjects = projectAreaService.getAllProjectAreaURIs();
        String localConfiguration = params.getConfigurationUri();
        IConfigurationCacheService configurationCacheService = Activator.getInstance().getService(IConfigurationCacheService.class);
        // A baseline set on the request stands alone as the result. With no local configuration,
        // or one that is not a baseline, the default configuration of each project area is
        // collected, skipping areas with none. E.g. three projects, one without a default, and no
        // configuration set yields two URIs.
        if ((localConfiguration == null) || !configurationCacheService.getIsBaseline(localConfiguration)) {
            // One RestParams is reused and only its project context changes per iteration, so each
            // lookup shares the same other settings.
            RestParams rp = params.init(new RestParams());
            for (String projectURI: allProjects) {
                rp.setProjectContext(projectURI);
                String defaultConfigUri = defaultConfigService.getDefaultProjectConfiguration(rp);
                if(defaultConfigUri != null){
                    defaultConfigUris.add(defaultConfigUri);
                }
            }
        } else {
            defaultConfigUris.add(localConfiguration);
        }
        return defaultConfigUris;
    }

    private static boolean isProjectContextDefined(GlobalConfigurationParams gcp){
        // True only for a non-empty context other than the "globalProjectContext" marker.
        if(gcp.getProjectContext() != null && gcp.getProjectContext().length() > 0){
            // Implies the caller of getConfigs needs to be external to project context
            if(!gcp.getProjectContext().equals("globalProjectContext")){
                return true;
            }
        }

        return false;
    }

    private Optional<List<String>> getLocalConfigsFromGcApp(GlobalConfigurationParams gcp){
        // Absent when GC is unreachable; otherwise the configuration URIs of the effective
        // contributions, in SDK order.
        if (!isGcApplicationAvailable()){
            return Optional.absent();
        }
        List<String> configUris = Lists.newArrayList();
        List<IContributionUriPair> filteredContributions = computeEffectiveContributions(gcp);
        for(IContributionUriPair contributionPair : filteredContributions){
            configUris.add(contributionPair.getConfigurationURI());
        }
    return Optional.of(configUris);
    }
    private List<IContributionUriPair> computeEffectiveContributions(GlobalConfigurationParams gcp){
        // The SDK list is walked in order, and each accepted contribution's component is recorded
        // in the set the filter reads. So a later stream or baseline for an already-seen component
        // is rejected. E.g. [stream(c1), baseline(c1), changeset(c1)], all cached, keeps the
        // stream and the change set.
        List<IContributionUriPair> filteredContributions = Lists.newArrayList();
        Set<String> visitedComponentUris = Sets.newHashSet();
        Predicate<IContributionUriPair> filter =  contributionFilter(visitedComponentUris);

        try {
            List<IContributionUriPair> contributions = gcSdk().getFlatListOfContibutionTreeComponentsWithOverriding(gcp.getGlobalConfigurationUri()); // TODO: it seems like there is an assumption that there is an entry which will be the first result to satisfy the predicate. If one needs to be more flexible this might need to be done via postprocessing following filtering and overriding.
            for (IContributionUriPair contribution : contributions) {

                if (filter.apply(contribution)) {
                    filteredContributions.add(contribution);
                    visitedComponentUris.add(contribution.getComponentURI());
                }
            }
        } catch (Exception ex) {
            // Any exception, including checked SDK exceptions, is rethrown unchecked, so callers
            // get no partial list.
            Throwables.propagate(ex);
        }
        return filteredContributions;
    }
    private static Predicate<IContributionUriPair> contributionFilter(final Set<String> visitedComponentUris)
    {
                // always add resolvable changesets even if their component was already visited
         Predicate<IContributionUriPair> filter = new Predicate<IContributionUriPair>() {
            public boolean apply(IContributionUriPair contribution) {
                // A contribution passes either as a cached stream or baseline for an unvisited
                // component, or as a cached change set. The visited check short-circuits the
                // stream/baseline cache lookup for repeated components.
                if ((!visitedComponentUris.contains(contribution.getComponentURI()) &&
                        (isStreamOrBaseline(contribution.getConfigurationURI())))
                        || isResolvableChangeset(contribution.getConfigurationURI())) {
                    return true;
                }
                return false;
            }
         };
         return filter;
    }

    private com.ibm.team.gc.sdk.service.IGlobalConfigurationService gcSdk(){
        // The SDK service is fetched from Activator on each call; this class keeps no reference to
        // it.
        com.ibm.team.gc.sdk.service.IGlobalConfigurationService gcSdk = Activator.getInstance().getService(com.ibm.team.gc.sdk.service.IGlobalConfigurationService.class);
        return gcSdk;
    }
}
