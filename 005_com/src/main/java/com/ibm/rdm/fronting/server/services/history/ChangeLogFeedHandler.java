package com.ibm.rdm.fronting.server.services.history;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.NotFoundException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.osgi.util.NLS;

/**
 * Manages access to the feed and has a pool of threads where changes to artifacts are added to the change log feed.
 */
public class ChangeLogFeedHandler {
    private static Log logger = LogFactory.getLog(ChangeLogFeedHandler.class);

    /**
     * The platform line separator, used between CSV lines.
     */
    private final String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

    public static final String[] DATE_FORMATS = new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", //$NON-NLS-1$
            "yyyy-MM-dd'T'HH:mm:ssZ", //$NON-NLS-1$
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", //$NON-NLS-1$
            "yyyy-MM-dd'T'HH:mm:ssZ", //$NON-NLS-1$
            "yyyy-MM-dd'T'HH:mm:ss'Z'", //$NON-NLS-1$
            "EEE, dd MMM yyyy HH:mm:ss z", "EEEE, dd-MMM-yy HH:mm:ss z", //$NON-NLS-1$ //$NON-NLS-2$
            "MMM dd, yyyy hh:mm:ss aa zzz", //$NON-NLS-1$
            "yyyy-MM-dd'T'HH:mm:ss", "EEE MMM d HH:mm:ss yyyy", //$NON-NLS-1$ //$NON-NLS-2$
            "yyyy-MM-dd", "hh:mm:ss aa zzz", "HH:mm:ss" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * At most 3 threads process the AddChangeLogToFeedTask.
     */
    private static final ExecutorService executor = RRSConcurrency.createLimitedExecutorService(
            "ChangeLogFeedHandler", 3); //$NON-NLS-1$

    /**
     * A separate pool of 3 threads, so migrations do not take threads from feed updates.
     */
    private static final ExecutorService executorMigrationTasks = RRSConcurrency.createLimitedExecutorService(
            "ChangeLogFeedHandlerMigrationTasks", 3); //$NON-NLS-1$

    /**
     * Key is resource being modified and the Future is the submitted task added to change log
     */
    private Map<String, Future<RDMStatus>> submittedTasks = Maps.newHashMap();

    /**
     * Key is the resource about whose old change logs needs to be migrated
     */
    private Map<String, Future<RDMStatus>> submittedMigrationTasks = Maps.newHashMap();

    /**
     * Add a change log item to the change log feed.
     * 
     * The method returns after scheduling the task, so the response can be returned to the client before this task
     * becomes complete.
     * 
     * @param changeLogRes
     * @param projContext
     * @param changeLog ChangeLog to be added to the feed
     */
    public void addChangeEventToFeed(String changeLogRes, String projContext, ChangeLog changeLog) {

        // let's add the artifact list to begin with
        AddChangeLogToFeedTask task = new AddChangeLogToFeedTask(changeLogRes, projContext,
                changeLog.getArtifactList(), changeLog);
        Future<RDMStatus> submit = task.schedule(executor);

        IConfig configService = Config.getInstance();
        for (String artifactUrl : changeLog.getArtifactList()) {
            // Only artifacts under "<front-side URL>/<resources name>" get a tracked Future.
            // Non-core URLs are still passed to the task above; they just cannot be waited on
            // through getAddingToFeedInProgress.
            String coreArtifacts = configService.getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName(); //$NON-NLS-1$
            // A null entry is skipped so the URL checks below never see it.
            if (artifactUrl == null) {
                continue;
            }
            if (artifactUrl.startsWith(coreArtifacts)) {
                submittedTasks.put(artifactUrl, submit);
            } else {
                logger.debug("CRRRS4120I  Seems like the artifact url is not one of the core resources\n" + //$NON-NLS-1$
                        " Changelog will not be added to the feed of the artifact " + artifactUrl); //$NON-NLS-1$
            }
        }

        // now let's remove the ones that are already in the artifact list and add the rest of the modules
        List<String> moduleList = changeLog.getModuleList();
        // List.remove drops only the first occurrence of each URL. Any URL in both lists is then
        // fed through the artifact task only, not twice.
        for (String artifactUrl : changeLog.getArtifactList()) {
            moduleList.remove(artifactUrl);
        }

        AddChangeLogToFeedTask moduleTask = new AddChangeLogToFeedTask(changeLogRes, projContext, moduleList,
                changeLog);
        // Scheduled even when the module list ended up empty.
        Future<RDMStatus> moduleSubmit = moduleTask.schedule(executor);
        for (String artifactUrl : moduleList) {
            // Module URLs are tracked without the core-resource prefix check. A put for a URL
            // already present replaces its earlier Future.
            submittedTasks.put(artifactUrl, moduleSubmit);
        }

        // the bound artifact may be missing from the artifact list,
        // so if not, pick it up explicitly and add to the feed
        if (!changeLog.getArtifactList().contains(changeLog.getBindingUrl())) {
            logger.debug("CRRRS4120I  Bound artifact is not part of the artifact list, so need to explicitely add it to the feed"); //$NON-NLS-1$
            List<String> boundArtifacts = new ArrayList<String>(1);
            boundArtifacts.add(changeLog.getBindingUrl());
            AddChangeLogToFeedTask boundArtifactTask = new AddChangeLogToFeedTask(changeLogRes, projContext,
                    boundArtifacts, changeLog);
            Future<RDMStatus> boundArtifactSubmit = boundArtifactTask.schedule(executor);
            for (String artifactUrl : boundArtifacts) {
                submittedTasks.put(artifactUrl, boundArtifactSubmit);
            }
        }

        // Done futures are pruned only once the map holds more than 25 entries. Running tasks are
        // kept, so the size can stay above 25 after cleanup.
        if (submittedTasks.size() > 25) {
            cleanUpCompletedTasks();
        }
    }

    /**
     * Submit a change log feed task for processing
     * 
     * @param artifactUrl resource being modified
     * @param task the task itself
     */
    public void submitAddChangeLogToFeedTask(String artifactUrl, AddChangeLogToFeedTask task) {
        Future<RDMStatus> moduleSubmit = task.schedule(executor);
        // Replaces any Future already recorded for this URL.
        submittedTasks.put(artifactUrl, moduleSubmit);
    }

    /**
     * TODO : Handle situations where a resource might be deleted (like module) but services expect the series of events
     * that happened till then should be streamed.
     * 
     * @param context
     * @param artifactUrl
     * @return return the URL for the first feed page
     */
    public String getFirstPageFeedUrl(InternalHttpExecutionContext context, String artifactUrl) {
        List<String> allPages = new ArrayList<String>();
        boolean succeeded = false;
        int counter = 0;
        // Up to 10 attempts with no delay between them. Failures are logged only at debug. An
        // exhausted retry and a feed whose Seq is empty both end in the RuntimeException below.
        while (!succeeded && counter < 10) {
            counter++;
            try {
                allPages = getAllPages(context, artifactUrl);
                succeeded = true;
            } catch (Exception e) {
                logger.debug(RRSNLS.getNLS(ServerMessages.class).History_ChangeLog_GetFeed_Error, e);
            }
        }
        if (allPages.isEmpty()) {
            throw new RuntimeException("Could not find first page of feed");//$NON-NLS-1$
        }
        // Position 0 is the first member of the pointer's Seq. createNewSegment inserts each new
        // segment at Seq index 1, so this returns the newest segment, not the oldest.
        return allPages.get(0);
    }

    public List<String> getAllPages(InternalHttpExecutionContext context, String artifactUrl) throws Exception {
        logger.debug("CRRRS4120I  Trying to get the feed segments for the artifact:" + artifactUrl); //$NON-NLS-1$
        // to be able to set the right header here, we need to first get the owning context of the artifact
        String jfsOwningContext = context.getProjectContext();
        // The owning-context header has to be on the request before any storage call below.
        if (jfsOwningContext == null) {
            setProjectContextFromArtifact(context, artifactUrl);
        }
        String artifactUUID = getArtifactUUID(artifactUrl);
        String changeLogFeedPointerUrl = getChangeLogFeedPointerURL(artifactUUID);
        StorageParams params = context.getStorageParams();
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setPreauthorizedUser();
        IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);
        List<String> pages = new ArrayList<String>();
        logger.debug("CRRRS4120I  Trying to get the pointer resource and the feed segments"); //$NON-NLS-1$

        // A NotFoundException here means the artifact has no feed yet. The first page is created
        // before the pointer so the pointer can reference it. Migration of old change logs is
        // scheduled only after both exist.
        try {
            IServiceResponse getPointerResourceResp = getPointerResource(context, artifactUrl);
            Model pointerModel = (Model) getPointerResourceResp.getAdapter(Model.class);
            Resource pointerResource = pointerModel.getResource(getPointerResourceResp.getServerPathURI());

            Statement property = pointerResource.getProperty(ChangeLogFeed.changeLogFeedSegments);
            Seq seq = property.getSeq();
            NodeIterator iterator = seq.iterator();
            while (iterator.hasNext()) {
                pages.add(iterator.next().asResource().getURI());
                if (logger.isDebugEnabled()) {
                    logger.debug("RETRIEVING PAGE FROM CHANGELOG: " + pages.get(pages.size() - 1)); //$NON-NLS-1$
                }
            }
        } catch (NotFoundException e) {
            logger.debug("CRRRS4120I  Pointer resource for the feed doesn't exist for the resource, will create one"); //$NON-NLS-1$
            String firstPageUrl = createFirstPageChangeLogFeed(context, changeLogFeedPointerUrl);
            firstPageUrl = getUrlWithoutParams(firstPageUrl);

            // create the pointer resource
            params.setName(artifactUUID);
            // The placeholder must match the subject URI of the pointer resource created below.
            params.setPlaceholder("http://emptyAboutUrlWorkaround"); //$NON-NLS-1$

            Model pointerModel = RRMModel.initialiseRRMModel();
            // Must stay the same string as the placeholder above.
            Resource pointerResource = pointerModel.createResource("http://emptyAboutUrlWorkaround", ChangeLogFeed.changeLogFeedPointerType); //$NON-NLS-1$
            Seq createSeq = pointerModel.createSeq();
            pointerResource.addProperty(ChangeLogFeed.changeLogFeedSegments, createSeq);
            // adding the first page
            createSeq.add(1, pointerModel.createResource(firstPageUrl));
            params.setModel(pointerModel);
            storageService.createResource(params.setURI(RRCConstants.Service.ChangeLogs.getServiceURI()));
            logger.debug("CRRRS4120I  Done creating the first page url, now try to migrate any old change log resources"); //$NON-NLS-1$
            pages.add(firstPageUrl);
            // schedule the migration of the artifact's old change logs into the new feed
            ChangeLogFeedHandler changeLogFeedHandler = (ChangeLogFeedHandler) Activator.getInstance().getService(
                    ChangeLogFeedHandler.class);
            changeLogFeedHandler.migrateOldChangeLogsToFeed(artifactUrl, context.getProjectContext());
        }
        return pages;
    }

    public void setProjectContextFromArtifact(InternalHttpExecutionContext context, String artifactUrl) {
        // The new Exception is only logged to record the caller's stack trace; it is never thrown.
        logger.debug("CRRRS4120I Project context is not set", new Exception()); //$NON-NLS-1$
        String projUrl = null;
        try {
            IServiceRequest create = IStorageService.CHECK.<InternalHttpExecutionContext> create(context
                    .getStorageParams().setURI(artifactUrl));
            IServiceResponse execute = create.execute();
            // On failure projUrl stays null and no owning-context header is added.
            projUrl = execute.getProjectContext();
        } catch (Exception e) {
            // occurs if the resource is deleted and being accessed in the baseline
            logger.debug(
                    "CRRRS4120I  Exception occurred while checking the resource for project context,"// $NON-NLS-1$
                            + " could be that its deleted and being accessed in baseline."// $NON-NLS-1$
                            + " Ignore this exception and don't set the project header", //$NON-NLS-1$
                    e);
        }
        if (projUrl != null) {
            Header header = new BasicHeader("net.galbenia.jfs.owning-context", projUrl); //$NON-NLS-1$
            context.getRequest().addHeader(header);
        }
    }

    /**
     * Creates a new segment for the feed of the given artifact, adds it to the pointer resource and returns the URL of
     * the first page of the feed.
     * 
     * @param context
     * @param artifactUrl
     * @return
     */
    public synchronized String createNewSegment(InternalHttpExecutionContext context, String artifactUrl) {
        String jfsOwningContext = context.getProjectContext();
        if (jfsOwningContext == null) {
            setProjectContextFromArtifact(context, artifactUrl);
        }

        IServiceResponse getPointerResResp = getPointerResource(context, artifactUrl);
        String serverPathURI = getPointerResResp.getServerPathURI();

        logger.debug("CRRRS4120I  Pointer resource for the feed doesn't exist for the resource, will create one"); //$NON-NLS-1$

        String firstPageUrl = createFirstPageChangeLogFeed(context, serverPathURI);
        firstPageUrl = getUrlWithoutParams(firstPageUrl);
        Model pointerModel = (Model) getPointerResResp.getAdapter(Model.class);
        Resource pointerResource = pointerModel.getResource(serverPathURI);
        Statement property = pointerResource.getProperty(ChangeLogFeed.changeLogFeedSegments);
        Seq seq = property.getSeq();
        // add the new page
        seq.add(1, pointerModel.createResource(firstPageUrl));

        // re-write the pointer resource with the changes
        StorageParams params = context.getStorageParams();
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setPreauthorizedUser();
        IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);

        params.setModel(pointerModel);
        // The update is conditional on the ETag read above. If the pointer changed in between, the
        // update fails, the warning is logged, and the new page is left unreferenced. The page
        // returned below is then whatever the stored pointer lists first.
        params.setIfMatches(getPointerResResp.getEtag());
        // best effort here
        try {
            storageService.updateResource(params.setURI(serverPathURI));
        } catch (Exception e) {
            logger.warn(NLS.bind(RRSNLS.getNLS(ServerMessages.class).History_ChangeLog_SetFeed_Warning, e));
        }
        // just get the first page of the feed
        return getFirstPageFeedUrl(context, artifactUrl);
    }

    /**
     * Creates a first segment for the ChangeLogFeed.
     * 
     * @param context
     * @param changeLogPointerUrl
     * @return returns the URI of the resource that was created.
     */
    private String createFirstPageChangeLogFeed(InternalHttpExecutionContext context, String changeLogPointerUrl) {

        StorageParams params = context.getStorageParams();
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setPlaceholder("http://emptyAboutUrlWorkaround"); //$NON-NLS-1$
        params.setPreauthorizedUser();
        IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);
        Model changeLogFeedModel = RRMModel.initialiseRRMModel();
        changeLogFeedModel.createResource("http://emptyAboutUrlWorkaround", ChangeLogFeed.changeLogFeedType); //$NON-NLS-1$
        params.setModel(changeLogFeedModel);
        // The returned server path may carry query parameters; callers strip them before storing
        // it as a page URL.
        IServiceResponse createResource = storageService.createResource(params
                .setURI(RRCConstants.Service.ChangeLogs.getServiceURI()));
        return createResource.getServerPathURI();
    }

    /**
     * @param context
     * @param artifactUrl
     * @return
     */
    private IServiceResponse getPointerResource(InternalHttpExecutionContext context, String artifactUrl) {
        String artifactUUID = getArtifactUUID(artifactUrl);
        String changeLogFeedPointerUrl = getChangeLogFeedPointerURL(artifactUUID);
        StorageParams params = context.getStorageParams();
        params.setContentType(HttpContentTypes.RdfXml.getMimeType());
        params.setPreauthorizedUser();
        IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);
        logger.debug("CRRRS4120I  Trying to get the pointer resource"); //$NON-NLS-1$

        // The pointer URL is resolved to a resource mapping through the registry before it is
        // retrieved.
        IRRSResourceMapping mapping = ((IServiceInfoRegistry) Activator.getInstance().getService(
                IServiceInfoRegistry.class)).getResourceMapping(changeLogFeedPointerUrl);
        IServiceResponse getResponse = storageService.retrieveResource(params.setURI(mapping));
        return getResponse;
    }

    /**
     * @param method
     * @param url
     * @param headers
     * @return
     */
    public InternalHttpExecutionContext getPreAuthContext(HttpConstants.HttpMethod method, String url,
            Map<String, String> headers) {
        // Builds a synthetic 200 response with a request built from the given method and URL. Null
        // headers are treated as none, and each entry becomes a request header.
        HttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("https", 1, 1), 200, //$NON-NLS-1$
                "OK")); //$NON-NLS-1$
        BasicHttpRequest request = new BasicHttpRequest(method.toString(), url);
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        Set<String> keySet = headers.keySet();
        for (String headerName : keySet) {
            request.addHeader(new BasicHeader(headerName, headers.get(headerName)));
        }
        InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response).setPreAuth(true);
        return context;
    }

    private String getChangeLogFeedStorageURL() {
        IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
        return config.getJFSStorageUrl() + RRCConstants.Service.ChangeLogs.getNamespace();
    }

    /**
     * Change log feed pointer resource is unique per artifact. The name of the resource is the identifier of the
     * artifact that is being tracked, so we need to grab the UUID of the artifact to be able to form the pointer
     * resource's URL.
     * 
     * @param artifactUUID
     * @return
     */
    public String getChangeLogFeedPointerURL(String artifactUUID) {
        // The result has the form storage URL + change-log namespace + "/" + UUID, one pointer per
        // artifact.
        return getChangeLogFeedStorageURL() + '/' + artifactUUID;
    }

    public String getArtifactUUID(String artifactUUID) {
        String urlWithoutParams = getUrlWithoutParams(artifactUUID);
        String[] segments = urlWithoutParams.split("/"); //$NON-NLS-1$
        return segments[segments.length - 1];
    }

    /**
     * @param artifactUrl
     * @return
     */
    private String getUrlWithoutParams(String artifactUrl) {
        // Everything from the first '?' on is removed; a '#' fragment is kept.
        if (artifactUrl.indexOf("?") > -1) { //$NON-NLS-1$
            return artifactUrl.substring(0, artifactUrl.indexOf("?")); //$NON-NLS-1$
        }
        return artifactUrl;
    }

    /**
     * Only removes futures that are done. Any exception is logged at debug and ignored.
     */
    private void cleanUpCompletedTasks() {
        // best effort, failures are ignored
        try {
            synchronized (submittedTasks) {
                Iterator<Map.Entry<String, Future<RDMStatus>>> iterator = submittedTasks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Future<RDMStatus>> next = iterator.next();
                    if (next.getValue().isDone()) {
                        iterator.remove();
                    }
                }
            }
            synchronized (submittedMigrationTasks) {
                Iterator<Map.Entry<String, Future<RDMStatus>>> iterator = submittedMigrationTasks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Future<RDMStatus>> next = iterator.next();
                    if (next.getValue().isDone()) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("CRRRS4120I  Exception occurred while cleaning up the submitted tasks map, just ignore", e); //$NON-NLS-1$
        }
    }

    /**
     * Checks if the given artifact is being added to a change log, and returns the Future that represents that task.
     * 
     * Usage of the returned value can be to add items to change log, where one needs to wait until that task is
     * completed before adding new items.
     * 
     * @param url
     * @return
     */
    public Future<RDMStatus> getAddingToFeedInProgress(String url) {
        // Returns null when nothing was recorded for the URL or cleanup already pruned it. A
        // non-null Future may already be done.
        return submittedTasks.get(url);
    }

    /**
     * Checks if there is active task which is currently migrating old change logs of the artifact to the feed.
     * 
     * @param url
     * @return
     */
    public Future<RDMStatus> getMigratingToFeedInProgress(String url) {
        return submittedMigrationTasks.get(url);
    }

    /**
     * Stream the old change logs of the given artifact over to the change log feed.
     * 
     * @param artifactUrl
     * @param projContext
     */
    public void migrateOldChangeLogsToFeed(String artifactUrl, String projContext) {
        MigrateOldChangeLogsToFeed task = new MigrateOldChangeLogsToFeed(artifactUrl, projContext);
        Future<RDMStatus> submit = task.schedule(executorMigrationTasks);
        // A later migration for the same URL replaces the earlier Future in the map.
        submittedMigrationTasks.put(artifactUrl, submit);
    }

    /**
     * Finds a UTC date based on the given String from the existing date formats.
     * 
     * @param dateString
     * @return
     */
    public Date getUTCDate(String dateString) {
        // Order matters: the first pattern that parses wins. parse(String) ignores trailing text,
        // so the short patterns near the end would also accept longer strings; the more specific
        // patterns must stay ahead of them. Non-lenient parsing rejects out-of-range fields such
        // as month 13. Returns null when nothing matches.
        for (String dateFormat : DATE_FORMATS) {
            try {
                // A new formatter is made for each attempt, so nothing is shared between threads.
                SimpleDateFormat format = new SimpleDateFormat(dateFormat);
                format.setLenient(false);
                // Patterns with a quoted 'Z' or no zone at all are read as GMT.
                format.setTimeZone(TimeZone.getTimeZone("GMT"));//$NON-NLS-1$
                Date formatted = format.parse(dateString);
                return formatted;
            } catch (Exception e) {
                continue;
            }
        }
        // none of the formats matched
        return null;
    }

    /**
     * Saves the errors reported while making updates to change log feed in a CSV file.
     * 
     * The changeLogFeedErrors folder is used to store the errors grouped by resources.
     * 
     * @param artifact
     * @param clis
     */
    public void saveErrorsOnDisk(String artifact, List<ChangeLogInfo> clis) {
        logger.debug("CRRRS4120I  Save the change log infos, as we couldn't save them in the feed"); //$NON-NLS-1$
        // Nothing is written for a null artifact or a null or empty list.
        if (artifact == null || clis == null || clis.isEmpty()) {
            return;
        }
        OutputStreamWriter writer = null;
        try {
            IConfig config = Config.getInstance();
            File appContextConfigFile = config.getAppContextConfigFile("setup"); //$NON-NLS-1$
            File changeLogErrorsDir = new File(appContextConfigFile.getParent(), "changeLogFeedErrors"); //$NON-NLS-1$
            if (!changeLogErrorsDir.exists()) {
                changeLogErrorsDir.mkdirs();
            }
            File csvFile = getCSVFile(changeLogErrorsDir, artifact);
            // Appends UTF-8 lines of the form "changeLogRes,modified". Lines are separated by the
            // platform line separator, with none after the last.
            writer = new OutputStreamWriter(new FileOutputStream(csvFile, true), CharSet.Utf8.getJavaCanonicalForm());
            for (Iterator<ChangeLogInfo> iterator = clis.iterator(); iterator.hasNext();) {
                ChangeLogInfo cli = iterator.next();
                writer.append(cli.getChangeLogRes());
                writer.append(","); //$NON-NLS-1$
                writer.append(cli.getModified());
                if (iterator.hasNext()) {
                    writer.append(newLine);
                }
            }
        } catch (Exception e) {
            logger.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).History_ChangeLog_SaveFeedLogOnDisk_Error, e));
        } finally {
            // Flushed before closing. A failure to close is logged only at debug.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    logger.debug("CRRRS4120I  Exception occurred while closing the stream");
                }
            }
        }
    }

    /**
     * @param changeLogErrorsDir
     * @param artifactUrl
     * @return
     * @throws Exception
     */
    private File getCSVFile(File changeLogErrorsDir, String artifactUrl) throws Exception {
        File file = new File(changeLogErrorsDir, getArtifactUUID(artifactUrl));
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name contains no '/' or '?', so getArtifactUUID returns it unchanged, e.g.
        // "Error_<millis>.csv". Two saves in the same millisecond share a file, and append mode
        // keeps both.
        File errorNum = new File(file, getArtifactUUID("Error_" + System.currentTimeMillis() + ".csv"));
        if (!errorNum.exists()) {
            errorNum.createNewFile();
        }
        return errorNum;
    }

    /**
     * Shutting down the executor
     */
    public void shutdown() {
        // Waits for every recorded Future before calling shutdownNow. Tasks never recorded in
        // either map are not waited for.
        logger.debug("CRRRS4120I  Server is being shutdown, complete the remaining tasks before allowing the server to go down"); //$NON-NLS-1$
        if (executorMigrationTasks != null) {
            try {
                waitUntilAllTasksAreDone();
            } catch (Exception e) {
                logger.error(e);
            }
            executorMigrationTasks.shutdownNow();
        }
        if (executor != null) {
            try {
                // The first call already waited on both maps, so this one only finds completed
                // futures.
                waitUntilAllTasksAreDone();
            } catch (Exception e) {
                logger.error(e);
            }
            executor.shutdownNow();
        }
    }

    /**
     * For each submitted task, it waits until they are completed.
     * 
     * This blocks until the tasks are done, so only call it where some time may be spent getting the tasks finished.
     */
    private void waitUntilAllTasksAreDone() {
        Collection<Future<RDMStatus>> values = submittedTasks.values();
        Iterator<Future<RDMStatus>> iterator = values.iterator();

        Collection<Future<RDMStatus>> migrationTasks = submittedMigrationTasks.values();
        Iterator<Future<RDMStatus>> iterator2 = migrationTasks.iterator();

        while (iterator.hasNext()) {
            try {
                // Blocks with no timeout and ignores interrupts, so a task that never finishes
                // holds up shutdown.
                Uninterruptibles.getUninterruptibly(iterator.next());
            } catch (Exception e) {
                logger.error(NLS.bind(RRSNLS.getNLS(ServerMessages.class).History_ChangeLog_TaskCompletion_Error, e));
            }
        }
        while (iterator2.hasNext()) {
            try {
                Uninterruptibles.getUninterruptibly(iterator2.next());
            } catch (Exception e) {
                // Migration failures are logged only at debug, unlike feed task failures above.
                logger.debug(NLS.bind(
                        RRSNLS.getNLS(ServerMessages.class).History_ChangeLog_MigrationTaskCompletion_Error, e));
            }
        }
    }
}
