/*
 * Serves an admin-only REST endpoint that reports on and completes the remaining server setup
 * steps: license assignment, storage-area creation, linking the configured applications as friends
 * of each other, and deployment of predefined templates. A GET runs the four private check methods
 * and returns their results as a JSON object of booleans. A POST builds one composite task with a
 * subtask for each requested step whose check reports it unfinished, then appends a final subtask
 * that starts change-event monitoring and marks the configuration ready for business. It runs that
 * task through AsyncTask and answers 202 with a Location header pointing at the task status
 * resource. The check and build paths share helpers that fetch the current user, the applications'
 * root-services URLs and their friends documents over HTTP with the admin context.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.ConfigurationState;
import com.ibm.team.lpa.common.http.client.cache.ChangeEventMonitor;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.jfs.clients.StorageAreaClient;
import com.ibm.team.lpa.common.jfs.resources.JfsTaskStatusStorage;
import com.ibm.team.lpa.common.jfs.resources.StorageArea;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.RequireAdminAuthority;
import com.ibm.team.lpa.common.tasks.FullCreateFriendTask;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.tasks.io.FullCreateFriendTaskInput;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.ServerRenameUtil;
import com.ibm.team.lpa.common.util.StorageUtil;
import com.ibm.team.lpa.common.util.StreamUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.tasks.AssignLicenseTask;
import com.ibm.team.lpa.tasks.DeployPredefinedTemplatesTask;
import com.ibm.team.lpa.tasks.io.AssignLicenseTaskInput;
import com.ibm.team.lpa.tasks.io.DeployPredefinedTemplatesTaskInput;
import com.ibm.team.lpa.templates.internal.TemplateClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Service to perform remaining steps to complete setup and to initialize the server
 */
public class FinalizeSetupService extends AbstractLpaRestHandler {
    /**
     * Used by getFriendsDocs to log the body of a friends-service response whose status is not
     * 200.
     */
    private static final ILog logger = LoggingConcerns.CONFIG;
    
    /**
     * Query-parameter names read by createFinalizeTask. When a name is present, its value switches
     * that step on or off. When it is absent, the step stays enabled.
     */
    private static final String DEPLOY_TEMPLATES = "deployTemplates";
    private static final String LINK_APPS = "linkApps";
    private static final String CREATE_STORAGE = "createStorage";
    private static final String ASSIGN_LICENSE = "assignLicense";
    
    /**
     * The CLIENT_PARAM value that will trigger returning a statusDTO if the client is firing
     * the TaskStatus "location".
     */
    public static final String CLIENT_PARAM = "client";
    
    /**
     * The SCRIPTED_VALUE for the CLIENT_PARAM that will trigger returning a statusDTO if the
     * client is firing the TaskStatus "location".
     */
    public static final String SCRIPTED_VALUE = "scripted";
    
    /**
     * Appended to a repository base made by dropping the last path segment of the root-services
     * URL. The first path is where a license gets assigned. The second is queried with a userId
     * parameter to list the licenses already assigned.
     */
    private static final String ASSIGN_LICENSE_SERVICE = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignLicense";
    private static final String ASSIGNED_LICENSES_SERVICE = "/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/assignedLicenses";
    
    /**
     * Each check makes its own remote calls, one after another, and the first one that throws
     * fails the whole GET. XML parser failures from the user lookup are rethrown as IOException
     * with the original cause attached.
     */
    @Override
    @RequireAdminAuthority
    public void doGet(final HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        try {
            JSONObject json = new JSONObject();
            // Key names here are the contract with clients. Each value is the live result of the
            // matching check, not a stored flag.
            json.put("licenseAssigned", isLicenseAssigned(request, response, context));
            json.put("storageCreated", areStorageAreasCreated(request, response, context));
            json.put("appsLinked", areAppsLinked(request, response, context));
            json.put("templatesDeployed", areTemplatesDeployed(request, response, context));
            
            response.setStatusCode(HttpStatus.SC_OK);
            StringEntity entity = new StringEntity(json.toString(false), "UTF-8");
            entity.setContentType("text/json");
            response.setEntity(entity);
        } catch (SAXException e) {
            // SAXException and ParserConfigurationException are not declared by doGet, so they are
            // wrapped to fit the IOException signature.
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        } catch (ParserConfigurationException e) {
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * The whole task is built, including every remote check, before any response is written. A
     * failing check therefore surfaces as an exception, not as a 202.
     */
    @Override
    @RequireAdminAuthority
    public void doPost(final HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        try {
            CompositeTask finalizeTask = createFinalizeTask(request, response, context);
            
            AsyncTask asyncTask = new AsyncTask(finalizeTask);
            // Progress and results of the run are not reported in this response. Clients follow
            // the Location header to the task status resource instead.
            asyncTask.run(new BasicExecutionContext());
            
            response.setStatusCode(HttpStatus.SC_ACCEPTED);
            // The task-status service URL is looked up in this application's own root-services
            // document, found at its frontside URL plus /rootservices.
            String taskStatusService = RootServicesUtil
                    .instance(JfsAppParams.getAppFrontsideUrl(request.getParams())+"/rootservices")
                    .getService("http://galbenia.net/xmlns/foundation/lpa/1.0/", "taskStatus");
            final Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
            // The status resource is the service URL, a slash and the task's status URI. For
            // example, a service ending in /taskStatus and a status URI abc give /taskStatus/abc.
            String locationValue = taskStatusService + "/"+finalizeTask.getTaskStatusUri();
            // Only client=scripted adds returnStatusDTO=true. Any other value, or no client
            // parameter, leaves the plain status URL.
            if (queryParams.containsKey(CLIENT_PARAM) && SCRIPTED_VALUE.equals(queryParams.get(CLIENT_PARAM).toString())) {
                locationValue += "?returnStatusDTO=true";
            }
            response.setHeader("Location", locationValue);
        } catch (Exception e) {
            // HttpException and IOException are rethrown unchanged so callers see their real
            // types. Everything else, such as TaskException or the XML parser exceptions, is
            // wrapped in an IOException with the cause kept.
            if (e instanceof HttpException) {
                throw (HttpException)e;
            } else if (e instanceof IOException) {
                throw (IOException)e;
            }
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }
    
    /**
     * Creates a task to finalize setup after initial setup has been performed
     * 
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @return the created task
     * @throws HttpException 
     * @throws IOException 
     * @throws ParserConfigurationException 
     * @throws SAXException 
     * @throws TaskException 
     */
    private CompositeTask createFinalizeTask(final HttpRequest request, HttpResponse response, HttpContext context) 
            throws HttpException, IOException, ParserConfigurationException, SAXException, TaskException {
        // Every step below is added to this composite, which doPost runs and whose status URI goes
        // into the Location header.
        LoggingCompositeTask task = new LoggingCompositeTask(LoggingConcerns.CONFIG);
        
        Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
        // A present parameter enables its step only if Boolean.parseBoolean accepts its value as
        // true, ignoring case. So assignLicense=yes or an empty assignLicense= disables the step,
        // while an absent parameter enables it.
        boolean assignLicense = queryParams.containsKey(ASSIGN_LICENSE)? Boolean.parseBoolean(queryParams.get(ASSIGN_LICENSE)) : true;
        boolean createStorage = queryParams.containsKey(CREATE_STORAGE)? Boolean.parseBoolean(queryParams.get(CREATE_STORAGE)) : true;
        boolean linkApps = queryParams.containsKey(LINK_APPS)? Boolean.parseBoolean(queryParams.get(LINK_APPS)) : true;
        boolean deployTemplates = queryParams.containsKey(DEPLOY_TEMPLATES)? Boolean.parseBoolean(queryParams.get(DEPLOY_TEMPLATES)) : true;
        
        // Because of short-circuit evaluation, a disabled step skips its remote check entirely.
        // The subtasks are added in this order: license, storage, app linking, templates.
        if (assignLicense && !isLicenseAssigned(request, response, context)) {
            addLicenseAssignmentTask(task, request, response, context);
        }
        
        if (createStorage && !areStorageAreasCreated(request, response, context)) {
            addStorageCreationTask(task, request, response, context);
        }
        
        if (linkApps && !areAppsLinked(request, response, context)) {
            addAppLinkingTask(task, request, response, context);
        }
        
        if (deployTemplates && !areTemplatesDeployed(request, response, context)) {
            addDeployTemplatesTask(task, request, response, context);
        }
        
        // The admin context and request params are captured now, because the anonymous task runs
        // later, outside this call.
        final HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        final HttpParams params = request.getParams();
        // This subtask is always appended, even when every step was already done or disabled. So
        // each POST starts change-event monitoring and sets the ready-for-business state.
        task.addTask(new ITask() {
            public void run(IExecutionContext context) throws TaskException {
                ChangeEventMonitor.create(params, adminContext);
                ConfigurationState.INSTANCE.setReadyForBusiness();
            }
        });
        
        return task;
    }
    
    /**
     * Adds a task to assign the system license to the current user
     * 
     * @param finalizeTask the task to add to
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @throws ParserConfigurationException 
     * @throws IOException 
     * @throws HttpException 
     * @throws SAXException 
     * @throws TaskException 
     */
    private void addLicenseAssignmentTask(CompositeTask finalizeTask, final HttpRequest request, 
        HttpResponse response, HttpContext context) throws HttpException, IOException, ParserConfigurationException, SAXException, TaskException {
        
        // The admin context is captured for the deferred input subtask, which runs after this
        // request-time code returns.
        final HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        String rootServices = CommonContextUtil.getJfsRootServicesUtil(context).getUrl();
        
        // The user is looked up now, during the request, so a failed user lookup makes doPost
        // throw instead of failing inside the task.
        URI userUrl = getUserUri(rootServices);
        final String userId = getUserId(userUrl);
        
        // The service base is the root-services URL up to, but not including, its last slash. For
        // example, host/app/rootservices becomes host/app, and the license path is appended to
        // that.
        String serviceBase = rootServices.substring(0, rootServices.lastIndexOf("/"));
        final URI licenseServiceUri = URI.create(serviceBase + ASSIGN_LICENSE_SERVICE);
        
        // This subtask runs ahead of the monitored AssignLicenseTask added below. It fills an
        // AssignLicenseTaskInput built on the execution context with the admin context, user id,
        // license id and service URI.
        finalizeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                AssignLicenseTaskInput input = new AssignLicenseTaskInput(context);
                input.setHttpContext(adminContext);
                input.setUserId(userId);
                // Same license id that isLicenseAssigned searches for, so once this assignment
                // succeeds, the GET reports licenseAssigned as true.
                input.setLicenseId("com.ibm.team.lpa.system");
                input.setLicenseServiceUri(licenseServiceUri);
            }
        });
        
        // A separate HttpClient comes from the request context. The admin context reaches the task
        // only through the input set above.
        finalizeTask.addMonitoredTask("assignLicenseTask", new AssignLicenseTask(CommonContextUtil.getHttpClient(context)));
    }
    
    /**
     * Adds a task to create all the needed storage areas
     * 
     * @param finalizeTask the task to add to
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @throws TaskException 
     */
    private void addStorageCreationTask(CompositeTask finalizeTask, final HttpRequest request, 
        HttpResponse response, HttpContext context) throws TaskException {
        
        // Params and the admin context are captured for the anonymous task, which runs after this
        // method returns.
        final HttpParams params = request.getParams();
        final HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        
        // create the app storage area
        finalizeTask.addMonitoredTask("storageCreationTask", new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                // Initialize main storage area
                String frontsideUrl = ServerRenameUtil.getInstance().getJpiUrl(JfsAppParams.getAppFrontsideUrl(params));
                // The main storage-area name is the prefix for the four child areas. For example,
                // a name of lpa gives lpa.projects, lpa.templates, lpa.configs and lpa.index. Each
                // child's frontside URL is the main frontside URL plus the matching path segment.
                String saName = JfsAppParams.getAppJfsStorageAreaName(params);
                // The main area is ensured first. JfsTaskStatusStorage is then installed as the
                // CompositeTask store, and only after that are the child areas created.
                initStorageArea(params, adminContext,
                        saName,
                        JfsAppParams.getAppJfsStorageAreaLabel(params),
                        frontsideUrl);
                
                CompositeTask.setStore(JfsTaskStatusStorage.getInstance(params, adminContext));
                
                // Initialize projects child storage area
                initStorageArea(params, adminContext,
                        saName + ".projects",
                        "LPA Projects",
                        frontsideUrl + "/projects");
                
                // Initialize templates child storage area
                initStorageArea(params, adminContext,
                        saName + ".templates",
                        "LPA Templates",
                        frontsideUrl + "/templates");
                
                // Initialize configs child storage area
                initStorageArea(params, adminContext,
                        saName + ".configs",
                        "LPA Configs",
                        frontsideUrl + "/configs");
                
                // Initialize index storage area
                initStorageArea(params, adminContext,
                        saName + ".index",
                        "LPA Index",
                        frontsideUrl + "/index");
            }
        });
    }
    
    /**
     * Adds a task to link all applications configured
     * 
     * @param finalizeTask the task to add to
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @throws IOException 
     * @throws TaskException 
     * @throws HttpException 
     */
    private void addAppLinkingTask(CompositeTask finalizeTask, HttpRequest request, 
        HttpResponse response, final HttpContext context) throws IOException, TaskException, HttpException {
        
        // App URLs come from a HashSet, so their order is unspecified. The friends documents are
        // fetched into an array with the same indexes, which is what lets friendsDocs[i] be paired
        // with appUrls[i] below.
        String[] appUrls = getAppUrls(CommonContextUtil.getJfsRootServicesUtil(context));
        final Document[] friendsDocs = getFriendsDocs(appUrls, request, getAdminContext(context));
        // Copied into a final local so the anonymous input tasks can capture it.
        final HttpContext httpContext = context;

        // Friend-creation steps for every missing link are collected in this nested composite. It
        // joins the finalize task only if at least one link was missing.
        CompositeTask compositeTask = new CompositeTask();
        boolean taskAdded = false;
        for (int i = 0; i < appUrls.length; i++) {
            // Cached root-services data is refreshed for every app before the friends and OAuth
            // URLs are read from it in the loop below.
            RootServicesUtil.refresh(appUrls[i]);
        }
        // Each unordered pair is visited once, with j always greater than i. Each direction is
        // checked separately. For example, three apps give pairs (0,1), (0,2) and (1,2), so up to
        // six friend links, each added as an input subtask followed by a FullCreateFriendTask.
        for (int i = 0; i < appUrls.length; i++) {
            for (int j = i + 1; j < appUrls.length; j++) {
                final String iRootServicesUrl = appUrls[i];
                final String jRootServicesUrl = appUrls[j];
                
                String iFriendServiceUrl = RootServicesUtil.instance(iRootServicesUrl).getFriendsService();
                String jFriendServiceUrl = RootServicesUtil.instance(jRootServicesUrl).getFriendsService();
                String iOauthRequestConsumerKeyUrl =RootServicesUtil.instance(iRootServicesUrl).getOauthRequestConsumerKeyUrl();
                String jOauthRequestConsumerKeyUrl =RootServicesUtil.instance(jRootServicesUrl).getOauthRequestConsumerKeyUrl();
                // Base URLs drop the last path segment of the friends service and of the OAuth
                // consumer-key URL. These bases are used as the source and target bases of each
                // friend link.
                final String iBaseFriendsUrl = iFriendServiceUrl.substring(0, iFriendServiceUrl.lastIndexOf("/"));
                final String jBaseFriendsUrl = jFriendServiceUrl.substring(0, jFriendServiceUrl.lastIndexOf("/"));
                final String iBaseConsumersUrl = iOauthRequestConsumerKeyUrl.substring(0, iOauthRequestConsumerKeyUrl.lastIndexOf("/"));
                final String jBaseConsumersUrl = jOauthRequestConsumerKeyUrl.substring(0, jOauthRequestConsumerKeyUrl.lastIndexOf("/"));
                
                // This direction runs from app i to app j. It is missing when app i's friends
                // document has no Friend pointing at app j's root services.
                if(!friendLinkExists(friendsDocs[i], jRootServicesUrl)){
                    taskAdded = true;
                    compositeTask.addTask(new ITask() {
            
                        @Override
                        public void run(IExecutionContext context) throws TaskException {
                            FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
                            input.setHttpContext(httpContext);
                            // App i is the consumer and app j is the friend. The source base is
                            // i's friends base and the target base is j's consumers base.
                            input.setConsumerName(iRootServicesUrl);
                            input.setFriendRootServices(jRootServicesUrl);
                            input.setInternal(false);
                            input.setSourceBaseUrl(iBaseFriendsUrl);
                            input.setTargetBaseUrl(jBaseConsumersUrl);
                            RootServicesUtil jRsu = RootServicesUtil.instance(jRootServicesUrl);
                            String friendPath = FullCreateFriendTask.getFriendPath(URI.create(iRootServicesUrl),URI.create(jRootServicesUrl));
                            // The friend name is "title (path)" when j's root-services document
                            // loads and has a title. Otherwise it falls back to the bare friend
                            // path.
                            if( jRsu.initRootServicesDoc().isOK() && jRsu.getTitle()!= null){
                                input.setFriendName(MessageFormat.format("{0} ({1})", jRsu.getTitle(),friendPath));
                            } else{
                                input.setFriendName(friendPath);
                            }
                        }
                    });
                    compositeTask.addTask(new FullCreateFriendTask(getHttpClient(context)));
                }
                // This is the reverse direction, from app j to app i. It mirrors the block above
                // with the roles of i and j swapped.
                if(!friendLinkExists(friendsDocs[j], iRootServicesUrl)){
                    taskAdded = true;
                    compositeTask.addTask(new ITask() {
            
                        @Override
                        public void run(IExecutionContext context) throws TaskException {
                            FullCreateFriendTaskInput input = new FullCreateFriendTaskInput(context);
                            input.setHttpContext(httpContext);
                            input.setConsumerName(jRootServicesUrl);
                            input.setFriendRootServices(iRootServicesUrl);
                            input.setInternal(false);
                            input.setSourceBaseUrl(jBaseFriendsUrl);
                            input.setTargetBaseUrl(iBaseConsumersUrl);
                            RootServicesUtil iRsu = RootServicesUtil.instance(iRootServicesUrl);
                            String friendPath = FullCreateFriendTask.getFriendPath(URI.create(jRootServicesUrl),URI.create(iRootServicesUrl));
                            if( iRsu.initRootServicesDoc().isOK() && iRsu.getTitle()!= null){
                                input.setFriendName(MessageFormat.format("{0} ({1})", iRsu.getTitle(),friendPath));
                            } else{
                                input.setFriendName(friendPath);
                            }
                        }
                    });
                    compositeTask.addTask(new FullCreateFriendTask(getHttpClient(context)));
                } 
            }
        }
        // With fewer than two apps, or with every link already present, nothing is added here.
        if( taskAdded){
            finalizeTask.addMonitoredTask("appLinkingTask", compositeTask);
        }
    }
    
    /**
     * Adds a task to deploy the predefined templates
     * 
     * @param finalizeTask the task to add to
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @throws TaskException 
     */
    private void addDeployTemplatesTask(CompositeTask finalizeTask, final HttpRequest request, 
        HttpResponse response, HttpContext context) throws TaskException {
        
        // The servlet request is read from the request params under this key to get the caller's
        // locale now. The template deployment later uses that locale.
        final HttpServletRequest httpRequest = (HttpServletRequest)request.getParams().getParameter(
                "com.ibm.team.jfs.servlet.request");
        final Locale locale = httpRequest.getLocale();
        final HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        final HttpParams httpParams = request.getParams();
        
        // This input subtask runs before the monitored DeployPredefinedTemplatesTask. It supplies
        // the admin context, the caller's locale and the request params.
        finalizeTask.addTask(new ITask() {
            @Override
            public void run(IExecutionContext context) throws TaskException {
                DeployPredefinedTemplatesTaskInput input = new DeployPredefinedTemplatesTaskInput(context);
                input.setHttpContext(adminContext);
                input.setLocale(locale);
                input.setHttpParams(httpParams);
            }
        });
        
        // The TemplateClient is built with the admin context, the same kind of client
        // areTemplatesDeployed uses to check for templates.
        finalizeTask.addMonitoredTask("deployTemplatesTask", new DeployPredefinedTemplatesTask(CommonContextUtil.getHttpClient(context),
            new TemplateClient(request.getParams(), adminContext)));
    }
    
    /**
     * Determines if the current context license has been assigned
     * 
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @return True if the corresponding license has been assigned to the current context user
     * @throws IOException 
     * @throws HttpException 
     * @throws ParserConfigurationException 
     * @throws SAXException 
     */
    private boolean isLicenseAssigned(HttpRequest request, HttpResponse response,
            HttpContext context) throws IOException, HttpException, ParserConfigurationException, SAXException {
        // The user id comes from two remote lookups: first the current-user URI, then the user
        // resource it points to.
        HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        String rootServices = CommonContextUtil.getJfsRootServicesUtil(context).getUrl();
        URI userUrl = getUserUri(rootServices);
        String userId = getUserId(userUrl);
        HttpClient httpClient = CommonContextUtil.getHttpClient(context);
        
        Map<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("userId", userId);
        String serviceBase = rootServices.substring(0, rootServices.lastIndexOf("/"));
        // The assigned-licenses query carries the user id as its only parameter, on the same
        // service base used for assignment.
        URI licenseServiceUri = URI.create(serviceBase + ASSIGNED_LICENSES_SERVICE + "?" + RequestUtil.getSingleValueQueryString(queryParams));
        
        HttpRequest getLicensesRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), licenseServiceUri.toString(),
                HttpVersion.HTTP_1_1);
        // JSON is requested. The reply is then read along a fixed nested path: soapenv:Body,
        // response, returnValue, values.
        getLicensesRequest.addHeader("Accept", "text/json");
        
        HttpResponse getLicensesResponse = null;
        boolean found = false;
        try {
            getLicensesResponse = httpClient.execute(new HttpHost(licenseServiceUri.getHost(), licenseServiceUri.getPort(), licenseServiceUri.getScheme()), getLicensesRequest, adminContext);
            JSONObject licenseInfo = JSONObject.parse(new InputStreamReader(getLicensesResponse.getEntity().getContent()));

            JSONObject soapBody = (JSONObject) licenseInfo.get("soapenv:Body");
            JSONObject resp = (JSONObject) soapBody.get("response");
            JSONObject returnValue = (JSONObject) resp.get("returnValue");
            JSONArray values = (JSONArray) returnValue.get("values");
            found = false;
            // A null values array means no licenses, so the result stays false. Otherwise the scan
            // stops at the first entry whose id matches the system license id.
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    JSONObject curLicense = (JSONObject) values.get(i);
                    if (curLicense.get("id").equals("com.ibm.team.lpa.system")) {
                        found = true;
                        break;
                    }
                }
            }
        } finally {
            // The response is released in finally, so it is freed even when the request or the
            // JSON parse throws.
            HttpResponseUtil.finalize(getLicensesResponse);
        }

        return found;
    }
    
    /**
     * Determines if LPA apps configured have been linked
     * 
     * @param request The request
     * @param response The response
     * @param context the HttpContext
     * @return True if all apps configured have been linked to each other
     * @throws IOException 
     * @throws HttpException 
     */
    private boolean areAppsLinked(HttpRequest request, HttpResponse response, HttpContext context) throws IOException, HttpException {
        // The same URL set and friends documents are used as in addAppLinkingTask, so the two
        // agree on what counts as linked.
        String[] appUrls = getAppUrls(CommonContextUtil.getJfsRootServicesUtil(context));
        final Document[] friendsDocs = getFriendsDocs(appUrls, request, getAdminContext(context));
        
        for (int i = 0; i < appUrls.length; i++) {
            RootServicesUtil.refresh(appUrls[i]);
        }
        
        for (int i = 0; i < appUrls.length; i++) {
            for (int j = i+1; j < appUrls.length; j++) {
                final String iRootServicesUrl = appUrls[i];
                final String jRootServicesUrl = appUrls[j];
                // Returns false as soon as any pair lacks a link in either direction. With zero or
                // one app, the loops never compare anything and the result is true.
                if(!friendLinkExists(friendsDocs[i], jRootServicesUrl) || !friendLinkExists(friendsDocs[j], iRootServicesUrl)){
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Determines if all the needed storage areas for the application have been created
     * 
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @return True if all the required storage areas have been created
     * @throws HttpException 
     * @throws IOException 
     */
    private boolean areStorageAreasCreated(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // The whole check is delegated to StorageUtil, with the admin context.
        return StorageUtil.areStorageAreasCreated(request.getParams(), CommonContextUtil.getAdminContext(context));
    }
    
    /**
     * Determines if the predefined templates are deployed
     * 
     * @param request the request
     * @param response the response
     * @param context the HttpContext
     * @return True if predefined templates are deployed
     * @throws HttpException 
     * @throws IOException 
     */
    private boolean areTemplatesDeployed(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        HttpContext adminContext = CommonContextUtil.getAdminContext(context);
        TemplateClient client = new TemplateClient(request.getParams(), adminContext);
        // Returns true when the template listing has at least one entry. It does not check which
        // templates are present.
        if (client.getTemplates(request.getParams(), adminContext, null, false).size() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the uri for the current user
     * 
     * @param rootServices The rootServices for the repo
     * @return The uri for the current user
     * @throws IOException 
     * @throws HttpException 
     */
    private URI getUserUri(String rootServices) throws IOException, HttpException {
        // Uses the client and admin context from ThreadContext rather than a passed-in context.
        RootServicesUtil rsu = RootServicesUtil.instance(rootServices);
        URI currentUserService = URI.create(rsu.getCurrentUserService());
        HttpContext adminContext = CommonContextUtil.getAdminContext(ThreadContext.get());
        HttpClient httpClient = CommonContextUtil.getHttpClient(ThreadContext.get());
        HttpHost host = new HttpHost(currentUserService.getHost(), currentUserService.getPort(), currentUserService.getScheme());
        HttpRequest currentUserRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), currentUserService.toString(), HttpVersion.HTTP_1_1);
        HttpResponse currentUserResponse = null;
        try {
            currentUserResponse = httpClient.execute(host, currentUserRequest, adminContext);
            // Any status other than 200 skips the body and ends with a null result.
            if (currentUserResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = currentUserResponse.getEntity().getContent();
                StringBuffer sb = new StringBuffer();
                byte[] buffer = new byte[4096];
                int bytesRead;
                // The whole body is read in 4096-byte chunks and treated as the text of the user
                // URI. URI.create throws IllegalArgumentException if that text is not a valid URI.
                while ((bytesRead = is.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, bytesRead, "UTF-8"));
                }
                return URI.create(sb.toString());
            }
        } finally {
            HttpResponseUtil.finalize(currentUserResponse);
        }
        return null;
    }
    
    /**
     * Returns the user id from the user uri
     * 
     * @param userUri The uri of the current user
     * @return The user id for the current user
     * @throws IOException 
     * @throws HttpException 
     * @throws ParserConfigurationException 
     * @throws SAXException 
     */
    private String getUserId(URI userUri) throws IOException, HttpException, ParserConfigurationException, SAXException {
        HttpContext adminContext = CommonContextUtil.getAdminContext(ThreadContext.get());
        HttpClient httpClient = CommonContextUtil.getHttpClient(ThreadContext.get());
        HttpHost host = new HttpHost(userUri.getHost(), userUri.getPort(), userUri.getScheme());
        HttpRequest userRequest = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), userUri.toString(), HttpVersion.HTTP_1_1);
        // RDF/XML is requested so the user resource can be searched for FOAF elements.
        userRequest.setHeader("Accept", "application/rdf+xml");
        
        HttpResponse userResponse = null;
        try {
            userResponse = httpClient.execute(host, userRequest, adminContext);
            Document xmlDoc = XmlUtil.parse(userResponse.getEntity().getContent());
            // The user id is the text of the first foaf:nick element anywhere in the document.
            // With no such element, the method returns null.
            NodeList nodes = xmlDoc.getElementsByTagNameNS("http://xmlns.com/foaf/0.1/", "nick");
            if (nodes.getLength() > 0) {
                return nodes.item(0).getTextContent();
            }
        } finally {
            HttpResponseUtil.finalize(userResponse);
        }
        
        return null;
    }
    
    /**
     * Returns an array of the rootServices urls that are accumulated from any supported applications.
     * Different rootServices urls are considered to be different apps.
     * 
     * @param rsu The root services util
     * @return An array of the supported app rootServices urls
     * @throws HttpException 
     * @throws IOException 
     */
    private String[] getAppUrls(RootServicesUtil rsu) throws HttpException, IOException{
        // Create a set because the rootServices entries related to multiple contexts may have the same url
        Set<String> appUrlSet = new HashSet<String>();
        // Collects the root-services URL of each supported application. The set merges duplicates,
        // so the returned array has one entry per distinct URL, in no defined order.
        AppHelper ah = AppHelper.instance(rsu);
        for (Application curApp : ah.getSupportedApplications()) {
            appUrlSet.add(curApp.getRootServicesUrl());
        }
        return appUrlSet.toArray(new String[appUrlSet.size()]);
    }
    
    /**
     * Returns the friend docs for all LPA apps
     * @param rootServicesUrls The rootServices urls for which the friends docs will be returned
     * @param request The request
     * @param context The context
     * @return The friend docs for all LPA apps
     * @throws IOException 
     */
    private Document[] getFriendsDocs(String[] rootServicesUrls, HttpRequest request, HttpContext context) 
            throws IOException{

        // One document is stored per URL, at the same index as the input array. Callers rely on
        // this pairing.
        Document[] friendsDocs = new Document[rootServicesUrls.length];
        for (int i = 0; i < rootServicesUrls.length; i++) {
            URI friendsUri = URI.create(RootServicesUtil.instance(rootServicesUrls[i]).getFriendsService());
            HttpHost friendsHost = new HttpHost(friendsUri.getHost(), friendsUri.getPort(), friendsUri.getScheme());
            HttpRequest friendsReq = new BasicHttpRequest(HttpConstants.HttpMethod.GET.name(), friendsUri.toString(),
                HttpVersion.HTTP_1_1);
            HttpResponse friendsResponse = null;
            String exceptionSubStatus = null;
            try {
                // Uses the context passed in, which both callers supply as the admin context.
                friendsResponse = getHttpClient(context).execute(friendsHost, friendsReq, context);
                // On a non-200 status, the body is kept as the sub-status and logged. The
                // RuntimeException then routes this case into the same catch block as transport
                // and parse failures.
                if (HttpStatus.SC_OK != friendsResponse.getStatusLine().getStatusCode()) {
                    StringBuilder sb = new StringBuilder();
                    StreamUtil.readStream(friendsResponse.getEntity().getContent(), sb);
                    exceptionSubStatus = sb.toString();
                    logger.error(sb.toString());
                    throw new RuntimeException();
                }
                friendsDocs[i] = XmlUtil.parse(friendsResponse.getEntity().getContent());
            } catch (Exception e) {
                HttpInternalServerErrorException httpInternalServerErrorException = 
                        new HttpInternalServerErrorException(NLS.bind(Messages.getClientString(
                        "FinalizeSetupService.FriendError", request), friendsUri.toString()), e);
                httpInternalServerErrorException.setSubStatus(exceptionSubStatus);
                throw httpInternalServerErrorException;
            } finally {
                HttpResponseUtil.finalize(friendsResponse);
            }
        }
        return friendsDocs;
    }

    /**
     * Checks whether a Friend exists whose rootServices rdf:resource equals targetRootServices
     */
    private boolean friendLinkExists(Document friendsDoc, String targetRootServices) throws IOException {
        // getElementsByTagNameNS finds Friend elements at any depth, not just direct children of
        // the root.
        NodeList friendNodes = friendsDoc.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Friend");

        for(int i=0; i<friendNodes.getLength(); i++){
            Element friendElem = (Element) friendNodes.item(i);
            NodeList friendRootServicesNodes = friendElem.getElementsByTagNameNS("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "rootServices");
            
            // A Friend counts only if it has exactly one rootServices descendant. Friends with
            // none, or with several, are skipped.
            if(friendRootServicesNodes.getLength()==1){
                Element rootServicesElem=(Element) friendRootServicesNodes.item(0);
                // Check the rdf:resource attribute
                if(targetRootServices.equals(rootServicesElem.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"))){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Creates the storage area with the given name if it does not exist yet.
     * @param params
     * @param context
     * @param name
     * @param label
     * @param frontsideUrl
     * @throws TaskException
     */
    protected void initStorageArea(HttpParams params, HttpContext context, String name, String label, String frontsideUrl) throws TaskException {
        try {
            StorageAreaClient saClient = new StorageAreaClient();
            // An area that already exists is left untouched. Running setup again therefore creates
            // only the areas still missing.
            if (!saClient.exists(params, context, name)) {
                StorageArea storageArea = new StorageArea(name);
                storageArea.setLabel(label);
                storageArea.setFrontsideUrl(frontsideUrl);
                
                HttpResponse response = null;
                try {
                    response = saClient.createStorageArea(storageArea, params, context);
                    // Only 201 counts as success. Any other status becomes an exception whose
                    // message carries the status code and whose sub-status carries the response
                    // body.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED) {
                        HttpInternalServerErrorException taskException = new HttpInternalServerErrorException(
                                NLS.bind(Messages.getServerString("FinalizeSetupService.FailedStorageArea"), // $NON-NLS-1$
                                        response.getStatusLine().getStatusCode()));
                        StringBuilder sb = new StringBuilder();
                        StreamUtil.readStream(response.getEntity().getContent(), sb);
                        taskException.setSubStatus(sb.toString());
                        throw taskException;
                    }
                } finally {
                    // The create response is released in finally on both the success and failure
                    // paths.
                    HttpResponseUtil.finalize(response);
                }
            }
        } catch (Exception e) {
            // A TaskException passes through unchanged. Any other exception, including the one
            // built above unless it is itself a TaskException, is wrapped in a TaskException so
            // the task contract is kept.
            if (e instanceof TaskException) {
                throw (TaskException)e;
            }
            throw new TaskException(e);
        }
    }
}
