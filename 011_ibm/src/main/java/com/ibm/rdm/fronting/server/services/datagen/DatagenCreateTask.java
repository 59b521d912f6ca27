package com.ibm.rdm.fronting.server.services.datagen;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.Uninterruptibles;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.ServiceManager;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.indexing.IIndexingHelper;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.request.async.internal.TaskTrackerServiceInternal;
import com.ibm.rdm.fronting.server.core.tasks.Task;
import com.ibm.rdm.fronting.server.core.vvc.ConfigurationParams;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.datagen.nls.Messages;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.ProjectCreationResponse;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectInitParams;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateUtil;
import com.ibm.rdm.fronting.server.services.vvc.ComponentParams;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.IDefaultConfigurationService;
import com.ibm.rdm.fronting.server.services.vvc.IRMComponentService;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.internal.IAdminRestService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Background task that reads test properties from the request body and generates project areas,
 * users, components, configuration hierarchies and the data inside them, on a thread pool created
 * per request.
 */
class DatagenCreateTask extends Task {



	private static final PerfLog.Logger logger = PerfLog.getLogger(DatagenCreateTask.class);

	RestParams params = null;

	RDMStatus status = null; 

	protected ExecutorService threadPoolExecutor;

	private String datagenTaskUri;

	private static final String DATAGEN_THREAD_POOL = "DatagenThreadPool";

	public static DatagenSharedComponentProperties componentProperties ; 

	public DatagenCreateTask(RestParams params) {
		this.params = params;
		// componentProperties is static, so each new task replaces the settings object seen by
		// every instance, including one already running.
		DatagenCreateTask.componentProperties = new DatagenSharedComponentProperties();
	}

	/**
	 * Static, so one setCancel call affects every instance. It is cleared only at the normal end
	 * of generateProjects.
	 */
	private static boolean cancelProjectGeneration = false;



	private AtomicBoolean canEndSession = new AtomicBoolean(false);// used to avoid ending session and thread pool until all projects are generated

	private IProgressMonitor progressMonitor; 

	/**
	 * 
	 * a list of properties to be used by all components once initialised by the first thread. 
	 * Exception are made for those variable which will change with each new config, ie those which have baselinesPerStream, changesetsPerStream etc added on 
	 * Variables that depend on an int value sent in by the user have values to indicate the user has a not set that value explicitly
	 *
	 */
	public class DatagenSharedComponentProperties {

		/**
		 * number of parent folders to generate, we need to set this as it is needed in an unknowable structure
		 */
		public int parentFolderCount = 0; 

		/**
		 * number of leaf folders to generate, we need to set this as it is needed in an unknowable structure
		 */
		public int leafFolderCount = 0; 

		/**
		 * maximum number of template applications running at the same time
		 */
		public int threadCount = 0;

		/**
		 * number of streams to be generated, needed but not used at init time
		 */
		public int streamCount = 0; 

		/**
		 * depth of streams to be generated, needed but not used at init time
		 */
		public int streamDepth = 0; 

		/**
		 * number of breadth to be generated, needed but not used at init time
		 */
		public int streamBreadth = 0; 

		/**
		 * number of changesets to be generated per stream, needed but not used at init time
		 */
		public int changesetsPerStream = 0; 

		/**
		 * number of baselines to be generated per stream, needed but not used at init time
		 */
		public int baselinesPerStream = 0; 

		/**
		 * number of users to generate, used at init time only
		 */
		public int createUsersCount = 0; 

		/**
		 * number of users to add, used at init time only
		 */
		public int addUsersCount = 0; 

		/**
		 * number of components to generate, used at init time only
		 */
		public int componentCount = 0; 

		/**
		 * number of modules to generate per stream
		 */
		public int modPerDepth = 0; 

		/**
		 * number of collections to generate per stream
		 */
		public int collectionPerDepth = 0; 

		/**
		 * number of requirements-like artifacts (e.g. business requirements, textual requirements) to generate per stream
		 */
		public int reqsPerDepth = 0; 

		/**
		 * number of enumeration requirement artifacts per stream
		 */
		public int enumReqsPerDepth = 0;

		/**
		 * number of multi value requirement artifacts per stream
		 */
		public int mvReqsPerDepth = 0; 

		/**
		 * number of reports artifacts to generate per stream
		 */
		public int reportsPerStream = 0;

		/**
		 * number of comments to generate per resource
		 */
		public int numCommentsPerResource = 0; 

		/**
		 * number of links to generate per resource
		 */
		public int linksPerResource = 0;

		/**
		 * number of private tags per level
		 */
		public int privateTagsPerDepth = 0;

		/**
		 * max public tags per level
		 */
		public int publicTagsPerDepth = 0;

		/**
		 * max number of requirements created in one bulk request
		 */
		public int reqMaxBulk = 5000;// set hard limit for now

		/**
		 * percent of resources that will be updated
		 */
		public double reqUpdatePercent = 0.0; 

		/**
		 * percent of modules that will have a new component version
		 */
		public double moduleVersionPercent = 0.0;

		/**
		 * percent of modules that will have a version
		 */
		public double moduleStructureUpdatePercent  = 0.0; 

		/**
		 * percent of modules whose bindings will be updated
		 */
		public double bindingUpdatePercent  = 0.0; 

		/**
		 * percent of modules whose artifacts will be updated
		 */
		public double boundArtifactUpdatePercent  = 0.0; 

		/**
		 * percent of resources that will have a new version 
		 */
		public double collectionUpdatePercent = 0.0;

		public double collectionUpdateAmtPercent = 0.0;

		/**
		 * percent of resources that will have private tags added to them in each stream
		 */
		public double privateTaggedResourcePercent = 0.0;

		/**
		 * percent of resources that will have public tags added to them in each stream
		 */
		public double publicTaggedResourcePercent = 0.0;
		
		/**
		 * percent of artifacts that will get comments added to them
		 */
		public double artifactCommentPercent = 0.0; 

		/**
		 * percent of collections that will get comments added to them
		 */
		public double collectionCommentPercent = 0.0;

		/**
		 * percent of modules that will get comments added to them
		 */
		public double moduleCommentPercent = 0.0;

		/**
		 * percent of artifacts in modules that will get comments added to them
		 */
		public double moduleArtifactCommentPercent = 0.0; 

		/**
		 * percent of existing comments that will get a reply comments added to them
		 */
		public double commentReplyPercent = 0.0; 

		/**
		 * percent of artifacts that get links added to them
		 */
		public double artifactLinkPercent = 0.0;

		/**
		 * percent of artifacts in modules that will get links added to them
		 */
		public double moduleArtifactLinkPercent = 0.0;

		/**
		 * percent of modules that will get links added to them
		 */
		public double moduleLinkPercent = 0.0;

		/**
		 * percent of collections that will get links added to them
		 */
		public double collectionLinkPercent = 0.0;

		/**
		 * are we generating root resources? 
		 */
		public boolean rootGenEnabled = false;

		/**
		 * are we generating configuration hierarchy first? 
		 */
		public boolean genConfigsFirst = false;

		/**
		 * cm flag, we only need it set at creation time and it is false by default so we don't really need to store it here
		 */
		public boolean enableCM = false;

		/**
		 * will we generate comments? 
		 */
		public boolean willCreateComments = false; // needed globally

		/**
		 * will we generate links? 
		 */
		public boolean willCreateLinks = false; // needed globally

		/**
		 * will we tag resources?
		 */
		public boolean willTagResources = false;// needed globally

		/**
		 * will we generate updates? needed globally
		 */
		public boolean willUpdate = false;// needed globally

		/**
		 * will we generate neighbors resources? 
		 */
		public boolean willGenerateNeighbors = false;

		/**
		 * name of the project 
		 */
		public String projectName = "";

		/**
		 * name of the template
		 */
		public String template = null;

		/**
		 * name of the user
		 */
		public String userName = null;

		/**
		 * list of roles to assign to the users
		 */
		public Set<String> userRoles = Sets.newHashSet();

		/**
		 * list of user ids
		 */
		public Set<String> userIds = Sets.newHashSet();

	}
	
	
	/**
	 * flag to cancel the creation of the current project. 
	 */
	public void setCancel()
	{
		// Stops new project areas and new template applications from starting. Tasks already
		// submitted keep running.
		DatagenCreateTask.cancelProjectGeneration = true; 
	}
	
	
	
	/**
	 * get the URI for this task
	 * @return
	 */
	public String getDatagenTaskUri()
	{
		return this.datagenTaskUri;
	}

	public String getName() {
		return "Datagen Create Task";
	}
	
	
	
	/**
	 * Executes the datagen task and returns the results back to the user  
	 */
	@Override
	protected RDMStatus execute(IProgressMonitor monitor) throws Exception {

		try{

			final long begin = System.currentTimeMillis();

			this.progressMonitor = monitor;

			// perform the POST for this task here
			RMRestResponse response = doPostInternal(this.params);

			if(response != null){
				response.getStatusCode();
				// The response body is read as UTF-8 text into the status message.
				byte[] responseBytes = StreamUtil.toBytes(response.getStream());
				String responseTxt = new String(responseBytes, "UTF-8");
				status =  new RDMStatus(response.getStatusCode(), responseTxt, RRSNLS.getNLS(Messages.class).datagenTaskCompleted);
				logger.info(String.format(RRSNLS.getNLS(Messages.class).datagenTaskCompleted, System.currentTimeMillis() - begin));
			}else{
				status =  new RDMStatus(500, "Failed to create datagen project","Failed to create datagen project");
			}

		} catch (Exception e) {
			// On an exception, status is not reassigned in this call.
			logger.error("Failed to create datagen project: ", e);
		}finally{
			monitor.done();
			// After execute, getDatagenTaskUri returns null.
			this.datagenTaskUri = null;
		}
		return status;

	}

	/**
	 * 
	 * Generates a test project for each of the test projects provided. 
	 * 
	 * @param params 
	 * @return
	 */
	public RMRestResponse doPostInternal(RestParams params) {
		RMRestResponse response = new RMRestResponse();//initialise the response

		// make InputStream args
		TestProperties t = TestProperties.getInstance();

		InputStream stream = null;
		try {
			stream = StreamUtil.copy(params.getStream(), true);
		} catch (IOException e) {
			logger.warn(String.format(RRSNLS.getNLS(Messages.class).postError1, e.getMessage()), e);
		}
		t.loadPropertiesFile(stream);

		//Check if test properties are loaded properly
		if (!t.isFileLoaded()) {
			response.setStream(StreamUtil.stringToUTFByteStream(RRSNLS.getNLS(Messages.class).fileLoadFailed));
			return response;
		}
		else if(t.foundError) {
			response.setStream(StreamUtil.stringToUTFByteStream(RRSNLS.getNLS(Messages.class).postError2));
			return response;
		}

		/* check for request type. 
		 * Currently the only request is to generate project areas, but we might add more to this 
		 * */
		String printOut = "";
		// Only requests whose local name ends with the JAF request suffix generate anything. Other
		// requests get an empty body.
		if (params.getURI().getLocalName().endsWith(RRSNLS.getNLS(Messages.class).requestJAF)){
			// The timer is reset for each generating request.
			gcTimer = new AtomicLong(0);
			//execute one thread per core
			int threadPoolSize = Runtime.getRuntime().availableProcessors();

			//set the no of threads
			componentProperties.threadCount = t.getThreadCount();

			if(componentProperties.threadCount == 0) {
				// Zero means the setting was not given. The default caps concurrent template
				// applications one below the pool size, so at least one worker stays free for the
				// other tasks submitted to this pool.
				componentProperties.threadCount = threadPoolSize - 1;
			}

			// Fixed pool of one thread per core with an unbounded queue, so extra submissions wait
			// in the queue rather than start threads. The keep-alive has no effect because core
			// and maximum sizes are equal. An unbounded queue only rejects after shutdown, and
			// CallerRunsPolicy then discards the task.
			threadPool = new ThreadPoolExecutor(
					threadPoolSize, threadPoolSize,
					60L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), RRSConcurrency.makeThreadFactory(DATAGEN_THREAD_POOL));
			threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
			// All submissions go through the registered executor. The raw pool is kept for the
			// idle check and the shutdown.
			threadPoolExecutor = RRSConcurrency.registerExecutor(threadPool);

			try {
				printOut = generateProjects(t);
			} catch (Exception e) {
				logger.error("Exception while generating projects", e);
				printOut = e.getMessage();
			} finally {
				// The pool is shut down only when generateProjects reached its end and the pool is
				// idle at that moment. Otherwise it stays registered and running.
				if (canEndSession.get()) {

					int activeThreads = threadPool.getActiveCount();
					if (threadPool.getQueue().isEmpty() && activeThreads == 0)
					{
						
						threadPool.shutdown();
						RRSConcurrency.unregisterExecutor(threadPool);

					}
				}

			}
		}
		response.setStream(StreamUtil.stringToUTFByteStream(printOut));
		logger.info(printOut);
		return response;
	}


	private ThreadPoolExecutor threadPool;

	protected AtomicLong gcTimer;

	/**
	 * 
	 * Generate projects, this is where the magic happens
	 * this method will be responsible for creating the project areas and then executing the threads to generate the objects in the component
	 * @return returns the total time to generate objects in the project
	 */
	private String generateProjects(TestProperties t) {

		// Progress units are projects × components × stream total. For example, 2 projects of 3
		// components with 7 streams give 42.
		int totalWork = t.getProjectCount() * t.getComponentCount() * t.getStreamTotal();
		progressMonitor.beginTask(getName(), totalWork); 

		int projectCount = t.getProjectCount();

		int cancelledCount = 0; // Set this in case we get cancelled
		Long begin =  System.currentTimeMillis();

		// load project vars
		this.loadProjectVariables(t);
		List<Integer> indices = getUsedProjectIndices();

		// resolve the URLs of the users that will become project members
		IContributorService contributorsService = (IContributorService) ServiceManager.getService(this, IContributorService.class);
		List<String> userUrls = Lists.newArrayList();		
		for(String userId : componentProperties.userIds){
			// A user id that cannot be resolved is logged and left out of the members.
			try {
				String userUrl = contributorsService.getURIForUserId(userId );
				userUrls.add(userUrl);
			} catch (TeamRepositoryException e) {
				logger.error(RRSNLS.getNLS(Messages.class).projectUsersError2, e);
			}
		}
		List<Future<List<ComponentInfo>>> componentFutures = Lists.newArrayList();
		for(int index=0; index<projectCount; index++) {	

			String projectTitle = "";
			if (!Strings.isNullOrEmpty(componentProperties.projectName)){
				int temp = 1;
				boolean found = false;
				while (!found){
					// Picks the lowest index from 1 upward that no existing project uses, then
					// records it so later projects in this run skip it. With existing indices 1, 2
					// and 4, two new projects become "name 3" and "name 5".
					if (!indices.contains(temp) || indices.isEmpty()){
						projectTitle =  componentProperties.projectName + " " + temp;
						indices.add(temp);
						found = true;
					}
					temp ++;
				}
			} else {
				projectTitle = String.valueOf(System.currentTimeMillis());
			}
			// check cancel so the remaining projects are skipped, already submitted component threads are not cancelled from here
			if (!DatagenCreateTask.cancelProjectGeneration) {
				DatagenParams params = createProjectArea(projectTitle, userUrls, componentProperties.enableCM);

				// Roles are assigned only when there are user ids.
				if(componentProperties.userIds.size() > 0)
					addRolesToMembers(params, componentProperties.userIds);

				// generate the components information
				// note that rather than submit the components to be created one by one we will submit them all together in bulk so we can get initialised componentInfo in one go. 
				progressMonitor.subTask("Generate components");
				// Component creation is asynchronous. Its results are collected after all project
				// areas are created.
				componentFutures.add(generateComponents(params, componentProperties.componentCount));

			} else {
				cancelledCount++;
			}
		}
		// initialise the components 
		/* future for component info creation */
		List<Future<ComponentInfo>> applyTemplateFutures = Lists.newArrayList();
		/* this will be used to keep track of stream generation processes so that we can grab the pair values of it, and don't pop the tasks off the queue to fast */
		List<Future<Object>> secondayCompTasks = Lists.newArrayList();

		for (Future<List<ComponentInfo>> compFuture : componentFutures)
		{
			try {
				// Waits without reacting to interruption. Components of each project are handled
				// in project order.
				List<ComponentInfo> uninitializedComponents = Uninterruptibles.getUninterruptibly(compFuture);
				((IIndexingHelper)Activator.getInstance().getService(IIndexingHelper.class)).waitForIndexing(); //Need to make sure that the index-replication is caught-up else it will cause problems further down the line.

				for (int index = 0; index < uninitializedComponents.size(); index++)
				{
					ComponentInfo compInfo = uninitializedComponents.get(index);

					if (!DatagenCreateTask.cancelProjectGeneration)
					{
						// apply the template to the component
						if (applyTemplateFutures.size() < componentProperties.threadCount)// count is max number of threads available
						{
							progressMonitor.subTask("Apply template");
							applyTemplateFutures.add(applyTemplate(compInfo, componentProperties.template));
						}
						else
						{
							/*
							 * remove the first item in the list.
							 * this call will attempt to retrieve the result of a computation, waiting if necessary 
							 * until it is ready. 
							 */
							Future<ComponentInfo> future = applyTemplateFutures.remove(0);
							// A failure from here to the end of this block is caught below and
							// ends processing of all remaining components of this project, not
							// only this one.
							ComponentInfo compInfoNew = future.get();
							compInfoNew.initialize(t);

							if (!compInfoNew.areTypesLoaded())
								compInfoNew.reloadTypes();

							if(compInfoNew.areTypesLoaded()){// run the previous component's stream 

								/**
								 * Here we will add the task and task lists for subsecondary components in a batch
								 */
								if(componentProperties.genConfigsFirst) {
									/** 
									 * generate stream structure instead of just tasks, needed for bulk. 
									 */
									secondayCompTasks.add(generateConfigurationHierarchy(compInfoNew));
								}
								else  
									/**
									 * get the tasks from generating resources
									 */
									secondayCompTasks.add(generateObjectsInComponentStreamDriven(compInfoNew));
							}
							else// jump to the next component
							{
								logger.warn("Failed to load types in component " + compInfoNew.componentName + " generation will not continue for this component");//TODO: nls
							}

							progressMonitor.subTask("Apply template");
							applyTemplateFutures.add(applyTemplate(compInfo, componentProperties.template));
						}
					}
				}
			} catch (Exception e) 
			{
				logger.error(e);
			}
		}

		for (Future<ComponentInfo> future : applyTemplateFutures)
		{
			try {
				ComponentInfo compInfo = future.get();
				compInfo.initialize(t); //we do this once the template is populated and stream 0 is updated

				if (!compInfo.areTypesLoaded())
				{
					compInfo.reloadTypes();
				}

				if(compInfo.areTypesLoaded()){

					if(componentProperties.genConfigsFirst){
						progressMonitor.subTask("Generate configuraton hierarchy");
						secondayCompTasks.add(generateConfigurationHierarchy(compInfo));
					}
					else {
						progressMonitor.subTask("Generate data objects stream driven");
						/**
						 * get secondary tasks as we go
						 */
						secondayCompTasks.add(generateObjectsInComponentStreamDriven(compInfo));
					}
				}
				else
				{
					logger.warn("Failed to load types in component " + compInfo.componentName + " generation will not continue for this component");
				}

			} catch (Exception e) {
				// Unlike the loop above, a failure here propagates out of generateProjects.
				// doPostInternal then uses its message as the response text.
				throw Throwables.propagate(e);
			}
		}

		List<ComponentInfo> initializedComponents = Lists.newArrayList();
		for (Future<Object> future : secondayCompTasks)
		{
			try {
				Object returnValue =  Uninterruptibles.getUninterruptibly(future);

				// The cast relies on genConfigsFirst keeping the value it had when the tasks were
				// submitted. Hierarchy tasks return the ComponentInfo; stream-driven tasks return
				// a Pair of component name and elapsed milliseconds as text.
				if(componentProperties.genConfigsFirst){
					ComponentInfo compInfo = (ComponentInfo) returnValue;
					initializedComponents.add(compInfo);
				}
				else {
					Pair<String,String> compStuff = (Pair<String,String>) returnValue;
					logger.info(String.format(RRSNLS.getNLS(Messages.class).componentPopulateTimer, compStuff.getKey(), compStuff.getValue()));
				}


			} catch (Exception e) {
				throw Throwables.propagate(e);
			}
		}	
		// Only hierarchy-first mode fills this list. In stream-driven mode the tasks awaited above
		// already did all the generation.
		if (!initializedComponents.isEmpty())
			generateObjectsInComponentsConcurrently(initializedComponents);

		long finalTimeStat = System.currentTimeMillis() - begin;

		// Counts only the projects that were not skipped by cancellation.
		String message = String.format(RRSNLS.getNLS(Messages.class).finalProjectsTimer, finalTimeStat, projectCount - cancelledCount);
		if(DatagenCreateTask.cancelProjectGeneration)
			message = String.format(RRSNLS.getNLS(Messages.class).finalProjectsTimerWithCancel, finalTimeStat, projectCount - cancelledCount, cancelledCount);
		canEndSession.set(true);
		// Reached only on a normal return. A propagated exception above leaves this flag set and
		// canEndSession false.
		DatagenCreateTask.cancelProjectGeneration = false; // unset the cancel for the next run.
		return message; 

	}


	/*
	 * Create Project Area.
	 * 
	 */
	private DatagenParams createProjectArea(String projectName, List<String> userUrls, boolean enableCM) {

		logger.info("Attempting to create a project area for " + projectName);

		// Runs on the calling thread. Only the component creation that follows is asynchronous.
		IProjectAreaService projectService =  (IProjectAreaService) ServiceManager.getService(this, IProjectAreaService.class);

		ProjectInitParams p = new ProjectInitParams();
		p.setProjectName(projectName);
		p.setProjectDescription(projectName);
		p.setComponentTitle(projectName);
		if (enableCM){
			p.setCmEnabled(true);			
		}

		// Members are set only when at least one user URL resolved.
		if(!userUrls.isEmpty()){
			p.setMembers(userUrls.toArray(new String[userUrls.size()]));
		}

		ProjectCreationResponse projCreateResponse = projectService.createNewProject(p);
		IJAFProjectArea createAndInitializeProjectArea = projCreateResponse.getProjectArea();
		String project = createAndInitializeProjectArea.getUrl();  


		DatagenParams params3 = new DatagenParams();
		params3.setProjectContext(project);
		params3.setProjectId(createAndInitializeProjectArea.getId());
		params3.setProjectName(createAndInitializeProjectArea.getName());


		// extract the configuration and component URI from the process area. 
		IDefaultConfigurationService defaultConfigurationService =(IDefaultConfigurationService)Activator.getInstance().getService(IDefaultConfigurationService.class);

		//using a rest params here, but we could just as easily use the FakeContext
		String configuration = defaultConfigurationService.getDefaultProjectConfiguration(new RestParams().setProjectContext(params3.getProjectContext()));
		// The component is read from the new project's default configuration, so both must exist
		// before components are generated.
		params3.setConfigurationUri(configuration);

		IConfigurationCacheService vvc = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

		String componentUrl = vvc.getComponent(configuration);
		params3.setComponent(componentUrl);

		logger.info(projectName + " has been instantiated" );
		return params3;
	}


	//generate multiple components within a project, be aware that due to this being called from within a thread
	//we will not be firing off threads to generate individual components. 
	private Future<List<ComponentInfo>> generateComponents(final DatagenParams params, final int componentCount) {

		return threadPoolExecutor.submit(new Callable<List<ComponentInfo>>() {

			@Override
			public List<ComponentInfo> call() throws Exception {

				IConfigurationCacheService configService = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);

				List<ComponentInfo> infos = Lists.newArrayList();

				final String project = params.getProjectContext();
				final String config =   params.getConfigurationUri();
				final String component = params.getComponent();
				final String projectName =  params.getProjectName();

				ComponentInfo info = new ComponentInfo(project, component, config,projectName);
				infos.add(info);
				// The project's own default component is always the first entry. A count of 1 or
				// less returns just that one.
				if(componentCount <=1)
					return infos;

				List<String> componentUrls = Lists.newArrayList();

				List<IServiceRequest> requests = Lists.newArrayList();
				int componentIndex = componentCount - 1;//we need to subtract one because we start at 0 and we've created the first component

				// Creates componentCount - 1 extra components in one bulk request. For example, 4
				// yields Component0 to Component2 plus the default component.
				for (int index = 0; index < componentIndex; index++)
				{
					ComponentParams cParams = new ComponentParams();
					cParams.setProjectContext(project);
					cParams.setComponentTitle("Component" +  index);
					cParams.setRootConfigTitle("Component" + index +" Initial Stream");
					cParams.setShouldApplyImplicitGc(false);
					cParams.setShouldInitialiseResources(true);

					requests.add(IRMComponentService.CREATE.create(cParams));

				}
				logger.info("Attempting to generate " + requests.size() + " components for " + params.getProjectName());
				final long begin = System.currentTimeMillis();
				try {
					List<IServiceExchange> exchanges = CoreServices.bulk(params, requests);

					for (final IServiceExchange ex : exchanges) {
						// Failed exchanges are logged and skipped, so the list can hold fewer
						// components than requested.
						if (ex.getError() != null) {
							logger.warn("Error creating component: " + ex.getError());
						}
						else
						{
							final IServiceResponse response = ex.getResponse();

							String componentUrl = response.getServerPathURI();
							componentUrls.add(componentUrl);

						}
					}

					for (String componentUrl : componentUrls)
					{
						Collection<String> configurations = configService.findConfigurationsForComponent(componentUrl, true, false, false);
						String rootConfig = null;
						if (configurations != null && !configurations.isEmpty())
						{
							// Takes the first configuration returned as the root. It stays null
							// when the component has none.
							rootConfig = configurations.iterator().next();
						}
						ComponentInfo compInfo = new ComponentInfo(project, componentUrl, rootConfig, projectName);

						infos.add(compInfo);

					}

				} catch (Exception e) {
					// On a bulk failure, the components collected so far are still returned.
					logger.warn("Failed to generate components: " + e);
				}

				logger.info("Completed generating " + infos.size() + " components in project " + projectName + " in " + ((System.currentTimeMillis() - begin )) + " ms");
				return infos; 
			}
		});
	}

	/**
	 * set project variables
	 * @param t - TestProperties extracted from the provided JSON file
	 */
	private void loadProjectVariables(TestProperties t){

		logger.info(String.format(RRSNLS.getNLS(Messages.class).loadingPropertiesLog));

		//non-prime project dependent components
		componentProperties.projectName = t.getProjectName();

		componentProperties.createUsersCount = t.getCreateUsersCount();
		componentProperties.addUsersCount = t.getAddUsersCount();
		componentProperties.userName = t.getUserName();
		componentProperties.userRoles = Sets.newHashSet(t.getUserRoles());

		// When users are created, the set is replaced by their generated ids. Users to add are
		// then merged into whichever set is current.
		if(componentProperties.createUsersCount > 0)
			componentProperties.userIds = this.generateProjectUsers();

		if(componentProperties.addUsersCount > 0)
			componentProperties.userIds.addAll(t.getUsersToAdd());


		//prime and non prime project dependent components
		componentProperties.rootGenEnabled = t.shouldGenerateResourcesInRoot();
		componentProperties.genConfigsFirst = t.shouldGenerateConfigurationsFirst();

		componentProperties.enableCM = t.isCmEnabled();

		componentProperties.streamDepth = t.getStreamDepth();
		componentProperties.streamBreadth = t.getStreamBreadth();
		// streamCount is assigned here, ahead of the getPropertyPerStream calls below that divide
		// by it. Moving those calls above this line would make them divide by the zero set at
		// construction.
		componentProperties.streamCount = t.getStreamTotal();
		componentProperties.componentCount = t.getComponentCount();
		componentProperties.changesetsPerStream = getPropertyPerStream(t.getChangesetCount());
		componentProperties.baselinesPerStream = getPropertyPerStream(t.getBaselineCount());

		componentProperties.parentFolderCount = t.getParentFolderCount();
		componentProperties.leafFolderCount = t.getLeafFolderCount();

		componentProperties.reqsPerDepth = t.getReqsPerDepth();
		// Zero or a negative value means unset and falls back to 5000 per stream.
		if(componentProperties.reqsPerDepth <= 0 )
			componentProperties.reqsPerDepth = 5000; 

		componentProperties.modPerDepth = t.getModPerDepth();
		componentProperties.collectionPerDepth = t.getCollectionsPerDepth();
		//var assignments
		componentProperties.collectionUpdatePercent = t.getCollectionVersionPercent();
		componentProperties.collectionUpdateAmtPercent = t.getCollectionAmtVersionPercent();
		componentProperties.reqUpdatePercent = t.getReqUpdate();
		componentProperties.moduleVersionPercent = t.getModuleUpdatePercent();
		componentProperties.moduleStructureUpdatePercent = t.getModuleStructureUpdatePercent();
		componentProperties.bindingUpdatePercent = t.getModuleBindingUpdatePercent();
		componentProperties.boundArtifactUpdatePercent = t.getBoundArtifactsUpdatePercent();

		// Any positive update percentage turns on the update phase.
		if (componentProperties.reqUpdatePercent > 0.0 || componentProperties.moduleVersionPercent > 0.0 || componentProperties.moduleStructureUpdatePercent > 0.0 || componentProperties.bindingUpdatePercent > 0.0 || componentProperties.boundArtifactUpdatePercent > 0.0 )
			componentProperties.willUpdate = true;

		componentProperties.artifactCommentPercent = t.getArtifactCommentPercent();
		componentProperties.collectionCommentPercent = t.getCollectionCommentPercent();
		componentProperties.moduleCommentPercent = t.getModuleCommentPercent();
		componentProperties.moduleArtifactCommentPercent = t.getModuleArtifactCommentPercent();
		componentProperties.commentReplyPercent = t.getCommentReplyPercent();
		componentProperties.numCommentsPerResource = t.getNumCommentsPerResources();
		// The reply percentage alone does not turn on comment generation.
		if(componentProperties.artifactCommentPercent > 0.0 || componentProperties.collectionCommentPercent > 0.0  || componentProperties.moduleCommentPercent > 0.0  || componentProperties.moduleArtifactCommentPercent > 0.0 )
			componentProperties.willCreateComments = true;

		componentProperties.artifactLinkPercent = t.getArtifactLinkPercent();
		componentProperties.moduleArtifactLinkPercent = t.getModuleArtifactLinkPercent();
		componentProperties.moduleLinkPercent = t.getModuleLinkPercent();
		componentProperties.collectionLinkPercent = t.getCollectionLinkPercent();
		componentProperties.linksPerResource = t.getLinksPerResource();
		if (componentProperties.artifactLinkPercent > 0.0  || componentProperties.moduleArtifactLinkPercent > 0.0 || componentProperties.moduleLinkPercent > 0.0 || componentProperties.collectionLinkPercent > 0.0  )
			componentProperties.willCreateLinks = true;

		int enumResourceCount = t.getEnumResourceCount();
		int multiValueResourceCount = t.getMultiAttributeResourceCount();

		componentProperties.enumReqsPerDepth = getPropertyPerStream(enumResourceCount);

		componentProperties.mvReqsPerDepth = getPropertyPerStream(multiValueResourceCount);

		//only generate tags if we will need to tag them, otherwise no need
		//set values here and check if required later
		int privateTemp = t.getPrivateTagCount();
		int publicTemp = t.getPublicTagCount();

		componentProperties.privateTaggedResourcePercent = t.getPrivateTaggedResourcePercent();
		componentProperties.publicTaggedResourcePercent = t.getPublicTaggedResourcePercent();

		// In hierarchy-first mode the tag counts are kept whole. Otherwise they are spread over
		// the streams.
		componentProperties.privateTagsPerDepth = componentProperties.genConfigsFirst ? privateTemp : getPropertyPerStream(privateTemp);
		componentProperties.publicTagsPerDepth = componentProperties.genConfigsFirst ? publicTemp : getPropertyPerStream(publicTemp);

		// Tagging needs both a positive tag count and a positive tagged-resource percentage.
		if(privateTemp > 0 || publicTemp > 0) {
			componentProperties.willTagResources =  componentProperties.privateTaggedResourcePercent > 0.0 || componentProperties.publicTaggedResourcePercent > 0.0;
		}

		// A positive tag count alone is enough to turn on neighbour generation, even without
		// tagging.
		if(componentProperties.willCreateComments || componentProperties.willCreateLinks || componentProperties.willUpdate || componentProperties.willTagResources || privateTemp > 0  || publicTemp > 0)
			componentProperties.willGenerateNeighbors = true;


		componentProperties.template = t.getTemplate();
		// Must run after the template is read, because it rewrites componentProperties.template.
		this.checkTemplate();

		logger.info(String.format(RRSNLS.getNLS(Messages.class).finishedPropertiesLog));

	}


	//get the indices already used by existing projects with the configured project name
	private List<Integer> getUsedProjectIndices(){
		List<Integer> inUseProjectNames = Lists.newArrayList();

		if (Strings.isNullOrEmpty(componentProperties.projectName))
			return inUseProjectNames;

		IProjectAreaService projectService =  (IProjectAreaService) ServiceManager.getService(this, IProjectAreaService.class);
		List<IJAFProjectArea> projectList = Lists.newArrayList();
		try {
			projectList = projectService.getProjectAreasIncludeArchived();
		}
		catch(Exception e) {
			return inUseProjectNames;
		}
		for(IJAFProjectArea project : projectList)
		{
			final String currentName = project.getName();
			if (currentName.startsWith(componentProperties.projectName)){
				// Every occurrence of the base name is removed and the rest trimmed, so "Perf 12"
				// yields 12. Any other leftover text fails to parse and is ignored, and so are
				// zero and negative numbers.
				String substring = currentName.replace(componentProperties.projectName,"").trim();//get the last number
				try{
					int currentIndex =  Integer.parseInt(substring);
					if (currentIndex > 0) {
						inUseProjectNames.add(currentIndex);
					}
				}catch(NumberFormatException n){
					// it wasn't actually a project name so got bad parsing.
				}

			}
		}

		return inUseProjectNames;
	}

	/*
	 * retrieve the amount of values per stream
	 */
	private int getPropertyPerStream(int property){

		// A zero total returns here before any division, so streamCount is only read for non-zero
		// totals.
		if(property == 0)
			return 0;


		// Ceiling division of a whole-run total over streamCount, so the per-stream shares
		// together cover the total. For example, 10 over 3 streams gives 3 remainder 1, so 4 per
		// stream; 9 over 3 gives exactly 3.
		int returnVal = (property % componentProperties.streamCount) > 0 ? (property / componentProperties.streamCount) + 1 : (property / componentProperties.streamCount);

		return returnVal;
	}

	/**
	 * Check template validity 
	 */
	private void checkTemplate(){

		FakeContext fakeContext = FakeContext.fakeContext(new RestParams());

		// A missing template falls back to the default template path.
		if (Strings.isNullOrEmpty(componentProperties.template))
		{
			componentProperties.template = Config.getInstance().getRDMFrontSideURL() + "/projectTemplates/JKEBanking";


		}

		// A template already given as a fronting project template URL is used unchanged.
		if (componentProperties.template.startsWith(RRCConstants.Service.ProjectTemplates.getFrontingUrl())) /*http://localhost:9080/rdmweb/service/projectTemplates/JKEBanking*/
		{
			return;
		}

		else {

			final long begin = System.currentTimeMillis();

			try //we query for the project template
			{
				// Anything else is treated as a search term, and the result is prefixed with the
				// front-side URL.
				componentProperties.template = Config.getInstance().getRDMFrontSideURL() + ProjectTemplateUtil.queryForProjectTemplate(componentProperties.template, fakeContext);
				if (Strings.isNullOrEmpty(componentProperties.template))
					throw new Exception();
			}
			catch (Exception e)// we fall back to JKEBanking if no template is found from search
			{
				// Any failure of the search falls back to the default template path.
				componentProperties.template = Config.getInstance().getRDMFrontSideURL() + "/projectTemplates/JKEBanking";
				logger.warn(RRSNLS.getNLS(Messages.class).projectQueryError, e);
			}
			logger.info(String.format(RRSNLS.getNLS(Messages.class).projectTemplateTimer, System.currentTimeMillis() - begin));


		}
	}


	/**
	 * remove all spaces and get the index needed for the username
	 * @return the next free number for the generated user names
	 */
	private int checkUserName(){
		IAdminRestService adminRestService =  (IAdminRestService) ServiceManager.getService(this, IAdminRestService.class);

		int returnInt = 0; 

		IAdminRestService.ParmsGetContributors parms = new IAdminRestService.ParmsGetContributors();

		parms.searchTerm = "%";

		try {
			final ResultSetDTO results = adminRestService.getContributors(parms);
			List<ContributorDTO> contributors = results.getElements();

			for(ContributorDTO contrib : contributors){

				final String contribName = contrib.getName();

				if(contribName.startsWith(componentProperties.userName) )
				{
					String substring = contribName.replace(componentProperties.userName,"").trim();//get the last number
					try{
						int currentIndex =  Integer.parseInt(substring);
						if (currentIndex > returnInt ) {
							returnInt = currentIndex;
						}

					}catch(NumberFormatException n){
						// it wasn't actually a number so got bad parsing.
					}
				}
			}
		} catch (TeamRepositoryException e) {
			logger.error("Unexpected exception", e);
		}

		// One past the highest numeric suffix found, or 1 when none exists or the lookup failed.
		// With existing "user3" and "user10", the first generated name ends in 11.
		return returnInt + 1; 
	}



	/**
	 *Create users from config file
	 */
	private Set<String> generateProjectUsers()
	{
		JSONArray array = new JSONArray();
		Set<String> userIds = Sets.newHashSet();
		int userIndex = checkUserName();

		JSONObject contrib1;
		for(int index =0; index <  componentProperties.createUsersCount; index++){
			contrib1 = new JSONObject();
			// Names are userName followed by consecutive numbers, starting at the free index. The
			// user id is the same string.
			String name = componentProperties.userName + userIndex;
			String email = name + "@info.com";
			String userId = name; // length needs to be below 64 chars, and I don't want to include length checks, so we'll keep this simple. 

			userIds.add(userId);
			contrib1.put("itemId", "new");
			contrib1.put("name", name);
			contrib1.put("userId", userId);
			contrib1.put("emailAddress", email);
			contrib1.put("jsonRoles", "[\"JazzUsers\"]");

			array.add(contrib1);

			userIndex++;
		}

		try
		{// make callout
			IAdminRestService.ParmsPostMultipleContributors parms = new IAdminRestService.ParmsPostMultipleContributors();

			parms.jsonUserInfo = array.toString();

			((IAdminRestService)Activator.getInstance().getService(IAdminRestService.class)).postMultipleNewContributors(parms);
			logger.info(String.format(RRSNLS.getNLS(Messages.class).generateUsersLog, userIds.size())); 
		}catch(Exception e){
			logger.warn(RRSNLS.getNLS(Messages.class).projectUsersError1, e);
		}

		// The ids are returned even if the creation call failed. Later member and role lookups
		// then log a warning for each one.
		return userIds;
	}


	/**
	 * 	add roles
	 * Assign roles to the newly created contributors
	 * @param params
	 * @param userIds
	 */
	private void addRolesToMembers(DatagenParams params, Set<String> userIds)
	{	
		IContributorService contibutorService = (IContributorService)ServiceManager.getService(this, IContributorService.class);
		
		IProjectAreaService prjService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);

		IProcessArea processArea = prjService.getProcessArea(params.getProjectContext());
		List<IContributorHandle> contributorHandles = Lists.newArrayList();
		for(String userId: userIds)
				{
		try
		{
			IContributorHandle contributorHandle = contibutorService.fetchContributorByUserId(userId.toString());
			contributorHandles.add(contributorHandle);
		}
		catch (TeamRepositoryException e)
		{
			logger.warn(RRSNLS.getNLS(Messages.class).projectUsersError2, e);
			//Even if there is an exception we don't want to stop the generation, so log and move on
		}
				}
		// Roles are assigned only when at least one user id resolved to a contributor.
		if (!contributorHandles.isEmpty())
			addRoles(processArea, contributorHandles);
	}
	
	/**
	 * accesses the IProcessService (PCrefimpl) to add members to a Jazz Project
	 *
	 */
	private void addRoles(IProcessArea processArea, List<IContributorHandle> contributorHandles) {
		processArea = (IProjectArea) processArea.getWorkingCopy();
		List<IRole> roleList = Lists.newArrayList();

		try {
			IServerProcess serverProcess = ((IProcessServerService)ServiceManager.getService(this, IProcessServerService.class)).getServerProcess(processArea);
			IRole[] availableRoles = serverProcess.getRoles(processArea);
			roleList = Lists.newArrayList(availableRoles);

		} catch (TeamRepositoryException e1) {
			// If roles cannot be read, roleList stays empty. No roles are assigned, but the save
			// below still runs.
			logger.warn(RRSNLS.getNLS(Messages.class).projectUsersError3, e1);
		}

		Set<IRole> rolesToAdd = Sets.newHashSet();
		Set<IRole> rolesNotAdded = Sets.newHashSet();

		for (IRole role : roleList) {
			IRole2 tempRole = (IRole2) role;
			//If role name not in config map
			if(!componentProperties.userRoles.contains(tempRole.getRoleName())){
				// If the role file has config lead, the snapshot admin role is skipped, else the role is noted as not added
				if(componentProperties.userRoles.contains(RRSNLS.getNLS(Messages.class).configLead) && tempRole.getId().equals(RRSNLS.getNLS(Messages.class).prjSnapshotAdmin)){ 
					logger.info(String.format(RRSNLS.getNLS(Messages.class).roleLog1, tempRole.getRoleName()));
				}else{
					rolesNotAdded.add(tempRole);
				}
			}else{
				rolesToAdd.add(tempRole);
				// Stops once every configured role name has been matched.
				if(componentProperties.userRoles.size() == rolesToAdd.size()) {
					break; // no point in looping if we have added everything
				}
			}
		}

		// if role file has roles which are not there in the project then this scenario would come
		if(componentProperties.userRoles.size() > rolesToAdd.size() &&  !rolesNotAdded.isEmpty()){
			logger.warn(String.format(RRSNLS.getNLS(Messages.class).roleLog2, rolesNotAdded.toString()));   
		}

		IProcessService processService = (IProcessService)ServiceManager.getService(this, IProcessService.class);
		try {
			for(IContributorHandle contributorHandle: contributorHandles){
				// Every contributor gets the same role set. The assignments are saved once for all
				// of them.
				processArea.addRoleAssignments(contributorHandle, rolesToAdd.toArray(new IRole[rolesToAdd.size()]));
			}
			processArea = (IProjectArea) processService.saveProcessItems(new IProcessItem[] {processArea}).getFirstClientItem();
		}catch(Exception e) {
			logger.warn(String.format(RRSNLS.getNLS(Messages.class).projectUsersError4, e.getMessage()), e);
			//Even if it fails still continue
		}
		// Logs the configured role names, whether or not they were all assigned.
		logger.info(String.format(RRSNLS.getNLS(Messages.class).addedRolesLog, DatagenCreateTask.componentProperties.userRoles.toString()));
	}

	
	/**
	 * applies templates
	 * @param compInfo
	 * @param template
	 * @return
	 */
	private Future<ComponentInfo> applyTemplate(final ComponentInfo compInfo, final String template){

		return threadPoolExecutor.submit(new Callable<ComponentInfo>() {

			@Override
			public ComponentInfo call() throws Exception {

				String projectUrl = compInfo.projectUrl;
				String componentUrl = compInfo.componentUrl;
				String configUrl = compInfo.rootConfig;

				logger.info("Applying template for " + compInfo.componentName + " in project " + compInfo.projectName);

				final long begin = System.currentTimeMillis();

				IRMComponentService service = (IRMComponentService) Activator.getInstance().getService(IRMComponentService.class);

				Optional<URIUtil.ParsedURI> monitoringUri = service.initialiseComponentResources(projectUrl, configUrl, componentUrl, Optional.fromNullable(template), true);

				String taskUri = monitoringUri.get().toString();



				if(!Strings.isNullOrEmpty(taskUri))
				{
					boolean completed = false;
					TaskTrackerServiceInternal taskTracker = new TaskTrackerServiceInternal();

					while (!completed)
					{
						try
						{
							completed = taskTracker.isTaskComplete(taskUri);
							// The sleep follows the check, so even an already complete task costs
							// one 5-second wait. The worker stays occupied for the whole time the
							// template is applied.
							Thread.sleep(5*1000);
						}
						catch (Exception e)
						{
							// Tracker errors are logged and polling continues. The loop ends only
							// when isTaskComplete returns true.
							logger.error("Unexpected error in task tracker", e);
						}

					}
					logger.info("Completed applying template to " + compInfo.componentName + " in " + ((System.currentTimeMillis() - begin )) + " ms");


				}

				return compInfo;

			}
		});
	}


	/**
	 * 
	 * generate objects in all components
	 * 
	 * @param initializedComponents
	 */
	private void generateObjectsInComponentsConcurrently(List<ComponentInfo> initializedComponents){
		/* take each component along and run the stream for each component
		 * this has been separated from the above stream process so we don't need to recreate the stuffs. 
		 */

		Queue<Future<?>> currentResourceThreads = new LinkedBlockingQueue<Future<?>>();

		if(componentProperties.rootGenEnabled){
			logger.info("Generating objects in root stream...");

			currentResourceThreads.addAll(createComponentResourcesAllComponents(initializedComponents));

			// Resources must exist before neighbours such as tags, links and comments are
			// generated on them.
			if(!currentResourceThreads.isEmpty())
				cleanUpThreadMap(currentResourceThreads);

			// Neighbour futures stay queued and are awaited by the next cleanUpThreadMap call.
			if(componentProperties.willGenerateNeighbors)
				currentResourceThreads.addAll(createComponentNeighborsAllComponents(initializedComponents));
		}


		try{
			//generate changesets
			generateChangesetAllComponents(initializedComponents);
			generateBaselinesAllComponents(initializedComponents);

		} catch (TeamRepositoryException e1) {
			logger.warn(String.format(RRSNLS.getNLS(Messages.class).changesetError), e1);
		}


		progressMonitor.internalWorked(1);


		// The loop starts if any component has a further configuration.
		boolean hasConfig = false;
		//get the next config
		for (ComponentInfo compInfo : initializedComponents)
		{
			String currentConfig = null;
			try
			{
				currentConfig = compInfo.getNextConfiguration();
			}
			catch ( Exception e)
			{
				logger.warn(e);
			}
			if (!Strings.isNullOrEmpty(currentConfig))
			{
				hasConfig = true;
			}
		}

		// All components advance one configuration per round, in lockstep. The loop stops as soon
		// as any single component runs out, even if others have configurations left.
		while (hasConfig) 
		{

			currentResourceThreads.addAll(createComponentResourcesAllComponents(initializedComponents));

			if(!currentResourceThreads.isEmpty())
				cleanUpThreadMap(currentResourceThreads);

			if(componentProperties.willGenerateNeighbors)
				currentResourceThreads.addAll(createComponentNeighborsAllComponents(initializedComponents));

			//generate changesets
			try{
				generateChangesetAllComponents(initializedComponents);
				generateBaselinesAllComponents(initializedComponents);

			} catch (TeamRepositoryException e1) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).changesetError), e1);
			}

			progressMonitor.internalWorked(1);
			//get the next config
			for (ComponentInfo compInfo : initializedComponents)
			{
				String currentConfig = null;
				try
				{
					currentConfig = compInfo.getNextConfiguration();
				}
				catch ( Exception e)
				{
					logger.warn(e);
				}
				if (Strings.isNullOrEmpty(currentConfig))
				{
					hasConfig = false;
				}
			}
		}
	}


	/**
	 * 
	 * Generate object in a single data stream
	 * 
	 * state objects don't need to persist
	 * @param compInfo
	 */
	private Future<Object> generateObjectsInComponentStreamDriven(final ComponentInfo compInfo){
		return threadPoolExecutor.submit(new Callable<Object>() {
			//create the new streams

			@Override
			public Object call() throws Exception {

				Long begin = System.currentTimeMillis();

				//generate onces that can be generated from root only
				initInheritableObjectsInComponent(compInfo);

				/* initialise queue 
				 * size shouldn't really increase hugely as only the most recent resource generation tasks will still be pending.
				 */
				Queue<Future<?>> currentResourceThreads = new LinkedBlockingQueue<Future<?>>();

				int depthLevel = 1;
				List<String> parentStreamUrls = Lists.newArrayList();

				// map of each created stream to its index in the hierarchy, used to build the stream titles
				Map<String,String> configNameMap = Maps.newHashMap();

				parentStreamUrls.add(compInfo.rootConfig);

				ConfigurationTree componentConfigurations = new ConfigurationTree();
				ConfigurationTreeNode rootNode = new ConfigurationTreeNode(compInfo.rootConfig,compInfo.currentConfigTitle,0,null);
				componentConfigurations.setRootNode(rootNode);
				compInfo.setConfigurationTree(componentConfigurations);

				if(componentProperties.rootGenEnabled){
					logger.info("Generating objects in root stream...");

					currentResourceThreads.addAll(createComponentResources(compInfo));

					if(!currentResourceThreads.isEmpty())
						cleanUpThreadMap(currentResourceThreads);

					//make neighbor resources
					if(componentProperties.willGenerateNeighbors)
						currentResourceThreads.addAll(createComponentNeighbors(compInfo));
				}


				try{
					//generate changesets
					generateChangeset(compInfo);
					generateAdditionalBaselines(compInfo);

				} catch (TeamRepositoryException e1) {
					logger.warn(String.format(RRSNLS.getNLS(Messages.class).changesetError), e1);
				}


				progressMonitor.internalWorked(1);

				// Breadth-first build: each level gives every parent streamBreadth children, so
				// level d holds breadth^d streams. Depth 2 with breadth 3 gives 3 + 9 = 12
				// streams.
				for (; depthLevel <= componentProperties.streamDepth; depthLevel++)
				{

					List<String> newStreamUrls = Lists.newArrayList();


					for (String parentStream : parentStreamUrls)
					{
						String sibling = null;

						for (int breadthLevel = 1; breadthLevel <= componentProperties.streamBreadth; breadthLevel++)
						{

							//if there are outstanding threads, remove them before we create a new stream
							if (!currentResourceThreads.isEmpty())
							{
								cleanUpThreadMap(currentResourceThreads);
							}

							// Dotted index built from the parent's index. Under config2, the third
							// child is config2.3 with baseline baseline2.3.
							String configIndex = configNameMap.containsKey(parentStream) ? 	configNameMap.get(parentStream) + "." + String.valueOf(breadthLevel) : String.valueOf(breadthLevel);
									String streamTitle  = "config" + configIndex;
									String baselineTitle = "baseline" + configIndex;

									// Each new stream branches from a fresh baseline of its
									// parent, not from the parent stream itself.
									String baselineUri = createConfiguration(parentStream, baselineTitle, true, false);
									long streamTimer = System.currentTimeMillis();
									String newStreamUri = createConfiguration(baselineUri, streamTitle, false, false);

									long timerMsg = (System.currentTimeMillis() - streamTimer);

									// Resource generation below reads compInfo's current
									// configuration, so it has to be switched to the new stream
									// first.
									compInfo.setCurrentConfig(newStreamUri, streamTitle);// update the component information

									ConfigurationTreeNode configNode = new ConfigurationTreeNode(newStreamUri,streamTitle,depthLevel,parentStream);
									if (!Strings.isNullOrEmpty(sibling) && componentConfigurations.hasNode(sibling))
									{
										// Links each stream to the next one created under the same
										// parent. The first child of a parent has no predecessor.
										componentConfigurations.getNode(sibling).setSibling(newStreamUri);
									} 
									else if (!Strings.isNullOrEmpty(sibling))
									{
										logger.warn("Config tree does not have sibling: " + sibling);
									}


									// add the value to the current data sets

									logger.info(String.format(RRSNLS.getNLS(Messages.class).currentConfigInfo, streamTitle, timerMsg, newStreamUri, baselineUri) );


									newStreamUrls.add(newStreamUri);																
									configNameMap.put(newStreamUri, configIndex);

									componentConfigurations.addNode(configNode);

									sibling = newStreamUri;

									// call all required methods as required

									currentResourceThreads.addAll(createComponentResources(compInfo));

									if(!currentResourceThreads.isEmpty())
										cleanUpThreadMap(currentResourceThreads);

									if(componentProperties.willGenerateNeighbors)
										currentResourceThreads.addAll(createComponentNeighbors(compInfo));

									try{
										//generate changesets
										generateChangeset(compInfo);
										generateAdditionalBaselines(compInfo);

									} catch (TeamRepositoryException e1) {
										logger.warn(String.format(RRSNLS.getNLS(Messages.class).changesetError), e1);
									}

									progressMonitor.internalWorked(1);

							} //breadth
						}// stream 

						// The streams made at this level become the parents of the next level.
						parentStreamUrls.clear();// remove current parents from list
						parentStreamUrls.addAll(newStreamUrls);// add new parent steams to list


					}

					//ensure all threads have finished

					while (!currentResourceThreads.isEmpty())
					{
						cleanUpThreadMap(currentResourceThreads);
					}
					//return the components and the timers for sending to the other bits of the code
					return Pair.of(compInfo.componentName, String.valueOf(System.currentTimeMillis()-begin));// TODO: NLS
				} // run stream	
		});


	}

	private Future<Object> generateConfigurationHierarchy(final ComponentInfo compInfo) {

		return threadPoolExecutor.submit(new Callable<Object>() {
			// create the new streams

			@Override
			public Object call() throws Exception {

				logger.info("Generating the configuration hierarchy for " + compInfo.projectName + " in component " + compInfo.componentName + "..." );//TODO: NLS



				Map<String,String> configNameMap = Maps.newHashMap();
				List<String> parentStreamUrls = Lists.newArrayList();

				parentStreamUrls.add(compInfo.rootConfig);

				ConfigurationTree componentConfigurations = new ConfigurationTree();

				ConfigurationTreeNode rootNode = new ConfigurationTreeNode(compInfo.rootConfig,compInfo.currentConfigTitle,0,null);

				componentConfigurations.setRootNode(rootNode);
				// currentConfig must point at the root before initInheritableObjectsInComponent,
				// whose tag checks read it.
				compInfo.currentConfig = compInfo.rootConfig;

				initInheritableObjectsInComponent(compInfo);

				long begin = System.currentTimeMillis();

				for (int depthIndex = 1; depthIndex <= componentProperties.streamDepth; depthIndex++)
				{

					List<String> newStreamUrls = Lists.newArrayList();

					for (String parentStream : parentStreamUrls) 
					{

						String sibling = null;

						for (int breadthLevel = 1; breadthLevel <= componentProperties.streamBreadth; breadthLevel++) 
						{
							// Same naming and branching as the stream-driven build, but no
							// resources are generated while building.
							String configIndex = configNameMap.containsKey(parentStream) ? configNameMap.get(parentStream) + "." + String.valueOf(breadthLevel) : String.valueOf(breadthLevel);
							String streamTitle  = "config" + configIndex;
							String baselineTitle = "baseline" + configIndex;

							String baselineUri = createConfiguration(parentStream, baselineTitle, true, false);
							long streamTimer = System.currentTimeMillis();
							String newStreamUri = createConfiguration(baselineUri, streamTitle, false, false);

							long timerMsg = (System.currentTimeMillis() - streamTimer);

							logger.info(String.format(RRSNLS.getNLS(Messages.class).currentConfigInfo, streamTitle, timerMsg, newStreamUri, baselineUri) );

							newStreamUrls.add(newStreamUri);																
							configNameMap.put(newStreamUri, configIndex);

							ConfigurationTreeNode node = new ConfigurationTreeNode(newStreamUri,streamTitle,depthIndex,parentStream);

							if (!Strings.isNullOrEmpty(sibling) && componentConfigurations.hasNode(sibling))
							{
								componentConfigurations.getNode(sibling).setSibling(newStreamUri);
							} 
							else if (!Strings.isNullOrEmpty(sibling))
							{
								logger.warn("Config tree does not have the previous sibling: " + sibling);//TODO: add NLS

							}

							componentConfigurations.addNode(node);

							sibling = newStreamUri;

						}

					}

					parentStreamUrls.clear();// remove current parents from list
					parentStreamUrls.addAll(newStreamUrls);// add new parent steams to list

				}

				// The tree is attached only after every level has been built.
				compInfo.setConfigurationTree(componentConfigurations);
				logger.info("Completed generating configuration hierarchy for " + compInfo.projectName  + "."+ compInfo.componentName +" in " + ((System.currentTimeMillis() - begin)) + " ms");
				return compInfo;

			}
		});


	}



	private static String createConfiguration(String parentConfig, String title, boolean isBaseline, boolean isChangeset) {
		// A configuration cannot be both a baseline and a changeset. This is only checked when
		// assertions are enabled.
		assert(!isBaseline || !isChangeset);
		IConfigurationCacheService service = (IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class);
		ConfigurationParams p = new ConfigurationParams();
		p.setConfigurationTitle(title);
		p.setConfigurationDescription(title);
		p.setParentConfigurationURI(parentConfig);
		p.setIsSnapshot(isBaseline);
		p.setIsChangeset(isChangeset);
		final String configurationUri = service.create(p);

		return configurationUri;
	}




	private void generateBaselinesAllComponents(List<ComponentInfo> componentInfoList) throws TeamRepositoryException{
		for(ComponentInfo compInfo : componentInfoList){

			generateAdditionalBaselines(compInfo);
		}
	}

	private void generateAdditionalBaselines(ComponentInfo componentInfo) throws TeamRepositoryException {
		for(int index=0;index < componentProperties.baselinesPerStream; index++){

			// Each baseline consumes one unit of the component's remaining allowance. At most
			// baselinesPerStream are made per call.
			if(componentInfo.canGenerateAdditionalBaseline()){
				String tempBaseline = "baseline_" + System.currentTimeMillis();
				createConfiguration(componentInfo.currentConfig, tempBaseline , true , false);
				componentInfo.decrementAdditionalBaselines(1);

			}

		}

	}

	private void generateChangesetAllComponents(List<ComponentInfo> componentInfoList) throws TeamRepositoryException{

		for(ComponentInfo compInfo : componentInfoList){
			generateChangeset(compInfo);
		}

	}
	private void generateChangeset(ComponentInfo componentInfo) throws TeamRepositoryException {

		int index = 0;
		for(index =0; index < componentProperties.changesetsPerStream; index++){

			// Stops at the first refusal, so index ends up as the number of changesets actually
			// created.
			if(componentInfo.canGenerateChangeset()){
				String tempChangeset = "changeset_" + System.currentTimeMillis();
				createConfiguration(componentInfo.currentConfig, tempChangeset , false , true);
			} else {
				break;
			}

		}
		logger.debug(String.format(RRSNLS.getNLS(Messages.class).changesetLog, index, componentInfo.componentUrl, componentInfo.currentConfig));
		// The count is decremented once, after the loop. If 4 are allowed per stream but only 2
		// were possible, 2 is subtracted.
		componentInfo.decremementChangesetCount(index);

	}

	/**
	 * 
	 *Generate folders, types and tags in the component info objects. 
	 * @param componentInfo
	 */
	private void initInheritableObjectsInComponent(ComponentInfo componentInfo){




		LinkedBlockingQueue<Future<?>> currentResourceThreads = new LinkedBlockingQueue<Future<?>>();

		// make parent folder, leaf folder  for rootStream (this has to be run first)
		if(componentProperties.parentFolderCount > 0 && componentProperties.leafFolderCount > 0) {
			Future<?> thread = threadPoolExecutor.submit(new GenerateFolderHierarchy(componentInfo));
			currentResourceThreads.add(thread);
		}

		// Generate new private and public tags,also generatePublicTags in respective streams

		if(componentInfo.canGeneratePrivateTags(componentInfo.currentConfig) || componentInfo.canGeneratePublicTags(componentInfo.currentConfig)) {
			Future<?> thread = threadPoolExecutor.submit(new GenerateTags(componentInfo));

			currentResourceThreads.add(thread);
		}

		// Create new enumeration type
		// Create new multi value type
		// Create new attributes / attribute types - called from generate custom type attributes

		if(componentInfo.canGenerateEnumTypes() || componentInfo.canGenerateMVTypes())
			createTypes(componentInfo);

		//Clean-up threads

		cleanUpThreadMap(currentResourceThreads);

	}


	private Queue<Future<?>> createComponentResourcesAllComponents(List<ComponentInfo> componentInfoList){
		LinkedBlockingQueue<Future<?>> currentResourceThreads = new LinkedBlockingQueue<Future<?>>();

		for (ComponentInfo compInfo : componentInfoList)
		{
			currentResourceThreads.addAll(createComponentResources(compInfo));
		}
		return currentResourceThreads;
	}
	/**
	 * generate the resources in stream
	 * 
	 * note that all the methods that are called in here need to return resources in order to allow us to generate neighboring resources feeling confident that there is an object there for us to work on. 
	 * ie: added type X to resource, or update the tags on resource Y 
	 * 
	 * @param componentInfo
	 */

	private Queue<Future<?>> createComponentResources(ComponentInfo componentInfo)
	{
		LinkedBlockingQueue<Future<?>> currentResourceThreads = new LinkedBlockingQueue<Future<?>>();

		// make enumeration resources
		// generate requirements with enum types
		if(componentInfo.canGenerateEnumResources()) {
			try {
				int temp = componentInfo.getEnumResourceCount();

				int enumReqsPerStream = componentProperties.enumReqsPerDepth; //use value per stream
				// Creates the per-stream share, or fewer when the component has fewer left.
				int numToCreate = enumReqsPerStream < temp ? enumReqsPerStream : temp;

				// Generate numToCreate enum resources
				progressMonitor.subTask("Generate Requirements");
				Future<?> bulkThread = threadPoolExecutor.submit(new GenerateRequirementRequest(componentInfo,numToCreate, false, true, false));
				currentResourceThreads.add(bulkThread);

			}
			catch(Exception e) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).enumResourceError, e));
			}		
		}

		// make multi-value resources
		// generate requirements with multi value types
		if(componentInfo.canGenerateMVResources()){
			try {
				int temp = componentInfo.getMultiValueResourceCount();

				int mvReqsPerStream = componentProperties.mvReqsPerDepth; //use value per stream
				int numToCreate = mvReqsPerStream < temp ? mvReqsPerStream : temp;

				// Generate numToCreate multi value resources
				progressMonitor.subTask("Generate Requirements");
				Future<?> bulkThread = threadPoolExecutor.submit(new GenerateRequirementRequest(componentInfo, numToCreate, true, false, false));
				currentResourceThreads.add(bulkThread);

			}
			catch(Exception e) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).mvResourceError, e));
			}		
		}


		// Create modules
		if(componentInfo.canGenerateModules()){

			try {

				GenerateModuleRequest modRequests = new GenerateModuleRequest(componentInfo);

				// do this sequentially
				List<GenerateModuleRequest.ModuleTask> taskList = modRequests.generateModuleTasks();

				//because number of modules is likely to be small, we don't need to worry about thread overload
				for (GenerateModuleRequest.ModuleTask task : taskList)
				{
					progressMonitor.subTask("Generate Modules");
					Future<?> bulkThread = threadPoolExecutor.submit(task);
					currentResourceThreads.add(bulkThread);
				}


			}		
			catch(Exception e) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).moduleError, e));
			}
		}


		//make collections 
		if(componentInfo.canGenerateCollections()){

			try {
				progressMonitor.subTask("Generate Collections");
				Future<?> bulkThread = threadPoolExecutor.submit(new GenerateCollectionRequest(componentInfo));
				currentResourceThreads.add(bulkThread);

			}		
			catch(Exception e) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).collectionError, e));
			}

		}

		// make artifacts
		// generate plain requirements
		if(componentInfo.canGenerateArtifacts()){

			try {
				int temp = componentInfo.getRequirementCount();

				int numToCreate = componentProperties.reqsPerDepth < temp ? componentProperties.reqsPerDepth : temp;


				//NB this should probably have an offset in case the most recently used resources change
				// if RM starts to use recently modified resources actually

				progressMonitor.subTask("Generate Requirements");
				Future<?> bulkThread = threadPoolExecutor.submit(new GenerateRequirementRequest(componentInfo, numToCreate, false, false, false));
				currentResourceThreads.add(bulkThread);

			}		
			catch(Exception e) {
				logger.warn(String.format(RRSNLS.getNLS(Messages.class).artifactError, e));
			}
		}

		// Reports run synchronously on this thread and are not part of the returned queue.
		if(componentInfo.canGenerateReport()){

			DatagenParams tempParams = new  DatagenParams();
			tempParams.setProjectContext(componentInfo.projectUrl);
			tempParams.setComponent(componentInfo.componentUrl);
			tempParams.setConfigurationUri(componentInfo.currentConfig);
			tempParams.setFolder(componentInfo.currentFolder);

			List<String> artifactUrls = componentInfo.getArtifactUrls(componentInfo.currentConfig);
			
			createReport(tempParams, artifactUrls, componentInfo.getArtifactTypesList());
		}


		// Futures are returned without waiting. Callers wait on them before generating neighbours.
		return currentResourceThreads;
	}

	/**
	 * generate the neighbor resources (tags, comments, links, updates) of all components
	 * 
	 * @param componentInfoList
	 */
	private  Queue<Future<?>> createComponentNeighborsAllComponents(List<ComponentInfo> componentInfoList){


		LinkedBlockingQueue<Future<?>> threads = new LinkedBlockingQueue<Future<?>>();

		for (ComponentInfo compInfo : componentInfoList)
		{
			threads.addAll(createComponentNeighbors(compInfo));
		}
		return threads;
	}
	private Queue<Future<?>> createComponentNeighbors(ComponentInfo componentInfo)
	{
		LinkedBlockingQueue<Future<?>> threads = new LinkedBlockingQueue<Future<?>>();

		// Add new tags to resources, edit existing tags on resources, tags to collections - only called if necessary
		if(componentInfo.canGeneratePublicTags(componentInfo.currentConfig) || componentInfo.canGeneratePrivateTags(componentInfo.currentConfig) || componentInfo.canAddTagsToResources(componentInfo.currentConfig)){
			progressMonitor.subTask("Generate Tags");
			Future<?> thread = threadPoolExecutor.submit(new GenerateTags(componentInfo));
			threads.add(thread);
		}
		//generate comment, link, version as supported and turned on

		//comments
		if(componentProperties.willCreateComments)
		{
			progressMonitor.subTask("Generate Comments");
			Future<?> thread = threadPoolExecutor.submit(new GenerateComments(componentInfo));
			threads.add(thread);
		}

		//links
		if(componentProperties.willCreateLinks)
		{
			progressMonitor.subTask("Generate Links");
			Future<?> thread = threadPoolExecutor.submit(new GenerateLinks(componentInfo));
			threads.add(thread);
		}
		//version
		//note that this changes the location of objects so can only be carried out when all objects are known, ie as a final action. 

		if(componentProperties.willUpdate){
			// get rid of the previous sets of threads 
			if(!threads.isEmpty())
				cleanUpThreadMap(threads);
			logger.info("Attempting update ....");
			UpdateRequirements updateResources= new UpdateRequirements(componentInfo);
			updateResources.generateResourceUpdateThreads();
			updateResources.generateStructureVersioning();
			updateResources.waitForSubmittedThreads(true);
			logger.info("Update complete");
		}

		


		return threads;
	}

	/**
	 * Create Reports
	 */
	private void createReport(DatagenParams params, List<String> resources, List<String> artifactTypesList){

		for(int i=0;i < componentProperties.reportsPerStream; i++){
			List<String> artifactsInReport = Lists.newArrayList();
			Random random = new Random();
			int size = 0;
			// Samples fewer than 50 artifacts, or fewer than the list size when it is 50 or
			// smaller. Picks are made with replacement, so one artifact can appear more than once.
			if(resources.size() > 50)
				size= random.nextInt(50);
			else
				size = random.nextInt(resources.size());
			for(int index=0;index < size; index++){
				String url = resources.get(random.nextInt(resources.size()));
				artifactsInReport.add(url);
			}

			//pick a random artifact type for the report
			String ofType = artifactTypesList.get(random.nextInt(artifactTypesList.size()));
			String title = "Report: " + System.currentTimeMillis(); 

			// The same params object is reused for every report, so each iteration overwrites
			// these three parameters.
			params.internalSetParameter("title", title);
			params.internalSetParameter("ofType", ofType);
			params.internalSetParameter("resources", artifactsInReport);

			GenerateReportRequest reportRequest = new GenerateReportRequest (params);

			try {
				reportRequest.executeReportRequest();
			} catch (IOException e) {
				logger.info("Could not generate report " + title, e);
			}
		}

	}


	/**
	 * 
	 * create new types of various kinds
	 * @param compInfo
	 */
	private void createTypes(ComponentInfo compInfo)
	{
		Map<ComponentInfo, Future<Map<String, List<String>>>> attributeThreads = Maps.newConcurrentMap();
		Map<ComponentInfo, Future<Map<String, List<String>>>> artifactAttThreads = Maps.newConcurrentMap();
		Map<ComponentInfo, Future<Map<String, Set<String>>>> objectTypes = Maps.newConcurrentMap();

		// Create new attributes / attribute types
		if(compInfo.getCustomAttributeCount()>0) {

			Future<Map<String, List<String>>> bulkThread = threadPoolExecutor.submit(new GenerateAttributeTypes(compInfo));
			attributeThreads.put(compInfo, bulkThread);


		}

		// These maps hold at most one entry, this component. A failed stage is logged and the
		// later stages are skipped.
		for(ComponentInfo key : attributeThreads.keySet()){
			try {
				Future<Map<String, List<String>>>attributeThread = attributeThreads.get(key);

				Map<String, List<String>> dataTypesMap = attributeThread.get();

				//Generate artifact type with newly created attributes
				if(!dataTypesMap.isEmpty()) {
					Future<Map<String, List<String>>> bulkThread1 = threadPoolExecutor.submit(new GenerateArtifactAttribute(key,dataTypesMap));
					artifactAttThreads.put(key, bulkThread1);

				}
			} catch (InterruptedException | ExecutionException e) {
				logger.error("Unexpected exception", e);		
			}

		}

		for(ComponentInfo key : artifactAttThreads.keySet()){
			try {
				Future<Map<String, List<String>>>attributeThread = artifactAttThreads.get(key);

				Map<String, List<String>> artifactAttributesMap =  attributeThread.get();

				if(!artifactAttributesMap.isEmpty()) {
					Future<Map<String, Set<String>>> bulkThread1 = threadPoolExecutor.submit(new GenerateObjectTypes(key,artifactAttributesMap));
					objectTypes.put(key, bulkThread1);
				}
			} catch (InterruptedException | ExecutionException e) {
				logger.error("Unexpected exception", e);
			}

		}

		for(ComponentInfo key : objectTypes.keySet()){
			try {
				Future<Map<String, Set<String>>>otThread = objectTypes.get(key);

				Map<String, Set<String>> otMap = otThread.get();

				// Only the enumeration and multi-value type sets returned under these keys are
				// recorded on the component.
				if(otMap.containsKey(RRSNLS.getNLS(Messages.class).enumKey)){
					Set<String> set1 = otMap.get(RRSNLS.getNLS(Messages.class).enumKey);
					key.addToEnumTypeList(set1);
				}
				if(otMap.containsKey(RRSNLS.getNLS(Messages.class).mvKey)){
					Set<String> set2 = otMap.get(RRSNLS.getNLS(Messages.class).mvKey);
					key.addToMvTypeList(set2);
				}
			} catch (InterruptedException | ExecutionException e) {
				logger.error("Unexpected exception", e);
			}	

		}

	}



	/**
	 * 
	 * remove completed future threads from the queue and attempt to obtain some of the responses
	 * 
	 * this should be turned into a runnable that can be retriggered if one doesn't yet exist. 
	 * 
	 */
	private void cleanUpThreadMap(Queue<Future<?>> currentResourceThreads){
		try{

			if(!currentResourceThreads.isEmpty()) {
				// check errors
				List<Future<?>> removables = Lists.newArrayList();

				// run through the queue and summarise all the exits you can find.
				for (Future<?> currentFuture : currentResourceThreads)
				{

					logger.info(String.format(RRSNLS.getNLS(Messages.class).threadMapLog1));

					// Blocks on each future in queue order, then waits for indexing before moving
					// to the next one.
					Object temp = currentFuture.get();// ensure all threads from previous loop have finished

					removables.add(currentFuture);// its gotta go bye-bye

					if (temp != null && temp instanceof List<?>){
						List<String> resUrls = (List<String>)temp;
						logger.info(String.format(RRSNLS.getNLS(Messages.class).threadMapLog2, resUrls.size()));
					}

					((IIndexingHelper)Activator.getInstance().getService(IIndexingHelper.class)).waitForIndexing(); //TODO: Monitor posssible exhaustion of indexing threads. 

				}
				// Futures are removed only after every one of them has been awaited without an
				// exception.
				currentResourceThreads.removeAll(removables);
			}


		}catch(Exception e ){

			logger.info(String.format(RRSNLS.getNLS(Messages.class).threadMapError, e.getMessage()), e);

		}		
	}





}
