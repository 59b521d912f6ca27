/*
 * Runs the final setup steps over HTTP. A GET reports, as JSON, three things: whether the storage
 * areas exist, whether every pair of supported applications lists each other as friends, and
 * whether any template exists. A POST builds a composite task holding only the steps that were
 * requested and are still missing. It hands that task to AsyncTask and answers 202 with a Location
 * header that points at the task's status. The task first restores copies of the request's service
 * contexts, then creates storage, links apps and deploys templates. Only when storage was created
 * does it finally mark the configuration ready and persist the storage properties.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.LPAInitializer;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.DeployPredefinedTemplatesTask;
import com.ibm.team.lpa.app.tasks.io.DeployPredefinedTemplatesTaskInput;
import com.ibm.team.lpa.app.templates.internal.TemplateClient;
import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.jfs.clients.StorageAreaClient;
import com.ibm.team.lpa.common.jfs.resources.JfsTaskStatusStorage;
import com.ibm.team.lpa.common.jfs.resources.StorageArea;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.tasks.FullCreateFriendTask;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.common.util.StorageUtil;
import com.ibm.team.lpa.common.util.StreamUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FinalizeSetupService extends AbstractLpaResource {

    /**
     * Shared by every method and by the anonymous tasks, so background steps log under the same
     * configuration concern as the request thread.
     */
    private static final ILog logger = LoggingConcerns.CONFIG;

    /**
     * Query parameter names read in createFinalizeTask. A step is skipped only when its parameter
     * is present and Boolean.parseBoolean rejects it, so both "linkApps=false" and "linkApps=yes"
     * skip linking, while omitting the parameter keeps the step.
     */
    private static final String DEPLOY_TEMPLATES = "deployTemplates"; //$NON-NLS-1$
    private static final String LINK_APPS = "linkApps"; //$NON-NLS-1$
    private static final String CREATE_STORAGE = "createStorage"; //$NON-NLS-1$

    /**
     * When the request carries "client=scripted", post appends returnStatusDTO=true to the
     * Location URL it returns.
     */
    public static final String CLIENT_PARAM = "client"; //$NON-NLS-1$
    public static final String SCRIPTED_VALUE = "scripted"; //$NON-NLS-1$

    /**
     * Each flag is computed fresh on every call. The link check makes one authenticated GET per
     * supported application, so this can be slow, and a failure in any check surfaces as a
     * TeamServiceException instead of a partial answer.
     */
    public void get(String relativeURI, HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException {
        JSONObject obj = new JSONObject();
        obj.put("storageCreated", areStorageAreasCreated()); //$NON-NLS-1$
        obj.put("appsLinked", areAppsLinked()); //$NON-NLS-1$
        obj.put("templatesDeployed", areTemplatesDeployed()); //$NON-NLS-1$

        resp.setStatus(HttpServletResponse.SC_OK);
        StringEntity entity = new StringEntity(obj.toString(false), "UTF-8"); //$NON-NLS-1$
        entity.setContentType("text/json"); //$NON-NLS-1$
        writeEntityResponse(resp, entity);
    }


    /**
     * Building the task runs on the request thread and includes the live state checks and friends
     * fetches. Only the built composite is handed to AsyncTask, so errors found while building
     * still reach this caller.
     */
    public void post(String relativeURI, HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException {
        try {
            logger.debug("[ENTERING] FinalizeSetupService.post"); //$NON-NLS-1$

            CompositeTask finalizeTask = createFinalizeTask(req);
            logger.debug(" Running finalize task"); //$NON-NLS-1$
            new AsyncTask(finalizeTask).run(new BasicExecutionContext());

            resp.setStatus(HttpServletResponse.SC_ACCEPTED);
            // The Location value is the task status service URL from root services, a slash, then
            // the composite's status URI, for example "<taskStatusService>/<statusUri>".
            String taskStatusService = LpaConfiguration.getJfsRootServicesUtil().getService("http://galbenia.net/xmlns/foundation/lpa/1.0/", "taskStatus"); //$NON-NLS-1$ //$NON-NLS-2$
            Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(req);
            String locationValue = taskStatusService + "/" + finalizeTask.getTaskStatusUri();
            if (queryParams.containsKey(CLIENT_PARAM) && SCRIPTED_VALUE.equals(queryParams.get(CLIENT_PARAM).toString())) {
                locationValue += "?returnStatusDTO=true";
            }
            resp.setHeader("Location", locationValue); //$NON-NLS-1$
            logger.debug("[EXITING] FinalizeSetupService.post"); //$NON-NLS-1$
        } catch (Exception e) {
            TeamServiceException ex = new TeamServiceException(Messages.getClientString("FinalizeSetupService.CreateFinalizeTaskError"), e); //$NON-NLS-1$
            logger.error(ex);
            throw ex;
        }
    }
    
    /**
     * Tasks run in the order they are added: context restore, initialize, storage, app linking,
     * template deployment, then property refresh. Storage therefore exists before the final step
     * switches the task status store.
     */
    private CompositeTask createFinalizeTask(HttpServletRequest req) throws HttpException, IOException, ParserConfigurationException, SAXException, TaskException, JfsException, TeamRepositoryException {
        logger.debug("Creating finalizeTask"); //$NON-NLS-1$
        CompositeTask finalizeTask = new LoggingCompositeTask(LoggingConcerns.CONFIG);

        // Grab the current contexts so that we can set them again in the background task
        final LPAServiceContext lpaContext = LPAServiceContext.duplicateContext();
        final TeamServiceContext teamServerContext = TeamServiceContext.duplicateContextForBackground();

        logger.debug("   Adding context task"); //$NON-NLS-1$
        // Added first and unmonitored, so that every later step in this composite runs with the
        // contexts copied from the request above.
        finalizeTask.addTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                LPAServiceContext.setCurrent(lpaContext);
                TeamServiceContext.setCurrent(teamServerContext);
            }
        });

        logger.debug("    Adding initialize task"); //$NON-NLS-1$
        // This named monitored step has an empty body; it appears in task status but changes
        // nothing.
        finalizeTask.addMonitoredTask("initialize", new ITask() { //$NON-NLS-1$
            public void run(IExecutionContext context) throws TaskException {
                // Nothing to initialize
            }
        });

        Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(req);
        // Each flag defaults to true when absent, so a bare POST attempts every step that the
        // state checks find missing.
        boolean createStorage = queryParams.containsKey(CREATE_STORAGE) ? Boolean.parseBoolean(queryParams.get(CREATE_STORAGE)) : true;
        boolean linkApps = queryParams.containsKey(LINK_APPS) ? Boolean.parseBoolean(queryParams.get(LINK_APPS)) : true;
        boolean deployTemplates = queryParams.containsKey(DEPLOY_TEMPLATES) ? Boolean.parseBoolean(queryParams.get(DEPLOY_TEMPLATES)) : true;

        // Set only when storage creation is scheduled. A POST that only links apps or deploys
        // templates never marks the configuration ready or rewrites the properties.
        boolean needRefreshProperties = false;

        // Each step is also gated on the current state, so a repeated POST adds only what is still
        // missing. When everything is done, the composite holds just the context and initialize
        // tasks.
        if (createStorage && !areStorageAreasCreated()) {
            logger.debug("    Adding storage creation task");
            addStorageCreationTask(finalizeTask);
            needRefreshProperties = true;
        }

        // Add in app linking, template deployment, and property refreshing tasks
        if (linkApps && !areAppsLinked()) {
            logger.debug("   Adding application linking task"); //$NON-NLS-1$
            addAppLinkingTask(finalizeTask);
        }

        if (deployTemplates && !areTemplatesDeployed()) {
            logger.debug("   Adding deploy template task"); //$NON-NLS-1$
            addDeployTemplatesTask(finalizeTask, req);
        }

        if (needRefreshProperties) {
            // Mark config ready and update properties
            logger.debug("   Adding refresh properties task"); //$NON-NLS-1$
            finalizeTask.addTask(new ITask() {
                @Override
                public void run(IExecutionContext context) throws TaskException {
                    // mark setup complete
                    ConfigurationState.INSTANCE.setReadyForBusiness();

                    // persist storage config data

                    Map<String, String> lpaProps = new HashMap<String, String>();
                    // Persists the storage area label and name from LpaConfiguration. A failure
                    // here is only logged, so the ready state set above and the store switch below
                    // still take effect.
                    lpaProps.put("storage.area.label", LpaConfiguration.getStorageAreaLabel()); //$NON-NLS-1$
                    lpaProps.put("storage.area.name", LpaConfiguration.getStorageAreaName()); //$NON-NLS-1$
                    try {
                        LPAInitializer.updateConfigurationProperties(lpaProps);
                    }
                    catch (Exception e) {
                        logger.error("Error updating configuration properties; setup will continue", e); //$NON-NLS-1$
                    }
                    // Runs after the storage creation task earlier in this same composite, so the
                    // JFS task status store is installed only once its storage areas have been
                    // created.
                    CompositeTask.setStore(JfsTaskStatusStorage.getInstance());
                }
            });
        }
        return finalizeTask;
    }

    /**
     * Creates the base area, then four children named by suffixing the base name with ".projects",
     * ".templates", ".configs" and ".index". Each child's frontside URL is the base URL plus the
     * matching segment: for a base name "s", this gives "s.projects" at frontsideBaseUrl +
     * "projects". Because initStorageArea skips existing areas, a rerun after a partial failure
     * creates only the missing ones.
     */
    private void addStorageCreationTask(CompositeTask finalizeTask) throws TaskException {
        finalizeTask.addMonitoredTask("storageCreationTask", new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                logger.debug("Configuring storage"); //$NON-NLS-1$
                // The frontside base comes from ServerRenameUtil.getJpiUrl applied to the service
                // root URL, and the same value is used for the base area.
                String frontsideBaseUrl = new ServerRenameUtil().getJpiUrl(LpaConfiguration.getLpaServiceRootUrl());
                String saName = LpaConfiguration.getStorageAreaName();

                FinalizeSetupService.this.initStorageArea(saName, "Jazz Lifecycle Project Administration", frontsideBaseUrl);
                FinalizeSetupService.this.initStorageArea(saName + ".projects", "LPA Projects", frontsideBaseUrl + "projects");
                FinalizeSetupService.this.initStorageArea(saName + ".templates", "LPA Templates", frontsideBaseUrl + "templates");
                FinalizeSetupService.this.initStorageArea(saName + ".configs", "LPA Configs", frontsideBaseUrl + "configs");
                FinalizeSetupService.this.initStorageArea(saName + ".index", "LPA Index", frontsideBaseUrl + "index");
            }
        });
    }

    /**
     * Every unordered pair of applications is checked in both directions. With three apps A, B and
     * C, the pairs are (A,B), (A,C) and (B,C), giving up to six links. Each missing link becomes
     * two tasks: one builds a FullCreateFriendTaskInput on the execution context, and a
     * FullCreateFriendTask follows it.
     */
    private void addAppLinkingTask(CompositeTask finalizeTask) throws IOException, TaskException, HttpException, TeamRepositoryException {
        String[] appUrls = getAppUrls(LpaConfiguration.getJfsRootServicesUtil());
        // Friends documents are index-aligned with appUrls. If any fetch fails, getFriendsDocs
        // throws and no linking task is added to finalizeTask.
        Document[] friendsDocs = getFriendsDocs(appUrls);

        CompositeTask compositeTask = new CompositeTask();
        boolean taskAdded = false;
        // Refresh the root services cache for each URL
        for (int i = 0; i < appUrls.length; i++) {
            RootServicesUtil.refresh(appUrls[i]);
        }

        // Create the tasks for each missing link:
        // For each pair of apps (i, j) with j after i:
        // 1) If app i doesn't list app j among its friends, add a task making j a friend of i
        // 2) If app j doesn't list app i among its friends, add a task making i a friend of j
        for (int i = 0; i < appUrls.length; i++) {
            for (int j = i + 1; j < appUrls.length; j++) {
                String iRootServicesUrl = appUrls[i];
                String jRootServicesUrl = appUrls[j];

                String iFriendServiceUrl = RootServicesUtil.instance(iRootServicesUrl).getFriendsService();
                String jFriendServiceUrl = RootServicesUtil.instance(jRootServicesUrl).getFriendsService();
                String iOauthRequestConsumerKeyUrl = RootServicesUtil.instance(iRootServicesUrl).getOauthRequestConsumerKeyUrl();
                String jOauthRequestConsumerKeyUrl = RootServicesUtil.instance(jRootServicesUrl).getOauthRequestConsumerKeyUrl();

                // Drop the ids from the service URLs and make them consistent with our logic of
                // dealing only with base URLs (w/o trailing slash)
                String iBaseFriendsUrl = iFriendServiceUrl.substring(0, iFriendServiceUrl.lastIndexOf("/"));
                String jBaseFriendsUrl = jFriendServiceUrl.substring(0, jFriendServiceUrl.lastIndexOf("/"));

                // Cutting at the last slash turns "<base>/abc" into "<base>". A URL with no slash
                // gives lastIndexOf -1, and substring then throws StringIndexOutOfBoundsException,
                // which ends task building.
                String iBaseConsumersUrl = iOauthRequestConsumerKeyUrl.substring(0, iOauthRequestConsumerKeyUrl.lastIndexOf("/"));
                String jBaseConsumersUrl = jOauthRequestConsumerKeyUrl.substring(0, jOauthRequestConsumerKeyUrl.lastIndexOf("/"));

                // Direction i to j: app i's friends document is searched for j's root services
                // URL. The captured locals are effectively final, which is what lets the anonymous
                // task read them later.
                if (!friendLinkExists(friendsDocs[i], jRootServicesUrl)) {
                    taskAdded = true;
                    compositeTask.addTask(new ITask() {
                        public void run(IExecutionContext context) throws TaskException {
                            if (logger.isDebugEnabled()) {
                                logger.debug(NLS.bind("Creating link from {0} to {1}", iBaseFriendsUrl, jBaseConsumersUrl));
                            }
                            // For registering across the app servers we need the source and target of
                            // the registration as well as the remote rootServices url
                            FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
                            // App i is the consumer and the source (its friends base), app j is
                            // the friend whose consumer-key base is the target, and the link is
                            // flagged non-internal.
                            input.setConsumerName(iRootServicesUrl);
                            input.setFriendRootServices(jRootServicesUrl);
                            input.setInternal(false);
                            input.setSourceBaseUrl(iBaseFriendsUrl);
                            input.setTargetBaseUrl(jBaseConsumersUrl);
                            RootServicesUtil jRsu = RootServicesUtil.instance(jRootServicesUrl);
                            String friendPath = FullCreateFriendTask.getFriendPath(URI.create(iRootServicesUrl), URI.create(jRootServicesUrl));
                            // The friend name is j's root services title followed by the friend
                            // path in parentheses, for example title T and path p give "T (p)". If
                            // j's document does not load or has no title, the bare path is used.
                            if (jRsu.initRootServicesDoc().isOK() && jRsu.getTitle() != null) {
                                input.setFriendName(MessageFormat.format("{0} ({1})", jRsu.getTitle(), friendPath));
                            }
                            else {
                                input.setFriendName(friendPath);
                            }
                        }
                    });
                    compositeTask.addTask(new FullCreateFriendTask());
                }
                // Mirror direction, j to i: the roles of consumer, friend, source and target are
                // swapped relative to the block above.
                if (!friendLinkExists(friendsDocs[j], iRootServicesUrl)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(NLS.bind("Creating link from {0} to {1}", jBaseFriendsUrl, iBaseConsumersUrl));
                    }
                    taskAdded = true;
                    compositeTask.addTask(new ITask() {
                        public void run(IExecutionContext context) throws TaskException {
                            // For registering across the app servers we need the source and target of
                            // the registration as well as the remote rootServices url
                            FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
                            input.setConsumerName(jRootServicesUrl);
                            input.setFriendRootServices(iRootServicesUrl);
                            input.setInternal(false);
                            input.setSourceBaseUrl(jBaseFriendsUrl);
                            input.setTargetBaseUrl(iBaseConsumersUrl);
                            RootServicesUtil iRsu = RootServicesUtil.instance(iRootServicesUrl);
                            String friendPath = FullCreateFriendTask.getFriendPath(URI.create(jRootServicesUrl), URI.create(iRootServicesUrl));
                            if (iRsu.initRootServicesDoc().isOK() && iRsu.getTitle() != null) {
                                input.setFriendName(MessageFormat.format("{0} ({1})", iRsu.getTitle(), friendPath));
                            }
                            else {
                                input.setFriendName(friendPath);
                            }
                        }
                    });
                    compositeTask.addTask(new FullCreateFriendTask());
                }
            }
        }
        // The linking composite is attached only when at least one link is missing, so a fully
        // linked set adds no appLinkingTask step to the status.
        if (taskAdded) {
            finalizeTask.addMonitoredTask("appLinkingTask", compositeTask); //$NON-NLS-1$
        }
    }

    /**
     * The locale is read here, while the request is still being served, and captured for the task
     * that runs after the response has been sent.
     */
    private void addDeployTemplatesTask(CompositeTask finalizeTask, final HttpServletRequest request) throws TaskException {
        final Locale locale = request.getLocale();
        // This unmonitored task builds a DeployPredefinedTemplatesTaskInput on the execution
        // context with the captured locale, just before the monitored deployment step runs.
        finalizeTask.addTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                logger.debug("Deploying templates"); //$NON-NLS-1$
                DeployPredefinedTemplatesTaskInput input = new DeployPredefinedTemplatesTaskInput(context);
                input.setLocale(locale);
            }
        });
        finalizeTask.addMonitoredTask("deployTemplatesTask", new DeployPredefinedTemplatesTask(new TemplateClient())); //$NON-NLS-1$
    }

    /**
     * Returns true only if every unordered pair is linked both ways. With zero or one supported
     * application the loops never run and the result is true. Any fetch or parse failure becomes a
     * TeamServiceException rather than false.
     */
    private boolean areAppsLinked() throws TeamRepositoryException {
        try {
            String[] appUrls = getAppUrls(LpaConfiguration.getJfsRootServicesUtil());
            Document[] friendsDocs = getFriendsDocs(appUrls);

            // Refresh the root services cache for each URL
            for (int i = 0; i < appUrls.length; i++) {
                RootServicesUtil.refresh(appUrls[i]);
            }

            for (int i = 0; i < appUrls.length; i++) {
                for (int j = i + 1; j < appUrls.length; j++) {
                    String iRootServicesUrl = appUrls[i];
                    String jRootServicesUrl = appUrls[j];

                    if (!friendLinkExists(friendsDocs[i], jRootServicesUrl) || !friendLinkExists(friendsDocs[j], iRootServicesUrl)) {
                        return false;
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            TeamServiceException ex = new TeamServiceException(Messages.getClientString("FinalizeSetupService.CheckAppLinkError"), e); //$NON-NLS-1$
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * Delegates to StorageUtil and converts any failure into a localized TeamServiceException, so
     * a failed check is never read as "not created".
     */
    private boolean areStorageAreasCreated() throws TeamServiceException {
        try {
            return StorageUtil.areStorageAreasCreated();
        }
        catch (Exception e) {
            TeamServiceException ex = new TeamServiceException(Messages.getClientString("FinalizeSetupService.CheckStorageError"), e); //$NON-NLS-1$
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * Any existing template counts as deployed, so even a single template causes the predefined
     * deployment step to be skipped.
     */
    private boolean areTemplatesDeployed() throws TeamServiceException {
        try {
            TemplateClient client = new TemplateClient();
            if (client.getTemplates(null, false).size() > 0) {
                // Templates exist
                return true;
            }
            // No templates exist
            return false;
        }
        catch (Exception e) {
            TeamServiceException ex = new TeamServiceException(Messages.getClientString("FinalizeSetupService.CheckTemplatesError"), e); //$NON-NLS-1$
            logger.error(ex);
            throw ex;
        }
    }

    /**
     * The set removes duplicate root services URLs shared by several applications. The resulting
     * array follows HashSet iteration order, which is unspecified, so the pair order and task
     * order can differ between runs.
     */
    private String[] getAppUrls(RootServicesUtil rsu) throws HttpException, IOException, TeamRepositoryException {
        Set<String> appUrlSet = new HashSet<String>();
        AppHelper ah = AppHelper.instance(rsu);
        for (Application curApp : ah.getSupportedApplications()) {
            appUrlSet.add(curApp.getRootServicesUrl());
        }
        return (String[]) appUrlSet.toArray(new String[appUrlSet.size()]);
    }

    /**
     * Retrieves an array of Document objects generated from the bodies of the
     * responses from the friends services of the given rootServices URLs.
     * 
     * @param rootServicesUrls
     * @throws IOException
     */
    private Document[] getFriendsDocs(String[] rootServicesUrls) throws IOException {
        // Reads the authenticating client service from the current LPA context, so this must run
        // where that context is set; in this class it is only called on the request thread.
        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();

        IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();

        Document[] friendsDocs = new Document[rootServicesUrls.length];
        for (int i = 0; i < rootServicesUrls.length; i++) {
            URI friendsUri = URI.create(RootServicesUtil.instance(rootServicesUrls[i]).getFriendsService());

            // URI.getPort returns -1 when the URL has no explicit port, and HttpHost then falls
            // back to the scheme's default port.
            HttpHost friendsHost = new HttpHost(friendsUri.getHost(), friendsUri.getPort(), friendsUri.getScheme());
            HttpRequest friendsReq = new HttpGet(friendsUri.toString());
            // RDF/XML is requested because friendLinkExists walks namespaced Friend and
            // rootServices elements in the result.
            friendsReq.addHeader("Accept", "application/rdf+xml");

            HttpResponse friendsResponse = null;
            String exceptionSubStatus = null;
            IClientResponse clientResponse = null;
            try {
                clientResponse = authenticatingClientService.sendAsApplicationWithResponse(friendsHost, friendsReq);
                friendsResponse = clientResponse.getResponse();

                // Ensure that the friends request was successful and parse the response
                if (HttpServletResponse.SC_OK != friendsResponse.getStatusLine().getStatusCode()) {
                    StringBuilder sb = new StringBuilder();
                    StreamUtil.readStream(friendsResponse.getEntity().getContent(), sb);
                    exceptionSubStatus = sb.toString();
                    logger.error(sb.toString());
                    throw new RuntimeException();
                }

                friendsDocs[i] = XmlUtil.parse(friendsResponse.getEntity().getContent());
            }
            catch (Exception e) {
                // Every failure becomes an HttpInternalServerErrorException carrying the friends
                // URI and any sub-status, so one unreachable application aborts the whole lookup.
                HttpInternalServerErrorException httpInternalServerErrorException = new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("FinalizeSetupService.FriendError", friendsReq), //$NON-NLS-1$
                        friendsUri.toString()), e);
                httpInternalServerErrorException.setSubStatus(exceptionSubStatus);
                throw httpInternalServerErrorException;
            }
            finally {
                // The response is closed in every case. A failure while closing is only warned, so
                // it neither replaces the thrown exception nor discards the parsed document.
                if (clientResponse != null) {
                    try {
                        clientResponse.close();
                    }
                    catch (IOException e) {
                        logger.warn(e);
                    }
                }
            }
        }
        return friendsDocs;
    }

    /**
     * Parse the given Document (which contains the results of a GET on a
     * RESTful friends endpoint) and determine if the friendship link to the
     * target rootServices exists. Return true if the link exists, false
     * otherwise.
     */
    private boolean friendLinkExists(Document friendsDoc, String targetRootServices) throws IOException {
        // Only a Friend element with exactly one rootServices child is considered. Its
        // rdf:resource attribute is compared with String.equals, so a trailing slash or a
        // difference in case counts as no link.
        NodeList friendNodes = friendsDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Friend"); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < friendNodes.getLength(); i++) {
            Element friendElem = (Element) friendNodes.item(i);
            NodeList friendRootServicesNodes = friendElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "rootServices"); //$NON-NLS-1$ //$NON-NLS-2$
            if (friendRootServicesNodes.getLength() == 1) {
                Element rootServicesElem = (Element) friendRootServicesNodes.item(0);
                if (targetRootServices.equals(rootServicesElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Create the named storage area with the given label and frontside URL
     * if it does not exist yet.
     */
    protected void initStorageArea(String name, String label, String frontsideUrl) throws TaskException {
        // Checks for the area before creating it, so existing areas are left untouched. A
        // TaskException is rethrown as is, and any other exception is wrapped in a new
        // TaskException.
        try {
            StorageAreaClient saClient = new StorageAreaClient();
            if (!saClient.exists(name)) {
                StorageArea storageArea = new StorageArea(name);
                storageArea.setLabel(label);
                storageArea.setFrontsideUrl(frontsideUrl);
                saClient.createStorageArea(storageArea);
            }
        }
        catch (Exception e) {
            if (e instanceof TaskException) {
                throw (TaskException) e;
            }
            throw new TaskException(e);
        }
    }

}
