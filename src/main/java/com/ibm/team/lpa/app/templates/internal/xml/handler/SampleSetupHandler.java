/*
 * Turns the sample-setup part of a template into queued tasks that create sample data in each
 * referenced project area. The SAX callbacks collect the referenced project areas and a count of
 * global-configuration iterations. endDocument then adds one monitored composite of tasks per
 * iteration and project to the shared CompositeTask. Each composite can find the application's
 * functional user and make it a project member with roles for the project's domain. It then posts
 * a sample context to the application's setup service and merges any context it gets back into the
 * shared application context, which later posts include. Steps run in the order they are added,
 * and anonymous steps build the input and output objects around the named tasks.
 */
package com.ibm.team.lpa.app.templates.internal.xml.handler;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.CreateSampleTask;
import com.ibm.team.lpa.app.tasks.GetFunctionalUserTask;
import com.ibm.team.lpa.app.tasks.GetProjectDataTask;
import com.ibm.team.lpa.app.tasks.SearchUserTask;
import com.ibm.team.lpa.app.tasks.SetMembersTask;
import com.ibm.team.lpa.app.tasks.io.CreateSampleTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateSampleTaskOutput;
import com.ibm.team.lpa.app.tasks.io.GetFunctionalUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetFunctionalUserTaskOutput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetProjectDataTaskOutput;
import com.ibm.team.lpa.app.tasks.io.SearchUserTaskInput;
import com.ibm.team.lpa.app.tasks.io.SetMembersTaskInput;
import com.ibm.team.lpa.app.tasks.util.ConditionalTask;
import com.ibm.team.lpa.app.tasks.util.TaskCondition;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.TeamArea;
import com.ibm.team.lpa.app.templates.internal.model.TemplateDescription;
import com.ibm.team.lpa.app.templates.internal.model.User;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LaunchConfigModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings("nls")
public class SampleSetupHandler extends AbstractTemplateHandler {
	/**
	 * Setup service path, resolved against each application's base URI and chosen once from the
	 * first template version seen. Being static, it keeps that value for every later handler
	 * instance.
	 */
	public static String SETUP_SERVICE = null;

	private static final String URI_ID = "uri";
	private static final String LABEL = "label";
	private static final String CONTEXT = "context";
	private static final String VERSION = "version";
	private static final String ID = "id";
	private static final String SAMPLE = "sample";
	private static final String GCITERATION = "iteration";

	/**
	 * Roles given to the functional user when it joins a project, chosen by project domain in
	 * addFunctionalUser. RM gets two roles and each other domain gets one.
	 */
	private static final Set<String> CCM_ROLES = new HashSet<String>(Arrays.asList(
			new String[] { "ScrumMaster" }));
	private static final Set<String> QM_ROLES = new HashSet<String>(
			Arrays.asList(new String[] { "tester" }));

	private static final Set<String> RM_ROLES = new HashSet<String>(Arrays.asList(new String[] {
			"Author", "Administrator" }));

	private static final Set<String> AM_ROLES = new HashSet<String>(
			Arrays.asList(new String[] { "architect" }));

	private static final Set<String> PD_ROLES = new HashSet<String>(
			Arrays.asList(new String[] { "administrator" }));

	private static final Set<String> GC_ROLES = new HashSet<String>(
			Arrays.asList(new String[] { "administrator" }));

	/**
	 * Project areas from asset elements, in document order. Within an iteration, a project listed
	 * more than once is handled as a link step after its first listing.
	 */
	private List<ProjectArea> fSampleProjects = new ArrayList<ProjectArea>();
	/**
	 * Stays 1 unless a globalconfigs element sets count. A count of zero or less makes endDocument
	 * queue nothing.
	 */
	private int fGCIterations = 1;

	/**
	 * Its isLaunchConfig result makes createInitialSampleContext use a debug resource URI and
	 * leave out team areas and users.
	 */
	private LaunchConfigModel fLaunchConfig = new LaunchConfigModel(this.getClass().getSimpleName());
	
	public SampleSetupHandler(TemplateContext context, Map<String, String> wildcards, CompositeTask compositeTask) {
		super("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/assets", context, wildcards, compositeTask); //$NON-NLS-1$
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Resolve the setup service on first use, based on the template version
		if (SETUP_SERVICE == null) {
			// A version string below 6.01 selects the older service name and anything else selects
			// the newer one. A version that is not a number makes Float.valueOf throw
			// NumberFormatException.
			if (Float.valueOf(fContext.getTemplateDescription().getVersion()).floatValue() < 6.01f) {
				SETUP_SERVICE = "clmSampleProject";
			}
			else {
				SETUP_SERVICE = "lpaSample";
			}
		}
		
		if ("http://galbenia.net/xmlns/prod/jazz/scenario/1.0/".equals(uri)) { //$NON-NLS-1$
			if ("asset".equals(localName)) { //$NON-NLS-1$
				validateAttributes(qName, attributes, "ref"); //$NON-NLS-1$
				// The ref must name a ProjectArea resource, or the cast throws ClassCastException.
				ProjectArea targetProjectArea = (ProjectArea) getResource(attributes.getValue("ref")); //$NON-NLS-1$
				fSampleProjects.add(targetProjectArea);
			} else if ("globalconfigs".equals(localName)) { //$NON-NLS-1$
				validateAttributes(qName, attributes, "count"); //$NON-NLS-1$
				// parseInt throws NumberFormatException for a count that is not an integer.
				fGCIterations = Integer.parseInt(attributes.getValue("count")); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Ensure the URI ends with a trailing slash
	 */
	private URI ensureTrailingSlash(URI uri) {
		// Without the slash, URI.resolve replaces the last path segment. A base path /ccm resolves
		// the service to /lpaSample, while /ccm/ gives /ccm/lpaSample.
		String uriStr = uri.toString();
		if (!uriStr.endsWith("/")) {
			uriStr = uriStr + "/";
		}
		return URI.create(uriStr);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		// Shared by all samples: result steps merge returned context into this object, and later
		// context steps copy it into their post.
		JSONObject applicationContext = fContext.getSampleApplicationContext();

		// The link composite is created once and reused by every repeated project in all
		// iterations. Only its first use gets a step name and position.
		CompositeTask sampleArtifactLinksTask = null;
		Set<ProjectArea> handledProjects = null;
		for (int globalConfigIteration = 1; globalConfigIteration <= fGCIterations; globalConfigIteration++) {
			// Reset per iteration, so each project's first listing in every iteration is a
			// creation step again.
			handledProjects = new HashSet<ProjectArea>();

			String gcIterString = Integer.toString(globalConfigIteration);

			for (ProjectArea project : fSampleProjects) {
				// Example with count 2 and projects A, B, A. Iteration 1 queues create A, create
				// B, then A in a new link composite. Iteration 2 queues create A and create B,
				// then appends A to that same link composite with a null step name and position
				// -1.
				boolean creatingArtifactsPhase = !handledProjects.contains(project);

				CompositeTask task;
				int stepPosition = -1;
				String stepName = null;
				String notFoundStepName = null;
				if (creatingArtifactsPhase) {
					task = new CompositeTask();
					stepName = NLS.bind(Messages.getClientString("SampleSetupHandler.CREATING_SAMPLE", fContext.getLocales()), //$NON-NLS-1$
							project.getApplication().getName(), gcIterString);
					notFoundStepName = "Nothing was done"; //$NON-NLS-1$
					// addMonitoredTask returns the step position, which the result step uses to
					// rename the step when the service is missing.
					stepPosition = addMonitoredTask(stepName, task);

				} else {
					if (sampleArtifactLinksTask == null) {
						sampleArtifactLinksTask = new CompositeTask();

						stepName = NLS.bind(Messages.getClientString("SampleSetupHandler.CREATING_LINKS", fContext.getLocales()), gcIterString); //$NON-NLS-1$
						notFoundStepName = null;
						stepPosition = addMonitoredTask(stepName, sampleArtifactLinksTask);
					}
					task = sampleArtifactLinksTask;
				}
				createSample(project, creatingArtifactsPhase, applicationContext, task, stepName, notFoundStepName, stepPosition, globalConfigIteration);
				
				handledProjects.add(project);
			}
		}
	}
	
	private void createSample(final ProjectArea project, boolean addFunctionalUserToProject, 
			final JSONObject applicationContext, CompositeTask sampleCompositeTask, 
			final String stepName, final String notFoundStepName,
			final int stepPosition, final int iteration) {
		// The functional user lookup runs in every creation step, but membership is added only in
		// iteration 1, so later iterations find the user without adding it again.
		if (addFunctionalUserToProject) {
			getFunctionalUser(project, sampleCompositeTask);
		}
		
		// One-element holder so the anonymous steps can read the URI. getSampleSetupUri returns
		// null for a domain it does not recognise.
		final URI[] sampleSetupUri = new URI[1];
		sampleSetupUri[0] = getSampleSetupUri(project);
		
		if (1 == iteration && addFunctionalUserToProject) {
			addFunctionalUser(project, sampleCompositeTask);
		}

		// Create a task to construct the sample context
		sampleCompositeTask.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				// The post body is built at run time, so it includes any context merged by earlier
				// sample steps. The iteration set here replaces the default of 1.
				JSONObject dto = new JSONObject();
				createInitialSampleContext(dto, applicationContext);
				JSONObject samplecontext = (JSONObject) dto.get(SAMPLE);
				samplecontext.put(GCITERATION, iteration);
				CreateSampleTaskInput input = new CreateSampleTaskInput(fContext);
				input.setPostSampleServiceUri(sampleSetupUri[0]);
				input.setSampleContext(dto);
			}
		});
		
		// Call task to create the sample
		sampleCompositeTask.addTask(new CreateSampleTask());
		
		sampleCompositeTask.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				CreateSampleTaskOutput output = new CreateSampleTaskOutput(fContext);
				// When the service is missing, only creation steps rename their step, because link
				// steps pass a null notFoundStepName. In both cases nothing is merged.
				if (output.sampleServiceNotFound()) {
					// Update step name to indicate the service was not found
					if (notFoundStepName != null) {
						String updatedName = NLS.bind("{0} ({1}: Service {2} was not found)", //$NON-NLS-1$
								new String[] { stepName, notFoundStepName, sampleSetupUri[0].toString() });
						CompositeTask.getStore(getTaskStatusUri()).updateStepName(getTaskStatusUri(), stepPosition, updatedName);
					}
					return;
				}
				
				if (output.getSampleContext() != null) {
					// Update the sample context
					JSONObject additionalSampleContext = output.getSampleContext();
					// The returned context is taken from sample.context when a sample object is
					// present; otherwise the whole returned object is used.
					JSONObject sample = (JSONObject) additionalSampleContext.get(SAMPLE);
					if (sample != null) {
						additionalSampleContext = (JSONObject) sample.get(CONTEXT);
					}

					// Add additional context
					if (isValidContext(additionalSampleContext)) {
						// putAll overwrites existing keys with the returned values, so later posts
						// see the newest value for each key.
						applicationContext.putAll(additionalSampleContext);
					}
				}
			}
		});
	}

	private URI getSampleSetupUri(ProjectArea project) {
		// Every recognised domain resolves the same service name against the base URI, and any
		// other domain returns null.
		URI baseUri = ensureTrailingSlash(project.getApplication().getBaseUri());
		// CCM
		if ("http://open-services.net/ns/cm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);

			// QM
		} else if ("http://open-services.net/ns/qm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);

			// RM
		} else if ("http://open-services.net/ns/rm#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
			
			// AM
		} else if ("http://open-services.net/ns/am#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);

			// PD
		} else if ("http://galbenia.net/ns/pd#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);
			
			// GC
		} else if ("http://open-services.net/ns/config#".equals(project.getDomain())) { //$NON-NLS-1$
			return baseUri.resolve(SETUP_SERVICE);

		}
		return null;
	}
	
	private void createInitialSampleContext(JSONObject dto, JSONObject applicationContext) {
		JSONObject sample = new JSONObject();
		dto.put(SAMPLE, sample);
		TemplateDescription sampleDescription = fContext.getTemplateDescription();
		sample.put(ID, sampleDescription.getId());
		sample.put(VERSION, sampleDescription.getVersion());
		// Default iteration; the caller's step replaces it with the actual iteration.
		sample.put(GCITERATION, 1);

		JSONObject context = new JSONObject();
		sample.put(CONTEXT, context);

		List<ProjectArea> projects = fContext.getResources(ProjectArea.class);
		URI projectResourceUri = null;
		for (ProjectArea project : projects) {
			// Resources that have no id in the template context are left out of the sample
			// context.
			String id = fContext.getId(project);
			if (id != null) {
				projectResourceUri = project.getResourceUri();
				// A missing resource URI gets the debug URI only in a launch configuration;
				// elsewhere it goes to toJson as it is.
				if (projectResourceUri == null && fLaunchConfig.isLaunchConfig()) {
					// Use a fake resource URI for debugging
					try {
						projectResourceUri = new URI("https://lpadebug/noproject");
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				context.put(id, toJson(project.getProjectId(), projectResourceUri));
			}			
		}
		
		// Team areas and users are only added outside of launch configurations
		if (!fLaunchConfig.isLaunchConfig()) {
			List<TeamArea> teams = fContext.getResources(TeamArea.class);
			for (TeamArea team : teams) {
				String id = fContext.getId(team);
				if (id != null) {
					context.put(id, toJson(team.getTeamAreaId(), team.getResourceUri()));
				}
			}
			
			List<User> users = fContext.getResources(User.class);
			for (User user : users) {
				String id = fContext.getId(user);
				if (id != null) {
					context.put(id, toJson(user.getUserId(), user.getResourceUri()));
				}
			}
		}
		
		// Add the application context
		Set<Map.Entry<Object, Object>> entries = applicationContext.entrySet();
		// Entries from the template's resources win: application context entries are copied only
		// under keys that are not already present.
		for (Map.Entry<Object, Object> entry : entries) {
			if (!context.containsKey(entry.getKey())) {
				context.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Each context entry maps an id to an object holding the resource name as label and the URI as
	 * a string.
	 */
	private JSONObject toJson(String name, URI uri) {
		JSONObject obj = new JSONObject();
		obj.put(LABEL, name);
		obj.put(URI_ID, uri.toString());
		return obj;
	}

	private boolean isValidContext(JSONObject json) {
		if (json == null) {
			return false;
		}
		return true;
	}

	/**
	 * Queues, in order, an input step naming the application's root services and the functional
	 * user lookup. It then queues, only when the condition holds, an input step for the user
	 * search and the search itself.
	 */
	private void getFunctionalUser(ProjectArea project, CompositeTask task) {

		task.addTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetFunctionalUserTaskInput input = new GetFunctionalUserTaskInput(fContext);
				input.setRootServicesUri(project.getApplication().getRootServices());
			}
		});

		task.addTask(new GetFunctionalUserTask(fContext));

		TaskCondition condition = getFunctionalUserCondition();

		task.addTask(new ConditionalTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {
				GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(fContext);
				SearchUserTaskInput input = new SearchUserTaskInput(context);
				input.setGetUserUri(project.getApplication().getInternalJTSUsersService());
				input.setUserId(output.getUserId());
			}
		}, condition));

		task.addTask(new ConditionalTask(new SearchUserTask(LPAServiceContext.getCurrent()
				.getInternalHttpClient()), condition));
	}

	/**
	 * Queues the project data lookup and the member change, each wrapped in the functional user
	 * condition. None of it runs when no functional user was found or that user is the current
	 * user.
	 */
	private void addFunctionalUser(ProjectArea project, CompositeTask task) {

		TaskCondition condition = getFunctionalUserCondition();

		task.addTask(new ConditionalTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {

				GetProjectDataTaskInput input = new GetProjectDataTaskInput(fContext);
				input.setProjectName(project.getProjectId());
				input.setProjectResourcesUri(project.getApplication().getProjectService());
			}
		}, condition));
		task.addTask(new ConditionalTask(new GetProjectDataTask(), condition));
		task.addTask(new ConditionalTask(new ITask() {
			@Override
			public void run(IExecutionContext context) throws TaskException {

				GetFunctionalUserTaskOutput userOutput = new GetFunctionalUserTaskOutput(context);
				GetProjectDataTaskOutput projectDataOutput = new GetProjectDataTaskOutput(context);

				SetMembersTaskInput setMembersTaskInput = new SetMembersTaskInput(context);
				// The members and roles collections come from the project data fetched by the
				// previous step.
				setMembersTaskInput.setMembersCollectionUri(URI.create(projectDataOutput
						.getMembersUrl()));
				setMembersTaskInput.setRolesCollectionUri(URI.create(projectDataOutput
						.getRolesUrl()));

				URI userUri = userOutput.getUserUri();
				// Without a user URI, no members or roles are set on the input.
				if (userUri != null) {
					setMembersTaskInput.setAddedMembers(new HashSet<URI>(Arrays
							.asList(new URI[] { userUri })));
					Map<URI, Set<String>> roles = new HashMap<URI, Set<String>>();

					// CCM
					if ("http://open-services.net/ns/cm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, CCM_ROLES);

					// QM
					} else if ("http://open-services.net/ns/qm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, QM_ROLES);

					// RM
					} else if ("http://open-services.net/ns/rm#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, RM_ROLES);

					// AM
					} else if ("http://open-services.net/ns/am#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, AM_ROLES);
					
					// PD
					} else if ("http://galbenia.net/ns/pd#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, PD_ROLES);

					// GC
					} else if ("http://open-services.net/ns/config#".equals(project.getDomain())) { //$NON-NLS-1$
						roles.put(userUri, GC_ROLES);
					}

					// A domain outside the six known ones leaves the roles map empty.
					setMembersTaskInput.setRoles(roles);
				}
			}
		}, condition));
		task.addTask(new ConditionalTask(new SetMembersTask(fContext), condition));
	}

	private TaskCondition getFunctionalUserCondition() {
		return new TaskCondition() {
			@Override
			public boolean shouldRun(IExecutionContext context) {

				GetFunctionalUserTaskOutput output = new GetFunctionalUserTaskOutput(fContext);
				// True only when a functional user id was found and differs from the current
				// user's id. The equals call needs a non-null current user id.
				if (output.getUserId() != null
						&& !fContext.getCurrentUserId().equals(output.getUserId())) {
					return true;
				}
				return false;
			}
		};
	}
}
